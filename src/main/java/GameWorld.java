import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameWorld
{
    // --------------------------
    // Flags and state
    // --------------------------
    public static byte[] progressChars;
    public static boolean firstLoadPending = true;
    public static boolean paused = false;
    public static int loadStageCount = 0;
    /** GameWorld.inputLocked - Quando ativo, a selecao nao e exibida */
    public static boolean inputLocked = false;
    public static int orderSoundTick = 0;
    public static int alertSoundTick = 0;
    public PathFinder board;
    public static int loadedLevel;
    public static int campaign1Progress;
    public static int campaign2Progress;
    /** Game flags; flags[1] keeps the player's units from taking damage. */
    public static boolean[] flags;
    public static int cheatIndex;
    //buttons being pressed
    public static final int[] cheatKeys;
    // Session counters; index 5 counts building updates
    public static int[] counters;
    /** GameWorld.slotTargets - Grupo associado a cada slot (campo 0) */
    public static int[][] slotTargets;
    //slotTargets:{index,state}
    public static int bannerCount;
    public static int slotCount;
    public static int[][] usedAnimSets;
    public static int minMemoryStep;
    public static long minFreeMemory;
    public static long elapsedTime;
    //#mapEdit start
    //currently selected item
    public static int selected;
    public static int activeState;
    public static long[] frameTimings;
    /** GameWorld.unitStats - Stats por grupo (campo 7 = ganho de HP por nivel) */
    /** Per-hero stat growth, multiplied by the hero's level. */
    public static short[][] unitStats;
    // 0: usable, 1: shown but disabled, 2: prerequisite not met, -1: hidden
    /** GameWorld.slotStates - Estados dos 4 slots da linha superior */
    public static int[] slotStates;
    /** GameWorld.altSlotStates - Estados dos 4 slots da linha inferior */
    public static int[] altSlotStates;
    /** GameWorld.bannerStates - Estados das 3 melhorias */
    public static int[] bannerStates;
    //0:able,1:disable,-1:not able
    /** GameWorld.mode - Modo do painel (0 = nenhum painel) */
    public static int mode;
    public static int minimapOffsetX;
    public static int minimapOffsetY;
    public static boolean cursorClicked;
    public static boolean cameraJumped;
    /** Researched upgrades; 1 = researched. */
    public static int[] researchedUpgrades;
    /** GameWorld.itemData - Dados de ITEM [index][campo] */
    //item definition
    public static short[][] itemData;
    public static int[][] actionQueue;
    public static int[][] objectiveRows;
    public static int[] scriptSwitches;
    public static int[][] events;
    public static int[][] spawnPoints;
    /** GameWorld.forcedSlots - Slots destacados com efeito (null = nenhum) */
    public static int[] forcedSlots;
    /** GameWorld.forcedIndex - Indice em forcedSlots */
    public static int forcedIndex;
    public static int phase;
    /** GameWorld.groupSlots - Dados de grupo [index][campo] */
    /** Per hero: {active, ?, ?, level, experience}. */
    public static int[][] groupSlots;
    public static int[] trainCounts;
    public static int[] categoryCounts;
    public static int[] categoryButtonX;
    public static int lastTriggerGroup;
    public static int actionGroup;
    public static int[][] attackAlerts;
    public static int messagePage;
    public static int pathUnit;
    public static int pathStallTicks;
    public static int prevPathUnit;
    // Global state
    public static int gameState;
    public static int[] groupSizes;
    public static int[] categoryLocks;
    public static int currentLevel;
    public static int heroCount;
    /** GameWorld.activeBuilding - Indice da construcao ativa em buildingData */
    public static int activeBuilding;
    public static int animPhase;
    public static int targetX;
    public static int targetY;
    public static int holdCounter;
    public static int minimapScale;
    public static int[] orderMarker;
    /** GameWorld.playerSide - Lado do jogador (0 ou 1) */
    // team whose units are controlled through the interface
    public static int playerSide;
    /** GameWorld.focusIndex - Indice do elemento em foco (-1 = nenhum) */
    public static int focusIndex;
    public static int animFrame;
    /** GameWorld.selectedGroup - Indice do grupo selecionado */
    public static int selectedGroup;
    public static int tilesetPalette;
    public static int selectionFilter;
    public static int loadingStep;
    public static int scrollMarginX;
    public static int scrollMarginY;
    // Map geometry.
    public static int mapWidth;
    public static int mapHeight;
    public static int viewTileRow;
    public static int populationUsed;
    public static int populationCap;
    public static int gold;
    public static int cursorScreenX;
    public static int cursorScreenY;
    public static int viewOffset;
    // Camera (scroll) offset in pixels.
    public static int cameraX;
    public static int cameraY;
    public static Image minimapImage;
    public static Graphics mapGraphics;
    // Sprite sets.
    // Graphics and map
    public static Sprite tilesetSprite;
    public static Sprite backgroundSprite;
    public static Sprite iconSprite;
    public static Sprite heroPortraits;
    public static Sprite[] fontSprites;
    public static Sprite coinSprite;
    public static Sprite[] buttonSprites;
    public static Sprite boardSprite;
    public static Sprite abilityIcons;
    /**
     * Holds all the images for the different unit types
     */
    public static Sprite[] unitSheets;
    public static Sprite[] areaSheets;
    public static Sprite[] overDecorSheets;
    public static Sprite[] buildingSheets;
    public static Sprite[] effectSprites;
    public static Sprite upgradeIcons;
    public static Sprite introAnimation;
    // Terrain data.
    public static byte[] tileTypes;
    /** GameWorld.tileMap - Indices de tile do fundo do painel */
    public static byte[][] tileMap;
    // Tile map cell values: 4096+ building, 8192+ gate, 16384+ unit.
    /** Cell contents: terrain type or an occupant id. */
    // Cell contents: 4096.. buildings, 8192.. areas, 16384.. units (value minus base is the index).
    // unit occupying each map slot (unit id + 16384)
    public static int[][] cellGrid;
    public static byte[] flagData;
    //#mapEdit start
    //0=blocked
    //1=free
    //2=cursor is blocking the slot
    //3=cursos is blocking a slot adjacent to the slot
    //#mapEdit end
    public static byte[][] cellFlags;
    /**
     * GameWorld.unitTypes - Tipos de unidade [tipo][campo]
     * Campos usados aqui: 1=HP base, 15 e 16 = valores exibidos (16 = custo),
     *         20=folha de sprites, 21=quadro, 25-27=melhorias (indices em upgradeData)
     */
    public static short[][] unitTypes;
    /** GameWorld.upgradeData - Dados das melhorias (7 e 8 = tipos exigidos, 9 = custo) */
    public static short[][] upgradeData;
    /** GameWorld.buildingData - Construcoes [index][campo] (campo 3 = tipo) */
    public static int[][] buildingData;
    public static int[][] unitData;
    /** Settlements/territory markers. */
    public static short[][] areas;
    public static int[][] overDecorations;
    public static int[][] triggerConditions;
    public static int[][] events2;
    public static int[][] coins;
    public static int[][] damageNumbers;
    public static boolean profilingEnabled;
    /** GameWorld.panelCursor - Selecao atual: [0] = coluna, [1] = linha */
    public static int[] panelCursor;
    // Mouse / selection state
    public static int cursorX;
    public static int cursorY;
    public static int cursorDrawX;
    public static int cursorDrawY;
    public static int selectedUnit;
    public static int scrollStepX;
    public static int scrollStepY;
    public static int panelState;
    public static int pickedTroop;
    public static boolean cancelRequested;
    public static int focusUnit;
    public static int[][] floatingTexts;
    /** Pending messages: {x, y, textId, state}; state -1 waits for a key press. */
    public static int[][] messageTable;
    public static int[][] popupBoxes;
    public static int[][] coinFlights;
    /** Projectiles and thrown effects in flight. */
    public static int[][] shots;
    public static boolean alarmShown;
    public static boolean[] areaSheetsNeeded;
    public static boolean[] overDecorSheetsNeeded;
    public static int[][] visualEffects;
    public static int hudHidden;
    public static int letterboxHeight;
    public static int lastTile;
    public static int hoverCell;
    public static int objectivesHeight;
    public static int objectivesTopRow;
    public static int objectivesListY;
    public static int objectivesListTargetY;
    public static int returnState;
    public static int hasMoreBelow;
    public static int objectiveAnimating;
    public static int objectiveRowCount;
    public static int clockMode;
    public static int clockTicks;
    public static int hoverCursor;
    public static int playerHeroCount;
    public static int levelWon;
    public static int pendingCount;
    public static int introStep;
    public static int levelEndTicks;
    public static int panelY;
    public static int shakeTimer;
    public static int popupShown;
    public static int popupTicks;
    public static int[] buildingSheetsNeeded;
    /** GameWorld.levelThresholds - Limiares de experiencia por nivel */
    public static int[] levelThresholds;
    public static boolean canCancel;
    public static int helpTopic;
    public static int helpScrollY;
    public static int helpScrollTarget;
    public static int cameraLocked;
    public static int stateBeforePopup;
    public static int alarmTimer;
    public static int[][] savedHeroXp;
    public static int listIndex;
    public static int[][] drifters;
    public static int drifterCount;
    public static int listCount;
    public static Sprite footerSprite;
    public static int[][] creditRows;
    public static int creditsScroll;
    public static int selectedRow;
    public static int rowTimer;
    public static int rowPhase;
    public static int tutorialPopupOpen;
    public static int idleTicks;
    public static int flashTimer;
    public static int allCampaignsWon;
    public static int soundRequest;
    public static int highlightColor;
    public static int colorSeed;

    static {
        GameWorld.progressChars = new byte[] { 62, 62, 62, 62, 62, 62, 62 };
        GameWorld.loadedLevel = 0;
        GameWorld.campaign1Progress = 1;
        GameWorld.campaign2Progress = 0;
        GameWorld.cheatIndex = 0;
        cheatKeys = new int[] { 262144, 128, 2, 8, 512, 524288 };
        GameWorld.counters = new int[] { 0, 0, 0, 0, 0, 0 };
        GameWorld.slotTargets = new int[][] { { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 } };
        GameWorld.bannerCount = 0;
        GameWorld.slotCount = 0;
        GameWorld.minMemoryStep = 0;
        GameWorld.selected = -1;
        GameWorld.activeState = -1;
        GameWorld.frameTimings = new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L };
        GameWorld.slotStates = new int[] { -1, -1, -1, -1 };
        GameWorld.altSlotStates = new int[] { -1, -1, -1, -1 };
        GameWorld.bannerStates = new int[] { -1, -1, -1 };
        GameWorld.mode = 0;
        GameWorld.minimapOffsetX = 0;
        GameWorld.minimapOffsetY = 0;
        GameWorld.cursorClicked = false;
        GameWorld.cameraJumped = false;
        GameWorld.forcedIndex = 0;
        GameWorld.phase = 0;
        GameWorld.trainCounts = new int[] { 0, 0, 0, 0 };
        GameWorld.categoryCounts = new int[] { 0, 0, 0, 0, 0 };
        GameWorld.categoryButtonX = new int[] { 0, 0, 0, 0, 0 };
        GameWorld.lastTriggerGroup = -1;
        GameWorld.actionGroup = -1;
        GameWorld.messagePage = 0;
        GameWorld.pathUnit = -1;
        GameWorld.pathStallTicks = 0;
        GameWorld.prevPathUnit = 0;
        GameWorld.categoryLocks = new int[] { 0, 0, -1, -1, 0, -1, -1, -1, -1 };
        GameWorld.currentLevel = -1;
        GameWorld.activeBuilding = -1;
        GameWorld.orderMarker = new int[] { -1, -1, -1, -1 };
        GameWorld.playerSide = 0;
        GameWorld.focusIndex = -1;
        GameWorld.selectedGroup = -1;
        GameWorld.tilesetPalette = 0;
        GameWorld.selectionFilter = 0;
        GameWorld.scrollMarginX = 48;
        GameWorld.scrollMarginY = 48;
        GameWorld.profilingEnabled = false;
        GameWorld.panelCursor = new int[] { 0, 0 };
        GameWorld.cameraX = 68;
        GameWorld.cameraY = 700;
        GameWorld.cursorX = 4;
        GameWorld.cursorY = 4;
        GameWorld.cursorDrawX = 0;
        GameWorld.cursorDrawY = 0;
        GameWorld.selectedUnit = -1;
        GameWorld.panelState = 0;
        GameWorld.pickedTroop = -1;
        GameWorld.cancelRequested = false;
        GameWorld.focusUnit = -1;
        GameWorld.alarmShown = false;
        GameWorld.hudHidden = 0;
        GameWorld.letterboxHeight = 0;
        GameWorld.lastTile = -1;
        GameWorld.hoverCell = -1;
        GameWorld.objectivesHeight = 0;
        GameWorld.objectivesTopRow = 0;
        GameWorld.objectivesListY = 0;
        GameWorld.objectivesListTargetY = 0;
        GameWorld.returnState = 0;
        GameWorld.hasMoreBelow = 0;
        GameWorld.objectiveAnimating = 0;
        GameWorld.objectiveRowCount = 0;
        GameWorld.clockMode = 0;
        GameWorld.clockTicks = 0;
        GameWorld.hoverCursor = 0;
        GameWorld.playerHeroCount = 0;
        GameWorld.levelWon = 0;
        GameWorld.pendingCount = 0;
        GameWorld.introStep = 0;
        GameWorld.levelEndTicks = 0;
        GameWorld.levelThresholds = new int[] { 0, 500, 1000, 2000, 4000, 8000, 16000, 32000, 64000, 128000 };
        GameWorld.panelY = 0;
        GameWorld.shakeTimer = 0;
        GameWorld.popupShown = 0;
        GameWorld.popupTicks = 0;
        GameWorld.canCancel = false;
        GameWorld.helpTopic = 0;
        GameWorld.helpScrollY = 0;
        GameWorld.helpScrollTarget = 0;
        GameWorld.cameraLocked = 0;
        GameWorld.stateBeforePopup = 0;
        GameWorld.alarmTimer = 0;
        GameWorld.savedHeroXp = new int[20][5];
        GameWorld.listIndex = 0;
        GameWorld.drifterCount = 0;
        GameWorld.listCount = 0;
        GameWorld.creditsScroll = 0;
        GameWorld.selectedRow = 0;
        GameWorld.rowTimer = 0;
        GameWorld.rowPhase = 1;
        GameWorld.tutorialPopupOpen = 0;
        GameWorld.idleTicks = 0;
        GameWorld.flashTimer = 0;
        GameWorld.allCampaignsWon = 0;
        GameWorld.soundRequest = -1;
        GameWorld.highlightColor = 16776960;
        GameWorld.colorSeed = 0;
    }

    public final void updateState() {
        if (GameCanvas.state != 6) {
            GameWorld.firstLoadPending = true;
        }
        switch (GameCanvas.state) {
            case 0:
                this.loadStage();
                break;
            case 2:
                this.updateGame();
                break;
            case 6:
                if (GameWorld.firstLoadPending) {
                    GameWorld.firstLoadPending = false;
                    GameCanvas.refresh();
                }
                this.updateGame();
                break;
            case 1:
                this.loadStep(GameWorld.currentLevel);
                break;
            case 7:
                this.updateMenu();
                break;
            case 8:
                this.drawObjectives();
                break;
            case 11:
                this.drawIntro();
                break;
            case 5:
                GameCanvas.processMenu();
                this.drawDebugScreen();
                break;
            case 4:
                this.updateLevelEnd();
                break;
            case 10:
                updateIntro();
                break;
            case 13:
                GameCanvas.drawDialogBackground();
                Dialog.draw(GameCanvas.graphics);
                break;
            case 12:
                updateHelpTopic();
                break;
            case 14:
                updateCredits();
                break;
            case 9:
                GameCanvas.updateExit();
                break;
        }
    }

    public static void showSplash() {
        GameCanvas.initSound(1);
        GameWorld.soundRequest = GameCanvas.currentMusic();
        int i = 0;
        try {
            Thread.sleep(500L);
        }
        catch (Exception ex) {}
        while (i < 30) {
            GameCanvas.refresh();
            ++i;
        }
        GameCanvas.graphics.setClip(0, 0, 176, 205);
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(0, 0, 176, 205);
    }

    public final void enterState() {
        System.gc();
        GameCanvas.stateChanged = false;
        switch (GameCanvas.state) {
            case 8: {
                GameWorld.hoverCursor = -1;
                break;
            }
            case 4: {
                GameWorld.phase = -1;
                GameWorld.levelEndTicks = 0;
                if (GameWorld.levelWon == 1) {
                    GameCanvas.playMusic(3);
                    break;
                }
                GameCanvas.playMusic(0);
                break;
            }
            case 5: {
                GameWorld.phase = -1;
                if (GameCanvas.menuId == 13) {
                    GameCanvas.menuStep = 3;
                }
                if (GameCanvas.menuId == GameCanvas.returnMenuId) {
                    GameWorld.paused = true;
                    break;
                }
                break;
            }
            case 1: {
                GameCanvas.playMusicAt(2, 50);
                this.drawScreen(GameWorld.currentLevel);
                break;
            }
            case 2: {
                if (GameWorld.gameState == 4) {
                    GameWorld.panelCursor[0] = 0;
                    GameWorld.inputLocked = true;
                }
                GameCanvas.graphics.setClip(0, 0, 176, 205);
                this.render();
                if (GameWorld.popupShown == 0 && GameWorld.panelState == 0 && (GameWorld.gameState == 0 || GameWorld.gameState == 4)) {
                    GameWorld.gameState = 1;
                    GameCanvas.state = 6;
                    GameCanvas.openMenu(3, 2);
                }
                GameWorld.phase = -1;
                break;
            }
            case 6: {
                this.renderPlayfield();
                GameCanvas.graphics.setClip(0, 0, 176, 205);
                this.drawToggleButton(true);
                GameWorld.phase = -1;
                switch (GameCanvas.menuId) {
                    case 13: {
                        GameCanvas.menuStep = 3;
                        break;
                    }
                }
                break;
            }
            case 12: {
                GameWorld.phase = -1;
                if (GameWorld.tilesetSprite == null) {
                    GameCanvas.graphics.setColor(0);
                    GameCanvas.graphics.fillRect(0, 0, 176, 205);
                    break;
                }
                break;
            }
            default: {
                break;
            }
            case 14: {
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, 176, 205);
                for (int row = 0; row < GameWorld.creditRows.length; ++row) {
                    GameWorld.creditRows[row][2] = GameCanvas.drawText(GameCanvas.graphics, GameWorld.fontSprites[3], 3, row * 2, 20, 20, 4, false);
                    GameWorld.creditRows[row][2] += GameCanvas.drawText(GameCanvas.graphics, GameWorld.fontSprites[3], 3, row * 2 + 1, 20, 20, 4, false) + 20;
                    GameWorld.creditRows[row][1] = 176;
                }
                GameWorld.creditsScroll = 0;
                GameWorld.selectedRow = 0;
                GameWorld.rowTimer = 0;
                GameWorld.rowPhase = 1;
                break;
            }
        }
        if (GameWorld.soundRequest >= 0) {
            if (GameWorld.soundRequest == 2) {
                GameCanvas.playMusicAt(2, 50);
            }
            else {
                GameCanvas.playMusic(GameWorld.soundRequest);
            }
        }
        try {
            Thread.sleep(500L);
        }
        catch (Exception ex) {}
        System.gc();
    }

    private static void updateCredits() {
        if ((GameCanvas.keysHeld & 0x404) != 0x0 && GameWorld.creditsScroll < -27) {
            GameWorld.creditsScroll += 13;
        }
        if ((GameCanvas.keysHeld & 0x900) != 0x0) {
            GameWorld.creditsScroll -= 10;
        }
        if ((GameCanvas.keysPressed & 0x10000) != 0x0) {
            GameCanvas.state = 5;
        }
        if (GameWorld.creditsScroll == 0) {
            GameWorld.buttonSprites[1].drawFrame(GameCanvas.graphics, 0, 30 - GameCanvas.slideOffset, 102, 0, 0, 0);
            GameWorld.buttonSprites[1].drawFrame(GameCanvas.graphics, 1, 176 - GameCanvas.slideOffset + GameCanvas.slideWidth, 102, 0, 0, 0);
            GameCanvas.graphics.fillRect(0, 102, 176, 102);
            GameWorld.buttonSprites[7].drawFrame(GameCanvas.graphics, 6, 176, 205, 0, 0, 0);
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.fillRect(57, 12, 62, 13);
            GameCanvas.drawTextBox(GameCanvas.graphics, GameWorld.fontSprites, GameWorld.backgroundSprite, 1, 5, 0, 57, 15, 61, 21, 0, 1);
            GameWorld.backgroundSprite.drawFrame(GameCanvas.graphics, 14, 88, 34, 0, 0, 0);
            GameWorld.backgroundSprite.drawFrame(GameCanvas.graphics, 17, 88, 167, 0, 0, 0);
        }
        GameCanvas.graphics.setClip(0, 37, 176, 130);
        GameCanvas.graphics.fillRect(0, 37, 176, 167);
        if (GameWorld.rowPhase == 1) {
            int rowY = 102 + GameWorld.creditsScroll;
            for (int i = 0; i < GameWorld.creditRows.length; ++i) {
                GameWorld.creditRows[i][0] = rowY;
                rowY += GameWorld.creditRows[i][2] + 30;
                if (GameWorld.creditRows[i][0] < 167 && GameWorld.creditRows[i][0] > 88) {
                    GameWorld.selectedRow = i;
                }
            }
            --GameWorld.creditsScroll;
            // the last row has scrolled off the top: restart from below
            if (GameWorld.creditRows[GameWorld.creditRows.length - 1][0] < -GameWorld.creditRows[GameWorld.creditRows.length - 1][2]) {
                for (int j = 0; j < GameWorld.creditRows.length; ++j) {
                    GameWorld.creditRows[j][1] = 226;
                    GameWorld.creditRows[j][0] = 226;
                }
                GameWorld.creditsScroll = 100;
                GameWorld.selectedRow = 0;
            }
        }
        else {
            ++GameWorld.rowTimer;
            for (int k = 0; k < GameWorld.creditRows.length; ++k) {
                if (k == GameWorld.selectedRow) {
                    GameWorld.creditRows[k][0] = 57;
                }
                else if (k < GameWorld.selectedRow) {
                    GameWorld.creditRows[k][0] = -200;
                }
                else {
                    GameWorld.creditRows[k][0] = 226;
                }
            }
            if (GameWorld.rowTimer > 20) {
                GameWorld.rowTimer = 0;
                GameWorld.rowPhase = 1;
            }
        }
        for (int l = 0; l < GameWorld.creditRows.length; ++l) {
            GameWorld.creditRows[l][1] += (GameWorld.creditRows[l][0] - GameWorld.creditRows[l][1]) / 3;
            if (l <= GameWorld.selectedRow + 1 && l >= GameWorld.selectedRow - 2) {
                final int titleHeight = GameCanvas.drawText(GameCanvas.graphics, GameWorld.fontSprites[3], 3, l * 2, 88, GameWorld.creditRows[l][1], 1, true);
                GameCanvas.drawText(GameCanvas.graphics, GameWorld.fontSprites[0], 3, l * 2 + 1, 10, GameWorld.creditRows[l][1] + titleHeight + 20, 4, true);
            }
        }
        GameWorld.footerSprite.drawFrame(GameCanvas.graphics, 1, 88, 167, 0, 0, 0);
        GameWorld.footerSprite.drawFrame(GameCanvas.graphics, 2, 88, 37, 0, 0, 0);
        GameCanvas.graphics.setClip(0, 0, 176, 205);
    }

    private void updateLevelEnd() {
        ++GameWorld.phase;
        if (GameWorld.pendingCount != 1) {
            if (GameWorld.levelEndTicks == 0) {
                GameCanvas.openResource("/dd8");
                GameCanvas.loadSound(0, 0);
                GameCanvas.loadSound(3, 4);
                GameCanvas.closeResource();
                this.drawToggleButton(true);
                GameWorld.tilesetSprite = null;
                System.gc();
                this.board = null;
                if (GameWorld.fontSprites[3] == null) {
                    GameCanvas.openResource("/g0");
                    (GameWorld.fontSprites[3] = new Sprite()).load(GameCanvas.readEntry(4), 0);
                    GameWorld.fontSprites[3].prepare();
                    GameWorld.fontSprites[3].buildFrames(0, 0, -1, -1);
                    GameWorld.fontSprites[3].data = null;
                    GameCanvas.closeResource();
                    GameCanvas.openResource("/dd5");
                    (GameWorld.boardSprite = new Sprite()).load(GameCanvas.readEntry((GameWorld.playerSide == 0) ? 6 : 7), 0);
                    GameWorld.boardSprite.buildFrames(0, 0, -1, -1);
                    GameWorld.boardSprite.data = null;
                    GameCanvas.closeResource();
                }
                if (GameWorld.levelWon == 1) {
                    if (GameWorld.allCampaignsWon == 1) {
                        GameCanvas.graphics.setClip(0, 0, 176, 205);
                        this.render();
                        this.drawHud();
                        this.drawToggleButton(true);
                        GameCanvas.playMusic(3);
                        GameCanvas.graphics.setColor(0);
                        GameCanvas.graphics.fillRect(0, 57, 176, 90);
                        GameWorld.backgroundSprite.drawFrame(GameCanvas.graphics, 30, 88, 57, 0, 0, 0);
                        GameWorld.backgroundSprite.drawFrame(GameCanvas.graphics, 15, 88, 149, 0, 0, 0);
                        GameWorld.boardSprite.drawFrame(GameCanvas.graphics, 0, 88, 68, 0, 0, 0);
                        GameCanvas.drawTextBox(GameCanvas.graphics, GameWorld.fontSprites, GameWorld.backgroundSprite, 2, 10, 3, 0, 69, 176, 20, 0, 1);
                        GameCanvas.drawTextBox(GameCanvas.graphics, GameWorld.fontSprites, GameWorld.backgroundSprite, 2, 171, 0, 0, 87, 176, 60, 0, 1);
                    }
                    else if (GameWorld.currentLevel == 20 || GameWorld.currentLevel == 10) {
                        GameCanvas.playMusic(3);
                        GameCanvas.graphics.setClip(0, 0, 176, 205);
                        this.render();
                        this.drawHud();
                        this.drawToggleButton(true);
                        GameCanvas.graphics.setColor(0);
                        GameCanvas.graphics.fillRect(0, 57, 176, 90);
                        GameWorld.backgroundSprite.drawFrame(GameCanvas.graphics, 30, 88, 57, 0, 0, 0);
                        GameWorld.backgroundSprite.drawFrame(GameCanvas.graphics, 15, 88, 149, 0, 0, 0);
                        GameWorld.boardSprite.drawFrame(GameCanvas.graphics, 0, 88, 68, 0, 0, 0);
                        GameCanvas.drawTextBox(GameCanvas.graphics, GameWorld.fontSprites, GameWorld.backgroundSprite, 2, 10, 3, 0, 69, 176, 20, 0, 1);
                        if (GameWorld.currentLevel == 10) {
                            GameCanvas.drawTextBox(GameCanvas.graphics, GameWorld.fontSprites, GameWorld.backgroundSprite, 2, 169, 0, 0, 87, 176, 60, 0, 1);
                            GameWorld.campaign1Progress = 11;
                        }
                        else {
                            GameCanvas.drawTextBox(GameCanvas.graphics, GameWorld.fontSprites, GameWorld.backgroundSprite, 2, 170, 0, 0, 87, 176, 60, 0, 1);
                            GameWorld.campaign2Progress = 11;
                        }
                        // the won campaign is kept (FIRE goes on straight into the other campaign)
                        GameCanvas.saveRecords(true);
                    }
                    else if (GameWorld.currentLevel == 5 && GameWorld.campaign1Progress == 5) {
                        GameCanvas.graphics.setClip(0, 0, 176, 205);
                        GameCanvas.playMusic(3);
                        this.render();
                        this.drawHud();
                        this.drawToggleButton(true);
                        GameCanvas.graphics.setColor(0);
                        GameCanvas.graphics.fillRect(0, 57, 176, 90);
                        GameWorld.backgroundSprite.drawFrame(GameCanvas.graphics, 30, 88, 57, 0, 0, 0);
                        GameWorld.backgroundSprite.drawFrame(GameCanvas.graphics, 15, 88, 149, 0, 0, 0);
                        GameWorld.boardSprite.drawFrame(GameCanvas.graphics, 0, 88, 68, 0, 0, 0);
                        GameCanvas.drawTextBox(GameCanvas.graphics, GameWorld.fontSprites, GameWorld.backgroundSprite, 2, 10, 3, 0, 69, 176, 20, 0, 1);
                        GameCanvas.drawTextBox(GameCanvas.graphics, GameWorld.fontSprites, GameWorld.backgroundSprite, 2, 167, 0, 0, 87, 176, 60, 0, 1);
                    }
                    else {
                        GameCanvas.returnMenuId = 1;
                        GameCanvas.openMenu(9, 2);
                        GameCanvas.playMusic(3);
                        for (int i = GameWorld.playerSide * 5; i < 5 + GameWorld.playerSide * 5; ++i) {
                            GameWorld.savedHeroXp[GameWorld.currentLevel - 1][i - GameWorld.playerSide * 5] = GameWorld.groupSlots[i][4];
                        }
                        if (GameWorld.currentLevel < 10) {
                            if (GameWorld.currentLevel == GameWorld.campaign1Progress) {
                                ++GameWorld.campaign1Progress;
                            }
                        }
                        else if (GameWorld.currentLevel == GameWorld.campaign2Progress + 10) {
                            ++GameWorld.campaign2Progress;
                        }
                        if (GameWorld.currentLevel == 5 && GameWorld.campaign2Progress == 0) {
                            GameWorld.campaign2Progress = 1;
                        }
                        GameCanvas.saveRecords(true);
                    }
                }
                else {
                    GameCanvas.openMenu(10, 2);
                    GameCanvas.playMusic(0);
                }
            }
            if (GameWorld.levelWon == 1) {
                if (GameWorld.allCampaignsWon == 1) {
                    GameWorld.iconSprite.drawAnimFrame(GameCanvas.graphics, 22, GameWorld.phase % GameWorld.iconSprite.frameCounts[22], 76, 142, 0, 0, 0);
                    if ((GameCanvas.keysPressed & 0x4020) != 0x0) {
                        this.drawBackdrop();
                        this.reset(0);
                        GameCanvas.setDisplayMode(1);
                        GameCanvas.refresh();
                        GameCanvas.gameRunning = false;
                        GameCanvas.state = 13;
                        GameCanvas.saveRecords(true);
                        if (Dialog.available) {
                            Dialog.show("", GameCanvas.dialogTarget);
                        }
                        else {
                            GameCanvas.state = 9;
                            GameCanvas.promptVisible = false;
                        }
                    }
                }
                else if (GameWorld.currentLevel == 20 || GameWorld.currentLevel == 10) {
                    GameWorld.iconSprite.drawAnimFrame(GameCanvas.graphics, 22, GameWorld.phase % GameWorld.iconSprite.frameCounts[22], 76, 142, 0, 0, 0);
                    if ((GameCanvas.keysPressed & 0x4020) != 0x0) {
                        if (GameWorld.campaign1Progress == 11 && GameWorld.campaign2Progress == 11) {
                            GameWorld.allCampaignsWon = 1;
                            GameWorld.levelEndTicks = -1;
                        }
                        else if (GameWorld.campaign1Progress != 11) {
                            GameWorld.campaign2Progress = 11;
                            GameWorld.pendingCount = 1;
                            this.drawBackdrop();
                            GameWorld.gameState = 0;
                            GameWorld.currentLevel = GameWorld.campaign1Progress - 1;
                        }
                        else {
                            GameWorld.campaign1Progress = 11;
                            GameWorld.pendingCount = 1;
                            this.drawBackdrop();
                            GameWorld.gameState = 0;
                            GameWorld.currentLevel = GameWorld.campaign2Progress + 9;
                        }
                    }
                }
                else if (GameWorld.currentLevel == 5 && GameWorld.campaign1Progress == 5) {
                    GameWorld.iconSprite.drawAnimFrame(GameCanvas.graphics, 22, GameWorld.phase % GameWorld.iconSprite.frameCounts[22], 76, 142, 0, 0, 0);
                    if ((GameCanvas.keysPressed & 0x4020) != 0x0) {
                        ++GameWorld.campaign1Progress;
                        GameWorld.levelEndTicks = -1;
                    }
                }
                else {
                    GameCanvas.drawMenu(GameWorld.fontSprites[0], GameCanvas.graphics);
                    GameCanvas.processMenu();
                }
            }
            else {
                GameCanvas.drawMenu(GameWorld.fontSprites[0], GameCanvas.graphics);
                GameCanvas.processMenu();
            }
        }
        else {
            this.reset(0);
            if (GameWorld.levelWon == 1) {
                ++GameWorld.currentLevel;
            }
            GameCanvas.state = 1;
            GameCanvas.closeResource();
        }
        ++GameWorld.levelEndTicks;
    }

    private static void updateIntro() {
        GameCanvas.drawBackground(GameCanvas.graphics, 0, 0, 0, 0, true);
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(0, 183, 176, 25);
        GameWorld.backgroundSprite.drawFrame(GameCanvas.graphics, 18, 88, 180, 0, 0, 0);
        GameWorld.iconSprite.drawAnimFrame(GameCanvas.graphics, 22, GameWorld.phase % GameWorld.iconSprite.frameCounts[22], 76, 168, 0, 0, 0);
        ++GameWorld.phase;
        if ((GameCanvas.keysPressed & 0x4020) != 0x0 && GameCanvas.keysPressed != 0) {
            GameCanvas.state = 2;
            GameWorld.gameState = 0;
            GameWorld.animFrame = 0;
            GameWorld.phase = 0;
            GameCanvas.refresh();
        }
        GameCanvas.drawTextBox(GameCanvas.graphics, GameWorld.fontSprites, null, 4, 0 + GameWorld.currentLevel - 1, 0, 10, 30, 156, 170, 0, 1);
        GameCanvas.drawTextBox(GameCanvas.graphics, GameWorld.fontSprites, null, 1, 57, 0, 0, 193, 176, 20, 0, 1);
    }

    private void updateHelpTopic() {
        if (GameWorld.phase == 0 || (GameWorld.cellFlags == null && GameWorld.phase == 1)) {
            if (GameWorld.tilesetSprite != null) {
                this.renderPlayfield();
            }
            else {
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 150, 176, 68);
            }
            GameCanvas.graphics.setClip(0, 0, 176, 205);
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.fillRect(0, 0, 176, 205);
            GameWorld.backgroundSprite.drawFrame(GameCanvas.graphics, 29, 88, 205, 0, 0, 0);
            GameWorld.helpScrollY = 0;
            GameWorld.helpScrollTarget = 0;
            GameWorld.backgroundSprite.drawFrame(GameCanvas.graphics, 27, 0, 205, 0, 0, 0);
            this.drawToggleButton(true);
            GameCanvas.drawTextBox(GameCanvas.graphics, GameWorld.fontSprites, GameWorld.backgroundSprite, 1, 64, 0, 57, 11, 61, 21, 0, 1);
            GameWorld.backgroundSprite.drawFrame(GameCanvas.graphics, 14, 88, 30, 0, 0, 0);
            GameWorld.buttonSprites[7].drawFrame(GameCanvas.graphics, 6, 176, 205, 0, 0, 0);
            GameWorld.backgroundSprite.drawFrame(GameCanvas.graphics, 17, 88, 157, 0, 0, 0);
        }
        GameWorld.helpScrollY += (GameWorld.helpScrollTarget - GameWorld.helpScrollY) / 3;
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(0, 32, 176, 123);
        GameCanvas.drawTextBox(GameCanvas.graphics, GameWorld.fontSprites, GameWorld.backgroundSprite, 1, 65 + GameWorld.helpTopic, 0, 7, 40, 150, 15, 0, 1);
        GameCanvas.graphics.clipRect(0, 51, 176, 99);
        GameCanvas.measureTextBox(GameWorld.fontSprites, GameWorld.backgroundSprite, 6, GameWorld.helpTopic, 0, 150, 600, 0);
        final int contentHeight = GameCanvas.textSize[0] + 10;
        if (contentHeight + 30 > 115) {
            GameCanvas.drawTextBox(GameCanvas.graphics, GameWorld.fontSprites, GameWorld.backgroundSprite, 6, GameWorld.helpTopic, 0, 2, 51 - GameWorld.helpScrollY + 30, 150, 600, 0, 4);
        }
        else {
            GameCanvas.drawTextBox(GameCanvas.graphics, GameWorld.fontSprites, GameWorld.backgroundSprite, 6, GameWorld.helpTopic, 0, 2, 66, 150, 600, 0, 4);
        }
        GameWorld.footerSprite.drawFrame(GameCanvas.graphics, 4, 88, 150, 0, 0, 0);
        GameWorld.footerSprite.drawFrame(GameCanvas.graphics, 3, 88, 51, 0, 0, 0);
        GameCanvas.graphics.setClip(0, 0, 176, 188);
        if (GameCanvas.keyCode != 0 || GameCanvas.keysPressed != 0) {
            if ((GameCanvas.keysPressed & 0x10000) != 0x0) {
                if (GameWorld.tilesetSprite != null) {
                    GameWorld.phase = -2;
                    GameCanvas.state = 6;
                }
                else {
                    GameCanvas.state = 5;
                }
            }
            else if ((GameCanvas.keysHeld & 0x404) != 0x0) {
                if (contentHeight + 30 > 115 && GameWorld.helpScrollTarget > 0) {
                    GameWorld.helpScrollTarget -= 10;
                }
            }
            else if ((GameCanvas.keysHeld & 0x900) != 0x0 && GameWorld.helpScrollY + contentHeight + 30 > 115 && GameWorld.helpScrollTarget < contentHeight) {
                GameWorld.helpScrollTarget += 5;
            }
        }
        // slow automatic scroll while the text does not fit
        if (GameWorld.helpScrollY + contentHeight + 30 > 115 && GameWorld.phase % 2 == 0 && GameWorld.helpScrollTarget < contentHeight) {
            ++GameWorld.helpScrollTarget;
        }
        if (GameWorld.helpScrollY > 25) {
            GameWorld.backgroundSprite.drawFrame(GameCanvas.graphics, 31, 156, 43, 0, 0, 0);
        }
        if (contentHeight - GameWorld.helpScrollY > 79) {
            GameWorld.backgroundSprite.drawFrame(GameCanvas.graphics, 32, 156, 133, 0, 0, 0);
        }
        ++GameWorld.phase;
    }

    public final void render() {
        // hide right panel
        if (hudHidden == 1) {
            if (letterboxHeight < 33) {
                letterboxHeight += (33 - letterboxHeight) / 3 + 1;
            }
        } else {
            // show right panel
            if (letterboxHeight > 0) {
                letterboxHeight -= letterboxHeight / 3 + 1;
            } else if (selectedGroup >= 0 && panelState != 2) {
                int u = 0;
                for (int i = 0; i < 5; i++) {

                    if (categoryCounts[i] > 0) {
                        int k = categoryButtonX[i];

                        boolean wholeCategorySelected = false;
                        boolean categorySelected = false;
                        boolean isSingleItem = true;

                        int buttonID = 5;

                        // slide the button toward its slot position
                        categoryButtonX[i] += (37 + u - categoryButtonX[i]) / 3;
                        if (categoryButtonX[i] == k) {
                            categoryButtonX[i] = 37 + u;
                        }

                        u += 24;
                        if (categoryCounts[i] > 1) {
                            u += 2;
                            isSingleItem = false;
                        }
                        if (selectionFilter == i + 2) {
                            categorySelected = true;
                            wholeCategorySelected = true;
                        }
                        if (selectionFilter == 7 && category(unitData[pickedTroop][3]) == i) {
                            categorySelected = true;
                        }
                        if (selectionFilter == 0) {
                            categorySelected = true;
                            wholeCategorySelected = true;
                        }
                        if (isSingleItem && categorySelected) {
                            buttonID = 9;
                        }
                        if (isSingleItem && !categorySelected) {
                            buttonID = 5;
                        }
                        if (!isSingleItem && categorySelected && wholeCategorySelected) {
                            buttonID = 12;
                        }
                        if (!isSingleItem && !wholeCategorySelected) {
                            buttonID = 11;
                        }
                        if (!isSingleItem && !categorySelected && !wholeCategorySelected) {
                            buttonID = 10;
                        }

                        backgroundSprite.drawFrame(GameCanvas.graphics, buttonID, categoryButtonX[i], 0, 0, 0, 0);

                        heroPortraits.drawFrame(GameCanvas.graphics, i + 5, categoryButtonX[i], 0, 0, 0, 0);

                        int buttonHudID = -1;
                        switch (i) {
                            case 0:
                            case 2:
                                if ((playerSide == 0 && researchedUpgrades[2] == 1 && researchedUpgrades[1] == 1) || (playerSide == 1 && researchedUpgrades[10] == 1 && researchedUpgrades[9] == 1)) {
                                    buttonHudID = 8;
                                } else if ((playerSide == 0 && researchedUpgrades[1] == 1) || (playerSide == 1 && researchedUpgrades[9] == 1)) {
                                    buttonHudID = 6;
                                } else if ((playerSide == 0 && researchedUpgrades[2] == 1) || (playerSide == 1 && researchedUpgrades[10] == 1)) {
                                    buttonHudID = 7;
                                }
                                break;
                            case 1:
                                if ((playerSide == 0 && researchedUpgrades[5] == 1 && researchedUpgrades[4] == 1) || (playerSide == 1 && researchedUpgrades[13] == 1 && researchedUpgrades[12] == 1)) {
                                    buttonHudID = 8;
                                } else if ((playerSide == 0 && researchedUpgrades[4] == 1) || (playerSide == 1 && researchedUpgrades[12] == 1)) {
                                    buttonHudID = 6;
                                } else if ((playerSide == 0 && researchedUpgrades[5] == 1) || (playerSide == 1 && researchedUpgrades[13] == 1)) {
                                    buttonHudID = 7;
                                }
                                break;
                            default:
                                break;
                        }

                        if (buttonHudID >= 0) {
                            backgroundSprite.drawFrame(GameCanvas.graphics, buttonHudID, categoryButtonX[i], 0, 0, 0, 0);
                        }

                        // draw instances counter
                        fontSprites[2].drawText(GameCanvas.graphics, "" + categoryCounts[i], categoryButtonX[i] + 7, 21, 1);

                        // draw new instance icon
                        if (currentLevel == 1) {
                            showPopup(1);
                        } else if (currentLevel == 2 && categoryCounts[i] > 1) {
                            tutorialPopupOpen = 1;
                            int popup;
                            for (popup = 8; popup < 11; popup++) {
                                if (showPopup(popup) == 1) {
                                    break;
                                }
                            }
                            if (popup == 11) {
                                tutorialPopupOpen = 0;
                            }
                        }
                    }
                }

                // draw back button
                int backButtonState = 0;
                if (selectionFilter == 1 || selectionFilter == 0) {
                    backButtonState = 13;
                }
                backgroundSprite.drawFrame(GameCanvas.graphics, backButtonState, 0, 0, 0, 0, 0);

                // draw employee/manager name in black bar
                heroPortraits.drawFrame(GameCanvas.graphics, selectedGroup - playerSide * 5, 0, 3, 0, 0, 0);
                fontSprites[2].drawText(GameCanvas.graphics, "" + groupSlots[selectedGroup][3], 2, 0, 4);

                // draw stamina bar
                int currentStamina = unitData[groupSlots[selectedGroup][0]][5];
                short baseStamina = unitTypes[unitData[groupSlots[selectedGroup][0]][3]][1];

                GameCanvas.graphics.setColor(0x000000);

                int maxStamina = baseStamina
                        + unitStats[unitData[groupSlots[selectedGroup][0]][14]][7]
                        * groupSlots[unitData[groupSlots[selectedGroup][0]][14]][3];
                int mana = groupSlots[unitData[groupSlots[selectedGroup][0]][14]][2];
                int maxMana = groupSlots[unitData[groupSlots[selectedGroup][0]][14]][1];

                int tempStamina = currentStamina * 16 / maxStamina;
                int tempMana = mana * 16 / maxMana;

                GameCanvas.graphics.setColor(0x888888);
                GameCanvas.graphics.fillRect(9, 27, 17, 7);
                GameCanvas.graphics.setColor(0x000000);
                GameCanvas.graphics.drawRect(9, 27, 17, 3);
                GameCanvas.graphics.drawRect(9, 30, 17, 3);

                highlightColor = tempStamina > 6 ? 0x00FF00 : tempStamina > 3 ? 0xFFFF00 : 0xFF0000;
                GameCanvas.graphics.setColor(highlightColor);
                GameCanvas.graphics.fillRect(10, 28, tempStamina, 2); // draw stamina bar

                GameCanvas.graphics.setColor(0x62E9F5);
                GameCanvas.graphics.fillRect(10, 31, tempMana, 2); // draw mana bar

                // draw items buttons
                for (int i = 0; i < 5; i++) {
                    if (categoryCounts[i] > 0) {
                        if (i > 0 && categoryCounts[i - 1] == 1) {
                            iconSprite.drawFrame(GameCanvas.graphics, 48, categoryButtonX[i], 0, 0, 0, 0);
                        } else {
                            iconSprite.drawFrame(GameCanvas.graphics, 47, categoryButtonX[i], 0, 0, 0, 0);
                        }
                    }
                }

                if (currentLevel == 1) {
                    showPopup(0);
                }
            }

            // draw bottom buttons
            GameCanvas.graphics.setClip(0, 0, 176, 205);
            backgroundSprite.drawFrame(GameCanvas.graphics, 1, 88, 205, 0, 0, 0);

            iconSprite.drawFrame(GameCanvas.graphics, 76, 88, 205, 0, 0, 0);
            if (panelState != 2 && gameState == 0) {
                buttonSprites[7].drawFrame(GameCanvas.graphics, 7, 88, 205, 0, 0, 0);
            }

            fontSprites[2].drawText(GameCanvas.graphics, "" + gold, 102, 192, 8); // draw current gold
            int f = populationCap - populationUsed;
            if (f < 0) {
                f = 0;
            }

            fontSprites[2].drawText(GameCanvas.graphics, "" + f, 155, 192, 8); // draw player units number
        }

        // draw screen transition overlay
        if (letterboxHeight > 0) {
            phase++;

            GameCanvas.graphics.setClip(0, 0, 176, 205);

            GameCanvas.graphics.setColor(0);
            if (currentLevel != 1) {
                GameCanvas.graphics.fillRect(0, 0, 176, letterboxHeight);
            }

            GameCanvas.graphics.fillRect(0, 205 - letterboxHeight, 176, letterboxHeight);

            if (gameState == 2 && letterboxHeight >= 30) {
                iconSprite.drawAnimFrame(GameCanvas.graphics, 22, phase % iconSprite.frameCounts[22], 75, 175, 0, 0, 0);
                return;
            }
            if (gameState == 0 && phase > 1) {
                buttonSprites[7].drawFrame(GameCanvas.graphics, 7, 88, 205, 0, 0, 0);
                if ((GameCanvas.keysReleased & 0x10000) != 0 && panelState == 0) {
                    gameState = 1;
                    GameCanvas.state = 6;
                    GameCanvas.openMenu(3, 2);
                }
            }
        }
    }

    private void updateUnit(int id) {
        // Track this unit's faction for resource calculation
        if (unitData[id][4] == playerSide) {
            populationUsed += unitTypes[unitData[id][3]][15];
        }
        if (unitData[id][19] != 0) {
            return;
        }

        int state = unitData[id][7];
        if (state == 1 && unitData[id][12] == 0 && unitData[id][13] == 0
                || state == 0 && unitData[id][10] == 0 && unitData[id][11] == 0
                || state == 2 && unitData[id][10] == 0 && unitData[id][11] == 0) {
            moveUnit(id);
            if (state == 1) {
                String tempFlagsStr = " OFFSETX" + unitData[id][12] + " OFFSETY" + unitData[id][13];
            }
        }

        // Determine target type by checking target ID range
        int targetIndex = 0;
        int targetKind = -1;
        if (unitData[id][8] >= 0x4000) {
            // Target is a unit
            targetIndex = unitData[id][8] - 0x4000;
            targetKind = 0;
        } else if (unitData[id][8] >= 0x1000 && unitData[id][8] < 0x2000) {
            // Target is a building
            targetIndex = unitData[id][8] - 0x1000;
            targetKind = 1;
        } else if (unitData[id][8] >= 0x2000 && unitData[id][8] < 0x4000) {
            targetIndex = unitData[id][8] - 0x2000;
            targetKind = 2;
        } else if (unitData[id][7] == 2) {
            // No valid target, reset to idle state
            unitData[id][8] = 0;
            unitData[id][7] = 0;
        }

        // Drop the target once it is gone
        if (state == 2 && targetKind == 0 && unitData[targetIndex][5] <= 0 && unitData[id][10] == 0
                || state == 2 && targetKind == 1 && buildingData[targetIndex][5] <= 0 && unitData[id][10] == 0
                || state == 2 && targetKind == 2 && areas[targetIndex][11] <= 0 && unitData[id][10] == 0) {
            unitData[id][8] = 0;
            unitData[id][7] = 0;
        }

        // Handle item usage for computer-controlled units
        if (unitData[id][4] != playerSide // not my unit
                && unitData[id][4] != 3 // not neutral unit
                && unitData[id][14] >= 0
                && hudHidden == 0
                && groupSlots[unitData[id][14]][2] == groupSlots[unitData[id][14]][1]
                && unitData[id][7] == 2) {
            // Try to use available random item
            int randomItem = GameCanvas.nextRandom() % 4;
            int c = groupSlots[unitData[id][14]][6 + randomItem];

            if (unitData[id][5] < (unitTypes[unitData[id][3]][1]
                    + unitStats[unitData[id][14]][7] * groupSlots[unitData[id][14]][3]) / 2) {
                // Below half health, take the last item whose id is at most 1
                for (int i = 0; i < 4; i++) {
                    if (groupSlots[unitData[id][14]][6 + i] <= 1) {
                        c = groupSlots[unitData[id][14]][6 + i];
                    }
                }
            }
            if (c >= 0 && itemData[c][5] != 3) {
                queueAction(c, itemData[c][3], 0, id);
            }
        }
    }

    private void updateBuilding(int id) {

        // Track this building's faction for resource calculation
        if (buildingData[id][4] == playerSide) {
            populationCap += unitTypes[buildingData[id][3]][15];
        }

        // Increment stats for saving
        counters[5]++;

        // Natural regeneration - recover HP every 10 frames
        if (animFrame % 10 == 0 && buildingData[id][5] < unitTypes[buildingData[id][3]][1]) {
            buildingData[id][5]++;
        }

        switch (buildingData[id][3]) {
            case 0:
                // Capturable object that can switch ownership
                if (buildingData[id][8] <= -1000 && buildingData[id][4] != 1) {
                    // Captured by faction 1
                    addParticle(4, 5, buildingData[id][1] * 24, buildingData[id][2] * 24, 10, 1);
                    buildingData[id][4] = 1;
                    if (playerSide == 1) {
                        addFloatingText(3, 0);
                    }
                }
                if (buildingData[id][8] >= 1000 && buildingData[id][4] != 0) {
                    // Captured by faction 0
                    addParticle(4, 5, buildingData[id][1] * 24, buildingData[id][2] * 24, 10, 1);
                    buildingData[id][4] = 0;
                    if (playerSide == 0) {
                        addFloatingText(3, 0);
                    }
                }
                // Neutral state - capture value decays toward zero
                if (buildingData[id][4] == 3) {
                    if (buildingData[id][8] > 0) {
                        buildingData[id][8] -= 20;
                    } else if (buildingData[id][8] < 0) {
                        buildingData[id][8] += 20;
                    }
                } else if (buildingData[id][4] == 0) {
                    // Owned by faction 0 - recover toward 1000
                    buildingData[id][8] = buildingData[id][8] < 1000 ? buildingData[id][8] + 20 : 1000;
                    if (buildingData[id][8] <= 0) {
                        // Reset to neutral
                        buildingData[id][4] = 3;
                    }
                } else if (buildingData[id][4] == 1) {
                    // Owned by faction 1 - recover toward -1000
                    buildingData[id][8] = buildingData[id][8] > -1000 ? buildingData[id][8] - 20 : -1000;
                    if (buildingData[id][8] >= 0) {
                        // Reset to neutral
                        buildingData[id][4] = 3;
                    }
                }
                return;
            case 21:
            case 22:
            case 51:
            case 52:
                // Check and update firing cooldowns
                if (buildingData[id][4] != 3) {
                    if (buildingData[id][9] <= 0) {
                        // Auto-shoot at enemies within range
                        int faction = buildingData[id][4];
                        searchTargetTiles(buildingData[id][1], buildingData[id][2], unitTypes[buildingData[id][3]][19], 1, faction, 0, 4);

                        if (targetX >= 0 && targetY >= 0) {
                            int type = 0;
                            switch (buildingData[id][3]) {
                                case 21:
                                case 22:
                                    type = 0;
                                    break;
                                case 51:
                                case 52:
                                    type = 9;
                                    break;
                                default:
                                    break;
                            }
                            spawnShot(buildingData[id][1], buildingData[id][2], cellGrid[targetX][targetY], id + 0x1000, type);
                        }
                        buildingData[id][9] = unitTypes[buildingData[id][3]][2];
                    } else {
                        // Countdown to next shot
                        buildingData[id][9]--;
                    }
                }
                return;
            default:
                return;
        }
    }

    private static void addRow(int id, int data, int valueX, int valueY) {
        // A slot is free while both of its values are zero
        for (int i = 0; i < drifters.length; i++) {
            if (drifters[i][2] == 0 && drifters[i][3] == 0) {
                drifters[i][0] = id;
                drifters[i][1] = data;
                drifters[i][2] = valueX;
                drifters[i][3] = valueY;
                drifters[i][4] = valueX;
                drifters[i][5] = valueY;
                return;
            }
        }
    }

    private void spawnShot(int x, int y, int weaponAnims, int targetY, int subtype) {
        int offsetX = 0;
        int offsetY = 0;
        int offset = 0;
        for (int i = 0; i < shots.length; i++) {
            if (shots[i][0] != 0) {
                continue;
            }
            if (weaponAnims >= 0x4000) {
                offset = weaponAnims - 0x4000;
                offsetX = unitData[offset][1] * 24 + 12;
                offsetY = unitData[offset][2] * 24 + 12;
            } else if (weaponAnims >= 0x1000 && weaponAnims < 0x2000) {
                offset = weaponAnims - 0x1000;
                offsetX = buildingData[offset][1] * 24 + 12;
                offsetY = buildingData[offset][2] * 24 + 12;
            } else if (weaponAnims >= 0x2000) {
                offset = weaponAnims - 0x2000;
                offsetX = areas[offset][1] * 24 + 12;
                offsetY = areas[offset][2] * 24 + 12;
            }
            // Start at the centre of the source tile
            shots[i][0] = x * 24 + 12;
            shots[i][1] = y * 24 + 12;
            if (shots[i][3] >= 0x4000) {
                shots[i][1] -= unitTypes[unitData[shots[i][3] - 0x4000][3]][4];
            }
            shots[i][2] = weaponAnims;
            shots[i][3] = targetY;
            // Calculate direction from current position to target
            shots[i][4] = facingFromGridCoords(shots[i][0] / 24, shots[i][1] / 24, offsetX / 24, offsetY / 24);
            shots[i][5] = subtype;

            if (subtype == 2 || subtype == 3 || subtype == 4 || subtype == 6 || subtype == 7) {
                // These subtypes keep the target's tile instead of its id
                if (weaponAnims >= 0x4000) {
                    shots[i][6] = unitData[offset][1];
                    shots[i][7] = unitData[offset][2];
                } else if (weaponAnims >= 0x1000 && weaponAnims < 0x2000) {
                    shots[i][6] = buildingData[offset][1];
                    shots[i][7] = buildingData[offset][2];
                } else if (weaponAnims >= 0x2000) {
                    shots[i][6] = areas[offset][1];
                    shots[i][7] = areas[offset][2];
                }
                shots[i][2] = 0;
                return;
            }

            break;
        }
    }

    private static void addParticle(int type, int frames, int x, int y, int textX, int layer) {
        for (int i = 0; i < visualEffects.length; i++) {
            if (visualEffects[i][4] != 0) {
                continue;
            }
            visualEffects[i][2] = type;
            visualEffects[i][3] = frames;
            visualEffects[i][0] = x;
            visualEffects[i][1] = y;
            visualEffects[i][4] = textX;
            visualEffects[i][5] = 0;
            visualEffects[i][6] = layer;
            return;
        }
    }

    private static void addMessage(int message, int x, int y, int updates) {
        phase = 0;
        for (int i = 0; i < messageTable.length; i++) {
            if (messageTable[i][3] != 0) {
                continue;
            }
            messageTable[i][2] = message;
            messageTable[i][0] = x;
            messageTable[i][1] = y;
            messageTable[i][3] = updates;
            return;
        }
    }

    private static void addMarker(int unitType, int x, int y, int score) {
        // Fill every free slot, starting from the end
        for (int i = damageNumbers.length - 1; i >= 0; i--) {
            if (damageNumbers[i][0] != 0) {
                continue;
            }
            damageNumbers[i][0] = 20;
            damageNumbers[i][1] = unitType;
            damageNumbers[i][2] = x;
            damageNumbers[i][3] = y;
            damageNumbers[i][4] = score;
        }
    }

	public static int mGridSize;

	private static final int GAME_STATE_TOWER = 1;
	private static final int GAME_STATE_GOLE = 6;

	private void processInput(int input) {
		if (gameState == GAME_STATE_GOLE || tutorialPopupOpen == 1) return;
		if (inputLocked) {
			if (input == 1 && mode != 3) {
				if (mode == 2 || mode == 5) {
					if (panelCursor[1] == 0x2) {
						if (slotCount > 0) {
							phase = 0;
							panelCursor[1] = 0;
							panelCursor[0] = 0;
						}
					} else if (panelCursor[1] == 0 && bannerCount > 0) {
						phase = 0;
						panelCursor[1] = 0x2;
						panelCursor[0] = 0x0;
					}
				}
			} else {
				focusIndex = -1;
				phase = 0;
				activeBuilding = -1;
				panelState = 0;
			}
		} else if (panelCursor[1] == 0) {
			switch (panelCursor[0]) {
				default: break;
				case 0:
				case 1:
				case 2:
				case 3: {
					// 0x8000 closes the menu without acting
					if (mode == GAME_STATE_TOWER) {
						if (input == 0x8000) {
							focusIndex = -1;
							phase = 0;
							activeBuilding = -1;
							panelState = 0;
						} else if (slotStates[panelCursor[0]] == 0) {
							buildTower(getTroopIdForSlot(panelCursor[0] + 1));
							focusIndex = -1;
							phase = 0;
							activeBuilding = -1;
							panelState = 0;
						}
					} else if (mode == GAME_STATE_GOLE) {
						if (input == 0x8000) {
							focusIndex = -1;
							phase = 0;
							activeBuilding = -1;
							panelState = 0;
						} else if (slotStates[panelCursor[0]] == 0) {
							int buildType = 0;
							if (buildingData[focusIndex][7] == 2) {
								buildType = playerSide == 0 ? 16 : 46;
							} else if (buildingData[focusIndex][7] == 3) {
								buildType = playerSide == 0 ? 21 : 51;
							}
							if (buildType > 0) {
								buildTower(buildType);
							}
							focusIndex = -1;
							phase = 0;
							activeBuilding = -1;
							panelState = 0;
						}
					} else if (mode == 2 || (mode == 5 && input == 1)) {
						if (input == 1) {
							if (panelCursor[1] == 0 && bannerCount > 0) {
								phase = 0;
								panelCursor[1] = 0x2;
								panelCursor[0] = 0x0;
							} else if (panelCursor[1] == 0x2 && slotCount > 0) {
								phase = 0;
								panelCursor[1] = 0;
								panelCursor[0] = 0;
							}
						} else if (input == 0x8000 || input == 0x4020) {
							if (slotStates[0] == 2) {
								for (int i = 0; i < trainCounts[0]; i++) {
									switch (buildingData[activeBuilding][3]) {
										default: break;
										case 0: { buildingData[activeBuilding][3] = playerSide == 0 ? 16 : 46; buildingData[activeBuilding][8] = 0; break; }
										case 18: { spawnTroop(1); break; }
										case 19: {
											if (researchedUpgrades[5] == 1) { spawnTroop(3); } else { spawnTroop(2); }
											break;
										}
										case 23: { spawnTroop(4); break; }
										case 24: {
											if (researchedUpgrades[3] == 1) { spawnTroop(6); } else { spawnTroop(5); }
											break;
										}
										case 25: { spawnTroop(7); break; }
										case 48: { spawnTroop(31); break; }
										case 49: {
											if (researchedUpgrades[13] == 1) { spawnTroop(33); } else { spawnTroop(32); }
											break;
										}
										case 53: { spawnTroop(34); break; }
										case 54: {
											if (researchedUpgrades[11] == 1) { spawnTroop(36); } else { spawnTroop(35); }
											break;
										}
										case 55: { spawnTroop(37); break; }
									}
								}
							} else {
								for (int i = 0; i < 4; i++) {
									if (trainCounts[i] > 0) {
										int newType = 0;
										switch (buildingData[activeBuilding][3]) {
											default: break;
											case 18: { newType = 1; break; }
											case 19: { newType = 3; break; }
											case 23: { newType = 4; break; }
											case 24: { newType = 6; break; }
											case 25: { newType = 7; break; }
											case 48: { newType = 31; break; }
											case 49: { newType = 32; break; }
											case 53: { newType = 34; break; }
											case 54: { newType = 35; break; }
											case 55: { newType = 37; break; }
										}
										// at most 9 troops of the same category per target
										int ec = 0;
										for (int s = 0; s < unitData.length; s++) {
											if (unitData[s][0] > 0 && unitData[s][4] == playerSide && unitData[s][15] == slotTargets[i][0]) {
												int newCategory = category(newType);
												int troopCategory = category(unitData[s][3]);
												if (newCategory == troopCategory) ec++;
											}
										}
										ec = 9 - ec;
										if (trainCounts[i] > ec) trainCounts[i] = ec;
									}
									for (int j = 0; j < trainCounts[i]; j++) {
										int batch = -1;
										switch (buildingData[activeBuilding][3]) {
											default: break;
											case 18: { batch = spawnTroop(1); break; }
											case 19: {
												if (researchedUpgrades[5] == 1) { batch = spawnTroop(3); } else { batch = spawnTroop(2); }
												break;
											}
											case 24: {
												if (researchedUpgrades[3] == 1) { batch = spawnTroop(6); } else { batch = spawnTroop(5); }
												break;
											}
											case 49: {
												if (researchedUpgrades[13] == 1) { batch = spawnTroop(33); } else { batch = spawnTroop(32); }
												break;
											}
											case 54: {
												if (researchedUpgrades[11] == 1) { batch = spawnTroop(36); } else { batch = spawnTroop(35); }
												break;
											}
											case 23: { batch = spawnTroop(4); break; }
											case 25: { batch = spawnTroop(7); break; }
											case 48: { batch = spawnTroop(31); break; }
											case 53: { batch = spawnTroop(34); break; }
											case 55: { batch = spawnTroop(37); break; }
										}
										if (batch > -1) {
											unitData[batch][15] = slotTargets[i][0];
											groupSizes[slotTargets[i][0]]++;
										}
									}
								}
							}
							new StringBuffer().append("BUILDINGIN ").append(activeBuilding).toString();
							focusIndex = -1;
							phase = 0;
							activeBuilding = -1;
							panelState = 0;
						}
					} else if (mode == 3) {
						if (input == 0x8000 || input == 1) {
							focusIndex = -1;
							phase = 0;
							activeBuilding = -1;
							panelState = 0;
						} else {
							int heroUnit = groupSlots[selectedGroup][0];
							if (groupSlots[selectedGroup][1] == groupSlots[selectedGroup][2]) {
								if (groupSlots[selectedGroup][6] >= 0) {
									selectAction(unitData[heroUnit][14], itemData[groupSlots[selectedGroup][6 + (panelCursor[0])]][0]);
									panelState = 0;
									focusIndex = -1;
									phase = 0;
									activeBuilding = -1;
								}
							}
						}
					} else if (mode == 4) {
						if (input == 0x8000) {
							focusIndex = -1;
							phase = 0;
							activeBuilding = -1;
							panelState = 0;
						} else {
							if (slotStates[panelCursor[0]] == 0) {
								int heroPosX = unitData[groupSlots[slotTargets[panelCursor[0]][0]][0]][1];
								int heroPosY = unitData[groupSlots[slotTargets[panelCursor[0]][0]][0]][2];
								// cell values from 16384 up refer to units
								int troopCategory = category(unitData[cellGrid[cursorX][cursorY] - 16384][3]);
								moveHero(1, cellGrid[cursorX][cursorY] - 16384, heroPosX, heroPosY);
								unitData[cellGrid[cursorX][cursorY] - 16384][15] = slotTargets[panelCursor[0]][0];
								groupSizes[slotTargets[panelCursor[0]][0]]++;
								selectionFilter = 2 + troopCategory;
							}
							panelState = 0;
							focusIndex = -1;
							phase = 0;
							activeBuilding = -1;
						}
					} else if (mode == 5) {
						if (input == 0x8000) {
							focusIndex = -1;
							phase = 0;
							activeBuilding = -1;
							panelState = 0;
						} else if (slotStates[panelCursor[0]] == 0) {
							spawnUnit(slotTargets[panelCursor[0]][0], activeBuilding);
							focusIndex = -1;
							phase = 0;
							activeBuilding = -1;
							panelState = 0;
						}
					}
					break;
				}
			}
		} else if (panelCursor[1] == 0x1) {
			switch (panelCursor[0]) {
				default: break;
				case 0:
				case 1:
				case 2:
				case 3: {
					if (mode == GAME_STATE_TOWER) {
						if (input == 0x8000) {
							focusIndex = -1;
							phase = 0;
							activeBuilding = -1;
							panelState = 0;
						} else if (altSlotStates[panelCursor[0]] == 0) {
							buildTower(getTroopIdForSlot(panelCursor[0] + 5));
							focusIndex = -1;
							phase = 0;
							activeBuilding = -1;
							panelState = 0;
						}
					}
					break;
				}
			}
		} else if (panelCursor[1] == 2) {
			if (input == 1) {
				if (panelCursor[1] == 0 && bannerCount > 0) {
					phase = 0;
					panelCursor[1] = 0x2;
				} else if (panelCursor[1] == 0x2 && slotCount > 0) {
					phase = 0;
					panelCursor[1] = 0;
				}
			} else {
				if (input != 0x8000) {
					if (bannerStates[panelCursor[0]] == 0) {
						short newSlot = unitTypes[buildingData[activeBuilding][3]][25 + panelCursor[0]];
						if (newSlot >= 0) {
							researchedUpgrades[newSlot] = 1;
							gold -= upgradeData[newSlot][9];
							// the upgrade replaces every building or troop of the old type
							switch (newSlot) {
								default: break;
								case 0: case 7: case 15: {
									for (int i = 0; i < buildingData.length; i++) {
										if (buildingData[i][3] == upgradeData[newSlot][4]) {
											buildingData[i][3] = upgradeData[newSlot][2];
											buildingData[i][8] = 20;
										}
									}
									break;
								}
								case 3: case 5: case 11: case 13: {
									for (int i = 0; i < unitData.length; i++) {
										if (unitData[i][3] == upgradeData[newSlot][4]) {
											unitData[i][3] = upgradeData[newSlot][2];
										}
									}
									break;
								}
							}
						}
					}
				}
				focusIndex = -1;
				phase = 0;
				activeBuilding = -1;
				panelState = 0;
			}
		}
		if (panelState == 0) {
			gameState = 0;
			popupShown = 0;
		}
	}

	private static int getTroopIdForSlot(int slotIndex) {
		int slot = -1;
		if (playerSide == 0) {
			switch (slotIndex) {
				default: break;
				case 1: {
					slot = researchedUpgrades[0] == 1 ? 26 : 17;
					break;
				}
				case 2: { slot = 18; break; }
				case 3: { slot = 20; break; }
				case 4: { slot = 24; break; }
				case 5: { slot = 19; break; }
				case 6: {
					slot = researchedUpgrades[7] == 1 ? 22 : 21;
					break;
				}
				case 7: { slot = 23; break; }
				case 8: { slot = 25; break; }
			}
		} else {
			switch (slotIndex) {
				default: break;
				case 1: { slot = 47; break; }
				case 2: { slot = 48; break; }
				case 3: { slot = 50; break; }
				case 4:
					slot = 54;
					break;
				case 5: { slot = 49; break; }
				case 6: {
					slot = researchedUpgrades[15] == 1 ? 52 : 51;
					break;
				}
				case 7: { slot = 53; break; }
				case 8: { slot = 55; break; }
			}
		}
		return slot;
	}

	private static int getTroopCategory(int troopType) {
		switch (troopType) {
			default: {
				return -1;
			}
			case 17:
			case 26:
			case 47:
				return 0;
			case 18:
			case 48:
				return 1;
			case 19:
			case 49:
				return 4;
			case 20:
			case 50:
				return 2;
			case 21:
			case 22:
			case 51:
			case 52:
				return 5;
			case 23:
			case 53:
				return 6;
			case 24:
			case 54:
				return 3;
			case 25:
			case 55:
				return 7;
		}
	}

	private int spawnTroop(int type) {
		StringBuffer sb = new StringBuffer().append("NEW TROOP CALLED OF ").append(type);
		int foundEmpty = -1;
		// lowest free unit slot
		for (int slot = 99; slot >= 0; slot--) {
			if (unitData[slot][0] != 0) continue;
			foundEmpty = slot;
		}
		if (gold < unitTypes[type][16]) {
			return foundEmpty;
		}
		if (populationUsed + unitTypes[type][15] > populationCap) {
			return foundEmpty;
		}
		if (activeBuilding < 0) {
			return foundEmpty;
		}
		int bx = buildingData[activeBuilding][1];
		int by = buildingData[activeBuilding][2];
		if (buildingData[activeBuilding][10] >= 9) {
			return foundEmpty;
		}
		StringBuffer sb2 = new StringBuffer().append("EmptySlot ").append(foundEmpty).append(" MyHero ").append(0);
		if (foundEmpty >= 0) {
			StringBuffer sb3 = new StringBuffer().append("TROOPPOS ").append(targetX).append(" ").append(targetY);
			unitData[foundEmpty][1] = bx;
			unitData[foundEmpty][2] = by + 1;
			unitData[foundEmpty][0] = 3;
			unitData[foundEmpty][3] = type;
			unitData[foundEmpty][4] = playerSide;
			unitData[foundEmpty][5] = unitTypes[type][1];
			unitData[foundEmpty][6] = 0;
			unitData[foundEmpty][7] = 0;
			unitData[foundEmpty][8] = 0;
			unitData[foundEmpty][9] = 0;
			unitData[foundEmpty][10] = 0;
			unitData[foundEmpty][11] = 0;
			unitData[foundEmpty][12] = 0;
			unitData[foundEmpty][13] = 0;
			unitData[foundEmpty][14] = -1;
			searchTargetTiles(unitData[foundEmpty][1], unitData[foundEmpty][2], unitTypes[type][23], 10, unitData[foundEmpty][4], 0, 4);
			unitData[foundEmpty][15] = -1;
			gold -= unitTypes[type][16];
			populationUsed += unitTypes[type][15];
			unitData[foundEmpty][19] = unitTypes[type][22];
			if (flags[5]) {
				unitData[foundEmpty][19] = 1;
			}
			buildingData[activeBuilding][11 + buildingData[activeBuilding][10]] = foundEmpty;
			int n = activeBuilding;
			buildingData[n][10] = buildingData[n][10] + 1;
		}
		return foundEmpty;
	}

    /** drawBattleScreen - Desenha o painel de informacoes conforme o modo */
    private void drawBattleScreen() {
        int color;
        int darkColor;
        if (mode != 3 || selectedGroup >= 0) {
            if (playerSide == 0) {
                color = 1316807;
                darkColor = 1316707;
            } else {
                color = 10486792;
                darkColor = 4722190;
            }
            int yPeople = -1;
            int spacing = 150;
            int yStart = 6;
            if (mode == 1) {
                spacing = 100;
            }
            if (mode == 2) {
                spacing -= 9;
            }
            if (mode != 1) {
                int numSlots = 0;
                for (int slot = 0; slot < 4; slot++) {
                    if (slotStates[slot] >= 0) {
                        numSlots++;
                    }
                }
                switch (numSlots) {
                    case 1:
                        yStart = 60;
                        break;
                    case 2:
                        yStart = 43;
                        break;
                    case 3:
                        yStart = 24;
                        break;
                }
                if (mode == 2 && panelCursor[1] == 0) {
                    yStart -= 15;
                }
            } else {
                spacing += 10;
            }
            if (mode > 0) {
                int unitIdx = 0;
                switch (mode) {
                    case 1:
                    case 6:
                        if (buildingData[focusIndex][7] == 2) {
                            unitIdx = playerSide == 0 ? 16 : 46;
                        } else if (buildingData[focusIndex][7] == 3) {
                            unitIdx = playerSide == 0 ? 21 : 51;
                        }
                        GameCanvas.graphics.setColor(color);
                        GameCanvas.graphics.fillRect(5, 32, 164, 144);
                        GameCanvas.graphics.setClip(0, 0, 176, 95);
                        for (int col = 0; col <= 1; col++) {
                            for (int row = 0; row <= 2; row++) {
                                tilesetSprite.drawFrame(GameCanvas.graphics, tileMap[col][row % 2] & 255, (col * 24) + 5, 32 + (row * 24), 0, 0, 0);
                                tilesetSprite.drawFrame(GameCanvas.graphics, tileMap[col][row % 2] & 255, (col * 24) + 53, 32 + (row * 24), 0, 0, 0);
                                tilesetSprite.drawFrame(GameCanvas.graphics, tileMap[col][row % 2] & 255, (col * 24) + 101, 32 + (row * 24), 0, 0, 0);
                            }
                        }
                        tilesetSprite.drawFrame(GameCanvas.graphics, tileMap[0][0] & 255, 149, 32, 0, 0, 0);
                        tilesetSprite.drawFrame(GameCanvas.graphics, tileMap[0][1] & 255, 149, 56, 0, 0, 0);
                        tilesetSprite.drawFrame(GameCanvas.graphics, tileMap[0][0] & 255, 149, 80, 0, 0, 0);
                        GameCanvas.graphics.setClip(0, 0, 176, 188);
                        backgroundSprite.drawFrame(GameCanvas.graphics, 23, 88, 110, 0, 0, 0);
                        break;
                    case 2:
                        GameCanvas.graphics.setClip(0, 0, 176, 188);
                        GameCanvas.graphics.setColor(darkColor);
                        GameCanvas.graphics.fillRect(5, 30, 164, 104);
                        GameCanvas.graphics.setColor(color);
                        GameCanvas.graphics.fillRect(5, 30, 164, 29);
                        GameCanvas.graphics.fillRect(5, 55, 164, 104);
                        GameCanvas.graphics.setColor(12281344);
                        GameCanvas.graphics.fillRect(5, 32, 164, 15);
                        backgroundSprite.drawFrame(GameCanvas.graphics, 24, 88, 0, 0, 0, 0);
                        if (panelCursor[1] == 2) {
                            backgroundSprite.drawFrame(GameCanvas.graphics, 22, 88, 96, 0, 0, 0);
                        } else {
                            GameCanvas.graphics.setClip(0, 0, 176, 110);
                            for (int col = 0; col <= 1; col++) {
                                for (int row = 0; row <= 1; row++) {
                                    tilesetSprite.drawFrame(GameCanvas.graphics, tileMap[col][row] & 255, (col * 24) + 5, (69 + (row * 24)) - 14, 0, 0, 0);
                                    tilesetSprite.drawFrame(GameCanvas.graphics, tileMap[col][row] & 255, (col * 24) + 53, (69 + (row * 24)) - 14, 0, 0, 0);
                                    tilesetSprite.drawFrame(GameCanvas.graphics, tileMap[col][row] & 255, (col * 24) + 101, (69 + (row * 24)) - 14, 0, 0, 0);
                                }
                            }
                            tilesetSprite.drawFrame(GameCanvas.graphics, tileMap[0][0] & 255, 149, 55, 0, 0, 0);
                            tilesetSprite.drawFrame(GameCanvas.graphics, tileMap[0][1] & 255, 149, 79, 0, 0, 0);
                            GameCanvas.graphics.setClip(0, 0, 176, 188);
                            backgroundSprite.drawFrame(GameCanvas.graphics, 22, 88, 96, 0, 0, 0);
                            switch (buildingData[activeBuilding][3]) {
                                case 18:
                                    yPeople = 1;
                                    break;
                                case 19:
                                    yPeople = researchedUpgrades[5] == 1 ? 3 : 2;
                                    break;
                                case 23:
                                    yPeople = 4;
                                    break;
                                case 24:
                                    yPeople = researchedUpgrades[3] == 1 ? 6 : 5;
                                    break;
                                case 25:
                                    yPeople = 7;
                                    break;
                                case 48:
                                    yPeople = 31;
                                    break;
                                case 49:
                                    yPeople = researchedUpgrades[13] == 1 ? 32 : 32;
                                    break;
                                case 53:
                                    yPeople = 34;
                                    break;
                                case 54:
                                    yPeople = researchedUpgrades[11] == 1 ? 36 : 35;
                                    break;
                                case 55:
                                    yPeople = 37;
                                    break;
                            }
                            if (yPeople >= 0) {
                                GameCanvas.graphics.setClip(8, 57, 176, 188);
                                unitSheets[unitTypes[yPeople][20]].drawAnimFrame(GameCanvas.graphics, 4 + (unitTypes[yPeople][21] * 25), (phase % 10) / 5, 15, 80, 0, 0, 0);
                                GameCanvas.graphics.setClip(0, 0, 176, 188);
                                break;
                            }
                        }
                        break;
                    case 3:
                        int xpWidth = 0;
                        GameCanvas.graphics.setColor(darkColor);
                        GameCanvas.graphics.fillRect(5, 32, 164, 144);
                        GameCanvas.graphics.setColor(color);
                        GameCanvas.graphics.fillRect(46, 62, 122, 9);
                        backgroundSprite.drawFrame(GameCanvas.graphics, 23, 88, 110, 0, 0, 0);
                        if (groupSlots[selectedGroup][3] < levelThresholds.length - 1) {
                            xpWidth = ((groupSlots[selectedGroup][4] - levelThresholds[groupSlots[selectedGroup][3]]) * 96) / (levelThresholds[groupSlots[selectedGroup][3] + 1] - levelThresholds[groupSlots[selectedGroup][3]]);
                        }
                        GameCanvas.graphics.setColor(16745472);
                        GameCanvas.graphics.fillRect(46, 47, xpWidth, 5);
                        backgroundSprite.drawFrame(GameCanvas.graphics, 26, 88, 10, 0, 0, 0);
                        heroPortraits.drawFrame(GameCanvas.graphics, selectedGroup - (playerSide * 5), 10, 46, 0, 0, 0);
                        fontSprites[2].drawText(GameCanvas.graphics, new StringBuffer().append("").append(groupSlots[selectedGroup][3]).toString(), 12, 46, 4);
                        int hp = unitData[groupSlots[selectedGroup][0]][5];
                        short baseHp = unitTypes[unitData[groupSlots[selectedGroup][0]][3]][1];
                        GameCanvas.graphics.setColor(0);
                        int maxHp = baseHp + (unitStats[unitData[groupSlots[selectedGroup][0]][14]][7] * groupSlots[unitData[groupSlots[selectedGroup][0]][14]][3]);
                        int secondValue = groupSlots[unitData[groupSlots[selectedGroup][0]][14]][2];
                        int secondMax = groupSlots[unitData[groupSlots[selectedGroup][0]][14]][1];
                        int hpBarWidth = (hp * 16) / maxHp;
                        int secondBarWidth = (secondValue * 16) / secondMax;
                        GameCanvas.graphics.setColor(8947848);
                        GameCanvas.graphics.fillRect(20, 72, 17, 7);
                        GameCanvas.graphics.setColor(0);
                        GameCanvas.graphics.drawRect(20, 72, 17, 3);
                        GameCanvas.graphics.drawRect(20, 75, 17, 3);
                        if (hpBarWidth > 6) {
                            GameCanvas.graphics.setColor(65280);
                        } else if (hpBarWidth > 3) {
                            GameCanvas.graphics.setColor(16776960);
                        } else {
                            GameCanvas.graphics.setColor(16711680);
                        }
                        GameCanvas.graphics.fillRect(21, 73, hpBarWidth, 2);
                        GameCanvas.graphics.setColor(6482421);
                        GameCanvas.graphics.fillRect(21, 76, secondBarWidth, 2);
                        break;
                    case 4:
                        GameCanvas.graphics.setColor(color);
                        GameCanvas.graphics.fillRect(5, 32, 164, 144);
                        GameCanvas.graphics.setClip(0, 0, 176, 95);
                        for (int col = 0; col <= 1; col++) {
                            for (int row = 0; row <= 2; row++) {
                                tilesetSprite.drawFrame(GameCanvas.graphics, tileMap[col][row % 2] & 255, (col * 24) + 5, 32 + (row * 24), 0, 0, 0);
                                tilesetSprite.drawFrame(GameCanvas.graphics, tileMap[col][row % 2] & 255, (col * 24) + 53, 32 + (row * 24), 0, 0, 0);
                                tilesetSprite.drawFrame(GameCanvas.graphics, tileMap[col][row % 2] & 255, (col * 24) + 101, 32 + (row * 24), 0, 0, 0);
                            }
                        }
                        tilesetSprite.drawFrame(GameCanvas.graphics, tileMap[0][0] & 255, 149, 32, 0, 0, 0);
                        tilesetSprite.drawFrame(GameCanvas.graphics, tileMap[0][1] & 255, 149, 56, 0, 0, 0);
                        tilesetSprite.drawFrame(GameCanvas.graphics, tileMap[0][0] & 255, 149, 80, 0, 0, 0);
                        GameCanvas.graphics.setClip(0, 0, 176, 188);
                        backgroundSprite.drawFrame(GameCanvas.graphics, 23, 88, 110, 0, 0, 0);
                        GameCanvas.graphics.setClip(5, 33, 176, 188);
                        unitSheets[unitTypes[unitData[pickedTroop][3]][20]].drawAnimFrame(GameCanvas.graphics, 4 + (unitTypes[unitData[pickedTroop][3]][21] * 25), (phase % 10) / 5, 13, 60, 0, 0, 0);
                        GameCanvas.graphics.setClip(0, 0, 176, 188);
                        break;
                    case 5:
                        GameCanvas.graphics.setColor(darkColor);
                        GameCanvas.graphics.fillRect(5, 69, 164, 104);
                        GameCanvas.graphics.setColor(12281344);
                        if (bannerCount != 0 && slotCount != 0) {
                            if (panelCursor[1] == 2) {
                                GameCanvas.graphics.fillRect(5, 46, 164, 15);
                            } else {
                                GameCanvas.graphics.fillRect(5, 32, 164, 15);
                            }
                        } else {
                            GameCanvas.graphics.fillRect(5, 30, 164, 15);
                        }
                        backgroundSprite.drawFrame(GameCanvas.graphics, 24, 88, 0, 0, 0, 0);
                        backgroundSprite.drawFrame(GameCanvas.graphics, 22, 88, 110, 0, 0, 0);
                        break;
                }
                GameCanvas.graphics.setColor(color);
                GameCanvas.graphics.fillRect(5, 2, 95, 19);
                backgroundSprite.drawFrame(GameCanvas.graphics, 21, 88, 0, 0, 0, 0);
                for (int slot = 0; slot < 4; slot++) {
                    if (slotStates[slot] >= 0 && panelCursor[1] < 2) {
                        if (mode == 2) {
                            backgroundSprite.drawFrame(GameCanvas.graphics, 35, (yStart - 2) + (47 * slot) + 28, spacing, 0, 0, 0);
                            backgroundSprite.drawFrame(GameCanvas.graphics, 0, yStart + (47 * slot), spacing, 0, 0, 0);
                        } else {
                            backgroundSprite.drawFrame(GameCanvas.graphics, 0, yStart + (37 * slot), spacing, 0, 0, 0);
                        }
                        if (panelCursor[1] == 0 && panelCursor[0] == slot && !inputLocked) {
                            if (mode == 2) {
                                backgroundSprite.drawFrame(GameCanvas.graphics, 13, yStart + (47 * slot), spacing, 0, 0, 0);
                                backgroundSprite.drawFrame(GameCanvas.graphics, 31, (yStart + 33) + (47 * slot), spacing + 2, 0, 0, 0);
                                backgroundSprite.drawFrame(GameCanvas.graphics, 32, (yStart + 33) + (47 * slot), spacing + 23, 0, 0, 0);
                            } else {
                                backgroundSprite.drawFrame(GameCanvas.graphics, 13, yStart + (37 * slot), spacing, 0, 0, 0);
                            }
                        }
                        if (mode == 2 || mode == 4 || mode == 5) {
                            if (slotStates[slot] < 2) {
                                if (mode == 2) {
                                    heroPortraits.drawFrame(GameCanvas.graphics, slotTargets[slot][0] - (playerSide * 5), yStart + (47 * slot), spacing + 3, 0, 0, 0);
                                } else {
                                    heroPortraits.drawFrame(GameCanvas.graphics, slotTargets[slot][0] - (playerSide * 5), yStart + (37 * slot), spacing + 3, 0, 0, 0);
                                }
                            } else {
                                GameCanvas.graphics.setClip(yStart + 6 + (40 * slot), spacing + 5, 24, 25);
                                if (playerSide == 0) {
                                    buildingSheets[unitTypes[16][20]].drawAnimFrame(GameCanvas.graphics, 1 + (unitTypes[16][21] * 3), 0, (yStart - 5) + (40 * slot), spacing, 0, 0, 0);
                                } else {
                                    buildingSheets[unitTypes[46][20]].drawAnimFrame(GameCanvas.graphics, 1 + (unitTypes[46][21] * 3), 0, (yStart - 5) + (40 * slot), spacing, 0, 0, 0);
                                }
                                GameCanvas.graphics.setClip(0, 0, 176, 188);
                            }
                            if (mode == 2) {
                                fontSprites[2].drawText(GameCanvas.graphics, new StringBuffer().append("").append(trainCounts[slot]).toString(), (yStart + 44) + (47 * slot), spacing + 12, 8);
                            }
                        } else if (mode == 1) {
                            GameCanvas.graphics.setClip(yStart + 6 + (37 * slot), spacing + 5, 24, 25);
                            buildingSheets[unitTypes[getTroopIdForSlot(slot + 1)][20]].drawAnimFrame(GameCanvas.graphics, 1 + (unitTypes[getTroopIdForSlot(slot + 1)][21] * 3), 0, (yStart - 5) + (37 * slot) + 5, spacing, 0, 0, 0);
                            GameCanvas.graphics.setClip(0, 0, 176, 188);
                            if (forcedSlots != null && forcedIndex < forcedSlots.length && slot == forcedSlots[forcedIndex]) {
                                effectSprites[4].drawAnimFrame(GameCanvas.graphics, 4, phase % 8, 5 + (37 * slot) + 5, spacing, 0, 0, 0);
                            }
                        } else if (mode == 6) {
                            GameCanvas.graphics.setClip(yStart + 6 + (37 * slot), spacing + 5, 24, 25);
                            buildingSheets[unitTypes[unitIdx][20]].drawAnimFrame(GameCanvas.graphics, 1 + (unitTypes[unitIdx][21] * 3), 0, (yStart - 5) + (37 * slot), spacing, 0, 0, 0);
                            GameCanvas.graphics.setClip(0, 0, 176, 188);
                        } else if (mode == 3 && slotStates[slot] < 2) {
                            abilityIcons.drawFrame(GameCanvas.graphics, itemData[groupSlots[selectedGroup][6 + slot]][14], yStart + (37 * slot) + 6, spacing + 5, 0, 0, 0);
                        }
                        if (slotStates[slot] == 1 || (mode == 1 && slotStates[slot] > 0)) {
                            if (mode == 2) {
                                GameCanvas.graphics.setClip(yStart + 6 + (47 * slot), spacing + 5, 24, 25);
                            } else {
                                GameCanvas.graphics.setClip(yStart + 6 + (37 * slot), spacing + 5, 24, 25);
                            }
                            drawToggleButton(false);
                            GameCanvas.graphics.setClip(0, 0, 176, 188);
                        }
                    }
                    if (altSlotStates[slot] >= 0) {
                        backgroundSprite.drawFrame(GameCanvas.graphics, 0, yStart + (37 * slot), spacing + 42, 0, 0, 0);
                        if (panelCursor[1] == 1 && panelCursor[0] == slot && !inputLocked) {
                            backgroundSprite.drawFrame(GameCanvas.graphics, 13, yStart + (37 * slot), spacing + 42, 0, 0, 0);
                        }
                        GameCanvas.graphics.setClip(yStart + 6 + (37 * slot), spacing + 47, 24, 25);
                        buildingSheets[unitTypes[getTroopIdForSlot(slot + 5)][20]].drawAnimFrame(GameCanvas.graphics, 1 + (unitTypes[getTroopIdForSlot(slot + 5)][21] * 3), 0, (yStart - 5) + (37 * slot), spacing + 42, 0, 0, 0);
                        if (altSlotStates[slot] > 0) {
                            drawToggleButton(false);
                        }
                        GameCanvas.graphics.setClip(0, 0, 176, 188);
                        if (forcedSlots != null && forcedIndex < forcedSlots.length && slot + 4 == forcedSlots[forcedIndex]) {
                            effectSprites[4].drawAnimFrame(GameCanvas.graphics, 4, phase % 8, 5 + (37 * slot), spacing + 12, 0, 0, 0);
                        }
                    }
                }
                if (mode == 1) {
                    for (int slot = 0; slot < 4; slot++) {
                        int iconBase = 106;
                        if (playerSide == 1) {
                            iconBase = 114;
                        }
                        if (slotStates[slot] >= 0 && panelCursor[1] < 2) {
                            iconSprite.drawFrame(GameCanvas.graphics, iconBase + slot, 88, 150, 0, 0, 0);
                        }
                        if (altSlotStates[slot] >= 0 && panelCursor[1] < 2) {
                            iconSprite.drawFrame(GameCanvas.graphics, iconBase + 4 + slot, 88, 150, 0, 0, 0);
                        }
                    }
                }
                for (int slot = 0; slot < 3; slot++) {
                    if (bannerStates[slot] >= 0 && panelCursor[1] == 2) {
                        backgroundSprite.drawFrame(GameCanvas.graphics, 0, 35 + (37 * slot), spacing, 0, 0, 0);
                        if (panelCursor[1] == 2 && panelCursor[0] == slot && !inputLocked) {
                            backgroundSprite.drawFrame(GameCanvas.graphics, 13, 35 + (37 * slot), spacing, 0, 0, 0);
                        }
                        upgradeIcons.drawFrame(GameCanvas.graphics, unitTypes[buildingData[activeBuilding][3]][25 + slot], 35 + (37 * slot) + 6, spacing + 5, 0, 0, 0);
                        if (bannerStates[slot] == 1) {
                            GameCanvas.graphics.setClip(41 + (37 * slot), spacing + 5, 24, 25);
                            drawToggleButton(false);
                            GameCanvas.graphics.setClip(0, 0, 176, 188);
                        }
                    }
                }
                if (inputLocked) {
                    buttonSprites[7].drawFrame(GameCanvas.graphics, 10, 179, spacing + 24, 0, 0, 0);
                } else {
                    buttonSprites[7].drawFrame(GameCanvas.graphics, 9, 179, spacing + 24, 0, 0, 0);
                }
                switch (mode) {
                    case 1:
                        GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 5, 0, 0, 10, 10, 80, 12, 0, 4);
                        if (!inputLocked) {
                            GameCanvas.graphics.setClip(10, 33, 57, 44);
                            buildingSheets[unitTypes[getTroopIdForSlot(panelCursor[0] + (panelCursor[1] * 4) + 1)][20]].drawAnimFrame(GameCanvas.graphics, 1 + (unitTypes[getTroopIdForSlot(panelCursor[0] + (panelCursor[1] * 4) + 1)][21] * 3), 0, 10, 35, 0, 0, 0);
                            GameCanvas.graphics.setClip(0, 0, 176, 188);
                            if (GameCanvas.lowMemory == 1) {
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 102, 0, 74, 45, 130, 62, 0, 4);
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 5, 0 + getTroopIdForSlot(panelCursor[0] + (panelCursor[1] * 4) + 1), 0, 74, 35, 130, 62, 0, 4);
                            } else {
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 102, 0, 74, 35, 130, 62, 0, 4);
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 5, 0 + getTroopIdForSlot(panelCursor[0] + (panelCursor[1] * 4) + 1), 0, 74, 45, 130, 62, 0, 4);
                            }
                            GameCanvas.setTextNumber(0, unitTypes[getTroopIdForSlot(panelCursor[0] + (panelCursor[1] * 4) + 1)][16]);
                            if (gold >= unitTypes[getTroopIdForSlot(panelCursor[0] + (panelCursor[1] * 4) + 1)][16]) {
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 3, 2, 50, 55, 90, 72, 0, 8);
                            } else {
                                fontSprites[2].currentPalette = 1;
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 3, 2, 50, 55, 90, 72, 0, 8);
                                fontSprites[2].currentPalette = 0;
                            }
                            GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 103 + panelCursor[0] + (panelCursor[1] * 4) + (playerSide * 8), 0, 10, 75, 156, 62, 0, 1);
                            if (gold >= unitTypes[getTroopIdForSlot(panelCursor[0] + (panelCursor[1] * 4) + 1)][16]) {
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 123, 0, 10, 97, 156, 62, 0, 1);
                            } else {
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 12, 0, 10, 97, 156, 62, 0, 1);
                            }
                        }
                        if (currentLevel == 2) {
                            tutorialPopupOpen = 1;
                            int popup = 0;
                            while (popup < 5 && showPopup(popup) != 1) {
                                popup++;
                            }
                            if (popup == 5) {
                                tutorialPopupOpen = 0;
                                break;
                            }
                        }
                        break;
                    case 2:
                        if (panelCursor[1] == 0 && bannerCount > 0) {
                            GameCanvas.graphics.setColor(12281344);
                            GameCanvas.graphics.fillRect(5, 170, 164, 15);
                            GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 173, 0, 0, 173, 176, 12, 0, 1);
                            backgroundSprite.drawFrame(GameCanvas.graphics, 24, 88, 138, 0, 0, 0);
                        }
                        int entryType = buildingData[activeBuilding][3];
                        GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 5, 0 + entryType, 0, 10, 10, 80, 12, 0, 4);
                        if (panelCursor[1] == 2) {
                            GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 121, 0, 0, 35, 176, 12, 0, 1);
                        } else {
                            GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 120, 0, 10, 35, 156, 20, 0, 1);
                        }
                        if (!inputLocked && panelCursor[1] == 0 && yPeople >= 0) {
                            GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 5, 0 + yPeople, 0, 40, 71, 130, 62, 0, 4);
                            GameCanvas.setTextNumber(0, unitTypes[yPeople][16]);
                            GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 3, 2, 50, 81, 90, 72, 0, 8);
                            GameCanvas.setTextNumber(0, unitTypes[yPeople][15]);
                            GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 4, 2, 80, 81, 99, 82, 0, 8);
                            if (slotStates[panelCursor[0]] == 1) {
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 99, 0, 40, 101, 130, 62, 0, 4);
                            } else if (slotStates[0] == 2) {
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 1, 0, 40, 61, 130, 62, 0, 4);
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 124, 0, 10, 101, 156, 62, 0, 1);
                            } else {
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 0, 0, 40, 61, 130, 62, 0, 4);
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, backgroundSprite, 2, 122, 0, 5, 101, 166, 62, 0, 1);
                            }
                        }
                        if (currentLevel == 2) {
                            tutorialPopupOpen = 1;
                            int popup = 5;
                            while (popup < 8 && showPopup(popup) != 1) {
                                popup++;
                            }
                            if (popup == 8) {
                                tutorialPopupOpen = 0;
                                break;
                            }
                        }
                        break;
                    case 3:
                        GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 5, 0 + unitData[groupSlots[selectedGroup][0]][3], 0, 10, 10, 80, 12, 0, 4);
                        GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 163, 0, 48, 46, 117, 12, 0, 1);
                        if (!inputLocked) {
                            int labelId = 0;
                            switch (itemData[groupSlots[selectedGroup][6 + panelCursor[0]]][1]) {
                                case 0:
                                    labelId = 94;
                                    break;
                                case 1:
                                    labelId = 92;
                                    break;
                                case 2:
                                    labelId = 90;
                                    break;
                                case 3:
                                case 5:
                                    labelId = 91;
                                    break;
                                case 4:
                                    labelId = 93;
                                    break;
                            }
                            GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, labelId, 0, 26, 128, 80, 12, 0, 4);
                            if (slotStates[panelCursor[0]] == 1) {
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 96, 0, 48, 63, 120, 42, 0, 4);
                            } else if (slotStates[panelCursor[0]] == 0) {
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 95, 0, 10, 114, 156, 22, 0, 1);
                                int nameLabel = itemData[groupSlots[selectedGroup][6 + panelCursor[0]]][0] + 73;
                                int descLabel = itemData[groupSlots[selectedGroup][6 + panelCursor[0]]][0] + 56;
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, nameLabel, 0, 48, 63, 117, 12, 0, 1);
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, descLabel, 0, 10, 83, 156, 52, 0, 1);
                            }
                            int statValue;
                            if ((statValue = itemData[groupSlots[selectedGroup][6 + panelCursor[0]]][3] / 10) == 0) {
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 7, 0, 88, 128, 80, 12, 0, 4);
                            } else {
                                fontSprites[2].drawText(GameCanvas.graphics, new StringBuffer().append("").append(statValue).toString(), 90, 126, 4);
                            }
                            iconSprite.drawFrame(GameCanvas.graphics, 105, 6, 124, 0, 0, 0);
                            iconSprite.drawFrame(GameCanvas.graphics, 104, 73, 124, 0, 0, 0);
                            iconSprite.drawFrame(GameCanvas.graphics, 56, 137, 124, 0, 0, 0);
                            fontSprites[2].drawText(GameCanvas.graphics, new StringBuffer().append("").append(itemData[groupSlots[selectedGroup][6 + panelCursor[0]]][12]).toString(), 151, 126, 4);
                        }
                        if (currentLevel == 2 && groupSlots[selectedGroup][3] == 1) {
                            tutorialPopupOpen = 1;
                            int popup = 11;
                            while (popup < 19 && showPopup(popup) != 1) {
                                popup++;
                            }
                            if (popup == 19) {
                                tutorialPopupOpen = 0;
                                break;
                            }
                        }
                        break;
                    case 4:
                        GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 97, 0, 10, 10, 80, 12, 0, 4);
                        if (!inputLocked && panelCursor[1] == 0) {
                            GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 5, 0 + unitData[pickedTroop][3], 0, 40, 85, 130, 62, 0, 4);
                            if (slotStates[panelCursor[0]] == 1) {
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 99, 0, 10, 115, 156, 62, 0, 1);
                            } else {
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 0, 0, 10, 75, 156, 62, 0, 1);
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 125, 0, 10, 115, 156, 62, 0, 1);
                            }
                        }
                        break;
                    case 5:
                        GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 5, 0 + buildingData[activeBuilding][3], 0, 10, 10, 80, 12, 0, 4);
                        if (bannerCount == 0) {
                            GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 100, 0, 0, 35, 156, 12, 0, 1);
                        } else if (slotCount > 0) {
                            GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 100, 0, 0, 35, 156, 12, 0, 1);
                        }
                        if (!inputLocked) {
                            if (slotCount == 0) {
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 121, 0, 0, 42, 156, 12, 0, 1);
                            } else if (bannerCount > 0) {
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 121, 0, 0, 49, 156, 12, 0, 1);
                            }
                            if (panelCursor[1] == 0) {
                                int troopId = slotTargets[panelCursor[0]][0] + (slotTargets[panelCursor[0]][0] < 5 ? 11 : 36);
                                int price = (unitTypes[troopId][1] + (unitStats[slotTargets[panelCursor[0]][0]][7] * groupSlots[slotTargets[panelCursor[0]][0]][3])) / 3;
                                if (slotStates[panelCursor[0]] == 1) {
                                    if (groupSlots[slotTargets[panelCursor[0]][0]][0] != -2) {
                                        GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 101, 0, 0, 85, 156, 62, 0, 1);
                                    } else {
                                        GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 100, 0, 0, 75, 156, 62, 0, 1);
                                        GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 5, 0 + troopId, 0, 0, 85, 156, 62, 0, 1);
                                        GameCanvas.setTextNumber(0, price);
                                        fontSprites[2].currentPalette = 1;
                                        GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 3, 2, 50, 105, 90, 72, 0, 4);
                                        fontSprites[2].currentPalette = 0;
                                    }
                                } else {
                                    GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 100, 0, 55, 75, 130, 62, 0, 4);
                                    GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 5, 11 + slotTargets[panelCursor[0]][0] + (playerSide * 30), 0, 55, 85, 130, 62, 0, 4);
                                    GameCanvas.setTextNumber(0, price);
                                    GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 3, 2, 50, 105, 90, 72, 0, 4);
                                    break;
                                }
                            }
                        }
                        break;
                    case 6:
                        GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 5, 0, 0, 10, 10, 80, 12, 0, 4);
                        if (!inputLocked) {
                            GameCanvas.graphics.setClip(10, 33, 57, 44);
                            buildingSheets[unitTypes[unitIdx][20]].drawAnimFrame(GameCanvas.graphics, 1 + (unitTypes[unitIdx][21] * 3), 0, 10, 35, 0, 0, 0);
                            GameCanvas.graphics.setClip(0, 0, 176, 188);
                            if (GameCanvas.lowMemory == 1) {
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 102, 0, 90, 45, 130, 62, 0, 4);
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 5, 0 + unitIdx, 0, 90, 35, 130, 62, 0, 4);
                            } else {
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 102, 0, 90, 35, 130, 62, 0, 4);
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 5, 0 + unitIdx, 0, 90, 45, 130, 62, 0, 4);
                            }
                            GameCanvas.setTextNumber(0, unitTypes[unitIdx][16]);
                            if (gold >= unitTypes[unitIdx][16]) {
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 3, 2, 50, 55, 90, 72, 0, 8);
                            } else {
                                fontSprites[2].currentPalette = 1;
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 3, 2, 50, 55, 90, 72, 0, 8);
                                fontSprites[2].currentPalette = 0;
                            }
                            if (getTroopCategory(unitIdx) >= 0) {
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 103 + getTroopCategory(unitIdx) + (playerSide << 3), 0, 0, 75, 176, 62, 0, 1);
                            } else {
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 168, 0, 0, 75, 176, 62, 0, 1);
                            }
                            if (gold >= unitTypes[unitIdx][16]) {
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 123, 0, 5, 97, 166, 62, 0, 1);
                            } else {
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 12, 0, 5, 97, 166, 62, 0, 1);
                            }
                        }
                        break;
                }
                if (panelCursor[1] == 2) {
                    if (!inputLocked && panelCursor[1] == 2) {
                        short cost = upgradeData[unitTypes[buildingData[activeBuilding][3]][25 + panelCursor[0]]][9];
                        short requiredType1 = upgradeData[unitTypes[buildingData[activeBuilding][3]][25 + panelCursor[0]]][7];
                        short requiredType2 = upgradeData[unitTypes[buildingData[activeBuilding][3]][25 + panelCursor[0]]][8];
                        GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 128 + (unitTypes[buildingData[activeBuilding][3]][25 + panelCursor[0]] << 1), 0, 20, 61, 130, 62, 0, 4);
                        if (bannerStates[panelCursor[0]] == 1) {
                            GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 128 + (unitTypes[buildingData[activeBuilding][3]][25 + panelCursor[0]] << 1) + 1, 0, 10, 84, 156, 62, 0, 4);
                            boolean hasFirst = false;
                            boolean hasSecond = false;
                            // verifica se as construcoes exigidas ja existem
                            for (int entry = 0; entry < buildingData.length; entry++) {
                                if (buildingData[entry][0] > 0) {
                                    if (buildingData[entry][3] == requiredType1) {
                                        hasFirst = true;
                                    }
                                    if (buildingData[entry][3] == requiredType2) {
                                        hasSecond = true;
                                    }
                                }
                            }
                            if (researchedUpgrades[unitTypes[buildingData[activeBuilding][3]][25 + panelCursor[0]]] == 1) {
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 160, 0, 10, 124, 156, 62, 0, 1);
                            } else if (!hasFirst || !hasSecond) {
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 119, 0, 20, 114, 130, 62, 0, 4);
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 5, 0 + requiredType1, 0, 80, 114, 80, 12, 0, 4);
                                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 5, 0 + requiredType2, 0, 80, 124, 80, 12, 0, 4);
                                if (gold < cost) {
                                    GameCanvas.setTextNumber(0, cost);
                                    fontSprites[2].currentPalette = 1;
                                    GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 3, 2, 20, 71, 90, 72, 0, 4);
                                    fontSprites[2].currentPalette = 0;
                                } else {
                                    GameCanvas.setTextNumber(0, cost);
                                    GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 3, 2, 20, 71, 90, 72, 0, 4);
                                }
                            } else {
                                if (gold < cost) {
                                    GameCanvas.setTextNumber(0, cost);
                                    fontSprites[2].currentPalette = 1;
                                    GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 3, 2, 20, 71, 90, 72, 0, 4);
                                    fontSprites[2].currentPalette = 0;
                                }
                            }
                        } else {
                            GameCanvas.setTextNumber(0, cost);
                            GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 3, 2, 20, 71, 90, 72, 0, 4);
                            GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 128 + (unitTypes[buildingData[activeBuilding][3]][25 + panelCursor[0]] << 1) + 1, 0, 15, 84, 150, 62, 0, 4);
                            GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 126, 0, 5, 124, 166, 62, 0, 1);
                        }
                    }
                    if (slotCount > 0) {
                        GameCanvas.graphics.setColor(12281344);
                        GameCanvas.graphics.fillRect(5, 170, 164, 15);
                        GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 2, 172, 0, 0, 173, 156, 12, 0, 1);
                        backgroundSprite.drawFrame(GameCanvas.graphics, 24, 88, 138, 0, 0, 0);
                    }
                }
                if (inputLocked) {
                    GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, iconSprite, 1, 40, 0, 5, 98, 166, 62, 0, 1);
                }
                GameCanvas.graphics.setClip(0, 0, 176, 205);
                if (mode == 2) {
                    backgroundSprite.drawFrame(GameCanvas.graphics, 20, 0, 205, 0, 0, 0);
                    buttonSprites[7].drawFrame(GameCanvas.graphics, 3, 0, 205, 0, 0, 0);
                } else {
                    backgroundSprite.drawFrame(GameCanvas.graphics, 27, 0, 205, 0, 0, 0);
                    buttonSprites[7].drawFrame(GameCanvas.graphics, 5, 0, 205, 0, 0, 0);
                }
                GameCanvas.graphics.setClip(0, 0, 176, 188);
            }
            return;
        }
        panelState = 0;
        activeBuilding = -1;
        phase = 0;
        focusIndex = -1;
        gameState = 0;
        popupShown = 0;
    }

	public static int viewTileCol;         // top-left tile column in viewport

	public final void renderPlayfield() {
		GameCanvas.drawMap(tileMap, tilesetSprite, cameraX, cameraY);
		if (shakeTimer > 0) {
			--shakeTimer;
		}

		GameCanvas.drawBackground(GameCanvas.graphics, cameraX + shakeTimer % 2, cameraY + shakeTimer % 2, 0, 0, false);
		GameCanvas.graphics.setClip(0, 0, 176, 188);
		this.drawWorld();
		GameWorld.updateDrifts();
		if (gameState != 1) {
			drawSpeechBubbles();

			int animOffset;
			for (animOffset = 0; animOffset < damageNumbers.length; ++animOffset) {
				if (damageNumbers[animOffset][0] > 0) {
					if (damageNumbers[animOffset][4] == 0) {
						fontSprites[2].drawText(GameCanvas.graphics, "+" + damageNumbers[animOffset][3], damageNumbers[animOffset][1] - cameraX, damageNumbers[animOffset][2] - cameraY, 1);
					} else if (damageNumbers[animOffset][4] == 1) {
						int u = groupSlots[damageNumbers[animOffset][3]][0];
						int drawX = unitData[u][1] * 24 + unitData[u][12];
						int drawY = unitData[u][2] * 24 + unitData[u][13];
						effectSprites[2].drawAnimFrame(GameCanvas.graphics, 18, 20 - damageNumbers[animOffset][0], drawX - cameraX, drawY - cameraY, 0, 0, 0);
						GameCanvas.drawText(GameCanvas.graphics, fontSprites[0], 2, 2, drawX + 12 - cameraX, drawY - cameraY + damageNumbers[animOffset][2], 1, true);
					}

					--damageNumbers[animOffset][0];
					--damageNumbers[animOffset][2];
				}
			}

			if (profilingEnabled) {
				frameTimings[9] = System.currentTimeMillis() - elapsedTime;
				elapsedTime = System.currentTimeMillis();
			}

			animOffset = viewTileCol;
			int col = viewTileRow;
			int endCol = animOffset + GameCanvas.screenWidth / 24 + 1;

			int endRow;
			for (endRow = col + GameCanvas.screenHeight / 24 + 2; animOffset < endCol; ++animOffset) {
				for (int endRow2 = col; endRow2 < endRow; ++endRow2) {
					if (animOffset > 0 && animOffset < mapWidth && endRow2 > 0 && endRow2 < mapHeight && cellFlags[animOffset][endRow2] > 1) {
						cellFlags[animOffset][endRow2] -= 2;
						GameCanvas.redrawTile(tileMap, tilesetSprite, animOffset, endRow2);
					}
				}
			}

			// off-screen cursor: draw an arrow at the screen edge
			if ((cursorX + 1) * 24 <= cameraX) {
				backgroundSprite.drawFrame(GameCanvas.graphics, 33, 5, 102, 0, 0, 0);
			} else if (cursorX * 24 >= cameraX + 176) {
				backgroundSprite.drawFrame(GameCanvas.graphics, 34, 161, 102, 0, 0, 0);
			} else if ((cursorY + 1) * 24 <= cameraY) {
				backgroundSprite.drawFrame(GameCanvas.graphics, 31, 88, 3, 0, 0, 0);
			} else if (cursorY * 24 >= cameraY + 205) {
				backgroundSprite.drawFrame(GameCanvas.graphics, 32, 88, 190, 0, 0, 0);
			} else {
				int spriteId = 0;
				if (cellGrid[cursorX][cursorY] >= 16384 && cellFlags[cursorX][cursorY] == 0) {
					selectedUnit = cellGrid[cursorX][cursorY] - 16384;
				}

				if (selectedUnit >= 0) {
					cursorX = unitData[selectedUnit][1];
					cursorY = unitData[selectedUnit][2];
					cursorDrawX = cursorX * 24 + unitData[selectedUnit][12];
					cursorDrawY = cursorY * 24 + unitData[selectedUnit][13];
				} else {
					cursorDrawX += (cursorX * 24 - cursorDrawX) / 2;
					cursorDrawY += (cursorY * 24 - cursorDrawY) / 2;
				}

				if (selected >= 0) {
					spriteId = 8;
				} else {
					if (cellGrid[cursorX][cursorY] >= 16384 && cellFlags[cursorX][cursorY] == 0) {
						spriteId = unitData[cellGrid[cursorX][cursorY] - 16384][4] == playerSide ? 3 : (unitData[cellGrid[cursorX][cursorY] - 16384][4] == 3 ? 0 : 1);
					}

					if (cellFlags[cursorX][cursorY] == 0 && (tileTypes[tileMap[cursorX][cursorY] & 255] == 1 || tileTypes[tileMap[cursorX][cursorY] & 255] == 2)) {
						spriteId = 2;
					}

					if (cellGrid[cursorX][cursorY] >= 4096 && cellGrid[cursorX][cursorY] < 8192) {
						spriteId = buildingData[cellGrid[cursorX][cursorY] - 4096][4] == playerSide ? (buildingData[cellGrid[cursorX][cursorY] - 4096][3] == 0 ? 4 : 5) : ((buildingData[cellGrid[cursorX][cursorY] - 4096][4] != playerSide && buildingData[cellGrid[cursorX][cursorY] - 4096][3] != 0 && buildingData[cellGrid[cursorX][cursorY] - 4096][4] != 3) ? 6 : 18);
					} else if (cellGrid[cursorX][cursorY] >= 8192 && cellGrid[cursorX][cursorY] < 16384) {
						spriteId = areas[cellGrid[cursorX][cursorY] - 8192][11] > 0 ? -1 : 2;
						if (areas[cellGrid[cursorX][cursorY] - 8192][10] == 4) {
							spriteId = 25;
						} else if (areas[cellGrid[cursorX][cursorY] - 8192][10] == 5) {
							spriteId = 32;
						}
					}

					if (cellFlags[cursorX][cursorY] == 1) {
						spriteId = 0;
					}
				}

				if (selectedGroup < 0 && spriteId != 5) {
					spriteId = 3;
				}

				if (gameState != 2 && hudHidden == 0 && (orderMarker[3] < 0 || orderMarker[0] != cursorX || orderMarker[1] != cursorY)) {
					if (spriteId == -1) {
						drawBuildingHealth(cellGrid[cursorX][cursorY] - 8192);
					} else {
						if (spriteId != 4 && spriteId != 5 && spriteId != 6 && spriteId != 18) {
							iconSprite.drawAnimFrame(GameCanvas.graphics, spriteId, animFrame % 8, cursorDrawX - cameraX, cursorDrawY - cameraY, 0, 0, 0);
						} else {
							int drawX = cursorX;
							int drawY = cursorY;
							int mergeDirection = getMergeDirection();
							if (mergeDirection == 1) {
								--drawX;
							} else if (mergeDirection == 2) {
								--drawY;
							} else if (mergeDirection == 3) {
								--drawX;
								--drawY;
							}

							iconSprite.drawAnimFrame(GameCanvas.graphics, spriteId, animFrame % 8, drawX * 24 - cameraX, drawY * 24 - cameraY, 0, 0, 0);
						}
					}
				}
			}

			if (orderMarker[3] >= 0) {
				int x = orderMarker[0];
				int y = orderMarker[1];
				if (cellGrid[orderMarker[0]][orderMarker[1]] >= 4096 && cellGrid[orderMarker[0]][orderMarker[1]] < 8192) {
					x = buildingData[cellGrid[orderMarker[0]][orderMarker[1]] - 4096][1];
					y = buildingData[cellGrid[orderMarker[0]][orderMarker[1]] - 4096][2];
				}

				iconSprite.drawAnimFrame(GameCanvas.graphics, orderMarker[2], orderMarker[3], x * 24 - cameraX, y * 24 - cameraY, 0, 0, 0);
				++orderMarker[3];
				if (orderMarker[3] >= iconSprite.getFrameCount(orderMarker[2])) {
					orderMarker[3] = -1;
				}
			}
		}

		if (clockMode != 0 && GameCanvas.gameMode != 9) {
			drawClock();
		}

		if (gameState == 0 && panelState != 2 && hudHidden == 0) {
			drawFloatText();
		}

		if (hudHidden == 0) {
			drawMessages();
		}

	}

	public static void drawBackdrop() {
		GameCanvas.graphics.setClip(0, 0, 176, 205);
		GameCanvas.graphics.setColor(0);
		GameCanvas.graphics.fillRect(0, 0, 176, 205);
		GameCanvas.drawText(GameCanvas.graphics, fontSprites[0], 1, 58, 88, 102, 1, true);
	}

	private static void updateDrifts() {
		int u;
		for (u = 0; u < drifters.length; ++u) {
			if (drifters[u][2] != 0 || drifters[u][3] != 0) {
				int dx = drifters[u][2];
				int dy = drifters[u][3];
				if (gameState == 0) {
					drifters[u][0] += dx;
					drifters[u][1] += dy;
				}

				int dir = 0;
				if (dx > 0 && dy / 2 == 0) {
					dir = 4;
				} else if (dx < 0 && dy / 2 == 0) {
					dir = 3;
				} else if (dx / 2 == 0 && dy < 0) {
					dir = 2;
				} else if (dx / 2 == 0 && dy > 0) {
					dir = 5;
				} else if (dx > 0 && dy > 0) {
					dir = 7;
				} else if (dx < 0 && dy > 0) {
					dir = 6;
				} else if (dx > 0 && dy < 0) {
					dir = 1;
				}

				// animate only when moving fast enough
				int frame = 0;
				if (drifters[u][2] > 3 || drifters[u][3] > 3 || drifters[u][2] < -3 || drifters[u][3] < -3) {
					frame = animFrame % effectSprites[6].frameCounts[dir];
				}

				if (drifters[u][0] >= 0 && drifters[u][0] < mapWidth * 24 && drifters[u][1] >= 0 && drifters[u][1] < mapHeight * 24 && cellFlags[drifters[u][0] / 24][drifters[u][1] / 24] == 0) {
					effectSprites[6].drawAnimFrame(GameCanvas.graphics, dir, frame, drifters[u][0] - cameraX, drifters[u][1] - cameraY, 0, 0, 0);
					effectSprites[8].drawFrame(GameCanvas.graphics, 1, drifters[u][0] - cameraX, drifters[u][1] - cameraY, 0, 0, 0);
				}

				if (gameState == 0) {
					drifters[u][2] += (drifters[u][4] - drifters[u][2]) / 3;
					drifters[u][3] += (drifters[u][5] - drifters[u][3]) / 3;
					if (drifters[u][2] == 0 && drifters[u][3] == 0) {
						drifters[u][2] = 1;
						--drifters[u][3];
					}

					if (drifters[u][0] > mapWidth * 24 || drifters[u][1] > mapHeight * 24 || drifters[u][0] < 0 || drifters[u][1] < 0) {
						drifters[u][2] = 0;
						drifters[u][3] = 0;
					}

					if (GameCanvas.nextRandom() % 10 == 0) {
						drifters[u][4] = GameCanvas.nextRandom() % 10 - GameCanvas.nextRandom() % 10;
					}

					if (GameCanvas.nextRandom() % 10 == 0) {
						drifters[u][5] = GameCanvas.nextRandom() % 10 - GameCanvas.nextRandom() % 10;
					}
				}
			}
		}

	}

	private void drawUnit(int unitIndex) {
		if (unitData[unitIndex][0] > 0) {
			short effectId = -1;
			if (unitData[unitIndex][19] == 0) {
				this.drawUnitSprite(GameCanvas.graphics, unitIndex);
				if (hudHidden == 0 && gameState != 2) {
					drawUnitStatus(unitIndex);
				}

				drawUnitEffects(unitIndex);
			}
			for (int i = 0; i < 3; ++i) {
				if (unitData[unitIndex][25 + i * 2] != -1) {
					effectId = itemData[actionQueue[unitData[unitIndex][25 + i * 2]][0]][15];
				}
			}

			if (effectId >= 0) {
				effectSprites[5].drawAnimFrame(GameCanvas.graphics, effectId, animFrame % effectSprites[5].frameCounts[effectId], unitData[unitIndex][1] * 24 - cameraX + unitData[unitIndex][12], unitData[unitIndex][2] * 24 - cameraY + unitData[unitIndex][13], 0, 0, 0);
			}

		}
	}

	private static void drawSpeechBubbles() {
		for (int i = viewTileCol; i <= viewTileCol + 7; i++) {
			for (int j = viewTileRow; j <= viewTileRow + 8; j++) {
				if (cellGrid[i][j] >= 0x4000) {
					int u = cellGrid[i][j] - 0x4000;
					if (unitData[u][23] > 0 || unitData[u][23] == -1) {
						if (cancelRequested == true && unitData[u][23] == -1) {
							cancelRequested = false;
							unitData[u][23] = 0;
						} else {
							int bubbleType = 7;
							int msgID = unitData[u][22];
							int drawY = (unitData[u][2] * 24 - cameraY) + unitData[u][13] - unitTypes[unitData[u][3]][4] - 26 - letterboxHeight;
							if (drawY > 50 || unitData[u][23] > 0) {
								drawY = 50;
							}
							if (msgID < 0) {
								bubbleType = 2;
								msgID = msgID * -1;
							}
							boolean done = false;
							GameCanvas.measureTextBox(fontSprites, backgroundSprite, bubbleType, msgID, 1, 120, drawY, messagePage);
							int popWidth = GameCanvas.textWidths[messagePage] + 6;
							if (popWidth < 25) {
								popWidth = 25;
							}
							int popHeight = GameCanvas.textSize[messagePage] + 10;
							int drawX = (unitData[u][1] * 24 - cameraX) + unitData[u][12] - (popWidth - 24) / 2;
							int curve = 0;
							drawY = (unitData[u][2] * 24 - cameraY) + unitData[u][13] - popHeight - unitTypes[unitData[u][3]][4];
							if (drawX < 5) {
								if (5 - drawX > popWidth / 2 - 5) {
									drawX += popWidth / 2 - 5;
								} else {
									drawX = 5;
								}
							}
							if (drawX + popWidth > 171) {
								if (drawX - (176 - popWidth - 5) > popWidth / 2 - 15) {
									drawX += popWidth / 2 + 15;
									curve = popWidth;
								} else {
									drawX = 176 - popWidth; curve = 5;
								}

								drawX -= curve;
							}
							GameCanvas.graphics.clipRect(drawX, drawY, popWidth + 1, popHeight + 1);
							GameCanvas.graphics.setColor(0xFFFFFF);
							GameCanvas.graphics.fillRoundRect(drawX, drawY, popWidth, popHeight, 10, 10);
							GameCanvas.graphics.setColor(0);
							GameCanvas.graphics.drawRoundRect(drawX, drawY, popWidth, popHeight, 10, 10);
							GameCanvas.graphics.setClip(0, 0, 176, 188);
							if (msgID > -1) {
								done = GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, backgroundSprite, bubbleType, msgID, 1, drawX + 3, drawY + 5, 120, 50, messagePage, 4);
							}
							iconSprite.drawFrame(GameCanvas.graphics, 57, unitData[u][1] * 24 - cameraX + unitData[u][12] + 17, drawY + popHeight, 0, 0, 1);
							if (unitData[u][23] == -1) {
								gameState = 2;
								if (GameCanvas.keyCode != 0 || GameCanvas.keysPressed != 0) {
									if ((GameCanvas.keysPressed & 0x4020) != 0) {
										if (done == true) {
											gameState = 0;
											unitData[u][23] = 0;
											messagePage = 0;
											focusUnit = -1;
										} else {
											messagePage++;
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private static void drawBuildingHealth(int index) {
		int width = 0;
		int height = 0;
		short areaX = areas[index][1];
		short areaY = areas[index][2];

		int x;
		for (x = areaX; x < mapWidth && cellGrid[x][areaY] == index + 8192; ++x) {
			++width;
		}

		for (x = areaY; x < mapHeight && cellGrid[areaX][x] == index + 8192; ++x) {
			++height;
		}

		width *= 24;
		height *= 24;
		iconSprite.drawAnimFrame(GameCanvas.graphics, 10, animFrame % 8, areaX * 24 - cameraX, areaY * 24 - cameraY, 0, 0, 0);
		iconSprite.drawAnimFrame(GameCanvas.graphics, 11, animFrame % 8, areaX * 24 - cameraX + width, areaY * 24 - cameraY, 0, 0, 0);
		iconSprite.drawAnimFrame(GameCanvas.graphics, 12, animFrame % 8, areaX * 24 - cameraX, areaY * 24 - cameraY + height, 0, 0, 0);
		iconSprite.drawAnimFrame(GameCanvas.graphics, 13, animFrame % 8, areaX * 24 - cameraX + width, areaY * 24 - cameraY + height, 0, 0, 0);
		int barX = areaX * 24 + width / 2 - 10;
		int barY = areaY * 24 + 5;
		int barWidth = areas[index][11] * 20 / areas[index][8];
		GameCanvas.graphics.setColor(8947848);
		GameCanvas.graphics.fillRect(barX - cameraX, barY - cameraY, 20, 4);
		GameCanvas.graphics.setColor(65280);
		GameCanvas.graphics.fillRect(barX - cameraX, barY - cameraY, barWidth, 4);
		GameCanvas.graphics.setColor(0);
		GameCanvas.graphics.drawRect(barX - cameraX, barY - cameraY, 20, 4);
	}

	private static void updateParticles() {
		for (int i = 0; i < coinFlights.length; ++i) {
			if (coinFlights[i][0] != 0) {
				effectSprites[2].drawAnimFrame(GameCanvas.graphics, 4, coinFlights[i][2], coinFlights[i][0], coinFlights[i][1], 0, 0, 0);
				coinFlights[i][0] += (64 - coinFlights[i][0]) / 4;
				coinFlights[i][1] += (220 - coinFlights[i][1]) / 4;
				int[] entry;
				if (coinFlights[i][0] < 64) {
					entry = coinFlights[i];
					entry[0] += 1;
				} else {
					entry = coinFlights[i];
					entry[0] -= 1;
				}

				if (coinFlights[i][1] < 220) {
					entry = coinFlights[i];
					entry[1] += 1;
				} else {
					entry = coinFlights[i];
					entry[1] -= 1;
				}

				if (coinFlights[i][2] < 15) {
					entry = coinFlights[i];
					entry[2] += 1;
				} else {
					coinFlights[i][2] = 0;
				}

				if (coinFlights[i][1] == 220) {
					coinFlights[i][0] = 0;
				}
			}
		}

	}

	private static int addPopup(int x, int y, int width, int height, int textSet, int textId) {
		for (int i = 0; i < popupBoxes.length; ++i) {
			if (popupBoxes[i][2] == 0) {
				popupBoxes[i][0] = x;
				popupBoxes[i][1] = y;
				popupBoxes[i][2] = width;
				popupBoxes[i][3] = height;
				popupBoxes[i][4] = textId;
				popupBoxes[i][5] = textSet;
				return i;
			}
		}

		return -1;
	}

	private static int showPopup(int index) {
		if (popupBoxes[index][2] <= 0) {
			return 0;
		} else if (cancelRequested == true) {
			cancelRequested = false;
			canCancel = false;
			popupBoxes[index][2] = 0;
			popupTicks = 0;
			phase = -1;
			messagePage = 0;
			gameState = stateBeforePopup;
			popupShown = 0;
			return 1;
		} else {
			if (gameState != 6) {
				stateBeforePopup = gameState;
				gameState = 6;
			}

			int expand = 0;
			int direction = 1;
			int width = popupBoxes[index][2];
			int height = popupBoxes[index][3];
			int popX = popupBoxes[index][0];
			int popY = popupBoxes[index][1];
			int offsetX = 0;
			int offsetY = 0;
			int tailFrame = 0;
			// pop-in bounce over the first frames
			if (popupTicks == 0) {
				expand = -3;
			} else if (popupTicks == 2) {
				expand = 2;
			} else if (popupTicks == 4) {
				expand = -1;
			}

			++popupTicks;
			popupShown = 1;
			canCancel = true;
			if (popX > 44 && popX < 132 && popY > 51 && popY < 153) {
				offsetX = -(width / 2);
				offsetY = -height - 9;
				tailFrame = 160;
			} else if (popX <= 88) {
				if (popY <= 102) {
					offsetX = -2;
					offsetY = 9;
					direction = -1;
					tailFrame = 161;
				} else if (popY > 102) {
					offsetX = -2;
					offsetY = -height - 9;
					tailFrame = 160;
				}
			} else if (popX > 88) {
				if (popY <= 102) {
					direction = -1;
					offsetX = -width + 2;
					offsetY = 9;
					tailFrame = 163;
				} else if (popY > 102) {
					offsetX = -width + 2;
					offsetY = -height - 9;
					tailFrame = 162;
				}
			}

			++phase;
			GameCanvas.graphics.setClip(0, 0, 176, 205);
			GameCanvas.graphics.setColor(0);
			GameCanvas.graphics.fillRoundRect(popX + offsetX + 2 - expand, popY + offsetY + 2 - expand, width + expand * 2, height + expand * 2, 6, 6);
			GameCanvas.graphics.setColor(16777079);
			GameCanvas.graphics.fillRoundRect(popX + offsetX - expand, popY + offsetY - expand, width + expand * 2, height + expand * 2, 6, 6);
			GameCanvas.graphics.setColor(16755217);
			GameCanvas.graphics.drawRoundRect(popX + offsetX - expand, popY + offsetY - expand, width + expand * 2, height + expand * 2, 6, 6);
			canCancel = GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, backgroundSprite, popupBoxes[index][5], popupBoxes[index][4], 1, popX + offsetX + 5, popY + offsetY + 5, width - 15, height - 10, messagePage, 4);
			iconSprite.drawFrame(GameCanvas.graphics, tailFrame, popX, popY + expand * direction, 0, 0, 0);
			if (phase % 8 < 4 && popupTicks > 3) {
				if (canCancel) {
					iconSprite.drawFrame(GameCanvas.graphics, 165, popX + offsetX + width + expand - 9, popY + offsetY + height + expand - 13, 0, 0, 1);
				} else {
					iconSprite.drawFrame(GameCanvas.graphics, 164, popX + offsetX + width + expand - 8, popY + offsetY + height + expand - 13, 0, 0, 1);
				}
			}

			if ((GameCanvas.keyCode != 0 || GameCanvas.keysPressed != 0) && popupTicks > 1) {
				if ((GameCanvas.keysPressed & 0x4020) != 0) {
					if (canCancel == true) {
						cancelRequested = true;
					} else {
						messagePage++;
					}
				}
			}

			if (popupTicks == 1 || popupTicks == 3 || popupTicks == 4 || popupTicks == 5) {
				phase = -1;
			}

			return 1;
		}
	}

    // Map a direction vector to one of eight compass directions
    private static int getDirection(int unitX, int unitY) {
        if (unitX > 0) {
            if (unitY > 0) {
                return 3; // SE
            } else if (unitY < 0) {
                return 1; // NE
            } else {
                return 2; // E
            }
        } else if (unitX < 0) {
            if (unitY > 0) {
                return 5; // SW
            } else if (unitY < 0) {
                return 7; // NW
            } else {
                return 6; // W
            }
        } else {
            if (unitY > 0) {
                return 4; // S
            } else if (unitY < 0) {
                return 0; // N
            } else {
                return 0;
            }
        }
    }

    // Draw markers on the minimap
    private static void drawMinimapMarkers() {
        // Draw units on minimap (1 pixel per unit)
        for (int i = 0; i < 100; i++) {
            if (unitData[i][0] > 0) {
                if (unitData[i][4] == 1) {
                    // Red for side 1
                    GameCanvas.graphics.setColor(0xFF0000);
                } else if (unitData[i][4] == 0) {
                    // Blue for side 0
                    GameCanvas.graphics.setColor(0x0000FF);
                } else {
                    // Gray for other sides
                    GameCanvas.graphics.setColor(0xDDDDDD);
                }
                
                // Own side always, others only where the cell flag is clear
                if (unitData[i][4] == playerSide || cellFlags[unitData[i][1]][unitData[i][2]] == 0) {
                    GameCanvas.graphics.drawLine(5 + minimapOffsetX + unitData[i][1] / minimapScale, 
                                   160 + minimapOffsetY + unitData[i][2] / minimapScale, 
                                   5 + minimapOffsetX + unitData[i][1] / minimapScale, 
                                   160 + minimapOffsetY + unitData[i][2] / minimapScale);
                }
            }
        }
        
        // Draw buildings on minimap (2x2 pixels)
        for (int i = 0; i < 70; i++) {
            if (buildingData[i][0] > 0) {
                if (buildingData[i][4] == 1) {
                    // Red for side 1
                    GameCanvas.graphics.setColor(0xFF0000);
                } else if (buildingData[i][4] == 0) {
                    // Blue for side 0
                    GameCanvas.graphics.setColor(0x0000FF);
                } else {
                    // Gray for other sides
                    GameCanvas.graphics.setColor(0xDDDDDD);
                }
                
                // Own side always, others only where the cell flag is clear
                if (buildingData[i][4] == playerSide || cellFlags[buildingData[i][1]][buildingData[i][2]] == 0) {
                    GameCanvas.graphics.fillRect(5 + minimapOffsetX + buildingData[i][1] / minimapScale, 
                                    160 + minimapOffsetY + buildingData[i][2] / minimapScale, 2, 2);
                }
            }
        }
        
        // Draw blinking orange indicators for bonuses
        for (int i = 0; i < attackAlerts.length; i++) {
            if (attackAlerts[i][0] >= 0 && cellFlags[attackAlerts[i][1]][attackAlerts[i][2]] == 0) {
                int blinkColor = 100 + ((animFrame % 10) * 10);
                GameCanvas.graphics.setColor(255, blinkColor, 0);
                GameCanvas.graphics.fillRect(5 + attackAlerts[i][1] / minimapScale - 1 + minimapOffsetX, 
                               160 + minimapOffsetY + attackAlerts[i][2] / minimapScale - 1, 3, 3);
            }
        }
    }
    
    // Order a hero towards a target cell
    private void moveHero(int priority, int unitIndex, int targetX, int targetY) {
        int distance;
        int targetUnitDef, targetBuildingDef;
        
        if (findSlotValueOfType(unitIndex, 18) != 1) {
            // Don't move if already moving
            if (unitData[unitIndex][19] != 0) {
                return;
            }
            
            distance = estimateDistance(unitData[unitIndex][1], unitData[unitIndex][2], targetX, targetY);
            
            int attackRange = findSlotValue(unitIndex, 19);
            int minRange = findSlotValue(unitIndex, 18);
            
            // Debug output
            new StringBuffer().append("MOVING ").append(unitIndex - 16384).toString();
            
            // Clear move target
            unitData[unitIndex][20] = 0;
            
            if (unitData[unitIndex][9] <= 0 || priority == 1) {
                unitData[unitIndex][17] = -1;
                unitData[unitIndex][18] = -1;
                unitData[unitIndex][8] = 0;
                unitData[unitIndex][9] = 0;
                
                // Check what's at target position
                if (cellGrid[targetX][targetY] >= 16384) {
                    // Target is a unit
                    targetUnitDef = cellGrid[targetX][targetY] - 16384;
                    
                    // Attack units of another side
                    if (unitData[targetUnitDef][4] != unitData[unitIndex][4] && unitData[targetUnitDef][4] < 3
                            && minRange <= distance) {
                        unitData[unitIndex][9] = cellGrid[targetX][targetY];
                    }
                } else if (cellGrid[targetX][targetY] >= 4096 && cellGrid[targetX][targetY] < 8192) {
                    // Target is a building
                    targetBuildingDef = cellGrid[targetX][targetY] - 4096;
                    
                    if (buildingData[targetBuildingDef][4] != unitData[unitIndex][4] && buildingData[targetBuildingDef][4] < 3
                            && minRange <= distance) {
                        if (buildingData[targetBuildingDef][3] != 0) {
                            unitData[unitIndex][9] = cellGrid[targetX][targetY];
                        }
                    }
                    // Neutral building
                    else if (buildingData[targetBuildingDef][4] == 3 && distance > 1) {
                        // Pathfind to neutral building
                        searchTargetTiles(targetX, targetY, 5, 0, 0, 0, 4);
                        if (GameWorld.targetX >= 0) {
                            unitData[unitIndex][17] = GameWorld.targetX;
                            unitData[unitIndex][18] = GameWorld.targetY;
                            unitData[unitIndex][21] = 1;
                        }
                    }
                } else if (cellGrid[targetX][targetY] >= 8192 && cellGrid[targetX][targetY] < 16384) {
                    // Target is an area
                    if (areas[cellGrid[targetX][targetY] - 8192][11] > 0 && minRange <= distance
                            && areas[cellGrid[targetX][targetY] - 8192][10] != unitData[unitIndex][4]) {
                        unitData[unitIndex][9] = cellGrid[targetX][targetY];
                    }
                }
                
                // Debug: show hero count
                new StringBuffer().append("ONLYHERO ").append(heroCount).toString();
            }
            
            if (attackRange >= distance && cellGrid[targetX][targetY] > 0 && priority == 1) {
                // In range, set attack target
                if (minRange <= distance && unitData[unitIndex][9] == cellGrid[targetX][targetY]) {
                    unitData[unitIndex][8] = cellGrid[targetX][targetY];
                }
            } else if (targetX >= 0 && targetY >= 0) {
                // Path to target location
                searchTargetTiles(targetX, targetY, 5, 0, 0, 0, 4);
                unitData[unitIndex][17] = GameWorld.targetX;
                unitData[unitIndex][18] = GameWorld.targetY;
                unitData[unitIndex][21] = 1;
            }
        }
    }
    
    // Find nearest own tower to a position
    private int findNearestTower(int x, int y) {
        int nearestIndex = -1;
        int minDistance = 1000;
        int threshold = 0;
        
        for (int i = 0; i < buildingData.length; i++) {
            if (buildingData[i][0] != 0 && 
                (buildingData[i][3] == 16 || buildingData[i][3] == 46) && 
                buildingData[i][4] == playerSide) {
                
                int dist = estimateDistance(x, y, buildingData[i][1], buildingData[i][2]);
                if (dist < minDistance) {
                    minDistance = dist;
                    nearestIndex = i;
                }
            }
        }
        
        return nearestIndex;
    }
    
    // Build a tower
    private void buildTower(int towerDef) {
        if (gold >= unitTypes[towerDef][16]) {
            gold -= unitTypes[towerDef][16];
            
            if (focusIndex >= 0) {
                buildingData[focusIndex][3] = towerDef;
                buildingData[focusIndex][4] = playerSide;
                buildingData[focusIndex][8] = unitTypes[towerDef][1];
                buildingData[focusIndex][5] = 0;
                buildingData[focusIndex][6] = 1;
                buildingData[focusIndex][10] = 0;
                
                forcedIndex++;
                
                // With flag 5 set, the building is finished at once
                if (flags[5]) {
                    buildingData[focusIndex][8] = 0;
                    buildingData[focusIndex][5] = unitTypes[towerDef][1];
                }
                
                // Update tiles around the building
                for (int dx = -1; dx < 3; dx++) {
                    for (int dy = -2; dy < 3; dy++) {
                        GameCanvas.redrawTile(tileMap, tilesetSprite, buildingData[focusIndex][1] + dx, buildingData[focusIndex][2] + dy);
                    }
                }
            }
        } else {
            addFloatingText(4, 0);
        }
    }
    
    // Check if unit matches the selection filter
    private static int matchesFilter(int unitIndex) {
        switch (selectionFilter) {
            case 0:
                if (unitData[unitIndex][14] == selectedGroup) {
                    return 1;
                }
                if (unitData[unitIndex][15] == selectedGroup) {
                    return 2;
                }
                return 0;
                
            case 1:
                if (unitData[unitIndex][14] == selectedGroup) {
                    return 1;
                }
                return 0;
                
            case 2:
                if (unitData[unitIndex][15] != selectedGroup) {
                    return 0;
                }
                if (playerSide == 0) {
                    if (unitData[unitIndex][3] == 1) {
                        return 1;
                    }
                }
                else if (playerSide == 1) {
                    if (unitData[unitIndex][3] == 31) {
                        return 1;
                    }
                }
                return 0;
                
            case 3:
                if (unitData[unitIndex][15] != selectedGroup) {
                    return 0;
                }
                if (playerSide == 0) {
                    if (unitData[unitIndex][3] == 2 || unitData[unitIndex][3] == 3) {
                        return 1;
                    }
                }
                else if (playerSide == 1) {
                    if (unitData[unitIndex][3] == 32 || unitData[unitIndex][3] == 33) {
                        return 1;
                    }
                }
                return 0;
                
            case 4:
                if (unitData[unitIndex][15] != selectedGroup) {
                    return 0;
                }
                if (playerSide == 0) {
                    if (unitData[unitIndex][3] == 4) {
                        return 1;
                    }
                }
                else if (playerSide == 1) {
                    if (unitData[unitIndex][3] == 34) {
                        return 1;
                    }
                }
                return 0;
                
            case 5:
                if (unitData[unitIndex][15] != selectedGroup) {
                    return 0;
                }
                if (playerSide == 0) {
                    if (unitData[unitIndex][3] == 5 || unitData[unitIndex][3] == 6) {
                        return 1;
                    }
                }
                else if (playerSide == 1) {
                    if (unitData[unitIndex][3] == 35 || unitData[unitIndex][3] == 36) {
                        return 1;
                    }
                }
                return 0;
                
            case 6:
                if (unitData[unitIndex][15] != selectedGroup) {
                    return 0;
                }
                if (playerSide == 0) {
                    if (unitData[unitIndex][3] == 7) {
                        return 1;
                    }
                }
                else if (playerSide == 1) {
                    if (unitData[unitIndex][3] == 37) {
                        return 1;
                    }
                }
                return 0;
                
            case 7:
                // Only the given unit
                if (unitIndex == pickedTroop) {
                    return 1;
                }
                return 0;
                
            default:
                return 0;
        }
    }
    
    // Draw effect animations on a unit
    private static void drawUnitEffects(int unitIndex) {
        if (unitData[unitIndex][14] >= 0) {
            for (int i = 0; i < actionQueue.length; i++) {
                if (actionQueue[i][0] >= 0 && 
                    actionQueue[i][3] == unitIndex && 
                    actionQueue[i][2] < 8 && 
                    itemData[actionQueue[i][0]][10] >= 0) {
                    effectSprites[4].drawAnimFrame(GameCanvas.graphics, 
                                  16, 
                                  Math.abs(actionQueue[i][2] % 4), 
                                  unitData[unitIndex][1] * 24 - cameraX + unitData[unitIndex][12] - 5, 
                                  unitData[unitIndex][2] * 24 - cameraY + unitData[unitIndex][13] - 5, 
                                  0, 0, 0);
                }
            }
        }
        
        // Draw effects of actions targeting this unit
        boolean found = false;
        for (int i = 0; i < actionQueue.length; i++) {
            if (actionQueue[i][0] >= 0) {
                if (actionQueue[i][4] == unitIndex) {
                    found = true;
                }
                
                if (found == true) {
                    if (actionQueue[i][2] >= 0 && itemData[actionQueue[i][0]][10] >= 0 && actionQueue[i][2] >= 0) {
                        effectSprites[4].drawAnimFrame(GameCanvas.graphics, 
                                      itemData[actionQueue[i][0]][11], 
                                      actionQueue[i][2] % effectSprites[4].frameCounts[itemData[actionQueue[i][0]][11]], 
                                      unitData[unitIndex][1] * 24 - cameraX + unitData[unitIndex][12] - 5, 
                                      unitData[unitIndex][2] * 24 - cameraY + unitData[unitIndex][13] - 5, 
                                      0, 0, 0);
                    }
                    found = false;
                }
            }
        }
    }
    
    // Advance action timers and apply their effects
    private void updateTimers() {
        for (int i = 0; i < actionQueue.length; i++) {
            if (actionQueue[i][0] >= 0) {
                // Effects fire every 10 ticks of the action timer
                if (actionQueue[i][2] % 10 == 0) {
                    if (itemData[actionQueue[i][0]][2] == 1 && actionQueue[i][2] == 0) {
                        queueAction(18, itemData[actionQueue[i][0]][3], 0, actionQueue[i][3]);
                    }
                    
                    // Action type 16
                    if (actionQueue[i][0] == 16) {
                        int playerSide = unitData[actionQueue[i][3]][4];
                        
                        if (playerSide == 0) {
                            searchTargetTiles(unitData[actionQueue[i][4]][1], unitData[actionQueue[i][4]][2], 
                            itemData[actionQueue[i][0]][4], 12, 73, 0, 1);
                            searchTargetTiles(unitData[actionQueue[i][4]][1], unitData[actionQueue[i][4]][2], 
                            itemData[actionQueue[i][0]][4], 12, 73, 0, 2);
                        } else if (playerSide == 1) {
                            searchTargetTiles(unitData[actionQueue[i][4]][1], unitData[actionQueue[i][4]][2], 
                            itemData[actionQueue[i][0]][4], 12, 73, 0, 0);
                            searchTargetTiles(unitData[actionQueue[i][4]][1], unitData[actionQueue[i][4]][2], 
                            itemData[actionQueue[i][0]][4], 12, 73, 0, 2);
                        } else {
                            searchTargetTiles(unitData[actionQueue[i][4]][1], unitData[actionQueue[i][4]][2], 
                            itemData[actionQueue[i][0]][4], 12, 73, 0, 0);
                            searchTargetTiles(unitData[actionQueue[i][4]][1], unitData[actionQueue[i][4]][2], 
                            itemData[actionQueue[i][0]][4], 12, 73, 0, 1);
                        }
                        
                        if (actionQueue[i][2] == 0) {
                            shakeTimer = actionQueue[i][1];
                        }
                    }
                    
                    // Action type 3, on its first tick
                    if (actionQueue[i][2] == 0 && actionQueue[i][0] == 3) {
                        int playerSide2 = unitData[actionQueue[i][3]][4];
                        
                        if (playerSide2 == 0) {
                            searchTargetTiles(getEntityX(actionQueue[i][4]), getEntityY(actionQueue[i][4]), 
                            itemData[actionQueue[i][0]][4], 12, 74, 0, 1);
                            searchTargetTiles(getEntityX(actionQueue[i][4]), getEntityY(actionQueue[i][4]), 
                            itemData[actionQueue[i][0]][4], 12, 74, 0, 2);
                        } else if (playerSide2 == 1) {
                            searchTargetTiles(getEntityX(actionQueue[i][4]), getEntityY(actionQueue[i][4]), 
                            itemData[actionQueue[i][0]][4], 12, 74, 0, 0);
                            searchTargetTiles(getEntityX(actionQueue[i][4]), getEntityY(actionQueue[i][4]), 
                            itemData[actionQueue[i][0]][4], 12, 74, 0, 2);
                        } else {
                            searchTargetTiles(getEntityX(actionQueue[i][4]), getEntityY(actionQueue[i][4]), 
                            itemData[actionQueue[i][0]][4], 12, 74, 0, 0);
                            searchTargetTiles(getEntityX(actionQueue[i][4]), getEntityY(actionQueue[i][4]), 
                            itemData[actionQueue[i][0]][4], 12, 74, 0, 1);
                        }
                        
                        shakeTimer = 4;
                        addParticle(2, 14, 
                                       getEntityX(actionQueue[i][4]) * 24, 
                                       getEntityY(actionQueue[i][4]) * 24, 5, 1);
                    }
                    
                    // Effects by activation type
                    switch (itemData[actionQueue[i][0]][5]) {
                        case 0:
                        case 2:
                            if (actionQueue[i][2] == 0) {
                                scheduleAction(i);
                            }
                            break;
                            
                        case 1:
                            switch (itemData[actionQueue[i][0]][1]) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                    int effect = actionQueue[i][4]; // Target unit
                                    int damage;
                                    
                                    if (itemData[actionQueue[i][0]][8] == 0) {
                                        // Flat amount
                                        damage = itemData[actionQueue[i][0]][7];
                                    } else if (itemData[actionQueue[i][0]][8] == 1) {
                                        // Percentage of the unit type's value
                                        damage = (itemData[actionQueue[i][0]][7] * unitTypes[unitData[effect][3]][1]) / 100;
                                    } else {
                                        // Percentage of the unit's current value
                                        damage = (itemData[actionQueue[i][0]][7] * unitData[effect][5]) / 100;
                                    }
                                    
                                    if (itemData[actionQueue[i][0]][4] == 0) {
                                        // Apply directly to the target cell
                                        changeHitPointsAt(unitData[effect][1], 
                                                      unitData[effect][2], 
                                                      damage);
                                    } else {
                                        if (damage > 0) {
                                            searchTargetTiles(unitData[effect][1], 
                                                         unitData[effect][2], 
                                                         itemData[actionQueue[i][0]][4], 
                                                         11, 
                                                         itemData[actionQueue[i][0]][7], 
                                                         0, 
                                                         unitData[actionQueue[i][3]][4]);
                                        } else {
                                            searchTargetTiles(unitData[effect][1], 
                                                         unitData[effect][2], 
                                                         itemData[actionQueue[i][0]][4], 
                                                         11, 
                                                         itemData[actionQueue[i][0]][7], 
                                                         0, 
                                                         4);
                                        }
                                    }
                                    break;
                                    
                                case 4:
                                    searchTargetTiles(actionQueue[i][4], 
                                                 actionQueue[i][5],  // Target position
                                                 itemData[actionQueue[i][0]][4], 
                                                 11, 
                                                 itemData[actionQueue[i][0]][7], 
                                                 0, 
                                                 4);
                                    break;
                            }
                            break;
                    }
                }
                
                // Check if duration expired
                if (actionQueue[i][2] >= actionQueue[i][1]) {
                    cancelAction(i); // Free the action/effect slot
                }
                
                // Always increment action timer
                actionQueue[i][2]++;
            }
        }
    }
    
    // Helper to get X coordinate from position index
    private static int getEntityX(int positionIndex) {
        if (positionIndex >= 16384) {
            return unitData[positionIndex - 16384][1];
        } else if (positionIndex >= 8192) {
            return areas[positionIndex - 8192][1];
        } else if (positionIndex >= 4096) {
            return buildingData[positionIndex - 4096][1];
        }
        return -1;
    }
    
    // Helper to get Y coordinate from position index
    private static int getEntityY(int positionIndex) {
        if (positionIndex >= 16384) {
            return unitData[positionIndex - 16384][2];
        } else if (positionIndex >= 8192) {
            return areas[positionIndex - 8192][2];
        } else if (positionIndex >= 4096) {
            return buildingData[positionIndex - 4096][2];
        }
        return -1;
    }
    
    // Helper to get team from position index
    private static int getEntityOwner(int positionIndex) {
        if (positionIndex >= 16384) {
            return unitData[positionIndex - 16384][4];
        } else if (positionIndex >= 8192) {
            return areas[positionIndex - 8192][10];
        } else if (positionIndex >= 4096) {
            return buildingData[positionIndex - 4096][4];
        }
        return -1;
    }
    
    // Helper to get state from position index
    private static int getEntityState(int positionIndex) {
        if (positionIndex >= 16384) {
            return unitData[positionIndex - 16384][5];
        } else if (positionIndex >= 8192) {
            return areas[positionIndex - 8192][11];
        } else if (positionIndex >= 4096) {
            return buildingData[positionIndex - 4096][5];
        }
        return -1;
    }
    
    // Draw HUD elements

    public final void drawHud() {
        if (panelState != 2 && gameState != 1) {
            backgroundSprite.drawFrame(GameCanvas.graphics, 2, 0,  205, 0, 0, 0);

            boolean enemyFound = false;
            for (int c = 0; c < attackAlerts.length; c++) {
                if (attackAlerts[c][0] != -1) {
                    enemyFound = true;
                    break;
                }

                alarmShown = false;
            }
            GameCanvas.graphics.setColor(0x222233);
            GameCanvas.graphics.fillRect(5, 160, 40, 40);
            GameCanvas.graphics.drawImage(minimapImage, 5 + minimapOffsetX, 200 - minimapOffsetY, 36);
            drawMinimapMarkers();
                
            if (attackAlerts[0][0] >= 0) {
                backgroundSprite.drawFrame(GameCanvas.graphics, 4, 49,  176, 0, 0, 0);
            } else {
                backgroundSprite.drawFrame(GameCanvas.graphics, 3, 49,  176, 0, 0, 0);
            }
            
            // Red flashing border while any bonus is active
            if (enemyFound && GameCanvas.frameTick % 10 < 5) {
                // Play the alert sound at most once per 150 frames
                if (animFrame > alertSoundTick + 150 && GameCanvas.soundLevel != 2) {
                    if (!alarmShown) GameCanvas.playSound(22);
                    alertSoundTick = animFrame;
                }
                
                alarmShown = true;
                GameCanvas.graphics.setColor(0xFF0000);
                GameCanvas.graphics.drawRect(4, 159, 41, 41);
            }
            
            // Draw the viewport marker on the minimap
            if (minimapScale == 1) {
                iconSprite.drawAnimFrame(GameCanvas.graphics, 27, animFrame % iconSprite.frameCounts[27],
                     viewTileCol / minimapScale + 5 + minimapOffsetX, 160 + minimapOffsetY + viewTileRow / minimapScale, 0, 0, 0);
            } else {
                iconSprite.drawAnimFrame(GameCanvas.graphics, 28, animFrame % iconSprite.frameCounts[28],
                     viewTileCol / minimapScale + 5 + minimapOffsetX, 160 + minimapOffsetY + viewTileRow / minimapScale, 0, 0, 0);
            }
        }
    }
    
    // Draw toggle button
    public static void drawToggleButton(boolean state) {
        (state ? footerSprite : iconSprite).drawFrame(GameCanvas.graphics, state ? 0 : 46, 88, 102, 0, 0, 0);
    }
    

    /** Pixel size of one map cell. */
    public static final int CELL = 24;
    // Entity ids: 16384+ units, 8192..16383 areas, 4096..8191 buildings.

    private void updateProjectiles() {
        int targetIndex = 0;
        int targetX = 0;
        int targetY = 0;
        for (int i = 0; i < shots.length; i++) {
            if (shots[i][0] == 0) {
                continue;
            }
            int kind = shots[i][5];
            if (kind == 0 || kind == 1 || kind == 8 || kind == 9) {
                // Homing shot that follows its target entity.
                if (shots[i][2] >= 16384) {
                    targetIndex = shots[i][2] - 16384;
                    targetX = unitData[targetIndex][1] * CELL + 12;
                    targetY = unitData[targetIndex][2] * CELL + 12;
                } else if (shots[i][2] >= 4096 && shots[i][2] < 8192) {
                    targetIndex = shots[i][2] - 4096;
                    targetX = buildingData[targetIndex][1] * CELL + 12;
                    targetY = buildingData[targetIndex][2] * CELL + 12;
                } else if (shots[i][2] >= 8192) {
                    targetIndex = shots[i][2] - 8192;
                    targetX = areas[targetIndex][1] * CELL + 12;
                    targetY = areas[targetIndex][2] * CELL + 12;
                }
                if (shots[i][0] / CELL == targetX / CELL && shots[i][1] / CELL == targetY / CELL) {
                    applyDamage(shots[i][3], shots[i][2]);
                    shots[i][0] = 0;
                    if (shots[i][2] >= 16384) {
                        effectSprites[3].drawFrame(GameCanvas.graphics, shots[i][4] + 16,
                                unitData[targetIndex][1] * CELL + unitData[targetIndex][12] - cameraX,
                                unitData[targetIndex][2] * CELL + unitData[targetIndex][13] - cameraY, 0, 0, 0);
                    }
                    continue;
                }
                int frame = 0;
                switch (shots[i][5]) {
                    case 0:
                        frame = shots[i][4];
                        break;
                    case 1:
                        frame = shots[i][4] + 85;
                        break;
                    case 8:
                        frame = 122 + animFrame % 4;
                        break;
                    case 9:
                        frame = 126 + animFrame % 4;
                        break;
                    default:
                        break;
                }
                effectSprites[3].drawFrame(GameCanvas.graphics, frame, shots[i][0] - cameraX,
                        shots[i][1] - cameraY, 0, 0, 0);
                shots[i][0] += (targetX - shots[i][0]) / 2;
                shots[i][1] += (targetY - shots[i][1]) / 2;
                if (shots[i][0] < targetX) {
                    shots[i][0] += 2;
                }
                if (shots[i][0] > targetX) {
                    shots[i][0] -= 2;
                }
                if (shots[i][1] < targetY) {
                    shots[i][1] += 2;
                }
                if (shots[i][1] > targetY) {
                    shots[i][1] -= 2;
                }
            } else if (kind == 2 || kind == 3 || kind == 6 || kind == 7) {
                // Thrown shot that lands on a tile after 15 steps.
                targetX = shots[i][6];
                targetY = shots[i][7];
                if (shots[i][0] / CELL == targetX && shots[i][1] / CELL == targetY
                        || shots[i][2] >= 15) {
                    shots[i][0] = 0;
                    if (shots[i][3] >= 16384) {
                        searchTargetTiles(targetX, targetY, unitTypes[unitData[shots[i][3] - 16384][3]][24], 13,
                                shots[i][3], 0, 2);
                        if (unitData[shots[i][3] - 16384][4] == 0) {
                            searchTargetTiles(targetX, targetY, unitTypes[unitData[shots[i][3] - 16384][3]][24], 13,
                                    shots[i][3], 0, 1);
                        } else {
                            searchTargetTiles(targetX, targetY, unitTypes[unitData[shots[i][3] - 16384][3]][24], 13,
                                    shots[i][3], 0, 0);
                        }
                        switch (shots[i][5]) {
                            case 2:
                            case 6:
                                addParticle(2, 16, targetX * CELL, targetY * CELL, 5, 1);
                                break;
                            case 3:
                            case 7:
                                addParticle(2, 14, targetX * CELL, targetY * CELL, 5, 1);
                                break;
                            default:
                                break;
                        }
                        continue;
                    }
                    if (shots[i][3] >= 4096 && shots[i][3] < 8192) {
                        searchTargetTiles(targetX, targetY, unitTypes[unitData[shots[i][3] - 4096][3]][24], 13,
                                shots[i][3], 0, 2);
                        if (unitData[shots[i][3] - 4096][4] == 0) {
                            searchTargetTiles(targetX, targetY, unitTypes[unitData[shots[i][3] - 4096][3]][24], 13,
                                    shots[i][3], 0, 1);
                            continue;
                        }
                        searchTargetTiles(targetX, targetY, unitTypes[unitData[shots[i][3] - 4096][3]][24], 13,
                                shots[i][3], 0, 0);
                    }
                    continue;
                }
                int frameOffset = 0;
                int frame = shots[i][4];
                if (shots[i][5] == 6) {
                    frameOffset = 17;
                }
                if (shots[i][5] == 2) {
                    frameOffset = 16;
                    frame = 0;
                }
                if (shots[i][5] == 7) {
                    frameOffset = 33;
                }
                int x = shots[i][0] + (targetX * CELL - shots[i][0]) * shots[i][2] / 15;
                int y = shots[i][1] + (targetY * CELL - shots[i][1]) * shots[i][2] / 15 - 20;
                effectSprites[3].drawAnimFrame(GameCanvas.graphics, frame + frameOffset, shots[i][2],
                        x - cameraX, y - cameraY, 0, 0, 0);
                shots[i][2]++;
            } else {
                // Plain effect moving to a tile over 6 steps.
                targetX = shots[i][6];
                targetY = shots[i][7];
                if (shots[i][0] / CELL == targetX && shots[i][1] / CELL == targetY
                        || shots[i][2] >= 6) {
                    shots[i][0] = 0;
                } else {
                    int x = shots[i][0] + (targetX * CELL - shots[i][0]) * shots[i][2] / 6;
                    int y = shots[i][1] + (targetY * CELL - shots[i][1]) * shots[i][2] / 6 - 20;
                    effectSprites[3].drawFrame(GameCanvas.graphics, shots[i][4] + 32, x - cameraX,
                            y - cameraY, 0, 0, 0);
                    shots[i][2]++;
                }
            }
        }
    }

    private static void drawMessages() {
        if (gameState != 4 && tutorialPopupOpen == 0 && gameState != 1) {
            for (int i = 0; i < messageTable.length; i++) {
                if (messageTable[i][3] > 0 || messageTable[i][3] == -1) {
                    if (cancelRequested && messageTable[i][3] == -1) {
                        cancelRequested = false;
                        messageTable[i][3] = 0;
                        panelY = 188;
                    } else {
                        int screenX = messageTable[i][0] - cameraX;
                        int screenY = messageTable[i][1] - cameraY;
                        phase++;
                        // Slide the panel up towards its resting position.
                        panelY += (154 - panelY) / 3;
                        GameCanvas.graphics.setColor(0);
                        GameCanvas.graphics.fillRect(50, panelY, 126, 33);
                        boolean finished = GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, backgroundSprite,
                                7, messageTable[i][2], 0, 68, panelY + 4, 105, 33, messagePage, 4);
                        backgroundSprite.drawFrame(GameCanvas.graphics, 28, 50, panelY, 0, 0, 0);
                        overDecorSheets[10].drawAnimFrame(GameCanvas.graphics, 0, phase % 4, screenX, screenY,
                                0, 0, 0);
                        iconSprite.drawFrame(GameCanvas.graphics, 62, 52, panelY + 4, 0, 0, 0);
                        if (phase > 8) {
                            iconSprite.drawAnimFrame(GameCanvas.graphics, 22,
                                    phase % iconSprite.frameCounts[22], 101, panelY - 18, 0, 0, 0);
                        } else {
                            iconSprite.drawFrame(GameCanvas.graphics, 101, 101, panelY - 18, 0, 0, 0);
                        }
                        if (messageTable[i][3] == -1) {
                            gameState = 2;
                            if ((GameCanvas.keyCode != 0 || GameCanvas.keysPressed != 0)
                                    && (GameCanvas.keysPressed & 0x4020) != 0) {
                                if (finished) {
                                    gameState = 0;
                                    messageTable[i][3] = 0;
                                    panelY = 188;
                                    messagePage = 0;
                                    focusUnit = -1;
                                    phase = 0;
                                } else {
                                    messagePage++;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /** Returns one of 16 facings pointing from (fromX, fromY) towards (toX, toY). */
    private static int facingFromGridCoords(int fromX, int fromY, int toX, int toY) {
        int facing = 0;
        int dx = toX - fromX;
        int dy = toY - fromY;
        if (dx == 0) {
            if (dy > 0) {
                facing = 12;
            } else if (dy < 0) {
                facing = 4;
            }
        }
        if (dy == 0) {
            if (dx > 0) {
                facing = 8;
            } else if (dx < 0) {
                facing = 0;
            }
        }
        if (dx != 0 && dy != 0) {
            int slope = dy / dx;
            if (slope == 0) {
                facing = dx > 0 ? 7 : 15;
            }
            if (slope == 1) {
                facing = dx > 0 ? 10 : 2;
            }
            if (slope == -1) {
                facing = dx > 0 ? 6 : 14;
            }
            if (slope > 1) {
                facing = dx > 0 ? 11 : 3;
            }
            if (slope < -1) {
                facing = dx > 0 ? 5 : 13;
            }
            if (slope == 0) {
                facing = dx * dy < 0 ? dx > 0 ? 7 : 15 : dx > 0 ? 9 : 1;
            }
        }
        return facing;
    }

    private static void drawClock() {
        int seconds = clockTicks / 14 - 1;
        if (seconds < 0) {
            seconds = 0;
        }
        int minutes = seconds / 60;
        int secs = seconds % 60;
        iconSprite.drawFrame(GameCanvas.graphics, 56, 136, 2, 0, 0, 0);
        fontSprites[0].drawText(GameCanvas.graphics, "" + minutes + (secs > 9 ? ":" : ":0") + secs, 171, 6, 8);
        if (gameState == 0 && clockTicks > 0 && clockMode == 1) {
            clockTicks--;
        }
    }

    /** Resolves a hit of entity `attacker` on entity `target`. */
    private void applyDamage(int attacker, int target) {
        int targetKind = 0;
        int attackerIndex = 0;
        int targetIndex = 0;
        int attackerType = 0;
        int hero = -1;
        boolean attackerIsUnit = false;
        alarmTimer = 0;
        if (attacker >= 16384) {
            attackerIndex = attacker - 16384;
            attackerType = unitData[attackerIndex][3];
            hero = unitData[attackerIndex][14];
            attackerIsUnit = true;
        } else if (attacker >= 4096 && attacker < 8192) {
            attackerIndex = attacker - 4096;
            attackerType = buildingData[attackerIndex][3];
        }
        if (target >= 16384) {
            targetIndex = target - 16384;
            targetKind = 0;
        } else if (target >= 4096 && target < 8192) {
            targetIndex = target - 4096;
            targetKind = 1;
        } else if (target < 16384 && target >= 8192) {
            targetIndex = target - 8192;
            targetKind = 2;
        }
        if (targetKind == 0) {
            if (unitData[targetIndex][4] == playerSide) {
                claimMarker(targetIndex);
            } else if (unitData[targetIndex][9] <= 0 && findSlotValue(targetIndex, 23) > 0) {
                unitData[targetIndex][9] = attacker;
            }
            if (findSlotValueOfType(targetIndex, 14) <= 0) {
                int damage = unitTypes[attackerType][7 + category(unitData[targetIndex][3])];
                if (hero >= 0 && groupSlots[hero][0] >= 0) {
                    damage += unitStats[hero][1 + category(unitData[targetIndex][3])] * groupSlots[hero][3];
                    int experience = damage * unitTypes[unitData[targetIndex][3]][16]
                            / unitTypes[unitData[targetIndex][3]][1];
                    setHeroXp(hero, groupSlots[hero][4] + experience);
                }
                int dealt = damage + findSlotValue(attackerIndex, 29);
                if (attacker >= 16384 && unitData[attackerIndex][14] == -1
                        && (category(unitData[attackerIndex][3]) == 0 || category(unitData[attackerIndex][3]) == 2)
                        && (unitData[attackerIndex][4] == 0 && researchedUpgrades[2] == 1
                                || unitData[attackerIndex][4] == 1 && researchedUpgrades[10] == 1)) {
                    dealt = dealt * 3 >> 1;
                }
                if (targetKind == 0 && unitData[targetIndex][14] == -1
                        && (category(unitData[targetIndex][3]) == 0 || category(unitData[targetIndex][3]) == 2)
                        && (unitData[targetIndex][4] == 0 && researchedUpgrades[1] == 1
                                || unitData[targetIndex][4] == 1 && researchedUpgrades[9] == 1)) {
                    dealt >>= 1;
                }
                if (targetKind == 0 && unitData[targetIndex][14] == -1 && category(unitData[targetIndex][3]) == 1
                        && (unitData[targetIndex][4] == 0 && researchedUpgrades[4] == 1
                                || unitData[targetIndex][4] == 1 && researchedUpgrades[12] == 1)) {
                    dealt >>= 1;
                }
                int finalDamage = dealt - dealt * findSlotValue(targetIndex, 28) / 100;
                int reflected = finalDamage * findSlotValue(targetIndex, 31) / 100;
                if (flags[1] && unitData[targetIndex][4] == playerSide) {
                    finalDamage = 0;
                }
                unitData[targetIndex][5] -= finalDamage;
                if (attacker >= 16384 && unitTypes[unitData[targetIndex][3]][14] == 1
                        && findSlotValue(attackerIndex, 13) > 0) {
                    unitData[targetIndex][24] += findSlotValue(attackerIndex, 13);
                }
                if (attacker >= 16384) {
                    int lifeSteal = findSlotValue(attackerIndex, 30);
                    unitData[attackerIndex][5] += lifeSteal * finalDamage / 100 - reflected;
                    int bonusHp = 0;
                    if (unitData[attackerIndex][14] >= 0) {
                        bonusHp = unitStats[unitData[attackerIndex][14]][7]
                                * groupSlots[unitData[attackerIndex][14]][3];
                    }
                    if (unitData[attackerIndex][5] > unitTypes[unitData[attackerIndex][3]][1] + bonusHp) {
                        unitData[attackerIndex][5] = unitTypes[unitData[attackerIndex][3]][1] + bonusHp;
                    }
                    if (unitData[attackerIndex][5] <= 0 && unitData[attackerIndex][0] > 0) {
                        killUnit(attackerIndex, -1);
                    }
                }
                if (unitData[targetIndex][14] >= 0 && unitData[targetIndex][4] == playerSide) {
                    int maxHp = unitTypes[unitData[targetIndex][3]][1]
                            + unitStats[unitData[targetIndex][14]][7] * groupSlots[unitData[targetIndex][14]][3];
                    if (unitData[targetIndex][5] < maxHp / 3) {
                        addFloatingText(10, unitData[targetIndex][14]);
                    }
                }
                if (unitData[targetIndex][5] <= 0 && unitData[targetIndex][0] > 0) {
                    if (targetIndex == selectedUnit) {
                        selectedUnit = -1;
                    }
                    if (attackerIsUnit) {
                        killUnit(targetIndex, attacker);
                        return;
                    }
                    killUnit(targetIndex, -1);
                    return;
                }
            }
        } else if (targetKind == 1) {
            if (buildingData[targetIndex][4] == playerSide) {
                claimMarker(targetIndex);
            }
            int oldStage = 15 + buildingData[targetIndex][5] * 10 / unitTypes[buildingData[targetIndex][3]][1];
            int damage = unitTypes[attackerType][12];
            if (hero >= 0) {
                damage += unitStats[hero][6] * groupSlots[hero][3];
            }
            buildingData[targetIndex][5] -= damage;
            for (int i = 0; i < triggerConditions.length; i++) {
                if (triggerConditions[i][3] == 12 && (triggerConditions[i][12] == 0 || triggerConditions[i][12] > triggerConditions[i][13])
                        && cellGrid[triggerConditions[i][1]][triggerConditions[i][2]] == targetIndex + 8192
                        && (triggerConditions[i][8] == -1 || triggerConditions[i][8] < buildingData[targetIndex][5])) {
                    triggerConditions[i][8]++;
                }
            }
            if (buildingData[targetIndex][4] == playerSide && buildingData[targetIndex][3] == 16) {
                addFloatingText(5, 0);
            } else if (buildingData[targetIndex][4] == playerSide && buildingData[targetIndex][3] == 46) {
                addFloatingText(6, 0);
            }
            int newStage = 15 + buildingData[targetIndex][5] * 10 / unitTypes[buildingData[targetIndex][3]][1];
            if (newStage != oldStage) {
                // Damage look changed: redraw the building's surroundings.
                for (int dx = -1; dx < 3; dx++) {
                    for (int dy = -2; dy < 3; dy++) {
                        GameCanvas.redrawTile(tileMap, tilesetSprite, buildingData[targetIndex][1] + dx,
                                buildingData[targetIndex][2] + dy);
                    }
                }
            }
            if (buildingData[targetIndex][5] <= 0 && buildingData[targetIndex][0] > 0) {
                destroyBuilding(targetIndex);
                return;
            }
        } else if (targetKind == 2 && areas[targetIndex][11] > 0) {
            if (areas[targetIndex][10] == playerSide) {
                claimMarker(targetIndex);
            }
            int damage = unitTypes[attackerType][12];
            if (hero >= 0) {
                damage += unitStats[hero][6] * groupSlots[hero][3];
            }
            areas[targetIndex][11] -= damage;
            for (int i = 0; i < triggerConditions.length; i++) {
                if (triggerConditions[i][3] == 12 && (triggerConditions[i][12] == 0 || triggerConditions[i][12] > triggerConditions[i][13])
                        && cellGrid[triggerConditions[i][1]][triggerConditions[i][2]] == targetIndex + 8192
                        && (triggerConditions[i][5] == -1 || triggerConditions[i][8] < areas[targetIndex][11])) {
                    triggerConditions[i][8]++;
                }
            }
            if (areas[targetIndex][11] <= 0) {
                for (int i = 0; i < triggerConditions.length; i++) {
                    if (triggerConditions[i][3] == 2 && (triggerConditions[i][12] == 0 || triggerConditions[i][12] > triggerConditions[i][13])
                            && triggerConditions[i][5] == -3
                            && cellGrid[triggerConditions[i][1]][triggerConditions[i][2]] == targetIndex + 8192
                            && triggerConditions[i][8] < triggerConditions[i][7]) {
                        triggerConditions[i][8]++;
                    }
                }
                unitData[attackerIndex][9] = 0;
                unitData[attackerIndex][8] = 0;
                unitData[attackerIndex][7] = 0;
                if (areas[targetIndex][0] > 0) {
                    // Clear the area's footprint back to plain terrain.
                    for (int x = areas[targetIndex][1]; x < areas[targetIndex][1] + areas[targetIndex][6]; x++) {
                        for (int y = areas[targetIndex][2]; y < areas[targetIndex][2] + areas[targetIndex][7]; y++) {
                            addParticle(2, 17, x * CELL, y * CELL, 4, 0);
                            if (tileMap[x][y] != -1) {
                                if (tileMap[x][y] >= 0) {
                                    cellGrid[x][y] = tileTypes[tileMap[x][y]];
                                } else {
                                    cellGrid[x][y] = tileTypes[tileMap[x][y] + 256];
                                }
                            } else {
                                cellGrid[x][y] = 0;
                            }
                        }
                    }
                    for (int x = areas[targetIndex][1] - 1; x < areas[targetIndex][1] + areas[targetIndex][6] + 2; x++) {
                        for (int y = areas[targetIndex][2] - 1; y < areas[targetIndex][2] + areas[targetIndex][7] + 2; y++) {
                            if (x >= 0 && x < mapWidth && y >= 0 && y < mapHeight) {
                                GameCanvas.redrawTile(tileMap, tilesetSprite, x, y);
                            }
                        }
                    }
                    areas[targetIndex][0] = 0;
                }
                for (int i = 0; i < unitData.length; i++) {
                    if (unitData[i][8] == targetIndex + 8192) {
                        unitData[i][8] = 0;
                        unitData[i][7] = 0;
                    }
                    if (unitData[i][9] == targetIndex + 8192) {
                        unitData[i][9] = 0;
                    }
                }
            }
        }
    }

    public static int searchLimit;
    private void updateEntity(int index, int packedPos) {
        int type = 0;
        int id = 0; 
        alarmTimer = 0;
        // Cell values encode the target: units from 16384, buildings from 4096, areas from 8192.
        if (packedPos >= 16384) {
            type = 0;
            id = packedPos - 16384;
        } else if (packedPos >= 4096 && packedPos < 8192) {
            type = 1;
            id = packedPos - 4096;
        } else if (packedPos < 16384 && packedPos >= 8192) {
            type = 2;
            id = packedPos - 8192;
        } 
        if (type == 0) {
            if (unitData[id][4] == playerSide)
                claimMarker(id); 
            if (findSlotValueOfType(id, 14) <= 0) {
                int damage = unitTypes[index][7 + category(unitData[id][3])];
                if (type == 0 && unitData[id][14] == -1)
                    if ((category(unitData[id][3]) == 0 || category(unitData[id][3]) == 2) && ((unitData[id][4] == 0 && researchedUpgrades[1] == 1) || (unitData[id][4] == 1 && researchedUpgrades[9] == 1)))
                        damage >>= 1;
                if (type == 0 && unitData[id][14] == -1)
                    if (category(unitData[id][3]) == 1 && ((unitData[id][4] == 0 && researchedUpgrades[4] == 1) || (unitData[id][4] == 1 && researchedUpgrades[12] == 1)))
                        damage >>= 1;
                damage -= damage * findSlotValue(id, 28) / 100;
                unitData[id][5] -= damage; int total, value;
                if (unitData[id][14] >= 0 && unitData[id][4] == playerSide) {
                    total = unitTypes[unitData[id][3]][1] + unitStats[unitData[id][14]][7] * groupSlots[unitData[id][14]][3];
                    value = unitData[id][5];
                    if (value < total / 3)
                        addFloatingText(10, unitData[id][14]); 
                }
                if (unitData[id][5] <= 0 && unitData[id][0] > 0) {
                    if (id == selectedUnit)
                        selectedUnit = -1; 
                    int attackerPacked = -1;
                    killUnit(id, attackerPacked);
                } 
            } 
        } else if (type == 1) {
            if (buildingData[id][4] == playerSide)
                claimMarker(id); 
            int old = 15 + buildingData[id][5] * 10 / unitTypes[buildingData[id][3]][1];
            int damage = unitTypes[index][12];
            int temp;
            buildingData[id][5] -= damage;
            for (temp = 0; temp < (triggerConditions).length; temp++) {
                if (triggerConditions[temp][3] == 12 && (triggerConditions[temp][12] == 0 || triggerConditions[temp][12] > triggerConditions[temp][13]))
                    if (cellGrid[(triggerConditions[temp]) [1]][(triggerConditions[temp]) [2]] == id + 8192)
                        if ((triggerConditions[temp][8] == -1 || triggerConditions[temp][8] < buildingData[id][5]))
                            triggerConditions[temp][8] = triggerConditions[temp][8] + 1; 
            } 
            if (buildingData[id][4] == playerSide && buildingData[id][3] == 16) {
                int n = 5;
                addFloatingText(n, 0);
            } else if (buildingData[id][4] == playerSide && buildingData[id][3] == 46) {
                int n = 6;
                addFloatingText(n, 0);
            } 
            temp = 15 + buildingData[id][5] * 10 / unitTypes[buildingData[id][3]][1];
            // Redraw the surrounding tiles when the damage stage changes.
            if (temp != old)
                for (int value = -1; value < 3; value++) {
                    for (int dy = -2; dy < 3; dy++) {
                        GameCanvas.redrawTile(tileMap, tilesetSprite, buildingData[id][1] + value, buildingData[id][2] + dy);
                    }
                }  
            if (buildingData[id][5] <= 0 && buildingData[id][0] > 0) {
                destroyBuilding(id);
                return;
            } 
        } else if (type == 2 && areas[id][11] > 0) {
            if (areas[id][10] == playerSide)
                claimMarker(id); 
            int i = unitTypes[index][12];
            areas[id][11] -= i;
            int temp;
            for (temp = 0; temp < (triggerConditions).length; temp++) {
                if (triggerConditions[temp][3] == 12 && (triggerConditions[temp][12] == 0 || triggerConditions[temp][12] > triggerConditions[temp][13]))
                    if (cellGrid[(triggerConditions[temp]) [1]][(triggerConditions[temp]) [2]] == id + 8192)
                        if ((triggerConditions[temp][5] == -1 || triggerConditions[temp][8] < areas[id][11]))
                            triggerConditions[temp][8] = triggerConditions[temp][8] + 1; 
            } 
            if (areas[id][11] <= 0) {
                for (temp = 0; temp < (triggerConditions).length; temp++) {
                    if (triggerConditions[temp][3] == 2 && (triggerConditions[temp][12] == 0 || triggerConditions[temp][12] > triggerConditions[temp][13]))
                        if (triggerConditions[temp][5] == -3)
                            if (cellGrid[(triggerConditions[temp]) [1]][(triggerConditions[temp]) [2]] == id + 8192)
                                if (triggerConditions[temp][8] < triggerConditions[temp][7])
                                    triggerConditions[temp][8] = triggerConditions[temp][8] + 1;  
                } 
                if (areas[id][0] > 0) {
                    for (temp = areas[id][1]; temp < areas[id][1] + areas[id][6]; temp++) {
                        for (int n = areas[id][2]; n < areas[id][2] + areas[id][7]; n++) {
                            addParticle(2, 17, temp * 24, n * 24, 4, 0);
                            if (tileMap[temp][n] != -1) {
                                cellGrid[temp][n] = (tileMap[temp][n] >= 0) ? tileTypes[tileMap[temp][n]] : tileTypes[tileMap[temp][n] + 256];
                                continue;
                            } 
                            cellGrid[temp][n] = 0;
                        } 
                    } 
                    for (temp = areas[id][1] - 1; temp < areas[id][1] + areas[id][6] + 2; temp++) {
                        for (int n = areas[id][2] - 1; n < areas[id][2] + areas[id][7] + 2; n++) {
                            if (temp >= 0 && temp < mapWidth && n >= 0 && n < mapHeight)
                                GameCanvas.redrawTile(tileMap, tilesetSprite, temp, n); 
                        } 
                    } 
                    areas[id][0] = 0;
                } 
                for (temp = 0; temp < (unitData).length; temp++) {
                    if (unitData[temp][8] == id + 8192) {
                        unitData[temp][8] = 0;
                        unitData[temp][7] = 0;
                    } 
                    if (unitData[temp][9] == id + 8192)
                        unitData[temp][9] = 0; 
                } 
            } 
        } 
    }

    private static void addCoinFlight(int x, int y) {
        for (int i = 0; i < (coinFlights).length; i++) {
            if (coinFlights[i][0] == 0) {
                coinFlights[i][0] = x;
                coinFlights[i][1] = y;
                coinFlights[i][2] = 0;
                break;
            } 
        } 
    }

    private void spawnEnemies() {
        for (int i = 0; i < (spawnPoints).length; i++) {
            if (spawnPoints[i][0] == 0)
                continue; 
            int col = spawnPoints[i][1];
            int j = spawnPoints[i][2];
            if (cellGrid[col][j] >= 4096 && cellGrid[col][j] < 8192 && buildingData[cellGrid[col][j] - 4096][3] != 0) {
                if (spawnPoints[i][7] < spawnPoints[i][3]) {
                    spawnPoints[i][7] = spawnPoints[i][7] + 1;
                    continue;
                } 
                int count = 0;
                for (int k = 0; k < (unitData).length; k++) {
                    if (unitData[k][0] > 0 && unitData[k][15] == spawnPoints[i][5])
                        count++; 
                } 
                if (count < spawnPoints[i][6]) {
                    // Lowest free unit slot, or -1 when all are taken.
                    int d = -1;
                    for (int n = 99; n >= 0; n--) {
                        if (unitData[n][0] == 0)
                            d = n; 
                    } 
                    if (d >= 0) {
                        searchTargetTiles(col, j, 5, 0, 0, 0, 4);
                        unitData[d][0] = 3;
                        unitData[d][1] = targetX;
                        unitData[d][2] = targetY;
                        unitData[d][3] = spawnPoints[i][4];
                        unitData[d][4] = buildingData[cellGrid[col][j] - 4096][4];
                        unitData[d][5] = unitTypes[spawnPoints[i][4]][1];
                        unitData[d][6] = 0;
                        unitData[d][7] = 0;
                        unitData[d][8] = 0;
                        unitData[d][9] = 0;
                        unitData[d][10] = 0;
                        unitData[d][11] = 0;
                        unitData[d][12] = 0;
                        unitData[d][13] = 0;
                        unitData[d][14] = -1;
                        unitData[d][15] = spawnPoints[i][5];
                        groupSizes[unitData[d][15]] += 1;
                        cellGrid[targetX][targetY] = d + 16384;
                        PathFinder.clearPath(d);
                        PathFinder.setPosition(d, unitData[d][1], unitData[d][2]);
                    } 
                    spawnPoints[i][7] = 0;
                    if (d >= 0)
                        for (int n = 0; n < (triggerConditions).length; n++) {
                            if (triggerConditions[n][3] == 1 && (triggerConditions[n][12] == 0 || triggerConditions[n][12] > triggerConditions[n][13])) {
                                if (triggerConditions[n][5] == -1 || triggerConditions[n][5] == -3 || triggerConditions[n][5] == unitData[d][3])
                                    if (triggerConditions[n][6] == -1 || triggerConditions[n][6] == -4 || triggerConditions[n][6] == unitData[d][15])
                                        if (triggerConditions[n][8] < triggerConditions[n][7])
                                            triggerConditions[n][8] = triggerConditions[n][8] + 1;  
                            } 
                        } 
                } 
            } else {
                spawnPoints[i][0] = 0;
            } 
        } 
    }

    private void drawObjectives() {
        alarmTimer = 0;
        if (hoverCursor <= 1) {
            renderPlayfield();
            GameCanvas.graphics.setClip(0, 188, 176, 17);
            render();
            drawHud();
            GameCanvas.graphics.setClip(166, 188, 10, 17);
            backgroundSprite.drawFrame(GameCanvas.graphics, 1, 88, 205, 0, 0, 0);
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.fillRect(0, 205 - letterboxHeight, 176, letterboxHeight);
            GameCanvas.graphics.setClip(0, 0, 176, 205);
            drawToggleButton(true);
            hoverCursor++;
        } 
        int j = 150;
        int selIdx = -1;
        if (objectiveAnimating == 0 && phase > 3) {
            GameCanvas.refresh();
        } else {
            objectiveAnimating = 0;
        } 
        int y = 102 - objectivesHeight / 2;
        int rows = 0;
        for (int k = 0; k < objectiveRows.length; k++) {
            if (objectiveRows[k][4] != 3)
                rows++; 
        } 
        int visible = 0;
        for (int m = 0, count = 0; m < objectiveRows.length && count != 3; m++) {
            if (objectiveRows[m][4] != 3) {
                if (m >= objectivesTopRow)
                    count++; 
                visible++;
            } 
        } 
        if (objectivesTopRow > 0 || rows > visible)
            j -= 15; 
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(57, y - 22, 62, 13);
        GameCanvas.graphics.fillRect(0, y, 176, objectivesHeight);
        backgroundSprite.drawFrame(GameCanvas.graphics, 14, 88, y, 0, 0, 0);
        backgroundSprite.drawFrame(GameCanvas.graphics, 15, 88, y + objectivesHeight, 0, 0, 0);
        GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, backgroundSprite, 1, 56, 0, 58, y - 20, 61, 21, 0, 1);
        if (objectivesTopRow > 0)
            backgroundSprite.drawFrame(GameCanvas.graphics, 31, 156, y + 8, 0, 0, 0); 
        boolean hasMore = (visible < rows) ? true : false;
        if (hasMore)
            backgroundSprite.drawFrame(GameCanvas.graphics, 32, 156, y + objectivesHeight - 22, 0, 0, 0); 
        hasMoreBelow = hasMore ? 1 : 0;
        GameCanvas.graphics.setClip(0, y + 5, 176, objectivesHeight - 18);
        objectivesListY += (objectivesListTargetY - objectivesListY) / 2;
        int rowY = objectivesListY + 10;
        int row = 0;
        for (int n = 0; n < objectiveRows.length; n++) {
            if (objectiveRows[n][4] != 3) {
                row++;
                int icon = 0;
                GameCanvas.measureTextBox(fontSprites, backgroundSprite, 7, objectiveRows[n][5], 0, j, 50, 0);
                int itemWidth = GameCanvas.textWidths[0];
                int itemHeight = GameCanvas.textSize[0];
                int rowHeight = (itemHeight < 17) ? 17 : (itemHeight + 7);
                switch (objectiveRows[n][4]) {
                    case 0:
                        icon = 21;
                        break;
                    case 1:
                        icon = 29;
                        break;
                    case 2:
                        icon = 20;
                        break;
                }
                int dy = (itemHeight < 10) ? 3 : 0;
                if (objectiveRows[n][6] == 0) {
                    iconSprite.drawAnimFrame(GameCanvas.graphics, icon, iconSprite.frameCounts[icon] - 1, 9, rowY + 7, 0, 0, 0);
                    GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, backgroundSprite, 7, objectiveRows[n][5], 0, 20, rowY + dy, itemWidth, 50, 0, 4);
                } else if ((selIdx == -1 || selIdx == n) && objectiveRows[n][6] == 1) {
                    if (icon != 20)
                        GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, backgroundSprite, 7, objectiveRows[n][5], 0, 20, rowY + dy, itemWidth, 50, 0, 4); 
                    selIdx = n;
                    objectiveAnimating = 1;
                    if (objectiveRows[n][7] == -1)
                        objectiveRows[n][7] = iconSprite.frameCounts[icon];
                    int h = iconSprite.frameCounts[icon] - objectiveRows[n][7];
                    if (h == iconSprite.frameCounts[icon] - 1)
                        objectiveRows[n][6] = (icon == 20) ? -10 : 0; 
                    iconSprite.drawAnimFrame(GameCanvas.graphics, icon, h, 9, rowY + 7, 0, 0, 0);
                    if (objectiveRows[n][7] > 1)
                        objectiveRows[n][7] = objectiveRows[n][7] - 1; 
                } 
                if (objectiveRows[n][6] < 0) {
                    selIdx = n;
                    objectiveAnimating = 1;
                    iconSprite.drawAnimFrame(GameCanvas.graphics, icon, iconSprite.frameCounts[icon] - 1, 9, rowY + 7, 0, 0, 0);
                    effectSprites[4].drawAnimFrame(GameCanvas.graphics, 4, objectiveRows[n][6] * -1 % effectSprites[4].frameCounts[4], 15 + (objectiveRows[n][6] + 10) * itemWidth / 10, rowY - 5, 0, 0, 0);
                    GameCanvas.graphics.setClip(20, rowY, (objectiveRows[n][6] + 10) * itemWidth / 10, 50);
                    GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, backgroundSprite, 7, objectiveRows[n][5], 0, 20, rowY + dy, itemWidth, 50, 0, 4);
                    GameCanvas.graphics.setClip(0, 0, 176, 188);
                    objectiveRows[n][6] = objectiveRows[n][6] + 1;
                } 
                rowY += rowHeight;
            } 
        } 
        GameCanvas.graphics.setClip(0, 0, 176, 188);
        if (row == 0)
            GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, backgroundSprite, 2, 166, 0, 0, 96, 176, 50, 0, 1); 
        if (objectiveAnimating == 0) {
            phase++;
            if (phase > 3) {
                iconSprite.drawAnimFrame(GameCanvas.graphics, 22, phase % iconSprite.frameCounts[22], 76, y + objectivesHeight - 7, 0, 0, 0);
                return;
            } 
            iconSprite.drawFrame(GameCanvas.graphics, 101, 76, y + objectivesHeight - 7, 0, 0, 0);
        } else {
            iconSprite.drawFrame(GameCanvas.graphics, 101, 76, y + objectivesHeight - 7, 0, 0, 0);
        } 
    }

    public static void computeScrollBounds() {
        int j = 150;
        if (objectivesTopRow > 0)
            j -= 15; 
        objectivesListTargetY = 102 - objectivesHeight / 2;
        for (int i = 0; i < objectivesTopRow; i++) {
            if (objectiveRows[i][4] != 3) {
                GameCanvas.measureTextBox(fontSprites, backgroundSprite, 7, objectiveRows[i][5], 0, j, 50, 0);
                int itemHeight = GameCanvas.textSize[0];
                int rowHeight = (itemHeight < 17) ? 17 : (itemHeight + 7);
                objectivesListTargetY -= rowHeight;
            } 
        } 
    }

    public static void initObjectives() {
        objectivesHeight = 0;
        objectiveRowCount = 0;
        objectivesListY = 0;
        objectivesListTargetY = 0;
        objectivesTopRow = 0;
        hoverCursor = 1;
        int j = 150;
        for (int k = 0; k < objectiveRows.length; k++) {
            if (objectiveRows[k][4] != 3)
                objectiveRowCount++; 
        } 
        if (objectiveRowCount > 3)
            for (int n = 0; n < objectiveRows.length; n++) {
                if (objectiveRows[n][6] == 1)
                    objectivesTopRow = n; 
            }  
        int previousAmmo = objectiveRowCount;
        int begin = -1;
        int count = 0;
        for (int m = objectiveRows.length - 1; m >= 0; m--) {
            if (objectiveRows[m][4] != 3)
                count++; 
            if (objectiveRows[m][6] == 1 && count > 3)
                begin = m; 
        } 
        if (begin == -1) {
            int seen = 0;
            for (int n = objectiveRows.length - 1; n >= 0; n--) {
                if (objectiveRows[n][4] != 3)
                    seen++; 
                if (seen == 3) {
                    begin = n;
                    break;
                } 
            }
        } 
        objectivesTopRow = begin;
        if (objectivesTopRow < 0)
            objectivesTopRow = 0; 
        if (objectivesTopRow > 0 || previousAmmo > 3)
            j -= 15; 
        // The menu height fits the tallest run of three visible rows.
        for (int start = 0; start < objectiveRows.length; start++) {
            int n = 30;
            for (int i = start, u = 0; i < objectiveRows.length && u != 3; i++) {
                if (objectiveRows[i][4] != 3) {
                    u++;
                    GameCanvas.measureTextBox(fontSprites, backgroundSprite, 7, objectiveRows[i][5], 0, j, 50, 0);
                    int li = GameCanvas.textSize[0];
                    int ti = (li < 17) ? 17 : (li + 7);
                    n += ti;
                } 
            } 
            if (objectivesHeight < n)
                objectivesHeight = n; 
        } 
        objectivesListTargetY = 102 - objectivesHeight / 2;
        int m;
        for (m = 0; m < objectivesTopRow; m++) {
            if (objectiveRows[m][4] != 3) {
                GameCanvas.measureTextBox(fontSprites, backgroundSprite, 7, objectiveRows[m][5], 0, j, 50, 0);
                int i = GameCanvas.textSize[0];
                int n = (i < 17) ? 17 : (i + 7);
                objectivesListTargetY -= n;
            } 
        } 
        objectivesListY = objectivesListTargetY;
    }

  private void drawUnitStatus(int unitIndex) {
    int visible = 0;

    if (matchesFilter(unitIndex) > 0)
      visible = 1;
    else if ((unitData[unitIndex][1] == cursorX) && (unitData[unitIndex][2] == cursorY)) {
      if (cellFlags[unitData[unitIndex][1]][unitData[unitIndex][2]] == 0)
        visible = 1;
    }

    if (visible == 0)
      return;

    int hp = unitData[unitIndex][5];
    int maxHp = unitTypes[unitData[unitIndex][3]][1];
    int barWidth = 0;
    int barHeight = 0;

    GameCanvas.graphics.setColor(0);

    if (unitData[unitIndex][14] >= 0) {
      maxHp += unitStats[unitData[unitIndex][14]][7] * groupSlots[unitData[unitIndex][14]][3];

      int baseX = unitData[unitIndex][1] * 24 + unitData[unitIndex][12] - cameraX + 12;
      int baseY = unitData[unitIndex][2] * 24 + unitData[unitIndex][13] - cameraY - 15;

      switch (unitData[unitIndex][4]) {
        case 0:
          iconSprite.drawFrame(GameCanvas.graphics, 71, baseX, baseY, 0, 0, 1);
          break;
        case 1:
          iconSprite.drawFrame(GameCanvas.graphics, 73, baseX, baseY, 0, 0, 1);
          break;
        case 2:
        case 3:
          iconSprite.drawFrame(GameCanvas.graphics, 75, baseX, baseY, 0, 0, 1);
          break;
      }

      int statusColor;
      int slotHp = groupSlots[unitData[unitIndex][14]][2];
      int slotMaxHp = groupSlots[unitData[unitIndex][14]][1];
      int slotWidth = groupSlots[unitData[unitIndex][14]][5];

      barWidth = hp * 13 / maxHp;
      barHeight = slotHp * 13 / slotMaxHp;
      int slotWidthDraw = slotWidth * 13 / 1000;

      if (barWidth > 6)
        statusColor = 65280;
      else if (barWidth > 3)
        statusColor = 16776960;
      else
        statusColor = 16711680;

      GameCanvas.graphics.setColor(statusColor);

      if (unitData[unitIndex][14] == selectedGroup)
        GameCanvas.graphics.setColor(highlightColor);

      GameCanvas.graphics.fillRect(baseX - 6, baseY - 13, barWidth, 2);
      GameCanvas.graphics.setColor(6482421);
      GameCanvas.graphics.fillRect(baseX - 6, baseY - 10, barHeight, 1);

      GameCanvas.graphics.clipRect(baseX - 6, baseY - 10, slotWidthDraw, 20);

      switch (unitData[unitIndex][4]) {
        case 0:
          iconSprite.drawFrame(GameCanvas.graphics, 72, baseX, baseY, 0, 0, 1);
          break;
        case 1:
          iconSprite.drawFrame(GameCanvas.graphics, 74, baseX, baseY, 0, 0, 1);
          break;
      }

      GameCanvas.graphics.setClip(0, 0, 176, 188);
      return;
    }

    int barW = hp * 10 / maxHp;

    GameCanvas.graphics
        .drawRect(unitData[unitIndex][1] * 24 - cameraX + unitData[unitIndex][12] + 6,
            unitData[unitIndex][2] * 24 - cameraY + unitData[unitIndex][13] - 3 - 1 -
                unitTypes[unitData[unitIndex][3]][4], 11, 3);
    GameCanvas.graphics.setColor(8947848);
    GameCanvas.graphics.fillRect(unitData[unitIndex][1] * 24 - cameraX + unitData[unitIndex][12] + 7,
        unitData[unitIndex][2] * 24 - cameraY + unitData[unitIndex][13] - 3 -
            unitTypes[unitData[unitIndex][3]][4], 10, 2);

    if (barW > 5)
      GameCanvas.graphics.setColor(65280);
    else if (barW > 2)
      GameCanvas.graphics.setColor(16776960);
    else
      GameCanvas.graphics.setColor(16711680);

    GameCanvas.graphics.fillRect(unitData[unitIndex][1] * 24 - cameraX + unitData[unitIndex][12] + 7,
        unitData[unitIndex][2] * 24 - cameraY + unitData[unitIndex][13] - 3 -
            unitTypes[unitData[unitIndex][3]][4], barW, 2);

    GameCanvas.graphics.setColor(0);
  }

  private static int category(int level) {
    switch (level) {
      case 1:
      case 11:
      case 31:
      case 41:
        return 0;
      case 2:
      case 3:
      case 12:
      case 32:
      case 33:
      case 42:
        return 1;
      case 4:
      case 34:
        return 2;
      case 5:
      case 6:
      case 35:
      case 36:
        return 3;
      case 7:
      case 37:
      case 63:
        return 4;
    }
    return 0;
  }

  private static boolean inside(int x, int y) {
    if (cellFlags[x][y] != 0)
      return false;

    for (int yy = viewTileRow - 1; yy <= (viewTileRow + 8 + 1); ++yy) {
      for (int xx = viewTileCol - 1; xx <= (viewTileCol + 7 + 1); ++xx) {
        if ((y == yy) && (x == xx))
          return true;
      }
    }
    return false;
  }

  private void drawWorld() {
    // Drop items, lower layer
    for (int i = 0; i < overDecorations.length; ++i) {
      int building = overDecorations[i][4];
      int frame = overDecorations[i][3];
      int unitType = overDecorations[i][5];
      int ax = overDecorations[i][1] - GameCanvas.scrollX;
      int ay = overDecorations[i][2] - GameCanvas.scrollY;
      int cx = overDecorations[i][1] / 24;
      int cy = overDecorations[i][2] / 24;
      boolean show = true;
      if (cellFlags[cx][cy] == 0) {
        show = true;
      } else {
        show = false;
      }
      boolean active = overDecorations[i][6] == 0;
      if (show && active) {
        if (frame == 0)
          overDecorSheets[building].drawAnimFrame(GameCanvas.graphics, unitType, 0, ax, ay, 0, 0, 0);
        if (frame == 1)
          overDecorSheets[building].drawAnimFrame(GameCanvas.graphics, unitType,
              animFrame % overDecorSheets[building].frameCounts[unitType], ax, ay, 0, 0, 0);
      }
    }
    // Effects, lower layer
    for (int i = 0; i < visualEffects.length; ++i) {
      if ((visualEffects[i][4] > 0) && (visualEffects[i][6] == 0)) {
        int ex = visualEffects[i][0] - cameraX;
        int ey = visualEffects[i][1] - cameraY;
        int eeffect = visualEffects[i][2];
        int eframe = visualEffects[i][3];
        if (eeffect < 100)
          effectSprites[eeffect].drawAnimFrame(GameCanvas.graphics, eframe,
              visualEffects[i][5] % effectSprites[eeffect].frameCounts[eframe], ex, ey, 0, 0, 0);
        else if (eeffect < 200) {
          eeffect -= 100;
          areaSheets[eeffect].drawAnimFrame(GameCanvas.graphics, eframe,
              visualEffects[i][5] % areaSheets[eeffect].frameCounts[eframe], ex, ey, 0, 0, 0);
        } else if (eeffect < 300) {
          eeffect -= 200;
          overDecorSheets[eeffect].drawAnimFrame(GameCanvas.graphics, eframe,
              visualEffects[i][5] % overDecorSheets[eeffect].frameCounts[eframe], ex, ey, 0, 0, 0);
        }
        --visualEffects[i][4];
        ++visualEffects[i][5];
      }
    }
    updateProjectiles();
    // Coins
    for (int i = 0; i < coins.length; ++i) {
      int frame = coins[i][5];
      int sx = coins[i][1] * 24 - GameCanvas.scrollX;
      int sy = coins[i][2] * 24 - GameCanvas.scrollY;
      boolean visible;
      if ((0 - 24 <= sx) && (0 - 24 <= sy)
          && ((GameCanvas.screenWidth > sx) && (GameCanvas.screenHeight > sy)))
        visible = true;
      else
        visible = false;
      if (visible) {
        if (coins[i][0] > 0) {
          if (cellFlags[coins[i][1]][coins[i][2]] == 0) {
            effectSprites[4].drawAnimFrame(GameCanvas.graphics, frame, animFrame % 8, sx, sy, 0, 0, 0);
          }
        }
      }
    }
    // Sprites loop
    for (int y = viewTileRow - 1; y <= (viewTileRow + 8 + 1); ++y) {
      // Units offset upwards are drawn before the row's cells
      for (int x = viewTileCol - 1; x <= (viewTileCol + 7 + 1); ++x) {
        if ((x < mapWidth) && (y < mapHeight) && (x >= 0) && (y >= 0)) {
          if (cellGrid[x][y] <= 0)
            continue;
          if (cellGrid[x][y] >= 16384) {
            int i = cellGrid[x][y] - 16384;
            if (unitData[i][13] < 0)
              drawUnit(i);
          }
        }
      }

      for (int x = viewTileCol - 1; x <= (viewTileCol + 7 + 1); ++x) {
        if ((x < mapWidth) && (y < mapHeight) && (x >= 0) && (y >= 0)) {
          if (cellGrid[x][y] <= 0)
            continue;
          int i;
          if (cellGrid[x][y] >= 16384) {
            i = cellGrid[x][y] - 16384;
            if (unitData[i][13] == 0)
              if (cellFlags[x][y] == 0)
                drawUnit(i);
              else if ((y > 0) && (cellFlags[x][y - 1] == 0))
                drawUnit(i);
              else if ((x > 0) && (cellFlags[x - 1][y] == 0))
                drawUnit(i);
              else if ((x < mapWidth) && (cellFlags[x + 1][y] == 0))
                drawUnit(i);
          } else if (cellGrid[x][y] >= 8192) {
            i = cellGrid[x][y] - 8192;
            if ((areas[i][5] == 1) && (cellFlags[x][y] == 0)) {
              if ((inside(x - 1, y)) && (cellGrid[x][y] == cellGrid[x - 1][y])) {
              } else if ((inside(x, y - 1)) && (cellGrid[x][y] == cellGrid[x][y - 1])) {
              } else
                areaSheets[areas[i][3]].drawAnimFrame(GameCanvas.graphics, areas[i][4],
                    animFrame % areaSheets[areas[i][3]].frameCounts[areas[i][4]],
                    areas[i][1] * 24 - cameraX, areas[i][2] * 24 - cameraY, 0, 0, 0);
            }
          } else if (cellGrid[x][y] >= 4096) {
            i = cellGrid[x][y] - 4096;
            int ix;
            if (buildingData[i][8] <= 0) {
              if ((buildingData[i][3] == 16) || (buildingData[i][3] == 46) || (buildingData[i][3] == 52) || (buildingData[i][3] == 51) || (buildingData[i][3] == 22) || (buildingData[i][3] == 21) || (buildingData[i][3] == 53))
                GameCanvas.graphics.clipRect(x * 24 - cameraX, (y - 2) * 24 - cameraY, 24 * 2, 24 * 2 + 5);
              else
                GameCanvas.graphics.clipRect(x * 24 - cameraX, (y - 1) * 24 - cameraY, 24 * 2, 24 + 5);
            } else if (buildingData[i][8] == 1) {
              for (ix = -1; ix < 3; ++ix) {
                GameCanvas.redrawTile(tileMap, tilesetSprite, buildingData[i][1] + ix, buildingData[i][2]);
                GameCanvas.redrawTile(tileMap, tilesetSprite, buildingData[i][1] + ix, buildingData[i][2] + 1);
                GameCanvas.redrawTile(tileMap, tilesetSprite, buildingData[i][1] + ix, buildingData[i][2] + 2);
              }
            }
            if ((buildingData[i][1] == x) && (buildingData[i][2] == y)) {
              switch (buildingData[i][3]) {
                case 0:
                  if (((cellFlags[x][y] == 0) || (cellFlags[x + 1][y] == 0) || (cellFlags[x][y + 1] == 0) || (cellFlags[x + 1][y + 1] == 0))) {
                    GameCanvas.graphics.setClip(0, 0, 176, 188);
                    int bx = buildingData[i][1] * 24 + 26 - cameraX;
                    int by = buildingData[i][2] * 24 - 2 - cameraY;
                    int neutralFlagDrop = Math.abs(buildingData[i][8]) * 30 / 1000;
                    int side0FlagDrop = (1000 - buildingData[i][8]) * 30 / 1000;
                    int side1FlagDrop = (1000 + buildingData[i][8]) * 30 / 1000;
                    GameCanvas.graphics.clipRect(bx - 13, by - 20, 13 * 2, 49);
                    buildingSheets[unitTypes[0][20]].drawFrame(GameCanvas.graphics, 2, bx, by + neutralFlagDrop, 0, 0, 0);
                    buildingSheets[unitTypes[0][20]]
                        .drawFrame(GameCanvas.graphics, 3, bx, by + side0FlagDrop, 0, 0, 0);
                    buildingSheets[unitTypes[0][20]]
                        .drawFrame(GameCanvas.graphics, 1, bx, by + side1FlagDrop, 0, 0, 0);
                    GameCanvas.graphics.setClip(0, 0, 176, 188);
                  }
                  break;
                default:
                  if ((cellFlags[x][y] == 0) && (cellFlags[x + 1][y] == 0)) {
                    int bx = buildingData[i][1] * 24 - cameraX;
                    int by = buildingData[i][2] * 24 - cameraY;
                    int level;
                    if (buildingData[i][8] > 0) {
                      level = buildingData[i][5] * 25 / unitTypes[buildingData[i][3]][1];
                      buildingSheets[unitTypes[buildingData[i][3]][20]].drawAnimFrame(GameCanvas.graphics,
                          unitTypes[buildingData[i][3]][21] * 3, level, buildingData[i][1] * 24 - cameraX,
                          buildingData[i][2] * 24 - cameraY, 0, 0, 0);
                      GameCanvas.graphics.setClip(0, 0, 176, 188);
                      level = buildingData[i][8] * 100 / unitTypes[buildingData[i][3]][1];
                      if (level > 90) {
                        String s = new StringBuffer().append("- ").append(unitTypes[buildingData[i][3]][16]).toString();
                        fontSprites[2].currentPalette = 1;
                        fontSprites[2]
                            .drawText(GameCanvas.graphics, s, bx, by + (level - 85), Graphics.LEFT);
                        fontSprites[2].currentPalette = 0;
                      }
                      effectSprites[2].drawAnimFrame(GameCanvas.graphics, 12, animFrame % effectSprites[2].frameCounts[12], bx, by, 0, 0, 0);
                    } else {
                      level = 3 * (unitTypes[buildingData[i][3]][1] / 4);
                      int halfHp = unitTypes[buildingData[i][3]][1] / 2;
                      int quarterHp = unitTypes[buildingData[i][3]][1] / 4;
                      int buildFrame = 15 + buildingData[i][5] * 10 / unitTypes[buildingData[i][3]][1];
                      buildingSheets[unitTypes[buildingData[i][3]][20]].drawAnimFrame(GameCanvas.graphics,
                          unitTypes[buildingData[i][3]][21] * 3, buildFrame, bx, by, 0, 0, 0);
                      GameCanvas.graphics.setClip(0, 0, 176, 188);
                      int frame = -1;
                      if ((buildingData[i][5] <= level) && (buildingData[i][5] > halfHp)
                          && (buildingData[i][8] <= 0)) {
                        frame = 9;
                      }
                      if ((buildingData[i][5] <= halfHp) && (buildingData[i][5] > quarterHp)
                          && (buildingData[i][8] <= 0)) {
                        frame = 10;
                      }
                      if ((buildingData[i][5] <= quarterHp) && (buildingData[i][8] <= 0)) {
                        frame = 11;
                      }
                      if (frame != -1) {
                        effectSprites[2].drawAnimFrame(GameCanvas.graphics, frame, animFrame % effectSprites[2].frameCounts[frame], bx, by, 0, 0, 0);
                      }
                    }
                    int incomePhase = animFrame % 80;
                    short gold = unitTypes[buildingData[i][3]][17];
                    if ((playerSide == buildingData[i][4]) && (incomePhase < 40) && (buildingData[i][8] == 0)
                        && (gold != 0)) {
                      fontSprites[2].drawText(GameCanvas.graphics, new StringBuffer().append("+").append(gold).toString(), bx + 5, by + 40 - incomePhase, Graphics.LEFT);
                    }
                    if (cellGrid[cursorX][cursorY] == 4096 + i) {
                      int vida = buildingData[i][5];
                      int vidamax = unitTypes[buildingData[i][3]][1];
                      if (vidamax == 0) {
                        vidamax = 1;
                      }
                      vida = vida * 25 / vidamax;
                      int fix = 0;
                      if (buildingData[i][11] == -1) {
                        fix = 3;
                      }

                      if (buildingData[i][8] > 0) {
                        int progress = (100 - buildingData[i][8]) * 25 / 100;
                        GameCanvas.graphics.setColor(0);
                        GameCanvas.graphics.fillRect(bx + 8 + fix, by - 1, 27, 4);
                        GameCanvas.graphics.setColor(39423);
                        GameCanvas.graphics.fillRect(bx + 9 + fix, by, progress, 2);
                      } else {
                        GameCanvas.graphics.setColor(0);
                        GameCanvas.graphics.fillRect(bx + 8 + fix, by - 1, 27, 4);
                      }
                      GameCanvas.graphics.setColor(65280);
                      GameCanvas.graphics.fillRect(bx + 9 + fix, by, vida, 2);

                      int build = -1;
                      if (buildingData[i][11] != -1) {
                        build = buildingData[i][10];
                      }
                      if (build > 0) {
                        if ((buildingData[i][11] >= 0)) {
                          int a = unitData[buildingData[i][11]][3];
                          int b = unitData[buildingData[i][11]][19];
                          int c = unitTypes[a][22];
                          if (unitData[buildingData[i][11]][14] >= 0) {
                            c = unitData[buildingData[i][11]][5] / 3;
                          }
                          int d = 25 - b * 25 / c;
                          if ((b > 0) && (b < c)) {
                            GameCanvas.graphics.setColor(0);
                            GameCanvas.graphics.fillRect(bx + 8, by + 2, 27, 4);
                            GameCanvas.graphics.fillRect(bx + 10 + 25, by - 1, 7 - 2, 7);
                            GameCanvas.graphics.setColor(6482421);
                            GameCanvas.graphics.fillRect(bx + 9, by + 3, d, 2);
                            fontSprites[0]
                                .drawText(GameCanvas.graphics, new StringBuffer().append("").append(build).toString(), bx + 12 + 25, by - 1, Graphics.HCENTER);
                            int nivel = c - b;
                            level = 20;
                            if (by + level - nivel > by) {
                              if (unitData[buildingData[i][11]][14] >= 0) {
                                int val = unitTypes[a][1] + unitStats[unitData[buildingData[i][11]][14]][7] * groupSlots[unitData[buildingData[i][11]][14]][3];
                                val /= 3;
                                String s = new StringBuffer().append("- ").append(val).toString();
                                fontSprites[2].currentPalette = 1;
                                fontSprites[2].drawText(GameCanvas.graphics, s, bx, by + level - nivel, Graphics.LEFT);
                                fontSprites[2].currentPalette = 0;
                              } else {
                                String s = new StringBuffer().append("- ").append(unitTypes[a][16]).toString();
                                fontSprites[2].currentPalette = 1;
                                fontSprites[2].drawText(GameCanvas.graphics, s, bx, by + level - nivel, Graphics.LEFT);
                                fontSprites[2].currentPalette = 0;
                              }
                            }
                          }
                        }
                      }
                    } else if (buildingData[i][8] > 0) {
                      int vidamax = unitTypes[buildingData[i][3]][1];
                      int vida = vidamax - buildingData[i][8];
                      vida = vida * 25 / vidamax;
                      GameCanvas.graphics.setColor(0);
                      GameCanvas.graphics.fillRect(bx + 11, by - 1, 27, 4);
                      GameCanvas.graphics.setColor(39423);
                      GameCanvas.graphics.fillRect(bx + 12, by, vida, 2);
                    }
                  }
                  break;
              }
            }
            GameCanvas.graphics.setClip(0, 0, 176, 188);
          }
        }
      }

      // Units offset downwards are drawn after the row's cells
      for (int x = viewTileCol - 1; x <= (viewTileCol + 7 + 1); x++) {
        if ((x < mapWidth) && (y < mapHeight) && (x >= 0) && (y >= 0)) {
          if (cellGrid[x][y] <= 0)
            continue;
          if (cellGrid[x][y] >= 16384) {
            int i = cellGrid[x][y] - 16384;
            if (unitData[i][13] > 0)
              drawUnit(i);
          }
        }
      }
    }
    // Drop items, upper layer
    for (int i = 0; i < overDecorations.length; ++i) {
      int building = overDecorations[i][4];
      int frame = overDecorations[i][3];
      int unitType = overDecorations[i][5];
      int ax = overDecorations[i][1] - GameCanvas.scrollX;
      int ay = overDecorations[i][2] - GameCanvas.scrollY;
      int cx = overDecorations[i][1] / 24;
      int cy = overDecorations[i][2] / 24;
      boolean show = true;
      if (cellFlags[cx][cy] == 0) {
        show = true;
      } else {
        show = false;
      }
      boolean active = overDecorations[i][6] == 1;
      if (show && active) {
        if (frame == 0) {
          overDecorSheets[building].drawAnimFrame(GameCanvas.graphics, unitType, 0, ax, ay, 0, 0, 0);
        }
        if (frame == 1) {
          overDecorSheets[building].drawAnimFrame(GameCanvas.graphics, unitType,
              animFrame % overDecorSheets[building].frameCounts[unitType],
              ax, ay, 0, 0, 0);
        }
      }
    }
    // Effects, upper layer
    for (int i = 0; i < visualEffects.length; ++i) {
      if ((visualEffects[i][4] > 0) && (visualEffects[i][6] == 1)) {
        int ex = visualEffects[i][0] - cameraX;
        int ey = visualEffects[i][1] - cameraY;
        int eeffect = visualEffects[i][2];
        int eframe = visualEffects[i][3];
        if (eeffect < 100) {
          effectSprites[eeffect].drawAnimFrame(GameCanvas.graphics, eframe,
              visualEffects[i][5] % effectSprites[eeffect].frameCounts[eframe], ex, ey, 0, 0, 0);
        } else if (eeffect < 200) {
          eeffect -= 100;
          areaSheets[eeffect].drawAnimFrame(GameCanvas.graphics, eframe,
              visualEffects[i][5] % areaSheets[eeffect].frameCounts[eframe], ex, ey, 0, 0, 0);
        } else if (eeffect < 300) {
          eeffect -= 200;
          overDecorSheets[eeffect].drawAnimFrame(GameCanvas.graphics, eframe,
              visualEffects[i][5] % overDecorSheets[eeffect].frameCounts[eframe],
              ex, ey, 0, 0, 0);
        }
        --visualEffects[i][4];
        ++visualEffects[i][5];
      }
    }
  }

  private void setStepOffset(int id, int fromX, int fromY) {
    unitData[id][12] =
        (fromX - unitData[id][1]) * 24;
    unitData[id][13] =
        (fromY - unitData[id][2]) * 24;
    unitData[id][6] =
        getDirection(unitData[id][1] - fromX, unitData[id][2] - fromY);
  }

  /**
   * Moves a unit along its path, one slot at a time, and handles what it
   * meets on the way.
   */
  private void moveAlongPath(int id) {
    counters[2]++;
    if (unitData[id][0] <= 0 || unitData[id][7] == 2) {
      return;
    }
    if (unitData[id][16] <= 0) { //Ready to advance on the path

      //Get new position
      if (PathFinder.paths[id] == null) {
        return;
      }
      if (unitData[id][4] == playerSide) { //Player unit that can be controlled through interface

        if (selectedGroup >= 0 && groupSlots[selectedGroup][0] == id && selected >= 0 && activeState == 1 &&
            itemData[selected][1] > 1) {
          int destinationX = 0;
          int destinationY = 0;
          if (itemData[selected][1] != 2 && itemData[selected][1] != 3 && itemData[selected][1] != 5) {
            destinationX = PathFinder.paths[id][PathFinder.paths[id].length - 2];
            destinationY = PathFinder.paths[id][PathFinder.paths[id].length - 1];
          }
          else {
            if (unitData[id][9] >= 16384) {
              destinationX = unitData[unitData[id][9] - 16384][1];
              destinationY = unitData[unitData[id][9] - 16384][2];
            }
            else if (unitData[id][9] >= 8192) {
              destinationX = areas[unitData[id][9] - 8192][1];
              destinationY = areas[unitData[id][9] - 8192][2];
            }
            else if (unitData[id][9] >= 4096) {
              destinationX = buildingData[unitData[id][9] - 4096][1];
              destinationY = buildingData[unitData[id][9] - 4096][2];
            }
          }
          int distance = estimateDistance(unitData[groupSlots[selectedGroup][0]][1], unitData[groupSlots[selectedGroup][0]][2], destinationX, destinationY);
          if (distance <= 5) {
            queueAction(selected, itemData[selected][3], itemData[selected][13] == -1 ? 0 : -5, groupSlots[selectedGroup][0]);

//		  Stop the unit where it is
            unitData[id][17] = -1;
            unitData[id][18] = -1;
            unitData[id][9] = 0;
            unitData[id][7] = 0;
            PathFinder.setPosition(id, unitData[id][1], unitData[id][2]);
            selected = -1;
            activeState = 0;
          }
        }

        for (int slot = 0; slot < 20; slot++) {
          if (coins[slot][0] > 0 && unitData[id][1] == coins[slot][1] &&
              unitData[id][2] == coins[slot][2]) {
            int amount;
            switch (coins[slot][5]) {

              case 3:
                amount = coins[slot][6] - coins[slot][7];
                if (coins[slot][7] > 0) {
                  amount += GameCanvas.nextRandom() % (coins[slot][7] * 2);
                }
                if (amount != 0) {
                  gold += amount;
                  addCoinFlight(coins[slot][1] * 24 - cameraX + 5, coins[slot][2] * 24 - cameraY + 5);
                  addCoinFlight(coins[slot][1] * 24 - cameraX, coins[slot][2] * 24 - cameraY);
                  addCoinFlight(coins[slot][1] * 24 - cameraX - 5, coins[slot][2] * 24 - cameraY - 5);
                  if (gold > 9999) {
                    gold = 9999;
                  }
                  else {
                    addMarker(unitData[id][1] * 24 + unitData[id][12] + 12,
                              unitData[id][2] * 24 + unitData[id][13], amount, 0);
                  }
                }
                coins[slot][0] = 0;
                for (int c = 0; c < triggerConditions.length; c++) {
                  if (triggerConditions[c][3] == 6 &&
                      (triggerConditions[c][12] == 0 || triggerConditions[c][12] > triggerConditions[c][13]) &&
                      triggerConditions[c][5] == coins[slot][8] && triggerConditions[c][8] < triggerConditions[c][6]) {
                    triggerConditions[c][8]++;
                  }
                }
                break;
            }
          }
        }
      }

      if (PathFinder.isPathFinished(id)) { //Path finished
        unitData[id][20] = 0;
        if (unitData[id][7] == 1) {
          unitData[id][7] = 0;
        }
        return;
      }

//newposition
      int[] next;
      next = board.nextStep(id, 0);

      if (id >= 0) {
//Deregister unit in previous position
        cellGrid[unitData[id][1]][unitData[id][2]] = 0;
//#debug debug
        StringBuffer s = new StringBuffer();
        s.append("DELETING ");
        s.append(unitData[id][1]);
        s.append(unitData[id][2]);
        unitData[id][7] = 1;
        s.toString();
//Get new target position of unit
        int lastx = unitData[id][1];
        int lasty = unitData[id][2];
        unitData[id][1] = next[0];
        unitData[id][2] = next[1];
//Register unit in next dest
        cellGrid[unitData[id][1]][unitData[id][2]] = id + 16384;
        s = new StringBuffer();
        s.append("ALLOCATING ");
        s.append(id);
        s.append("IN ");
        s.append(unitData[id][1]);
        s.append(unitData[id][2]);
        s.toString();

        if (next[0] == lastx && next[1] == lasty) { //If standing still...
          unitData[id][7] = 0;
        }
        else {
//otherwise moving
          unitData[id][7] = 1;
          setStepOffset(id, lastx, lasty);
          unitData[id][20] = 0;
          unitData[id][16] = findSlotValue(id, 2) - 1;
          if (findSlotValue(id, 2) > 0) {
            if (unitData[id][12] > 0) {
              unitData[id][12] =
                  (24 * unitData[id][16]) / findSlotValue(id, 2);
            }
            else if (unitData[id][12] < 0) {
              unitData[id][12] =
                  -((24 * unitData[id][16]) / findSlotValue(id, 2));
            }
            if (unitData[id][13] > 0) {
              unitData[id][13] =
                  (24 * unitData[id][16]) / findSlotValue(id, 2);
            }
            else if (unitData[id][13] < 0) {
              unitData[id][13] =
                  -((24 * unitData[id][16]) / findSlotValue(id, 2));
            }
          }
          else {
            unitData[id][12] = 0;
            unitData[id][13] = 0;
          }
        }
      }

      if (PathFinder.isPathAtEnd(id)) {
        return;
      }

      if (unitData[id][7] == 0 && PathFinder.paths[id] != null) {
        unitData[id][20]++;
        unitData[id][16] = 0;
      }
      if (unitData[id][20] == 8) { //If stuck for too many times...stop
        unitData[id][16] = 0;
        unitData[id][21] = 1;
      }
    }
    else {
      unitData[id][16]--;
      if (unitData[id][12] > 0) {
        unitData[id][12] =
            (24 * unitData[id][16]) / findSlotValue(id, 2);
      }
      else if (unitData[id][12] < 0) {
        unitData[id][12] =
            -((24 * unitData[id][16]) / findSlotValue(id, 2));
      }
      if (unitData[id][13] > 0) {
        unitData[id][13] =
            (24 * unitData[id][16]) / findSlotValue(id, 2);
      }
      else if (unitData[id][13] < 0) {
        unitData[id][13] =
            -((24 * unitData[id][16]) / findSlotValue(id, 2));
      }
    }
  }
  private static void resetCounters(int id) {
    unitData[id][10] = 0;
    unitData[id][11] = 0;
  }
  /**
   * Animates a units sprite
   */
  private void advanceAnimation(int id) {
    boolean cont = false;

    if (unitData[id][7] == 2 && unitData[id][16] > 0 &&
        unitData[id][10] == 0 &&
        unitData[id][11] == 0) {
      cont = true;
    }
    if (findSlotValue(id, 23) == 0 &&
        unitData[id][7] == 2) {
      cont = true;
    }

    if (!cont) {
      int cardType = unitData[id][3];

      short sheet = unitTypes[cardType][20];
      short moveModifier = unitTypes[cardType][21];
      int delay = 0;
      if ( (delay = unitSheets[sheet].getFrameDelay(
          unitData[id][7] * 8 +
          unitData[id][6] + moveModifier * 25,
          unitData[id][10])) != 0) {
        unitData[id][11]++;

        if (delay > unitData[id][11]) {
          return;
        }
        unitData[id][11] = 0;
        unitData[id][10]++;

        if (unitData[id][10] >= unitSheets[sheet].getFrameCount(unitData[id][7] *
            8 +
            unitData[id][6] + moveModifier * 25)) {
          unitData[id][10] = 0;
        }
      }
    }
  }

  /**
   * Bit mask of free neighbours of a slot: 4 left, 8 right, 2 up, 1 down.
   */
  public static int getNeighborMask(int slotX, int slotY) {
    int direction;

    if (cellFlags != null) {
      direction = 0;
      if (slotX > 0 && (cellFlags[slotX - 1][slotY] == 1 ||
                        cellFlags[slotX - 1][slotY] == 3
          )
          
          ) {
        
        direction += 4;
      }
      if (slotX < mapWidth - 1 &&
          (cellFlags[slotX + 1][slotY] == 1 ||
           cellFlags[slotX +
           1][slotY] == 3)
          ) {
        direction += 8;
      }
      if (slotY > 0 &&
          (cellFlags[slotX][slotY - 1] == 1 ||
           cellFlags[slotX][slotY - 1] == 3)
          ) {
        direction += 2;
      }
      if (slotY < mapHeight - 1 &&
          (cellFlags[slotX][slotY + 1] == 1 ||
           cellFlags[slotX][slotY + 1] == 3)
          ) {
        direction += 1;
      }

      if (cellFlags[slotX][slotY] != 1 && cellFlags[slotX][slotY] != 3
          ) { //If a building is in...not valid
        direction = 0;
      }
    }
    else {
      direction = 4 + 8 + 2 + 1;
    }

    return direction;
  }

  public static void markRegion(int startX, int startY) {
    if (cellFlags[startX][startY] != 0 && cellFlags[startX][startY] != 2
        ) {
      for (int x = startX - 1; x <= startX + 1; x++) {
        for (int y = startY - 1; y <= startY + 1; y++) {
          if (y <= 0 || x <= 0 || y >= mapHeight || x >= mapWidth) {
            continue;
          }

          if (cellFlags[x][y] == 1) {
            cellFlags[x][y] = 3;
          }
        }
      }
      cellFlags[startX][startY] = 2;
    }
  }

  /**
   * Approximate distance in slots between two positions.
   */
  private static int estimateDistance(int startX, int startY, int destX, int destY) {
    int returnValue = 0;
    int absebsiya = Math.max(Math.abs(destX - startX),
                             Math.abs(destY - startY));
    int ordenada = Math.min(Math.abs(destX - startX),
                            Math.abs(destY - startY));
    if (ordenada == 0) {
      return absebsiya;
    }

    switch (absebsiya) {

      case 1:
      case 2:
      case 3:
      case 4:
        if (ordenada < 2) {
          returnValue = absebsiya;
        }
        else if (ordenada == 2) {
          returnValue = absebsiya + 1;
        }
        else if (ordenada > 2) {
          returnValue = absebsiya + 2;
        }
        break;

      case 5:
      case 6:
        if (ordenada < 3) {
          returnValue = absebsiya;
        }
        else if (ordenada == 3) {
          returnValue = absebsiya + 1;
        }
        else if (ordenada > 3) {
          returnValue = absebsiya + 2;
        }
        break;
      case 7:
        if (ordenada < 4) {
          returnValue = absebsiya;
        }
        else if (ordenada == 4) {
          returnValue = absebsiya + 1;
        }
        else if (ordenada > 4) {
          returnValue = absebsiya + 2;
        }
        break;
      case 8:
      case 9:

        if (ordenada < 5) {
          returnValue = absebsiya;
        }
        else if (ordenada == 5) {
          returnValue = absebsiya + 1;
        }
        else if (ordenada > 5) {
          returnValue = absebsiya + 2;
        }
        break;
    }
    if (absebsiya > 9) {
      returnValue = absebsiya;
    }
    return returnValue;
  }

  /**
   * Scans a diamond-shaped area around (x, y) ring by ring. For action codes below 10 the first
   * matching cell is stored in targetX/targetY; for higher codes the action is applied to every match.
   */
  private void searchTargetTiles(final int param_x, final int param_y,
								 final int param_r, final int param_actionCode, int param_ownerCode,
								 final int param_minRange, final int param_jobType)
  {
    counters[0]++;
    counters[1] += param_r;
    targetX = -1;
    targetY = -1;

    int x2 = mapWidth - 2;
    int x1 = 2;
    int y2 = mapHeight - 2;
    int y1 = 2;
    if (param_x < 2)
    {
      x1 = 0;
      x2 = 2;
    }
    else if (param_x >= mapWidth - 2)
    {
      x1 = mapWidth - 2;
      x2 = mapWidth;
    }
    else
      {
	if (param_y < 2)
	  {
	    y1 = 0;
	    y2 = 2;
	  }
	else if (param_y >= mapHeight - 2)
	  {
	    y1 = mapHeight - 2;
	    y2 = mapHeight;
	  }
      }
    if (param_actionCode == 0)
	  {
		param_ownerCode = 0;
	  }

    int adjY = 0;
    switch (param_r)
	{
	  case 0:
		adjY = 0;
		break;
	  case 1:
	  case 2:
	  case 3:
	  case 4:
		adjY = 1;
		break;
	  case 5:
	  case 6:
		adjY = 2;
		break;
	  case 7:
		adjY = 3;
		break;
	  case 8:
	  case 9:
		adjY = 4;
		break;
	  default:
		break;
    }

	if (param_r > 9)
	{
		adjY = param_r;
	}

    boolean found = false;

    switch (param_actionCode)
	{
		default:
		  break;
		case 0:
		case 2:
		  found = cellGrid[param_x][param_y] == param_ownerCode;
		  break;
		case 1:
		  found = ((cellGrid[param_x][param_y] >= 16384) &&
				  (unitData[cellGrid[param_x][param_y] - 16384][4] != param_ownerCode)
				  && (unitData[cellGrid[param_x][param_y] - 16384][4] < 3))
				  ||
				  ((cellGrid[param_x][param_y] >= 4096) && (cellGrid[param_x][param_y] < 8192)
						  && (buildingData[cellGrid[param_x][param_y] - 4096][4] != param_ownerCode) &&
						  (buildingData[cellGrid[param_x][param_y] - 4096][4] < 3) &&
						  (buildingData[cellGrid[param_x][param_y] - 4096][3] != 0))
				  ||
				  ((cellGrid[param_x][param_y] >= 8192) && (cellGrid[param_x][param_y] < 16384)
						  && (areas[cellGrid[param_x][param_y] - 8192][10] != param_ownerCode)
						  && (areas[cellGrid[param_x][param_y] - 8192][10] < 3));
		  break;
		case 10:
			found = cellFlags[param_x][param_y] % 2 == 1;
		  break;
		case 13:
		case 12:
			found = ((cellGrid[param_x][param_y] >= 16384)
				  && ((unitData[cellGrid[param_x][param_y] - 16384][4] == param_jobType) || (param_jobType == 4)))
				  ||
				  ((cellGrid[param_x][param_y] >= 4096) && (cellGrid[param_x][param_y] < 8192)
						  && ((buildingData[cellGrid[param_x][param_y] - 4096][4] == param_jobType) ||
						  (param_jobType == 4)))
				  ||
				  ((cellGrid[param_x][param_y] >= 8192) && (cellGrid[param_x][param_y] < 16384));
		  break;
		case 11:
			found = ((cellGrid[param_x][param_y] >= 16384) && ((unitData[cellGrid[param_x][param_y] - 16384][4] == param_jobType)
				  || (param_jobType == 4)));
		  break;
    }
    if (found)
	{
      if (param_actionCode < 10)
	  {
        if (param_minRange == 0)
		{
 	   		targetX = param_x;
       		targetY = param_y;
       		return;
	    }
        found = false;
      }
      else
        switch (param_actionCode)
        {
          default:
            break;
          case 10:
            markRegion(param_x, param_y);
            drawMinimapCell(param_x, param_y);
            break;
          case 11:
            changeHitPointsAt(param_x, param_y, param_ownerCode);
            break;
          case 12:
            updateEntity(param_ownerCode, cellGrid[param_x][param_y]);
            break;
          case 13:
            applyDamage(param_ownerCode, cellGrid[param_x][param_y]);
            break;
        }
    }

    if (param_r > 0)
	{
      for (int i = 1; i <= param_r; i++)
      {
        for (int dx = -i; dx <= i; dx++)
          if ((dx >= -param_r + i - adjY)
              && (dx <= param_r - i + adjY)
              && ((param_x + dx) >= x1) && ((param_x + dx) < x2))
		  {
            if (param_y - i >= y1) {
              switch (param_actionCode)
              {
                      case 0:
                      case 2:
                        found =  ((param_y >= i     )
				  && (cellGrid[param_x + dx][param_y - i] == param_ownerCode));
                          break;
                      default:
                        break;
                      case 13:
                      case 12:
                        found = (((cellGrid[param_x + dx][param_y - i] >= 16384)
				      && ((unitData[(cellGrid[param_x + dx][param_y - i] - 16384)][4]
					   == param_jobType) || (param_jobType == 4)))
				  || ((cellGrid[param_x + dx][param_y - i] >= 4096) &&
				      (cellGrid[param_x + dx][param_y - i] < 8192)
				      && ((buildingData[cellGrid[param_x + dx][param_y - i] - 4096][4]
					   == param_jobType) || (param_jobType == 4)))
				  || ((cellGrid[param_x + dx][param_y - i] >= 8192) &&
				      (cellGrid[param_x + dx][param_y - i] < 16384)));
                          break;
                      case 10:
                    		  found = ((param_y >= i     )
				  && (cellFlags[param_x + dx][param_y - i] % 2 == 1));
                          break;
                      case 11:
                    		  found = ((cellGrid[param_x + dx][param_y - i] >= 16384)
				  && ((unitData[cellGrid[param_x + dx][param_y - i] - 16384][4] == param_jobType)
				      || (param_jobType == 4)));
                          break;
                      case 1:
                        found = ((param_y >= i    )
				  && (((cellGrid[param_x + dx][param_y - i] >=                  16384)
				       && 
					 (unitData[(cellGrid[param_x + dx][param_y - i] - 16384)][4]
					  != param_ownerCode)
				       && (unitData[(cellGrid[param_x + dx][param_y - i] - 16384)][4] < 3))
				      || ((cellGrid[param_x + dx][param_y - i] >= 4096) &&
					  (cellGrid[param_x + dx][param_y - i] < 8192)
					  && (buildingData[cellGrid[param_x + dx][param_y - i] - 4096][4]
					      != param_ownerCode) &&
					  (buildingData[cellGrid[param_x + dx][param_y - i] - 4096][4] < 3) &&
					  (buildingData[cellGrid[param_x + dx][param_y - i] - 4096][3] != 0))
				      || ((cellGrid[param_x + dx][param_y - i] >= 8192) &&
					  (cellGrid[param_x + dx][param_y - i] < 16384)
					  && (areas[(cellGrid[param_x + dx][param_y - i] - 8192)][10]
					      != param_ownerCode)
					  && (areas[(cellGrid[param_x + dx][param_y - i] - 8192)][10]
					      < 3))));
                          break;

              }
              if (found)
              {
			  	if (param_actionCode < 10)
				{
				  if ((param_minRange == 0) || (estimateDistance(param_x, param_y,
										param_x + dx, param_y - i) >= param_minRange))
				  {
						targetX = param_x + dx;
						targetY = param_y - i;
						return;
				    }
					found = false;
			    		 }
			    	 else
						  switch (param_actionCode)
						  {
						  case 10:
							markRegion(param_x + dx, param_y - i);
							drawMinimapCell(param_x + dx, param_y - i);
							break;
						  case 11:
							changeHitPointsAt(param_x + dx, param_y - i, param_ownerCode);
							break;
						  case 12:
							updateEntity(param_ownerCode, cellGrid[param_x + dx][param_y - i]);
							break;
						  case 13:
							applyDamage(param_ownerCode, cellGrid[param_x + dx][param_y - i]);
							break;
						  default:
							break;
						}
               } /* if found */
            } /* if y - i >= y1 */
            if ((param_y + i) < y2) {
              switch (param_actionCode) {
              case 0:
              case 2:
                found = ((param_y < y2 - i)
			  && (cellGrid[param_x + dx][param_y + i] == param_ownerCode));
                break;
              case 1:
                found = ((param_y < y2 - i) &&
		     (((cellGrid[param_x + dx][param_y + i] >=        16384)
		       && (unitData[(cellGrid[param_x + dx][param_y + i] - 16384)][4] != param_ownerCode)
		       && (unitData[(cellGrid[param_x + dx][param_y + i] - 16384)][4] < 3))
                      || ((cellGrid[param_x + dx][param_y + i] >= 4096) &&
			  (cellGrid[param_x + dx][param_y + i] < 8192)
                          && 
			(buildingData[cellGrid[param_x + dx][param_y + i] - 4096][4]
                          != param_ownerCode) &&
                          (buildingData[cellGrid[param_x + dx][param_y + i] - 4096]
			   [4] < 3) &&
                          (buildingData[cellGrid[param_x + dx][param_y + i] - 4096]
			   [3] != 0))
		      || ((cellGrid[param_x + dx][param_y + i] >= 8192) &&
			  (cellGrid[param_x + dx][param_y + i] < 16384) &&
                          (areas[cellGrid[param_x + dx][param_y + i] - 8192][10] !=
			   param_ownerCode) &&
                          (areas[cellGrid[param_x + dx][param_y + i] - 8192][10] < 3))));
                break;
              case 10:
			found = ((param_y < y2 - i) && ((cellFlags[param_x + dx][param_y + i] % 2 == 1)));
                break;
              case 11:
				found = ((cellGrid[param_x + dx][param_y + i] >= 16384)
							&& ((unitData[cellGrid[param_x + dx][param_y + i] - 16384][4] == param_jobType)
							|| (param_jobType == 4)));
                break;
              case 12:
              case 13:
				found = ((cellGrid[param_x + dx][param_y + i] >= 16384)
							&& ((unitData[cellGrid[param_x + dx][param_y + i] - 16384][4] == param_jobType)
							|| (param_jobType == 4)))
							|| ((cellGrid[param_x + dx][param_y + i] >= 4096) &&
							(cellGrid[param_x + dx][param_y + i] < 8192)
							&& ((buildingData[cellGrid[param_x + dx][param_y + i] - 4096][4] == param_jobType)
							|| (param_jobType == 4)))
							|| ((cellGrid[param_x + dx][param_y + i] >= 8192) &&
							(cellGrid[param_x + dx][param_y + i] < 16384));
                break;
              default:
                break;
              }
              if (found)
                 if (param_actionCode < 10) {
                  if ((param_minRange == 0) || (estimateDistance(param_x, param_y,
							  param_x + dx, param_y + i) >= param_minRange))
		    {
		      targetX = param_x + dx;
		      targetY = param_y + i;
		      return;
	            }
                  found = false;
		} else
                switch (param_actionCode) {
                default:
                  break;
                case 13:
                  applyDamage(param_ownerCode, cellGrid[param_x + dx][param_y + i]);
                  break;
                case 12:
                  updateEntity(param_ownerCode, cellGrid[param_x + dx][param_y + i]);
                  break;
                case 11:
                  changeHitPointsAt(param_x + dx, param_y + i, param_ownerCode);
                  break;
                case 10:
                  markRegion(param_x + dx, param_y + i);
                  drawMinimapCell(param_x + dx, param_y + i);
                  break;
              }

            }
          } /* i<->y2 */
          for (int dy = -i + 1; dy <= i - 1; dy++)
		  {
            if ((dy >= -param_r + i - adjY) && (dy <= param_r - i + adjY) && ((param_y + dy) >= y1) && ((param_y + dy) < y2))
            {
              if ((param_x - i) >= x1) {
                switch (param_actionCode) {
                case 0:
                case 2:
                  found = ((param_x >= i) && (cellGrid[param_x - i][param_y + dy] == param_ownerCode));
                  break;
                case 1:
                  found = ((param_x >= i) &&
		       (((cellGrid[param_x - i][param_y + dy] >=                    16384) &&
                        (unitData[(cellGrid[param_x - i][param_y + dy] -
				   16384)][4] != param_ownerCode) &&
                        (unitData[(cellGrid[param_x - i][param_y + dy] -
                                   16384)][4] < 3))
                       || ((cellGrid[param_x - i][param_y + dy] >= 4096) &&
			   (cellGrid[param_x - i][param_y + dy] < 8192) &&
                           (buildingData[cellGrid[param_x - i][param_y + dy] -
					 4096][4]
			    != param_ownerCode) &&
                           (buildingData[cellGrid[param_x - i][param_y + dy] -
					 4096][4] < 3) &&
                           (buildingData[cellGrid[param_x - i][param_y + dy] -
					 4096][3] != 0))
		       || ((cellGrid[param_x - i][param_y + dy] >= 8192) &&
			   (cellGrid[param_x - i][param_y + dy] < 16384)
                           && 
			 (areas[(cellGrid[param_x - i][param_y + dy] - 8192)]
			  [10] != param_ownerCode) &&
                           (areas[(cellGrid[param_x - i][param_y + dy] - 8192)]
			    [10] < 3))));
                  break;
                case 10:
				    found = ((param_x >= i) && (cellFlags[param_x - i][param_y + dy] % 2 
									== 1));
                  break;
                case 11:
				    found = ((cellGrid[param_x - i][param_y + dy] >= 16384) &&
						((unitData[cellGrid[param_x - i][param_y + dy] - 16384][4] == param_jobType) || (param_jobType == 4)));
                  break;
                case 13:
                case 12:
				    found = ((cellGrid[param_x - i][param_y + dy] >= 16384) &&
						((unitData[cellGrid[param_x - i][param_y + dy] - 16384][4] == param_jobType) || (param_jobType == 4)))
						|| ((cellGrid[param_x - i][param_y + dy] >= 4096) && (cellGrid[param_x - i][param_y + dy] < 8192)
						&& ((buildingData[cellGrid[param_x - i][param_y + dy] - 4096][4] == param_jobType) || (param_jobType == 4)))
						|| ((cellGrid[param_x - i][param_y + dy] >= 8192) && (cellGrid[param_x - i][param_y + dy] < 16384));
                  break;
                default:
                  break;
                }
                if (found)
                  if (param_actionCode < 10) {
                    if ((param_minRange == 0) || (estimateDistance(param_x, param_y,
							    param_x - i, param_y + dy) >= param_minRange))
                    {
                      targetX = param_x - i;
                      targetY = param_y + dy;
                      return;
                    } else found = false;

                  } else
                  switch (param_actionCode) {
                  default:
                    break;
                  case 10:
                    markRegion(param_x - i, param_y + dy);
                    drawMinimapCell(param_x - i, param_y + dy);
                    break;
                  case 11:
                    changeHitPointsAt(param_x - i, param_y + dy, param_ownerCode);
                    break;
                  case 12:
                    updateEntity(param_ownerCode, cellGrid[param_x - i][param_y + dy]);
                    break;
                  case 13:
                    applyDamage(param_ownerCode, cellGrid[param_x - i][param_y + dy]);
                    break;
                  }
              }
              if (((param_x + i) < x2) && ((param_y + dy) >= y1)) {
                switch (param_actionCode) {
                case 0:
                case 2:
			       found = ((param_x < x2 - i) && (cellGrid[param_x + i][param_y + dy] == param_ownerCode));
                  break;
                case 1:
                    found = ((param_x + i < x2) && (((cellGrid[param_x + i][param_y + dy] >= 16384) &&
                        (unitData[(cellGrid[param_x + i][param_y + dy] -
				   16384)][4] != param_ownerCode) &&
                        (unitData[(cellGrid[param_x + i][param_y + dy] -
                                   16384)][4] < 3))
                       || ((cellGrid[param_x + i][param_y + dy] >= 4096) &&
			   (cellGrid[param_x + i][param_y + dy] < 8192) &&
                           (buildingData[cellGrid[param_x + i][param_y + dy] -
					 4096][4]
			    != param_ownerCode) &&
                           (buildingData[cellGrid[param_x + i][param_y + dy] -
					 4096][4] < 3) &&
                           (buildingData[cellGrid[param_x + i][param_y + dy] -
					 4096][3] != 0))
		       || ((cellGrid[param_x + i][param_y + dy] >= 8192) &&
			   (cellGrid[param_x + i][param_y + dy] < 16384)
                           && 
			 (areas[(cellGrid[param_x + i][param_y + dy] - 8192)]
			  [10] != param_ownerCode) &&
                           (areas[(cellGrid[param_x + i][param_y + dy] - 8192)]
			    [10] < 3))));
                  break;
                case 10:
				found = ((param_x < x2 - i) && ((cellFlags[param_x + i][param_y + dy] % 2 == 1)));
                  break;
                case 11:
				    found = ((cellGrid[param_x + i][param_y + dy] >= 16384) 
						&& (unitData[cellGrid[param_x + i][param_y + dy] - 16384][4] == param_jobType
						|| (param_jobType == 4)));
                  break;
                case 12:
                case 13:
				    found = ((cellGrid[param_x + i][param_y + dy] >= 16384) 
						&& (unitData[cellGrid[param_x + i][param_y + dy] - 16384][4] == param_jobType
						|| (param_jobType == 4)))
						|| ((cellGrid[param_x + i][param_y + dy] >= 4096) && (cellGrid[param_x + i][param_y + dy] < 8192)
						&& ((buildingData[cellGrid[param_x + i][param_y + dy] - 4096][4] == param_jobType)
						|| (param_jobType == 4)))
						|| ((cellGrid[param_x + i][param_y + dy] >= 8192) && (cellGrid[param_x + i][param_y + dy] < 16384));
                  break;
                default:
                  break;
                }
                if (found) {
                  if (param_actionCode < 10) {
                    if ((param_minRange == 0) || (estimateDistance(param_x, param_y,
							    param_x + i, param_y + dy) >= param_minRange))
                    {
                      targetX = param_x + i;
                      targetY = param_y + dy;
                      return;
                    } else found = false;

                  }

                  switch (param_actionCode) {
                  default:
                    break;
                  case 10:
                    markRegion(param_x + i, param_y + dy);
                    drawMinimapCell(param_x + i, param_y + dy);
                    break;
                  case 11:
                    changeHitPointsAt(param_x + i, param_y + dy, param_ownerCode);
                    break;
                  case 12:
                    updateEntity(param_ownerCode, cellGrid[param_x + i][param_y + dy]);
                    break;
                  case 13:
                    applyDamage(param_ownerCode, cellGrid[param_x + i][param_y + dy]);
                    break;
                  }
                }
              }
            } /* i<->x2 */
          }
      } /* i->param_r */
    } /* if param_r > 0 */
  }

  private void selectAction(final int param_actionIndex, final int param_unitCode)
  {
    switch (itemData[param_unitCode][1])
	{
	  case 0:
	  case 1:
		queueAction(param_unitCode, itemData[param_unitCode][3], 0, groupSlots[param_actionIndex][0]);
		return;
	  default:
		break;
	  case 2:
	  case 3:
	  case 4:
	  case 5:
		selected = param_unitCode;
		break;
	}
  }

  private void queueAction(final int param_jobCode, final int param_actionId, final int param_unitOffset,
							  final int param_unitCode)
  {
    switch (itemData[param_jobCode][1])
	{
      default:
        break;
      case 0:
			for (int i = 0; i < this.actionQueue.length; i++) {
				if (this.actionQueue[i][0] < 0)
				{
					this.groupSlots[this.unitData[param_unitCode][14]][2] = 0;
					GameCanvas.playSound(24);
					this.groupSlots
							[this.unitData[param_unitCode][14]][1] =
							this.itemData[param_jobCode]
									[12];

					this.actionQueue[i][0] = param_jobCode;
					this.actionQueue[i][1] = param_actionId;
					this.actionQueue[i][2] = param_unitOffset;
					this.actionQueue[i][3] = param_unitCode;
					this.actionQueue[i][4] = param_unitCode;
					return;

				}
			}
			break;
      case 1:
			for (int i = 0; i < this.unitData.length; i++) {
			if ((this.unitData[i][0] > 0) &&
				((this.unitData[i][15] == this.unitData[param_unitCode][14]) || (i == param_unitCode))) {
				for (int j = 0; j < this.actionQueue.length; j++) {
				if (this.actionQueue[j][0] < 0) {
					this.groupSlots
						[this.unitData[param_unitCode][14]][2] = 0;
					GameCanvas.playSound(24);
					this.groupSlots
							[this.unitData[param_unitCode][14]][1] =
							this.itemData[param_jobCode]
									[12];

					this.actionQueue[j][0] = param_jobCode;
					this.actionQueue[j][1] = param_actionId;
					this.actionQueue[j][2] = param_unitOffset;
					this.actionQueue[j][3] = param_unitCode;
					this.actionQueue[j][4] = i;
					break;

				}
				}

			}
    	}
        break;
    case 2:
		  if (this.cellGrid[this.cursorX][this.cursorY] > 16384)
		  {
			if (this.unitData[this.cellGrid[this.cursorX][this.cursorY] - 16384][4] ==
				this.playerSide) {
			  for (int i = 0; i < this.actionQueue.length; i++) {
				if (this.actionQueue[i][0] < 0) {
				  this.groupSlots
					  [this.unitData[param_unitCode][14]][2] = 0;
				  GameCanvas.playSound(24);
				  this.groupSlots
						  [this.unitData[param_unitCode][14]][1] =
						  this.itemData[param_jobCode]
								  [12];

				  this.actionQueue[i][0] = param_jobCode;
				  this.actionQueue[i][1] = param_actionId;
				  this.actionQueue[i][2] = param_unitOffset;
				  this.actionQueue[i][3] = param_unitCode;
				  this.actionQueue[i][4] =
					  this.cellGrid[this.cursorX][
						  this.cursorY] -
						  16384;

				  break;

				}
			  }

			}
		  }
        break;
      case 3:
		  if (this.cellGrid[this.cursorX][this.cursorY] >= 16384)
		  {

			if (((this.unitData[this.cellGrid[this.cursorX][
					this.cursorY] -
					16384][14] < 0) || (param_jobCode != 11)) &&
				  (this.unitData[this.cellGrid[this.cursorX][
						  this.cursorY] -
						  16384][4] !=
								 this.playerSide) &&
				  (this.unitData[this.cellGrid[this.cursorX][
						  this.cursorY] -
						  16384][4] < 3)){

	  for (int i = 0; i < this.actionQueue.length; i++) {
		if (this.actionQueue[i][0] < 0) {
		  this.groupSlots
			  [this.unitData[param_unitCode][14]][2] = 0;
		  GameCanvas.playSound(24);
		  this.groupSlots
				  [this.unitData[param_unitCode][14]][1] =
				  this.itemData[param_jobCode]
						  [12];

		  this.actionQueue[i][0] = param_jobCode;
		  this.actionQueue[i][1] = param_actionId;
		  this.actionQueue[i][2] = param_unitOffset;
		  this.actionQueue[i][3] = param_unitCode;
		  this.actionQueue[i][4] =
			  this.cellGrid[this.cursorX][
				  this.cursorY] -
				  16384;

		  break;

		}
	  }

			}
		  }
        break;

      case 4:
			for (int i = 0; i < this.actionQueue.length; i++) {
		if (this.actionQueue[i][0] < 0) {
		  this.groupSlots[this.unitData[param_unitCode][14]][2] = 0;
		  GameCanvas.playSound(24);
		  this.groupSlots[this.unitData[param_unitCode][14]][1] =
				  this.itemData[param_jobCode]
						  [12];

		  this.actionQueue[i][0] = param_jobCode;
		  this.actionQueue[i][1] = param_actionId;
		  this.actionQueue[i][2] = param_unitOffset;
		  this.actionQueue[i][3] = param_unitCode;
		  this.actionQueue[i][4] = this.cursorX;
		  this.actionQueue[i][5] = this.cursorY;
			break;
			}
          }
        	break;

      case 5:
		  if (this.cellGrid[this.cursorX][
			  this.cursorY] >= 4096) {
			if ((getEntityOwner(this.cellGrid[this.cursorX][
					this.cursorY]) == this.playerSide) ||
				  (getEntityState(this.cellGrid[this.cursorX][
						  this.cursorY]) <= 0)) {
			  this.selected = -1;
			  return;
			}
	  for (int i = 0; i < this.actionQueue.length; i++) {
		if (this.actionQueue[i][0] < 0) {
		  if (param_jobCode == 3) {
			spawnShot(this.unitData[param_unitCode][1],
								 this.unitData[param_unitCode][2],
								 this.unitData[param_unitCode][9],
								 param_unitCode +
								 16384,
								 4);
		  }
		  this.groupSlots[this.unitData[param_unitCode][14]][2] = 0;
		  GameCanvas.playSound(24);
		  this.groupSlots[this.unitData[param_unitCode][14]][1] =
				  this.itemData[param_jobCode]
						  [12];

		  this.actionQueue[i][0] = param_jobCode;
		  this.actionQueue[i][1] = param_actionId;
		  this.actionQueue[i][2] = param_unitOffset;
		  this.actionQueue[i][3] = param_unitCode;
		  this.actionQueue[i][4] =
			  this.cellGrid[this.cursorX][
				  this.cursorY];
		  break;

		}
	  }

		  }
        break;
    }
  }

	private void scheduleAction(int slot)
    {
		int cnt=0;
        //if we have a scheduled entry for the same slot, alter the
        //schedule time instead of adding a new one
        int time = itemData[actionQueue[slot][0]][7];

        for (int i=0;i<3;i++)
        {
            if (unitData[actionQueue[slot][4]][25+i*2] == slot)
            {
                if (unitTypes[unitData[actionQueue[slot][4]][3]][itemData[actionQueue[slot][0]][5]] == 0)
                {
                    int points = unitTypes[unitData[actionQueue[slot][4]][3]][itemData[actionQueue[slot][0]][9]];
                    if (itemData[actionQueue[slot][0]][8] == 1)
                    {
                        //if scheduling by repetitions
                        unitData[actionQueue[slot][4]][26+i*2] = points * time / 100;
                    }
                    else
                    {
                        //if scheduling in ticks
                        unitData[actionQueue[slot][4]][26+i*2] += points + time;
                    }
                }
                else
                {
                    unitData[actionQueue[slot][4]][26+i*2] = time;
                }
                return;
            }
        }

        for (int i=0;i<3;i++)
        {
            if (unitData[actionQueue[slot][4]][25+i*2] == -1)
            {
                unitData[actionQueue[slot][4]][25+i*2] = slot;
                if (itemData[actionQueue[slot][0]][5] != 0)
                {
                    unitData[actionQueue[slot][4]][26+i*2] = time;
                    switch (actionQueue[slot][0])
                    {
                        case 13:
                            queueAction(17, itemData[13][3], 0, actionQueue[slot][4]);
                            break;
                        case 12:
                            //move half of the unit's hit points to the other unit
                            cnt = unitData[actionQueue[slot][4]][5] / 2;
                            changeHitPoints(actionQueue[slot][4], -cnt);
                            changeHitPoints(actionQueue[slot][3], cnt);
                            break;
                        case 18:
                                unitData[actionQueue[slot][4]][17] = -1;
                                unitData[actionQueue[slot][4]][18] = -1;
                                unitData[actionQueue[slot][4]][8] = 0;
                                unitData[actionQueue[slot][4]][9] = 0;
                                unitData[actionQueue[slot][4]][7] = 0;
                            break;
                    }
                }
                else
                {
                    int points = unitTypes[unitData[actionQueue[slot][4]][3]][itemData[actionQueue[slot][0]][9]];
                    if (itemData[actionQueue[slot][0]][8] == 1)
                    {
                        //if scheduling by repetitions
                        unitData[actionQueue[slot][4]][26+i*2] = points + points * time / 100;
                    }
                    else
                    {
                        //if scheduling in ticks
                        unitData[actionQueue[slot][4]][26+i*2] = points + time;
                    }
                    //if ticks are zero and the item uses point 23, clear the targets
                    if (unitData[actionQueue[slot][4]][26+i*2] == 0 && itemData[actionQueue[slot][0]][9] == 23)
                    {
                        unitData[actionQueue[slot][4]][8] = 0;
                        unitData[actionQueue[slot][4]][9] = 0;
                    }
                }
                return;
            }
        }
    }
	
    private static int findSlotValue(int unit, int pointId)
    {
        for (int i=0;i<3;i++)
        {
            if (unitData[unit][25+i*2] >= 0)
            {
                if (itemData[actionQueue[unitData[unit][25+i*2]][0]][5] == 0)
                {
                    if (itemData[actionQueue[unitData[unit][25+i*2]][0]][9] == pointId)
                    {
                        return unitData[unit][26+i*2];
                    }
                }
            }
        }
        return unitTypes[unitData[unit][3]][pointId];

    }
	    private static void cancelAction(int slot)
    {
        //remove from schedule array
        switch (itemData[actionQueue[slot][0]][5])
        {
            case 0:
            case 2:
            case 3:
                for (int i=0;i<3;i++)
                {
                    if (unitData[actionQueue[slot][4]][25+i*2] == slot)
                    {
                        unitData[actionQueue[slot][4]][25+i*2] = -1;

                        switch (actionQueue[slot][0])
                        {
                            case 11:
                                    unitData[actionQueue[slot][4]][0] = 0;
                                    colorSeed++;
                                    if (colorSeed > 10)
                                    {
                                        colorSeed = 1;
                                    }

                                    //fill one of the last ten area entries at the unit's position
                                    int seed = areas.length - colorSeed;
                                    areas[seed][0] = 99;
                                    areas[seed][1] = (short)unitData[actionQueue[slot][4]][1];
                                    areas[seed][2] = (short)unitData[actionQueue[slot][4]][2];
                                    areas[seed][10] = (short)unitData[actionQueue[slot][4]][4];
                                    areas[seed][11] = 10;
                                    areas[seed][8] = 10;
                                    areas[seed][3] = 6;
                                    areas[seed][4] = 0;
                                    areas[seed][6] = 1;
                                    areas[seed][7] = 1;
                                    areas[seed][5] = 1;
                                    cellGrid[unitData[actionQueue[slot][4]][1]][unitData[actionQueue[slot][4]][2]] = seed+8192;
                                break;
                            default:
                                break;
                        }

                    }
                }
                break;
            default:
                break;
        }
        actionQueue[slot][0] = -1;//clear the action slot

    }
  
	private static int findSlotValueOfType(int unit, int actionType)
    {
        for (int i=0;i<3;i++)
        {
            if (unitData[unit][25+i*2] >= 0)
            {
                if (actionQueue[unitData[unit][25+i*2]][0] == actionType)
                {
                    return unitData[unit][26+i*2];
                }
            }
        }
        return -1;
    }
	
	private static void startActionGroup(int group)
    {
       actionGroup = group;
        if (group == -1)
        {
            return;
        }
        //init the new set player's events
        for (int i=0;i<events.length;i++)
        {
            if (events[i][4] == group)
                if (events[i][10] == -1)
                {
                    events[i][10] = 0;
                }
        }
    }
	private void changeHitPointsAt(int x, int y, int points)
    {
        if (cellGrid[x][y] >= 16384)
        {
            if (unitData[cellGrid[x][y]-16384][0] != 0)
            {
                int maxhp = 0;
                if (unitData[cellGrid[x][y]-16384][14] >= 0)
                {
                    maxhp += unitStats[unitData[cellGrid[x][y]-16384][14]][7] * groupSlots[unitData[cellGrid[x][y]-16384][14]][3];
                }
                unitData[cellGrid[x][y]-16384][5] += points;
                if (unitData[cellGrid[x][y]-16384][5] > unitTypes[unitData[cellGrid[x][y]-16384][3]][1] + maxhp)
                {
                    unitData[cellGrid[x][y]-16384][5] = unitTypes[unitData[cellGrid[x][y]-16384][3]][1] + maxhp;
                }
                if (unitData[cellGrid[x][y]-16384][5] <= 0)
                {
                    killUnit(cellGrid[x][y]-16384, -1);
                }
            }
        }
    }
	private void changeHitPoints(int unit, int points)
    {
        int maxhp = 0;
        if (unitData[unit][14] >= 0)
        {
            maxhp += unitStats[unitData[unit][14]][7] * groupSlots[unitData[unit][14]][3];
        }
        unitData[unit][5] += points;
        if (unitData[unit][5] > unitTypes[unitData[unit][3]][1] + maxhp)
        {
            unitData[unit][5] = unitTypes[unitData[unit][3]][1] + maxhp;
        }
        if (unitData[unit][5] <= 0)
        {
            killUnit(unit, -1);
        }
    }
	private void moveUnit(int unit)
    {
        if (findSlotValueOfType(unit, 18) != 1)
        {
        int oldstate = unitData[unit][7];

        int attackradius = findSlotValue(unit, 23);
        int attackRange = findSlotValue(unit, 19);
        short sight = unitTypes[unitData[unit][3]][18];

        new StringBuffer().append("FINDNEAREST ").append(unitData[unit][1]).append(" ").append(unitData[unit][2]).toString();

        boolean changedgoal = false;

        if (unitData[unit][4] != playerSide && unitData[unit][4] != 3)
        {
            searchTargetTiles(unitData[unit][1],unitData[unit][2],1,1,unitData[unit][4],sight,4);
            if (targetX >= 0 && targetY >= 0)
            {
                changedgoal = true;

                unitData[unit][9] = cellGrid[targetX][targetY];
                unitData[unit][8] = cellGrid[targetX][targetY];

                unitData[unit][7] = 2;
                unitData[unit][6] = getDirection(targetX-unitData[unit][1],targetY-unitData[unit][2]);
            }
        }

        if (!changedgoal)
        {

        //move to player commanded location
        if (unitData[unit][4] == playerSide && unitData[unit][7] == 1)
        {
            searchTargetTiles(unitData[unit][1],unitData[unit][2],attackradius,9+1,unitData[unit][4],0,4);
        }

        //no move target set
        if (unitData[unit][9] <= 0)
        {
            unitData[unit][8] = 0;
            //local search for enemy
            if (unitData[unit][4] != playerSide || unitData[unit][7] != 1)
            {
                searchTargetTiles(unitData[unit][1],unitData[unit][2],attackradius,1,unitData[unit][4],sight,4);
                if (targetX >= 0 && targetY >= 0)
                {
                    //get attackRange to see if the target is so far that we can't attack
                    if (attackRange < estimateDistance(unitData[unit][1],unitData[unit][2],targetX,targetY))
                    {
                        int targetcell = 0;
                        int guy = 0;
                        if (cellGrid[targetX][targetY] >= 16384)
                        {
                            guy = cellGrid[targetX][targetY] - 16384;
                            if (unitData[guy][4] < 3 && unitData[guy][4] != unitData[unit][4])
                            {
                                new StringBuffer().append("TRYING TO MOVE ").append(unit).toString();
                                moveHero(9, unit, targetX, targetY);
                            }
                        }
                        else if (cellGrid[targetX][targetY] >= 4096 && cellGrid[targetX][targetY] < 8192)
                        {
                            guy = cellGrid[targetX][targetY] - 4096;
                            if (buildingData[guy][4] < 3 && buildingData[guy][4] != unitData[unit][4])
                            {
                                new StringBuffer().append("TRYING TO MOVE ").append(unit).toString();
                                moveHero(10, unit, targetX, targetY);
                            }
                        }
                        else if (cellGrid[targetX][targetY] >= 8192)
                        {
                            guy = cellGrid[targetX][targetY] - 8192;
                            if (areas[guy][10] < 3 && areas[guy][10] != unitData[unit][4])
                            {
                                new StringBuffer().append("TRYING TO MOVE ").append(unit).toString();
                                moveHero(10, unit, targetX, targetY);
                            }
                        }
                    }
                    else
                    {
                        int targetcell = cellGrid[targetX][targetY];
                        if (unitData[unit][9] <= 0 || unitData[unit][9] == targetcell)
                        {
                            unitData[unit][8] = targetcell;
                            unitData[unit][7] = 2;
                            unitData[unit][6] = getDirection(targetX-unitData[unit][1],targetY-unitData[unit][2]);
                        }
                    }
                }
                else
                {
                    //no target found, drop an attack on a unit
                    if (unitData[unit][8] >= 16384 && unitData[unit][7] == 2)
                    {
                        unitData[unit][7] = 0;
                        unitData[unit][8] = -1;
                    }
                }
            }
        }
        else
        {
            int moverange = 0;
            if (unitData[unit][9] >= 16384)
            {
                int targetUnit = unitData[unit][9] - 16384;
                targetX = unitData[targetUnit][1];
                targetY = unitData[targetUnit][2];
                moverange = unitData[targetUnit][5];
            }
            else if (unitData[unit][9] >= 4096 && unitData[unit][9] < 8192)
            {
                int building = unitData[unit][9] - 4096;
                searchTargetTiles(unitData[unit][1],unitData[unit][2],unitTypes[unitData[unit][3]][19],2,unitData[unit][9],unitTypes[unitData[unit][3]][18],4);
                if (targetX < 0)
                {
                    targetX = buildingData[building][1];
                    targetY = buildingData[building][2];
                }
                moverange = buildingData[building][5];
            }
            else if (unitData[unit][9] >= 8192 && unitData[unit][9] < 16384)
            {
                int area = unitData[unit][9] - 8192;
                searchTargetTiles(unitData[unit][1],unitData[unit][2],unitTypes[unitData[unit][3]][19],2,unitData[unit][9],unitTypes[unitData[unit][3]][18],4);
                if (targetX < 0)
                {
                    targetX = areas[area][1];
                    targetY = areas[area][2];
                }
                moverange = areas[area][11];
            }
            if (moverange > 0)// normal move
            {
                if (attackRange < estimateDistance(unitData[unit][1],unitData[unit][2],targetX,targetY))
                {
                    moveHero(1, unit, targetX, targetY);
                }
                else
                {
                    unitData[unit][8] = unitData[unit][9];

                    unitData[unit][7] = 2;
                    unitData[unit][6] = getDirection(targetX-unitData[unit][1],targetY-unitData[unit][2]);
                }
            }
            else
            {
                //target has nothing left, give up
                unitData[unit][8] = 0;
                unitData[unit][9] = 0;
                unitData[unit][7] = 0;
            }
        }
        if (unitData[unit][7] != oldstate)
        {
            resetCounters(unit);
        }
        }
        }
    }
	
    private void tickTimers()
    {
        for (int i=0;i<events.length;i++)
        {
            if (events[i][10] >= 0)
            {
                if (events[i][9] <= events[i][10])
                {
                    runEvent(i);
                    events[i][10] = -1;
                    continue;
                }

                if (gameState == 0)
                {
                    events[i][10]++;
                }

            }
        }
    }
	

    public static int missionGoal;
    public static int missionState;

    // Each record: a parameter count byte, then that many little-endian shorts,
    // the first of which carries the record type in its low byte.
    private void importLevel(byte[] data) {
        int decorCount = 0;
        int overDecorCount = 0;
        int troopIndex = 0;
        int eventCount = 0;
        int structIndex = 0;
        int markerIndex = 0;
        int conditionCount = 0;
        int interactiveCount = 0;
        int spawnCount = 0;
        int triggerCount = 0;
        int maxDecorParams = 1;
        int maxOverDecorParams = 1;
        int maxTroopParams = 1;
        int maxType6Params = 1;
        int maxStructParams = 1;
        int maxEventParams = 1;
        int maxMarkerParams = 7;
        int maxConditionParams = 1;
        int maxInteractiveParams = 1;
        int maxSpawnParams = 1;
        int maxTriggerParams = 1;
        int pos = 0;
        int recordCount = 0;
        while (pos < data.length) {
            new StringBuffer().append("LENGTH").append(data.length).toString();
            int paramCount = data[pos++] & 0xff;
            new StringBuffer().append("DATAID ").append(pos).toString();
            int recordType = data[pos] & 0xff;
            new StringBuffer().append("NUMPARAMS ").append(paramCount).append(" TYPE ").append(recordType).append(" DATAID ")
                    .append(pos).toString();
            switch (recordType) {
                case 3:
                    if (paramCount > maxTroopParams) {
                        maxTroopParams = paramCount;
                    }
                    break;
                case 4:
                    decorCount++;
                    if (paramCount > maxDecorParams) {
                        maxDecorParams = paramCount;
                    }
                    break;
                case 5:
                    if (paramCount > maxStructParams) {
                        maxStructParams = paramCount;
                    }
                    break;
                case 6:
                    if (paramCount > maxType6Params) {
                        maxType6Params = paramCount;
                    }
                    break;
                case 7:
                    eventCount++;
                    if (paramCount > maxEventParams) {
                        maxEventParams = paramCount;
                    }
                    break;
                case 9:
                    interactiveCount++;
                    if (paramCount > maxInteractiveParams) {
                        maxInteractiveParams = paramCount;
                    }
                    break;
                case 10:
                    overDecorCount++;
                    if (paramCount > maxOverDecorParams) {
                        maxOverDecorParams = paramCount;
                    }
                    break;
                case 11:
                    if (paramCount > maxMarkerParams) {
                        maxMarkerParams = paramCount;
                    }
                    break;
                case 12:
                    conditionCount++;
                    if (paramCount > maxConditionParams) {
                        maxConditionParams = paramCount;
                    }
                    break;
                case 13:
                    triggerCount++;
                    if (paramCount > maxTriggerParams) {
                        maxTriggerParams = paramCount;
                    }
                    break;
                case 15:
                    spawnCount++;
                    if (paramCount > maxSpawnParams) {
                        maxSpawnParams = paramCount;
                    }
                    break;
                default:
                    break;
            }
            pos += paramCount * 2;
            recordCount++;
        }
        int readPos = 0;
        unitData = new int[100][maxTroopParams + 7];
        areas = new short[decorCount + 10][maxDecorParams + 1];
        events = new int[interactiveCount][maxInteractiveParams];
        spawnPoints = new int[spawnCount][maxSpawnParams + 1];
        overDecorations = new int[overDecorCount][maxOverDecorParams];
        buildingData = new int[70][maxStructParams + 12];
        events2 = new int[eventCount][maxEventParams + 1];
        coins = new int[20][9];
        triggerConditions = new int[conditionCount][maxConditionParams];
        objectiveRows = new int[triggerCount][maxTriggerParams + 2];
        researchedUpgrades = new int[20];
        int conditionIndex = 0;
        int decorIndex = 0;
        int overDecorIndex = 0;
        int interactiveIndex = 0;
        int spawnIndex = 0;
        int eventIndex = 0;
        int triggerIndex = 0;
        new StringBuffer().append("MAXDECORSPARAM").append(maxDecorParams).toString();
        for (int unit = 0; unit < unitData.length; unit++) {
            unitData[unit][25] = -1;
            unitData[unit][27] = -1;
            unitData[unit][29] = -1;
        }
        for (int record = 0; record < recordCount; record++) {
            int paramCount = data[readPos++] & 0xff;
            switch (data[readPos] & 0xff) {
                case 3:
                    {
                        for (int param = 0; param < paramCount; param++) {
                            unitData[troopIndex][param] = (short) ((data[readPos++] & 0xff) + ((data[readPos++] & 0xff) << 8));
                        }
                        unitData[troopIndex][1] /= 24;
                        unitData[troopIndex][2] /= 24;
                        if (unitData[troopIndex][5] <= 0) {
                            unitData[troopIndex][5] = unitTypes[unitData[troopIndex][3]][1];
                        }
                        if (unitData[troopIndex][14] >= 0) {
                            groupSlots[unitData[troopIndex][14]][0] = troopIndex;
                            groupSlots[unitData[troopIndex][14]][11] = unitData[troopIndex][4];
                        }
                        new StringBuffer().append("TROOP ADDED").append(record).toString();
                        troopIndex++;
                        break;
                    }
                case 4:
                    {
                        for (int param = 0; param < paramCount; param++) {
                            areas[decorIndex][param] = (short) ((data[readPos++] & 0xff) + ((data[readPos++] & 0xff) << 8));
                        }
                        areas[decorIndex][1] /= 24;
                        areas[decorIndex][2] /= 24;
                        new StringBuffer().append("DECOR ADDED").append(record).toString();
                        if (areas[decorIndex][8] > 0) {
                            areas[decorIndex][11] = areas[decorIndex][8];
                        }
                        areaSheetsNeeded[areas[decorIndex][3]] = true;
                        decorIndex++;
                        break;
                    }
                case 5:
                    {
                        for (int param = 0; param < paramCount; param++) {
                            buildingData[structIndex][param] = (short) ((data[readPos++] & 0xff) + ((data[readPos++] & 0xff) << 8));
                        }
                        buildingData[structIndex][paramCount] = 0;
                        buildingData[structIndex][paramCount + 1] = 0;
                        buildingData[structIndex][paramCount + 2] = 0;
                        for (int slot = 0; slot < 8; slot++) {
                            buildingData[structIndex][11 + slot] = -1;
                        }
                        buildingData[structIndex][1] /= 24;
                        buildingData[structIndex][2] /= 24;
                        new StringBuffer().append("STRUCT ADDED").append(record).toString();
                        if (buildingData[structIndex][5] <= 0) {
                            buildingData[structIndex][5] = unitTypes[buildingData[structIndex][3]][1];
                        }
                        if (buildingData[structIndex][3] == 0) {
                            if (buildingData[structIndex][4] == 0) {
                                buildingData[structIndex][8] = 1000;
                            } else if (buildingData[structIndex][4] == 1) {
                                buildingData[structIndex][8] = -1000;
                            }
                        }
                        short flagIndex = unitTypes[buildingData[structIndex][3]][20];
                        buildingSheetsNeeded[flagIndex] = 1;
                        structIndex++;
                        break;
                    }
                case 7:
                    {
                        for (int param = 0; param < paramCount; param++) {
                            events2[eventIndex][param] = (short) ((data[readPos++] & 0xff) + ((data[readPos++] & 0xff) << 8));
                            // -2 in a target slot means the centre of the event's own area
                            switch (param) {
                                case 11:
                                case 15:
                                case 19:
                                case 23:
                                case 27:
                                    if (events2[eventIndex][param] == -2) {
                                        events2[eventIndex][param] = events2[eventIndex][1] / 24 + events2[eventIndex][3] / 2;
                                    }
                                    break;
                                case 12:
                                case 16:
                                case 20:
                                case 24:
                                case 28:
                                    if (events2[eventIndex][param] == -2) {
                                        events2[eventIndex][param] = events2[eventIndex][2] / 24 + events2[eventIndex][4] / 2;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        events2[eventIndex][1] /= 24;
                        events2[eventIndex][2] /= 24;
                        new StringBuffer().append("EVENT ADDED").append(record).toString();
                        eventIndex++;
                        break;
                    }
                case 8:
                    for (int param = 0; param < paramCount; param++) {
                        short value = (short) ((data[readPos++] & 0xff) + ((data[readPos++] & 0xff) << 8));
                        switch (param) {
                            case 4:
                                tilesetPalette = value;
                                break;
                            case 5:
                                cameraX = value - 88;
                                break;
                            case 6:
                                cameraY = value - 102;
                                break;
                            case 7:
                                gold = value;
                                break;
                            case 16:
                                missionGoal = value;
                                break;
                            case 32:
                                drifterCount = value;
                                break;
                            default:
                                break;
                        }
                        if (param >= 8 && param < 16) {
                            if (value == 0) {
                                categoryLocks[param - 8] = 0;
                                if (param == 11 || param == 14 || param == 15) {
                                    buildingSheetsNeeded[playerSide + 3] = 1;
                                }
                            } else {
                                categoryLocks[param - 8] = -1;
                            }
                        }
                        if (param >= 17 && param < 27 && groupSlots[param - 17][0] >= 0) {
                            groupSlots[param - 17][10] = levelThresholds.length - 1;
                            setHeroLevel(param - 17, value);
                            unitData[groupSlots[param - 17][0]][5] += unitStats[param - 17][7] * value;
                        }
                        if (param >= 27 && param < 32) {
                            groupSlots[param - 27 + 5 * playerSide][10] = value;
                        }
                    }
                    break;
                case 9:
                    {
                        for (int param = 0; param < paramCount; param++) {
                            events[interactiveIndex][param] = (short) ((data[readPos++] & 0xff) + ((data[readPos++] & 0xff) << 8));
                        }
                        new StringBuffer().append("INTERACTIVE ADDED").append(record).toString();
                        interactiveIndex++;
                        break;
                    }
                case 10:
                    {
                        for (int param = 0; param < paramCount; param++) {
                            overDecorations[overDecorIndex][param] = (short) ((data[readPos++] & 0xff) + ((data[readPos++] & 0xff) << 8));
                        }
                        new StringBuffer().append("OVER DECORATION ADDED").append(record).toString();
                        overDecorSheetsNeeded[overDecorations[overDecorIndex][4]] = true;
                        overDecorIndex++;
                        break;
                    }
                case 11:
                    {
                        for (int param = 0; param < paramCount; param++) {
                            coins[markerIndex][param] = (short) ((data[readPos++] & 0xff) + ((data[readPos++] & 0xff) << 8));
                        }
                        coins[markerIndex][1] /= 24;
                        coins[markerIndex][2] /= 24;
                        new StringBuffer().append("OVER DECORATION ADDED").append(record).toString();
                        markerIndex++;
                        break;
                    }
                case 12:
                    {
                        for (int param = 0; param < paramCount; param++) {
                            triggerConditions[conditionIndex][param] = (short) ((data[readPos++] & 0xff) + ((data[readPos++] & 0xff) << 8));
                        }
                        triggerConditions[conditionIndex][1] /= 24;
                        triggerConditions[conditionIndex][2] /= 24;
                        new StringBuffer().append("CONDITION ADDED").append(record).toString();
                        conditionIndex++;
                        break;
                    }
                case 13:
                    {
                        for (int param = 0; param < paramCount; param++) {
                            objectiveRows[triggerIndex][param] = (short) ((data[readPos++] & 0xff) + ((data[readPos++] & 0xff) << 8));
                        }
                        objectiveRows[triggerIndex][1] /= 24;
                        objectiveRows[triggerIndex][2] /= 24;
                        new StringBuffer().append("CONDITION ADDED").append(record).toString();
                        triggerIndex++;
                        break;
                    }
                case 15:
                    {
                        for (int param = 0; param < paramCount; param++) {
                            spawnPoints[spawnIndex][param] = (short) ((data[readPos++] & 0xff) + ((data[readPos++] & 0xff) << 8));
                        }
                        spawnPoints[spawnIndex][1] /= 24;
                        spawnPoints[spawnIndex][2] /= 24;
                        new StringBuffer().append("SPAWN ADDED").append(record).toString();
                        spawnIndex++;
                        break;
                    }
                case 18:
                    for (int param = 0; param < paramCount; param++) {
                        if (param > 2 && param < 23) {
                            researchedUpgrades[param - 3] = (short) ((data[readPos++] & 0xff) + ((data[readPos++] & 0xff) << 8));
                        } else {
                            readPos += 2;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        new StringBuffer().append("Finish import: NumPods ").append(0).toString();
    }

    // Record layout as in importLevel; the first three shorts of each record are skipped.
    private static void loadDefinitions() {
        int unitTypeCount = 0;
        int itemCount = 0;
        int statCount = 0;
        int abilityCount = 0;
        int maxAbilityParams = 1;
        int maxUnitTypeParams = 1;
        int maxItemParams = 1;
        int maxStatParams = 1;
        int recordCount = 0;
        int pos = 0;
        while (pos < flagData.length) {
            int paramCount = flagData[pos++] & 0xff;
            switch (flagData[pos] & 0xff) {
                case 2:
                    unitTypeCount++;
                    if (paramCount > maxUnitTypeParams) {
                        maxUnitTypeParams = paramCount;
                    }
                    break;
                case 14:
                    itemCount++;
                    if (paramCount > maxItemParams) {
                        maxItemParams = paramCount;
                    }
                    break;
                case 16:
                    statCount++;
                    if (paramCount > maxStatParams) {
                        maxStatParams = paramCount;
                    }
                    break;
                case 17:
                    abilityCount++;
                    if (paramCount > maxAbilityParams) {
                        maxAbilityParams = paramCount;
                    }
                    break;
                default:
                    break;
            }
            pos += paramCount * 2;
            recordCount++;
        }
        int readPos = 0;
        unitTypes = new short[unitTypeCount][maxUnitTypeParams - 3];
        itemData = new short[itemCount][maxItemParams - 3];
        unitStats = new short[statCount][maxStatParams - 3];
        upgradeData = new short[abilityCount][maxAbilityParams - 3];
        int unitTypeIndex = 0;
        int itemIndex = 0;
        int statIndex = 0;
        int abilityIndex = 0;
        for (int record = 0; record < recordCount; record++) {
            int paramCount = flagData[readPos++] & 0xff;
            new StringBuffer().append("x ").append(record).append(" numparam ").append(paramCount).toString();
            switch (flagData[readPos] & 0xff) {
                case 2:
                    readPos += 6;
                    for (int param = 0; param < paramCount - 3; param++) {
                        unitTypes[unitTypeIndex][param] = (short) ((flagData[readPos++] & 0xff) + ((flagData[readPos++] & 0xff) << 8));
                    }
                    unitTypeIndex++;
                    break;
                case 14:
                    readPos += 6;
                    for (int param = 0; param < paramCount - 3; param++) {
                        itemData[itemIndex][param] = (short) ((flagData[readPos++] & 0xff) + ((flagData[readPos++] & 0xff) << 8));
                    }
                    itemIndex++;
                    break;
                case 16:
                    readPos += 6;
                    for (int param = 0; param < paramCount - 3; param++) {
                        unitStats[statIndex][param] = (short) ((flagData[readPos++] & 0xff) + ((flagData[readPos++] & 0xff) << 8));
                    }
                    statIndex++;
                    break;
                case 17:
                    readPos += 6;
                    for (int param = 0; param < paramCount - 3; param++) {
                        upgradeData[abilityIndex][param] = (short) ((flagData[readPos++] & 0xff) + ((flagData[readPos++] & 0xff) << 8));
                    }
                    abilityIndex++;
                    break;
                default:
                    break;
            }
        }
    }

    // Centres the camera and cursor on the first active player structure of type 16 or 46.
    private static void centerOnHomeBase() {
        for (int struct = 0; struct < buildingData.length; struct++) {
            if (buildingData[struct][0] > 0 && (buildingData[struct][3] == 16 || buildingData[struct][3] == 46)
                    && buildingData[struct][4] == playerSide && struct != cellGrid[cursorX][cursorY] - 4096
                    && buildingData[struct][8] == 0) {
                int tileX = buildingData[struct][1];
                int tileY = buildingData[struct][2];
                cameraX = tileX * 24 - GameCanvas.screenWidth / 2;
                cameraY = tileY * 24 - GameCanvas.screenHeight / 2;
                if (cameraX < 0) {
                    cameraX = 0;
                }
                if (cameraY < 0) {
                    cameraY = 0;
                }
                if (cameraX > mapWidth * 24 - 176) {
                    cameraX = mapWidth * 24 - 176;
                }
                if (cameraY > mapHeight * 24 - 205 + 15) {
                    cameraY = mapHeight * 24 - 205 + 15;
                }
                scrollMarginX = 88;
                scrollMarginY = 102;
                cursorX = tileX;
                cursorY = tileY;
                selectedUnit = -1;
                return;
            }
        }
    }

    // Scrolls the camera towards the cursor when it nears the screen edge.
    private static void updateScroll() {
        cursorScreenX = cursorX * 24 - cameraX;
        cursorScreenY = cursorY * 24 - cameraY;
        scrollStepX = cursorScreenX < scrollMarginX ? -(scrollMarginX - cursorScreenX) / 6
                : cursorScreenX > 152 - scrollMarginX ? (cursorScreenX - 176 + 24 + scrollMarginX) / 6 : 0;
        if (scrollStepX > 20) {
            scrollStepX = 20;
        }
        if (scrollStepX < -20) {
            scrollStepX = -20;
        }
        scrollStepY = cursorScreenY < scrollMarginY ? -(scrollMarginY - cursorScreenY) / 6
                : cursorScreenY > 181 - scrollMarginY ? (cursorScreenY - 205 + 24 + scrollMarginY) / 6 : 0;
        if (scrollStepY > 20) {
            scrollStepY = 20;
        }
        if (scrollStepY < -20) {
            scrollStepY = -20;
        }
        if (scrollStepX == 0 && scrollStepY == 0) {
            scrollMarginX = 48;
            scrollMarginY = 48;
        }
        cameraX += scrollStepX;
        cameraY += scrollStepY;
        if (cameraX < 0 || cameraX >= mapWidth * 24 - 176) {
            cameraX -= scrollStepX;
            scrollStepX = 0;
        }
        if (cameraY < 0 || cameraY >= mapHeight * 24 - 205 + 15) {
            cameraY -= scrollStepY;
            scrollStepY = 0;
        }
    }

    public static void drawMinimapCell(int x, int y) {
        if (x % minimapScale == 0 && y % minimapScale == 0) {
            byte priority = 0;
            for (int i = 0; i < minimapScale; i++) {
                for (int n = 0; n < minimapScale; n++) {
                    int tileType = tileMap[x + i][y + n] & 0xff;
                    if (tileTypes[tileType] > priority) {
                        priority = tileTypes[tileType];
                    }
                }
            }
            switch (priority) {
                case 0:
                    mapGraphics.setColor(14548872);
                    mapGraphics.drawLine(x / minimapScale, y / minimapScale, x / minimapScale, y / minimapScale);
                    break;
                case 1:
                    mapGraphics.setColor(12121853);
                    mapGraphics.drawLine(x / minimapScale, y / minimapScale, x / minimapScale, y / minimapScale);
                    break;
                case 2:
                    mapGraphics.setColor(8092539);
                    mapGraphics.drawLine(x / minimapScale, y / minimapScale, x / minimapScale, y / minimapScale);
                    break;
                default:
                    break;
            }
            new StringBuffer().append("MINIMAP X = ").append(x).append(" Y = ").append(y).toString();
        }
    }

    // Fills cellGrid with tile types, then troops (16384 + index), decors (8192 + index)
    // and 2x2 structures (4096 + index).
    private static void countUnits() {
        groupSizes = new int[100];
        new StringBuffer().append("TROOPS ").append(unitData.length).append(" DECORS ").append(areas.length)
                .append(" STRUCTS ").append(buildingData.length).toString();
        for (int y = 0; y < mapHeight; y++) {
            for (int x = 0; x < mapWidth; x++) {
                cellGrid[x][y] = tileMap[x][y] != -1 ? tileMap[x][y] >= 0 ? tileTypes[tileMap[x][y]] : tileTypes[tileMap[x][y] + 256] : 0;
            }
        }
        for (int unit = 0; unit < unitData.length; unit++) {
            if (unitData[unit][0] > 0) {
                cellGrid[unitData[unit][1]][unitData[unit][2]] = unit + 16384;
                new StringBuffer().append("X").append(unitData[unit][1]).append("Y").append(unitData[unit][2]).append(" LTR")
                        .append(cellGrid[unitData[unit][1]][unitData[unit][2]]).toString();
                if (unitData[unit][15] >= 0) {
                    groupSizes[unitData[unit][15]]++;
                }
            }
        }
        for (int area = 0; area < areas.length; area++) {
            if (areas[area][0] > 0) {
                new StringBuffer().append("DECORS X = ").append(area).append(" ").append(areas[area][1]).append("-")
                        .append(areas[area][2]).append(" ").append(areas.length).toString();
                for (int xp = 0; xp < areas[area][6]; xp++) {
                    for (int yp = 0; yp < areas[area][7]; yp++) {
                        if (areas[area][1] + xp < mapWidth && areas[area][1] + xp >= 0 && areas[area][2] + yp < mapHeight && areas[area][2] + yp >= 0) {
                            cellGrid[areas[area][1] + xp][areas[area][2] + yp] = area + 8192;
                        }
                    }
                }
                new StringBuffer().append("X").append(areas[area][1]).append("Y").append(areas[area][2]).append(" LDEC")
                        .append(cellGrid[areas[area][1]][areas[area][2]]).toString();
            }
        }
        for (int structure = 0; structure < buildingData.length; structure++) {
            if (buildingData[structure][0] == 5) {
                new StringBuffer().append("STRUCTS X").append(buildingData[structure][1]).append("Y").append(buildingData[structure][2]).append(" LST")
                        .append(cellGrid[buildingData[structure][1]][buildingData[structure][2]]).toString();
                cellGrid[buildingData[structure][1]][buildingData[structure][2]] = structure + 4096;
                cellGrid[buildingData[structure][1] + 1][buildingData[structure][2]] = structure + 4096;
                cellGrid[buildingData[structure][1]][buildingData[structure][2] + 1] = structure + 4096;
                cellGrid[buildingData[structure][1] + 1][buildingData[structure][2] + 1] = structure + 4096;
            }
        }
    }

    private void initPathfinder() {
        board = new PathFinder();
        board.setGrid(cellGrid, 100, mapWidth, mapHeight);
        for (int iterator = 0; iterator < 100; iterator++) {
            if (unitData[iterator][0] > 0) {
                PathFinder.clearPath(iterator);
                unitData[iterator][17] = -1;
                unitData[iterator][18] = -1;
            }
        }
    }

    public static final int BUILDING_ID_BASE = 4096;
    public static final int UNIT_ID_BASE = 16384;

    public static int[] stateFlags;
    public static int selectedIndex;
    public static int scrollOffset;
    public static int pageIndex;

    private static void drawFloatText()
    {
        int moveY = 0;
        int pos_yOld = -1;
        for (int list = 0; list < floatingTexts.length; list++)
            if (floatingTexts[list][0] > 0)
            {
                int frame = 0;
                if (floatingTexts[list][4] == 1)
                {
                    switch(floatingTexts[list][3])
                    {
                        case 0:
                        frame = 44;
                        break;
                        case 1:
                        frame = 46;
                        break;
                        case 2:
                        frame = 50;
                        break;
                        case 3:
                        frame = 52;
                        break;
                    }
                }
                else
                {
                    switch(floatingTexts[list][3])
                    {
                        case 0:
                        frame = 45;
                        break;
                        case 1:
                        frame = 47;
                        break;
                        case 2:
                        frame = 51;
                        break;
                        case 3:
                        frame = 53;
                        break;
                    }
                }
                switch(floatingTexts[list][3])
                {
                    case 4:
                        frame = 12;
                        break;
                    case 5:
                        frame = 48;
                        break;
                    case 6:
                        frame = 49;
                        break;
                    case 7:
                        frame = 13;
                        break;
                    case 8:
                        frame = 162;
                        break;
                    case 9:
                        frame = 164;
                        break;
                    case 10:
                        frame = 34 + floatingTexts[list][5];
                        break;
                    case 11:
                        frame = 14 + floatingTexts[list][5];
                        break;
                    case 12:
                        frame = 24 + floatingTexts[list][5];
                        break;
                }
                GameCanvas.measureTextBox(fontSprites, backgroundSprite, 2, frame, 0, 100, 50, 0);
                int img_w = GameCanvas.textWidths[0];
                int img_h = GameCanvas.textSize[messagePage];
                // 向目标位置滑动
                floatingTexts[list][1] += (10 - floatingTexts[list][1] / 2);
                floatingTexts[list][2] += (moveY + 40 - floatingTexts[list][2]) / 2;
                moveY += 32;
                int x = floatingTexts[list][1];
                int y = floatingTexts[list][2];
                if (gameState == 2 && floatingTexts[list][0] > 17)
                    floatingTexts[list][0] = 17;
                if(floatingTexts[list][0] < 17)
                    x -= (17 - floatingTexts[list][0]) * 10;
                GameCanvas.graphics.clipRect(50, 157, 125, 35); //裁切
                if (floatingTexts[list][4] > 1 && floatingTexts[list][3] < 4)
                    GameCanvas.setTextNumber(0, floatingTexts[list][4]);
                GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, backgroundSprite, 2, frame,
                        0, 49 + x,
                        135 + y + 10 - img_h / 2 - 13, img_w, 50, 0, 4);
                floatingTexts[list][0]--;
                if (x >= 10)
                    iconSprite.drawFrame(GameCanvas.graphics, 62, 52, 135 + y - 13, 0, 0, 0);
                // 上一条与当前条重叠时将其移出显示区
                if (pos_yOld != -1 && floatingTexts[list][2] < moveY + 40 - 32 - 5 && floatingTexts[pos_yOld][1] < - 80 - 8)
                    floatingTexts[pos_yOld][1] = -80 * 4 - 32;
                pos_yOld = list;
                GameCanvas.graphics.setClip(0, 0, 176, 205);
            }
    }

    private static void setUnitSpeech(int i, int textId, int ticks)
    {
        unitData[i][22] = textId;
        unitData[i][23] = ticks;
    }

    private void teleportUnit(int index,int cursor_x,int cursor_y)
    {
        cellGrid[unitData[index][1]][unitData[index][2]] = 0;
        if (cellGrid[cursor_x][cursor_y] < UNIT_ID_BASE || unitData[cellGrid[cursor_x][cursor_y] - UNIT_ID_BASE][14] < 0)
        {
            searchTargetTiles(cursor_x, cursor_y, 5, 0, 0, 0, 4);
            unitData[index][1] = targetX;
            unitData[index][2] = targetY;
            cellGrid[targetX][targetY] = index + UNIT_ID_BASE;
        }
        else
        {
            releaseSlot(unitData[cellGrid[cursor_x][cursor_y] - UNIT_ID_BASE][14]);
            unitData[index][1] = cursor_x;
            unitData[index][2] = cursor_y;
            cellGrid[cursor_x][cursor_y] = index + UNIT_ID_BASE;
        }
        PathFinder.setPosition(index, unitData[index][1], unitData[index][2]);
        for(int target = 0; target < unitData.length; target++)
            if (unitData[target][8] == index + UNIT_ID_BASE)
            {
                unitData[target][8] = 0;
                unitData[target][9] = 0;
                unitData[target][7] = 0;
            }

    }

    private void drawUnitSprite(Graphics graphics, int index)
    {
        int a = 0, b = 0, c = 0;
        int it = unitData[index][3];
        short base_id = unitTypes[it][20];
        short base_type = unitTypes[it][21];
        if (matchesFilter(index) == 1) {
            GameCanvas.graphics.setColor(0x00FF00);
        } else if (matchesFilter(index) == 2) {
            GameCanvas.graphics.setColor(0xFFFF00);
        }

        if (cellFlags[unitData[index][1]][unitData[index][2]] == 0) {
            effectSprites[8].drawFrame(GameCanvas.graphics, 0,
                    (unitData[index][1] * CELL - cameraX
                            + unitData[index][12]),
                    (unitData[index][2] * CELL - cameraY
                            + unitData[index][13]), 0, 0, 0);
        }

        if (matchesFilter(index) == 1 || matchesFilter(index) == 2) {
            GameCanvas.graphics.drawArc(
                    (unitData[index][1] * CELL - cameraX + unitData[index][12]),
                    (unitData[index][2] * CELL - cameraY
                            + unitData[index][13] + 14),
                    CELL, 10, 0, 360);
        }

        if (cellFlags[unitData[index][1]][unitData[index][2]] == 0)
            unitSheets[base_id].drawAnimFrame(graphics,
                    base_type * 25 + unitData[index][7] * 8 + unitData[index][6],
                    unitData[index][10],
                    (unitData[index][1] * CELL - cameraX + unitData[index][12]),
                    (unitData[index][2] * CELL - cameraY
                            + unitData[index][13]), 0, 0, 0);

        // 攻击动作最后一帧时在目标处绘制效果
        if (unitData[index][7] == 2
                && unitData[index][10] == unitSheets[base_id].getFrameCount(unitData[index][7]
                        * 8
                        + unitData[index][6]
                        + base_type
                        * 25) - 1 && unitData[index][8] >= UNIT_ID_BASE) {
            int unit_xx = unitData[unitData[index][8] - UNIT_ID_BASE][1] * CELL - cameraX + CELL / 2;
            int unit_yy = unitData[unitData[index][8] - UNIT_ID_BASE][2] * CELL - cameraY + CELL / 2;
            effectSprites[2].drawAnimFrame(GameCanvas.graphics, 0,
                    unitData[index][11],
                    unit_xx,
                    unit_yy, 0, 0, 0);
        }

        if (unitData[index][4] == playerSide
                && unitData[index][14] < 0 && unitData[index][15] == -1) {
            int frame;
            if (playerHeroCount > 0) {
                frame = 23;
                if (cursorX == unitData[index][1] && cursorY == unitData[index][2]) {
                    unitData[index][22] = -8;
                    unitData[index][23] = 1;
                }
            } else {
                frame = 24;
                if (cursorX == unitData[index][1] && cursorY == unitData[index][2]) {
                    unitData[index][22] = -9;
                    unitData[index][23] = 1;
                }
            }
            iconSprite.drawAnimFrame(GameCanvas.graphics, frame, animFrame % iconSprite.frameCounts[frame],
                    unitData[index][1] * CELL - cameraX + CELL / 2 + unitData[index][12],
                    unitData[index][2] * CELL - cameraY
                            - unitTypes[unitData[index][3]][4] + unitData[index][13], 0, 0, 0);
        }

        if (unitData[index][24] > 50)
        {
            if (unitData[index][24] < 75)
            {
                effectSprites[2].drawAnimFrame(GameCanvas.graphics, 19,
                        animFrame % effectSprites[2].frameCounts[19],
                        (unitData[index][1] * CELL - cameraX
                                + unitData[index][12]),
                        (unitData[index][2] * CELL - cameraY
                                - unitTypes[unitData[index][3]][4] + unitData[index][13]), 0, 0, 0);
            } else if (unitData[index][24] < 100) {
                effectSprites[2].drawAnimFrame(GameCanvas.graphics, 20,
                        animFrame % effectSprites[2].frameCounts[20],
                        (unitData[index][1] * CELL - cameraX
                                + unitData[index][12]),
                        (unitData[index][2] * CELL - cameraY
                                - unitTypes[unitData[index][3]][4] + unitData[index][13]), 0, 0, 0);
            } else {
                effectSprites[2].drawAnimFrame(GameCanvas.graphics, 21,
                        animFrame % effectSprites[2].frameCounts[21],
                        (unitData[index][1] * CELL - cameraX
                                + unitData[index][12]),
                        (unitData[index][2] * CELL - cameraY
                                - unitTypes[unitData[index][3]][4] + unitData[index][13]), 0, 0, 0);
            }
        }
    }

    /**
     * 触发游戏功能
     */
    private void checkTrigger()
    {
        idleTicks++;
        boolean flag = true;
        int Tevemt = triggerConditions[0][4];
        for(int list = 0; list < triggerConditions.length; list++)
        {
            if (flag)
            {
                checkCondition(list);
                if (triggerConditions[list][14] == 0)
                    flag = false;
            }
            if (list == triggerConditions.length - 1 || triggerConditions[list + 1][4] != Tevemt)
            {
                if (flag)
                {
                    lastTriggerGroup = triggerConditions[list][4];
                    if (triggerConditions[list][12] > 0)
                        triggerConditions[list][13]++;
                    if (triggerConditions[list][12] == triggerConditions[list][13])
                        startActionGroup(triggerConditions[list][(triggerConditions[list][12] > 1 && triggerConditions[list][11] >= 0) ? 11:  9]);
                }
                flag = true;
                if(list < triggerConditions.length - 1)
                    Tevemt = triggerConditions[list + 1][4];
            }
            triggerConditions[list][14] = 0;
        }
        if(flashTimer == 1)
        {
            flashTimer = idleTicks = 0;
        }
    }
    /**
     * 触发检测
     */
    private static void checkCondition(int count)
    {
        if (count < 0)
            return;
        boolean b = false;
        switch (triggerConditions[count][3])
        {
        case 0:
            for (int column = 0; column < triggerConditions[count][5]; column++)
            {
                for (int row = 0; row < triggerConditions[count][6]; row++)
                {
                    if (cursorX == triggerConditions[count][1] + column && cursorY == triggerConditions[count][2] + row
                            && (triggerConditions[count][7] > 0 || (cursorClicked && idleTicks > 10)))
                    {
                        flashTimer = 1;
                        b = true;
                    }
                }
            }
            break;
        case 1:
        case 2:
            b = (triggerConditions[count][5] != -3 && triggerConditions[count][7] <= triggerConditions[count][8])
                    || (triggerConditions[count][5] == -3 && triggerConditions[count][8] > 0);
            if (b)
                triggerConditions[count][8] = 0;
            break;
        case 3: // 物品条件
            b = triggerConditions[count][5] >= 0 && groupSizes[triggerConditions[count][5]] >= triggerConditions[count][6];
            break;
        case 4:
            boolean aa = false;
            switch (triggerConditions[count][5])
            {
                case 0:
                    aa = gold >= triggerConditions[count][7];
                    break;
                case 1:
                    aa = populationCap - populationUsed >= triggerConditions[count][7];
                    break;
                case 2:
                    aa = triggerConditions[count][8] == 0 ? animFrame == triggerConditions[count][7]
                            : animFrame % triggerConditions[count][7] == 0;
                    break;
                case 3:
                    aa = clockTicks / 14 == triggerConditions[count][7] && clockMode != 0;
                    break;
            }
            b = aa;
            break;
        case 5:
        case 9:
            for (int x = triggerConditions[count][1]; x < triggerConditions[count][1] + triggerConditions[count][5]; x++)
            {
                for (int y = triggerConditions[count][2]; y < triggerConditions[count][2] + triggerConditions[count][6]; y++)
                    if (cellGrid[x][y] >= UNIT_ID_BASE)
                    {
                        if (triggerConditions[count][7] == 0)
                        {
                            if (unitData[cellGrid[x][y] - UNIT_ID_BASE][14] == triggerConditions[count][8])
                            {
                                if (triggerConditions[count][3] == 5)
                                {
                                    b = true;
                                    break;
                                }
                                int unitX0 = unitData[cellGrid[x][y] - UNIT_ID_BASE][1];
                                int unitY0 = unitData[cellGrid[x][y] - UNIT_ID_BASE][2];
                                switch (unitData[cellGrid[x][y] - UNIT_ID_BASE][6])
                                {
                                    case 0:
                                    case 1:
                                    case 7:
                                        unitY0++;
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                        unitY0--;
                                        break;
                                }
                                switch (unitData[cellGrid[x][y] - UNIT_ID_BASE][6])
                                {
                                    case 1:
                                    case 2:
                                    case 3:
                                        unitX0--;
                                        break;
                                    case 5:
                                    case 6:
                                    case 7:
                                        unitX0++;
                                        break;
                                }
                                if((triggerConditions[count][1]) >= unitX0
                                        && (triggerConditions[count][2]) >= unitY0
                                        && triggerConditions[count][1]
                                                + triggerConditions[count][5] <= unitX0
                                        && triggerConditions[count][2]
                                                + triggerConditions[count][6] <= unitY0)
                                    if (unitData[cellGrid[x][y] - UNIT_ID_BASE][12] == CELL
                                            || unitData[cellGrid[x][y] - UNIT_ID_BASE][13] == CELL
                                            || unitData[cellGrid[x][y] - UNIT_ID_BASE][12] == -CELL
                                            || unitData[cellGrid[x][y] - UNIT_ID_BASE][13] == -CELL)
                                    {
                                        b = true;
                                        break;
                                    }
                            }
                        }
                        else if (triggerConditions[count][7] == 1)
                        {
                            if (unitData[cellGrid[x][y] - UNIT_ID_BASE][15] == triggerConditions[count][8])
                            {
                                if (triggerConditions[count][3] == 5)
                                {
                                    b = true;
                                    break;
                                }
                                int unitX0 = unitData[cellGrid[x][y] - UNIT_ID_BASE][1];
                                int unitY0 = unitData[cellGrid[x][y] - UNIT_ID_BASE][2];
                                switch (unitData[cellGrid[x][y] - UNIT_ID_BASE][6])
                                {
                                    case 0:
                                    case 1:
                                    case 7:
                                        unitY0++;
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                        unitY0--;
                                        break;
                                }
                                switch (unitData[cellGrid[x][y] - UNIT_ID_BASE][6])
                                {
                                    case 1:
                                    case 2:
                                    case 3:
                                        unitX0--;
                                        break;
                                    case 5:
                                    case 6:
                                    case 7:
                                        unitX0++;
                                        break;
                                }
                                if((triggerConditions[count][1]) >= unitX0
                                        && (triggerConditions[count][2]) >= unitY0
                                        && triggerConditions[count][1]
                                                + triggerConditions[count][5] <= unitX0
                                        && triggerConditions[count][2]
                                                + triggerConditions[count][6] <= unitY0)
                                    if (unitData[cellGrid[x][y] - UNIT_ID_BASE][12] == CELL
                                            || unitData[cellGrid[x][y] - UNIT_ID_BASE][13] == CELL
                                            || unitData[cellGrid[x][y] - UNIT_ID_BASE][12] == -CELL
                                            || unitData[cellGrid[x][y] - UNIT_ID_BASE][13] == -CELL)
                                    {
                                        b = true;
                                        break;
                                    }
                            }
                        }
                        else if (triggerConditions[count][7] == 2)
                        {
                            if (unitData[cellGrid[x][y] - UNIT_ID_BASE][4] == triggerConditions[count][8])
                            {
                                if (triggerConditions[count][3] == 5)
                                {
                                    b = true;
                                    break;
                                }
                                int unitX0 = unitData[cellGrid[x][y] - UNIT_ID_BASE][1];
                                int unitY0 = unitData[cellGrid[x][y] - UNIT_ID_BASE][2];
                                switch (unitData[cellGrid[x][y] - UNIT_ID_BASE][6])
                                {
                                    case 0:
                                    case 1:
                                    case 7:
                                        unitY0++;
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                        unitY0--;
                                        break;
                                }
                                switch (unitData[cellGrid[x][y] - UNIT_ID_BASE][6])
                                {
                                    case 1:
                                    case 2:
                                    case 3:
                                        unitX0--;
                                        break;
                                    case 5:
                                    case 6:
                                    case 7:
                                        unitX0++;
                                        break;
                                }
                                if((triggerConditions[count][1]) >= unitX0
                                        && (triggerConditions[count][2]) >= unitY0
                                        && triggerConditions[count][1]
                                                + triggerConditions[count][5] <= unitX0
                                        && triggerConditions[count][2]
                                                + triggerConditions[count][6] <= unitY0)
                                    if (unitData[cellGrid[x][y] - UNIT_ID_BASE][12] == CELL
                                            || unitData[cellGrid[x][y] - UNIT_ID_BASE][13] == CELL
                                            || unitData[cellGrid[x][y] - UNIT_ID_BASE][12] == -CELL
                                            || unitData[cellGrid[x][y] - UNIT_ID_BASE][13] == -CELL)
                                    {
                                        b = true;
                                        break;
                                    }
                            }
                        }
                        else if (triggerConditions[count][7] == 3 && (unitData[cellGrid[x][y] - UNIT_ID_BASE][3] == triggerConditions[count][8] || triggerConditions[count][8] == -1))
                        {
                            if (triggerConditions[count][3] == 5)
                            {
                                b = true;
                                break;
                            }
                            int unitX0 = unitData[cellGrid[x][y] - UNIT_ID_BASE][1];
                            int unitY0 = unitData[cellGrid[x][y] - UNIT_ID_BASE][2];
                            switch (unitData[cellGrid[x][y] - UNIT_ID_BASE][6])
                            {
                                case 0:
                                case 1:
                                case 7:
                                    unitY0++;
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                    unitY0--;
                                    break;
                            }
                            switch (unitData[cellGrid[x][y] - UNIT_ID_BASE][6])
                            {
                                case 1:
                                case 2:
                                case 3:
                                    unitX0--;
                                    break;
                                case 5:
                                case 6:
                                case 7:
                                    unitX0++;
                                    break;
                            }
                            if((triggerConditions[count][1]) >= unitX0
                                    && (triggerConditions[count][2]) >= unitY0
                                    && triggerConditions[count][1]
                                            + triggerConditions[count][5] <= unitX0
                                    && triggerConditions[count][2]
                                            + triggerConditions[count][6] <= unitY0)
                                if (unitData[cellGrid[x][y] - UNIT_ID_BASE][12] == CELL
                                        || unitData[cellGrid[x][y] - UNIT_ID_BASE][13] == CELL
                                        || unitData[cellGrid[x][y] - UNIT_ID_BASE][12] == -CELL
                                        || unitData[cellGrid[x][y] - UNIT_ID_BASE][13] == -CELL)
                                {
                                    b = true;
                                    break;
                                }
                        }
                    }
            }
            break;
        case 6:
            b = (triggerConditions[count][6] <= triggerConditions[count][8]);
            if (b)
                triggerConditions[count][8] = 0;
            break;
        case 7:
            b = animFrame == 1;
            break;
        case 8: // 开关
            if(triggerConditions[count][5] == 0)
            {
                b = !((triggerConditions[count][6] >= 0 && scriptSwitches[triggerConditions[count][6]] <= 0)
                    || (triggerConditions[count][7] >= 0 && scriptSwitches[triggerConditions[count][7]] <= 0) || (triggerConditions[count][8] >= 0 && scriptSwitches[triggerConditions[count][8]] <= 0));
            }
            else
            {
                b = !((triggerConditions[count][6] >= 0 && scriptSwitches[triggerConditions[count][6]] <= 0)
                    && (triggerConditions[count][7] >= 0 && scriptSwitches[triggerConditions[count][7]] <= 0)
                    && (triggerConditions[count][8] >= 0 && scriptSwitches[triggerConditions[count][8]] <= 0));
            }
            break;
        case 10:
            b = triggerConditions[count][8] == 1;
            if (b)
                triggerConditions[count][8] = 0;
            break;
        case 11: // 指定单位
            int v = cellGrid[triggerConditions[count][1]][triggerConditions[count][2]];
            if (v >= UNIT_ID_BASE)
            {
                if (triggerConditions[count][5] == unitData[v - UNIT_ID_BASE][3])
                    b = (triggerConditions[count][6] == 0
                            || (triggerConditions[count][6] == 1 && triggerConditions[count][7] == unitData[v
                                    - UNIT_ID_BASE][4]));
            }
            else if (v >= BUILDING_ID_BASE && v < 8192 && triggerConditions[count][5] == buildingData[v - BUILDING_ID_BASE][3] && (buildingData[v - BUILDING_ID_BASE][8] == 0 || buildingData[v - BUILDING_ID_BASE][3] == 0))
            {
                b = (triggerConditions[count][6] == 0
                        || (triggerConditions[count][6] == 1 && triggerConditions[count][7] == buildingData[v
                                - BUILDING_ID_BASE][4]));
            }
            break;
        case 12:
            b = triggerConditions[count][8] > 0;
            if (b)
                triggerConditions[count][8] = 0;
            break;
        case 13:
            b = triggerConditions[count][7] <= triggerConditions[count][8] && triggerConditions[count][8] > 0;
            if (b)
                triggerConditions[count][8] = 0;
            break;
        }
        // 条件取反
        if (triggerConditions[count][10] > 0)
            b = !b;
        if (b)
            triggerConditions[count][14] = 1;
    }

    public static int stepSize = 1;
    public static int stepIndex = 0;
    public static int tickCount;
    public static boolean updateFlag;
    public static int unusedSelectedUnit;
    public static int menuMode;

    private void runEvent(int eventIndex) {
        int eventX = events[eventIndex][1] / 24;
        int eventY = events[eventIndex][2] / 24;

        switch (events[eventIndex][3]) {
            case 0:
                for (int i = 0; i < objectiveRows.length; i++) {
                    if (objectiveRows[i][3] == events[eventIndex][5]) {
                        objectiveRows[i][4] = events[eventIndex][6];
                        if (events[eventIndex][6] != 3) {
                            if (events[eventIndex][6] == 0
                                    || events[eventIndex][6] == 2
                                    || events[eventIndex][6] == 1) {
                                objectiveRows[i][6] = 1;
                            }
                            objectiveRows[i][7] = -1;

                            menuMode = 1;
                            phase = 0;
                            initObjectives();

                            if (GameCanvas.state != 8) {
                                returnState = GameCanvas.state;
                            }
                            GameCanvas.state = 8;
                        }
                        return;
                    }
                }
                break;
            case 1:
                levelEndTicks = 0;

                GameCanvas.state = 4;

                GameCanvas.drawText(GameCanvas.graphics, fontSprites[0], 1, 58, 88, 102, 1, true);

                levelWon = events[eventIndex][5];
                if (levelWon == 0) {
                    levelWon = 1;
                } else {
                    levelWon = 0;
                }
                break;
            case 2:

                for (int b = 0; b < events[eventIndex][5]; b++) {

                    int newUnit = 0;
                    for (int c = 99; c >= 0; c--) {
                        if (unitData[c][0] == 0) {
                            newUnit = c;
                        }
                    }

                    if (newUnit >= 0) {

                        searchTargetTiles(eventX, eventY, 5, 0, 0, 0, 4);

                        if (targetX >= 0 && targetX >= 0) {

                            unitData[newUnit][0] = 3;
                            unitData[newUnit][1] = targetX;
                            unitData[newUnit][2] = targetY;
                            unitData[newUnit][3] = events[eventIndex][7];
                            unitData[newUnit][4] = events[eventIndex][8];
                            unitData[newUnit][5] = unitTypes[events[eventIndex][7]][1];
                            unitData[newUnit][6] = 4;
                            unitData[newUnit][7] = 0;
                            unitData[newUnit][8] = 0;
                            unitData[newUnit][9] = 0;
                            unitData[newUnit][10] = 0;
                            unitData[newUnit][11] = 0;
                            unitData[newUnit][12] = 0;
                            unitData[newUnit][13] = 0;
                            unitData[newUnit][14] = -1;
                            unitData[newUnit][15] = events[eventIndex][6];

                            groupSizes[unitData[newUnit][15]]++;

                            cellGrid[targetX][targetY] = newUnit + 16384;

                            PathFinder.clearPath(newUnit);
                            PathFinder.setPosition(newUnit, unitData[newUnit][1], unitData[newUnit][2]);
                        }
                    }
                }
                break;
            case 3: {

                int destX;
                int destY;

                if (events[eventIndex][6] == -1) {
                    destX = eventX;
                    destY = eventY;
                } else {
                    destX = unitData[groupSlots[events[eventIndex][6]][0]][1];
                    destY = unitData[groupSlots[events[eventIndex][6]][0]][2];
                }

                if (events[eventIndex][5] < 100) {

                    for (int b = 0; b < 99; b++) {
                        switch (events[eventIndex][5]) {
                            default:
                                if (unitData[b][0] > 0) {

                                    if (unitData[b][15] == events[eventIndex][5]) {
                                        if (events[eventIndex][7] == 0) {
                                            moveHero(1, b, destX, destY);
                                        } else {
                                            teleportUnit(b, eventX, eventY);
                                        }
                                    }
                                }
                                break;

                            case -1:
                                if (unitData[b][0] > 0) {
                                    if (unitData[b][4] == playerSide) {
                                        if (events[eventIndex][7] == 0) {
                                            moveHero(1, b, destX, destY);
                                        } else {
                                            teleportUnit(b, eventX, eventY);
                                        }
                                    }
                                }
                                break;

                            case -2:
                                if (unitData[b][0] > 0) {
                                    if ((unitData[b][4] != playerSide && unitData[b][4] != 3) && unitData[b][4] != 2) {
                                        if (events[eventIndex][7] == 0) {
                                            moveHero(1, b, destX, destY);
                                        } else {
                                            teleportUnit(b, eventX, eventY);
                                        }
                                    }
                                }
                                break;

                            case -3:
                                if (unitData[b][0] > 0) {
                                    if (unitData[b][4] == 2) {
                                        if (events[eventIndex][7] == 0) {
                                            moveHero(1, b, destX, destY);
                                        } else {
                                            teleportUnit(b, eventX, eventY);
                                        }
                                    }
                                }
                                break;

                            case -4:
                                if (unitData[b][0] > 0) {
                                    if (events[eventIndex][7] == 0) {
                                        moveHero(1, b, destX, destY);
                                    } else {
                                        teleportUnit(b, eventX, eventY);
                                    }
                                }
                                break;

                            case -5:
                                if (unitData[b][0] > 0) {
                                    if (unitData[b][4] != playerSide) {
                                        if (events[eventIndex][7] == 0) {
                                            moveHero(1, b, destX, destY);
                                        } else {
                                            teleportUnit(b, eventX, eventY);
                                        }
                                    }
                                }
                                break;
                        }
                    }
                } else if (events[eventIndex][7] == 0) {
                    moveHero(1, groupSlots[events[eventIndex][5] - 100][0], destX, destY);
                } else {
                    if (events[eventIndex][6] >= 0) {
                        teleportUnit(groupSlots[events[eventIndex][5] - 100][0], destX, destY);
                    } else {
                        teleportUnit(groupSlots[events[eventIndex][5] - 100][0], eventX, eventY);
                    }
                }
                break;
            }
            case 4:

                for (int i = eventX; i < eventX + events[eventIndex][5]; i++) {
                    for (int j = eventY; j < eventY + events[eventIndex][6]; j++) {
                        if (i < mapWidth && j < mapHeight) {
                            cellGrid[i][j] = events[eventIndex][7];
                        }
                    }
                }

                break;
            case 5: {

                int newStructure = -1;

                for (int c = 49; c >= 0; c--) {
                    if (buildingData[c][0] == 0) {
                        newStructure = c;
                    }
                }

                if (newStructure >= 0) {

                    buildingData[newStructure][0] = 5;
                    buildingData[newStructure][1] = eventX;
                    buildingData[newStructure][2] = eventY;
                    buildingData[newStructure][3] = events[eventIndex][5];
                    buildingData[newStructure][4] = events[eventIndex][6];
                    buildingData[newStructure][5] = unitTypes[events[eventIndex][5]][1];
                    buildingData[newStructure][6] = 1;
                    buildingData[newStructure][8] = events[eventIndex][7];
                    buildingData[newStructure][9] = 0;

                    cellGrid[buildingData[newStructure][1]][buildingData[newStructure][2]] = newStructure + 4096;
                    cellGrid[buildingData[newStructure][1]][buildingData[newStructure][2] + 1] = newStructure + 4096;
                    cellGrid[buildingData[newStructure][1] + 1][buildingData[newStructure][2]] = newStructure + 4096;
                    cellGrid[buildingData[newStructure][1] + 1][buildingData[newStructure][2] + 1] = newStructure + 4096;
                }
                break;
            }
            case 6:

                if (events[eventIndex][5] == 2) {
                    if (scriptSwitches[events[eventIndex][6]] == 0) {
                        scriptSwitches[events[eventIndex][6]] = 1;
                    } else {
                        scriptSwitches[events[eventIndex][6]] = 0;
                    }
                } else {
                    scriptSwitches[events[eventIndex][6]] = events[eventIndex][5];
                }
                break;
            case 7:

                if (events[eventIndex][5] == 1) {

                    int objectIndex = 0;
                    while (objectIndex < overDecorations.length) {

                        if (overDecorations[objectIndex][7] == events[eventIndex][6]) {
                            overDecorations[objectIndex][6] = events[eventIndex][7];
                        }
                        objectIndex++;
                    }

                } else {

                    int gateIndex = 0;
                    while (gateIndex < areas.length) {

                        if (areas[gateIndex][9] == events[eventIndex][6]) {
                            if (events[eventIndex][7] == -1) {
                                int ia;
                                int ib;

                                int ii = areas[gateIndex][1];
                                while (ii < areas[gateIndex][1] + areas[gateIndex][6]) {

                                    int ji = areas[gateIndex][2];
                                    while (ji < areas[gateIndex][2] + areas[gateIndex][7]) {

                                        // Restore the cell from the underlying tile layer
                                        byte restored;
                                        if (tileMap[ii][ji] != -1) {
                                            if (tileMap[ii][ji] >= 0) {
                                                restored = tileTypes[tileMap[ii][ji]];
                                            } else {
                                                restored = tileTypes[tileMap[ii][ji] + 256];
                                            }
                                        } else {
                                            restored = 0;
                                        }
                                        cellGrid[ii][ji] = restored;

                                        for (ia = ii - 1; ia <= ii + 1; ia++) {
                                            for (ib = ji - 1; ib <= ji + 1; ib++) {
                                                GameCanvas.redrawTile(tileMap, tilesetSprite, ia,
                                                        ib);
                                            }
                                        }
                                        ji++;
                                    }
                                    ii++;
                                }

                                areas[gateIndex][6] = 0;
                            } else {
                                int ia;
                                int ib;

                                areas[gateIndex][6] = (short) events[eventIndex][8];

                                int ii = areas[gateIndex][1];
                                while (ii < areas[gateIndex][1] + areas[gateIndex][6]) {

                                    int ji = areas[gateIndex][2];
                                    while (ji < areas[gateIndex][2] + areas[gateIndex][7]) {

                                        if (cellGrid[ii][ji] >= 16384) {
                                            killUnit(cellGrid[ii][ji] - 16384, -1);
                                        }

                                        cellGrid[ii][ji] = gateIndex + 8192;

                                        for (ia = ii - 1; ia <= ii + 1; ia++) {
                                            for (ib = ji - 1; ib <= ji + 1; ib++) {
                                                GameCanvas.redrawTile(tileMap, tilesetSprite, ia,
                                                        ib);
                                            }
                                        }
                                        ji++;
                                    }
                                    ii++;
                                }
                            }
                        }
                        gateIndex++;
                    }
                }
                break;
            case 8:

                addCoin(events[eventIndex][5], events[eventIndex][6], events[eventIndex][7], events[eventIndex][8], 0, eventX, eventY);
                break;
            case 9:

                switch (events[eventIndex][5]) {
                    case 1: {

                        int unitIndex = 0;
                        while (unitIndex < 99) {

                            if (unitData[unitIndex][0] > 0) {

                                if (unitData[unitIndex][15] == events[eventIndex][6]) {

                                    cellGrid[unitData[unitIndex][1]][unitData[unitIndex][2]] = 0;
                                    unitData[unitIndex][0] = 0;

                                    if (unitData[unitIndex][15] >= 0) {
                                        groupSizes[unitData[unitIndex][15]]++;
                                    }

                                    for (int other = 0; other < unitData.length; other++) {
                                        if (unitData[other][8] == unitIndex + 16384) {
                                            unitData[other][8] = 0;
                                            unitData[other][9] = 0;
                                            unitData[other][7] = 0;
                                        }
                                    }
                                }
                            }
                            unitIndex++;
                        }
                        break;
                    }
                    case 2: {

                        int effectIndex = 0;
                        while (effectIndex < coins.length) {

                            if (coins[effectIndex][0] > 0) {

                                if (coins[effectIndex][8] == events[eventIndex][6]) {
                                    coins[effectIndex][0] = 0;
                                }
                            }
                            effectIndex++;
                        }
                        break;
                    }
                    case 3:

                        releaseSlot(events[eventIndex][6]);
                        break;
                    case 4:
                        events2[events[eventIndex][6]][0] = 0;
                        break;
                }
                break;
            case 10:

                switch (events[eventIndex][5]) {
                    case 0: {

                        int heroUnit = groupSlots[events[eventIndex][6]][0];
                        unitData[heroUnit][5] += events[eventIndex][7];
                        if (unitData[heroUnit][5] > unitTypes[unitData[heroUnit][3]][1]) {
                            unitData[heroUnit][5] = unitTypes[unitData[heroUnit][3]][1];
                        }
                        break;
                    }
                    case 1: {

                        int unitIndex = 0;
                        while (unitIndex < 99) {

                            if (unitData[unitIndex][0] > 0) {

                                if (unitData[unitIndex][15] == events[eventIndex][6]) {
                                    unitData[unitIndex][5] += events[eventIndex][7];

                                    if (unitData[unitIndex][5] > unitTypes[unitData[unitIndex][3]][1]) {
                                        unitData[unitIndex][5] = unitTypes[unitData[unitIndex][3]][1];
                                    }
                                }
                            }
                            unitIndex++;
                        }
                        break;
                    }
                    case 2: {

                        int unitIndex = 0;
                        while (unitIndex < 99) {

                            if (unitData[unitIndex][0] > 0) {

                                if (unitData[unitIndex][4] == events[eventIndex][6]) {
                                    unitData[unitIndex][5] += events[eventIndex][7];

                                    if (unitData[unitIndex][5] > unitTypes[unitData[unitIndex][3]][1]) {
                                        unitData[unitIndex][5] = unitTypes[unitData[unitIndex][3]][1];
                                    }
                                }
                            }
                            unitIndex++;
                        }
                        break;
                    }
                    case 3: {

                        int unitIndex = 0;
                        while (unitIndex < 99) {

                            if (unitData[unitIndex][0] > 0) {

                                if (unitData[unitIndex][3] == events[eventIndex][6]) {
                                    unitData[unitIndex][5] += events[eventIndex][7];

                                    if (unitData[unitIndex][5] > unitTypes[unitData[unitIndex][3]][1]) {
                                        unitData[unitIndex][5] = unitTypes[unitData[unitIndex][3]][1];
                                    }
                                }
                            }
                            unitIndex++;
                        }
                        break;
                    }
                    case 4:
                        searchTargetTiles(eventX, eventY, events[eventIndex][8], 11, events[eventIndex][7], 0, 4);
                        break;
                }
                break;
            case 11:
                if (events[eventIndex][5] == 1) {
                    gold += events[eventIndex][7];
                }
                break;
            case 12: {

                if (events[eventIndex][8] == -1) {
                    GameCanvas.playSound(16);
                }
                int unit;
                switch (events[eventIndex][5]) {
                    case 0:

                        unit = groupSlots[events[eventIndex][6]][0];

                        setUnitSpeech(unit, events[eventIndex][7], events[eventIndex][8]);
                        break;
                    case 1:

                        int unitIndex = 0;
                        while (unitIndex < 99) {

                            if (unitData[unitIndex][0] > 0) {

                                if (unitData[unitIndex][15] == events[eventIndex][6]) {

                                    setUnitSpeech(unitIndex, events[eventIndex][7], events[eventIndex][8]);
                                }
                            }
                            unitIndex++;
                        }
                        break;
                    case 2:

                        if (cellGrid[eventX][eventY] >= 16384) {

                            unit = cellGrid[eventX][eventY] - 16384;
                            setUnitSpeech(unit, events[eventIndex][7], events[eventIndex][8]);
                        }
                        break;
                }
                break;
            }
            case 13:

                searchTargetTiles(eventX, eventY, events[eventIndex][5], 10, 0, 0, 4);
                break;
            case 14: {

                int tcx = eventX;
                int tcy = eventY;

                if (events[eventIndex][6] == 1) {

                    int unitIndex = 0;
                    while (unitIndex < unitData.length) {

                        if (unitData[unitIndex][14] == events[eventIndex][7]) {
                            tcx = unitData[unitIndex][1];
                            tcy = unitData[unitIndex][2];
                        }
                        unitIndex++;
                    }
                }

                if (events[eventIndex][5] == 0) {

                    cameraX = eventX * 24 - GameCanvas.screenWidth / 2;

                    cameraY = eventY * 24 - GameCanvas.screenHeight / 2;

                    if (cameraX < 0) {
                        cameraX = 0;
                    }
                    if (cameraY < 0) {
                        cameraY = 0;
                    }
                    if (cameraX > mapWidth * 24 - 176) {
                        cameraX = mapWidth * 24 - 176;
                    }
                    if (cameraY > mapHeight * 24 - 205 + 15) {
                        cameraY = mapHeight * 24 - 205 + 15;
                    }
                }

                scrollMarginX = 88;
                scrollMarginY = 102;

                cursorX = tcx;
                cursorY = tcy;
                selectedUnit = -1;
                break;
            }
            case 15:

                if (events[eventIndex][7] == -1) {
                    addMessage(events[eventIndex][5], -1, -1, events[eventIndex][6]);
                } else if (events[eventIndex][7] == 0) {
                    addMessage(events[eventIndex][5], events[eventIndex][1], events[eventIndex][2], events[eventIndex][6]);
                } else if (events[eventIndex][7] == 1) {
                    int heroUnit = groupSlots[events[eventIndex][8]][0];
                    int popupX = unitData[heroUnit][1] * 24 + 12 + unitData[heroUnit][12];
                    int popupY = unitData[heroUnit][2] * 24 + 12 + unitData[heroUnit][13] - 20;
                    addMessage(events[eventIndex][5], popupX, popupY, events[eventIndex][6]);
                }
                break;
            case 16: {

                int entity;
                if (events[eventIndex][5] == -2) {

                    if (cellGrid[eventX][eventY] >= 16384) {

                        entity = cellGrid[eventX][eventY] - 16384;

                        if (events[eventIndex][6] != -2) {

                            unitData[entity][15] = events[eventIndex][6];

                            if (events[eventIndex][6] == selectedGroup) {
                                selectionFilter = 0;
                            }
                        }
                        if (events[eventIndex][7] != -2) {

                            unitData[entity][4] = events[eventIndex][7];

                            if (unitData[entity][14] >= 0) {
                                groupSlots[unitData[entity][14]][11] = unitData[entity][4];
                            }
                            if (unitData[entity][4] == playerSide) {
                                searchTargetTiles(unitData[entity][1], unitData[entity][2], findSlotValue(entity, 23), 10, unitData[entity][4], 0, 4);
                            }
                        }
                        return;
                    }

                    if (cellGrid[eventX][eventY] >= 4096 && cellGrid[eventX][eventY] < 8192) {

                        entity = cellGrid[eventX][eventY] - 4096;

                        if (events[eventIndex][7] != -2) {
                            buildingData[entity][4] = events[eventIndex][7];
                        }
                        return;
                    }

                    if (cellGrid[eventX][eventY] >= 8192) {

                        entity = cellGrid[eventX][eventY] - 8192;

                        if (events[eventIndex][7] != -2) {

                            areas[entity][10] = (short) events[eventIndex][7];
                        }
                        return;
                    }
                    return;
                }

                int ia = 0;
                while (ia < 99) {

                    if (unitData[ia][0] > 0) {

                        if (unitData[ia][15] == events[eventIndex][5]) {

                            if (events[eventIndex][6] != -2) {

                                unitData[ia][15] = events[eventIndex][6];

                                if (events[eventIndex][6] == selectedGroup) {
                                    selectionFilter = 0;
                                }
                            }
                            if (events[eventIndex][7] != -2) {

                                unitData[ia][4] = events[eventIndex][7];

                                if (unitData[ia][14] >= 0) {
                                    groupSlots[unitData[ia][14]][11] = unitData[ia][4];
                                }

                                if (unitData[ia][4] == playerSide) {
                                    searchTargetTiles(unitData[ia][1], unitData[ia][2], findSlotValue(ia, 23), 10, unitData[ia][4], 0, 4);
                                }
                            }
                        }
                    }
                    ia++;
                }
                break;
            }
            case 17:

                hudHidden = events[eventIndex][5];
                if (events[eventIndex][5] == 1) {
                    return;
                }
                break;
            case 18: {

                int experience = 0;

                if (events[eventIndex][6] == 1) {
                    experience = groupSlots[events[eventIndex][5]][4];
                }
                experience += events[eventIndex][7];

                setHeroXp(events[eventIndex][5], experience);
                break;
            }
            case 19:

                clockMode = events[eventIndex][5];

                if (clockMode == 1) {
                    clockTicks = events[eventIndex][6] * 14;
                }
                break;
            case 20:

                addParticle(events[eventIndex][5], events[eventIndex][6], events[eventIndex][1], events[eventIndex][2], events[eventIndex][7], events[eventIndex][8]);
                break;
            case 21: {

                int gateIndex = 0;
                while (gateIndex < areas.length) {

                    if (areas[gateIndex][9] == events[eventIndex][5]) {
                        areas[gateIndex][4] = (short) events[eventIndex][6];
                        areas[gateIndex][6] = (short) events[eventIndex][7];
                        areas[gateIndex][7] = (short) events[eventIndex][8];

                        int uY = areas[gateIndex][1];
                        while (uY < areas[gateIndex][1]
                                + areas[gateIndex][6]) {
                            int cellY = areas[gateIndex][2];
                            while (cellY < areas[gateIndex][2] + areas[gateIndex][7]) {

                                cellGrid[uY][cellY] = gateIndex + 8192;

                                for (int ii = uY - 1; ii <= uY + 1; ii++) {
                                    for (int ji = cellY - 1; ji <= cellY + 1; ji++) {
                                        GameCanvas.redrawTile(tileMap, tilesetSprite, ii, ji);
                                    }
                                }
                                cellY++;
                            }
                            uY++;
                        }
                    }
                    gateIndex++;
                }
                break;
            }
            case 22: {

                int gateIndex = 0;
                while (gateIndex < areas.length) {

                    if (areas[gateIndex][9] == events[eventIndex][5]) {

                        areas[gateIndex][9] = (short) events[eventIndex][6];
                    }
                    gateIndex++;
                }
                break;
            }
            case 23: {

                int nT = 0;
                while (nT < unitData.length) {

                    if (unitData[nT][0] >= 0) {

                        if (unitData[nT][15] == events[eventIndex][5]) {
                            queueAction(18, events[eventIndex][6], 0, nT);
                        }
                    }
                    nT++;
                }
                break;
            }
            case 24:

                cameraLocked = events[eventIndex][5];
                break;
            case 25:

                if (events[eventIndex][6] == 1 && events[eventIndex][5] + 1 > campaign1Progress) {
                    addFloatingText(9, 0);
                    campaign1Progress = events[eventIndex][5] + 1;

                    GameCanvas.saveRecords(true);
                }
                break;
            case 26:

                GameCanvas.playSound(events[eventIndex][5]);
                break;
        }
    }

    private static void addFloatingText(int type, int relPosY) {
        if (floatingTexts[0][3] == type && floatingTexts[0][0] > 0) {

            floatingTexts[0][4]++;

            floatingTexts[0][0] = 150;

        } else {

            int slot = floatingTexts.length - 1;
            while (slot > 0) {
                floatingTexts[slot][0] = floatingTexts[slot - 1][0];
                floatingTexts[slot][1] = floatingTexts[slot - 1][1];
                floatingTexts[slot][2] = floatingTexts[slot - 1][2];
                floatingTexts[slot][4] = floatingTexts[slot - 1][4];
                floatingTexts[slot][3] = floatingTexts[slot - 1][3];
                floatingTexts[slot][5] = floatingTexts[slot - 1][5];
                slot--;
            }

            floatingTexts[0][0] = 150;

            floatingTexts[0][1] = -352;

            floatingTexts[0][2] = 40;

            floatingTexts[0][4] = 1;

            floatingTexts[0][3] = type;

            floatingTexts[0][5] = relPosY;
        }
    }

    public static int stateIndex;

    // Loads the resources in stages, one stage per call, then draws the loading screen.
    private static void loadStage()
	{
		creditRows = new int[7][3];
		switch(++loadStageCount)
		{
		case 1:
			flags = new boolean[10];
			for(int i = 0; i < flags.length; i++)
				flags[i] = false;
			GameCanvas.openResource("/dd5");
			backgroundSprite = new Sprite();
			backgroundSprite.load((loadedLevel <= 10 ? GameCanvas.readEntry(1) : GameCanvas.readEntry(2)), 0);
			backgroundSprite.buildFrames(0, 0, -1, -1);
			backgroundSprite.data = null;
			GameCanvas.closeResource();
			GameCanvas.openResource("/dd10");
			footerSprite = new Sprite();
			footerSprite.load(GameCanvas.readEntry(9), 0);
			footerSprite.buildFrames(0, -1);
			footerSprite.data = null;
			GameCanvas.closeResource();
			GameCanvas.clearCache();
			GameCanvas.openResource("/g0");
			Sprite.glyphFrames = GameCanvas.readEntry(0);
			fontSprites = new Sprite[5];
			fontSprites[0] = new Sprite();
			fontSprites[0].load(GameCanvas.readEntry(1), 0);
			fontSprites[0].prepare();
			fontSprites[0].buildFrames(0, 0, -1, -1);
			fontSprites[0].buildFrames(1, 0, -1, -1);
			fontSprites[0].data = null;
			fontSprites[1] = new Sprite();
			fontSprites[1].load(GameCanvas.readEntry(2), 0);
			fontSprites[1].prepare();
			fontSprites[1].buildFrames(0, 0, -1, -1);
			fontSprites[1].data = null;
			fontSprites[2] = new Sprite();
			fontSprites[2].load(GameCanvas.readEntry(3), 0);
			fontSprites[2].prepare();
			fontSprites[2].buildFrames(0, 0, -1, -1);
			fontSprites[2].buildFrames(1, 0, -1, -1);
			fontSprites[2].data = null;
			break;
		case 2:
			fontSprites[3] = new Sprite();
			fontSprites[3].load(GameCanvas.readEntry(4), 0);
			fontSprites[3].prepare();
			fontSprites[3].buildFrames(0, 0, -1, -1);
			fontSprites[3].data = null;
			GameCanvas.closeResource();
			break;
		case 3:
			GameCanvas.openResource("/dd11");
			buttonSprites = new Sprite[9];
			buttonSprites[0] = new Sprite();
			buttonSprites[0].load(GameCanvas.readEntry(0), 0);
			buttonSprites[0].buildFrames(0, 0, -1, -1);
			buttonSprites[0].data = null;
			break;
		case 4:
			buttonSprites[1] = new Sprite();
			buttonSprites[1].load(GameCanvas.readEntry(1), 0);
			buttonSprites[1].buildFrames(0, 0, -1, -1);
			buttonSprites[1].data = null;
			break;
		case 5:
			buttonSprites[2] = new Sprite();
			buttonSprites[2].load(GameCanvas.readEntry(2), 0);
			buttonSprites[2].buildFrames(0, 0, -1, -1);
			buttonSprites[2].data = null;
			buttonSprites[3] = new Sprite();
			buttonSprites[3].load(GameCanvas.readEntry(3), 0);
			buttonSprites[3].buildFrames(0, 0, -1, -1);
			buttonSprites[3].data = null;
			break;
		case 6:
			buttonSprites[4] = new Sprite();
			buttonSprites[4].load(GameCanvas.readEntry(4), 0);
			buttonSprites[4].buildFrames(0, 0, -1, -1);
			buttonSprites[4].data = null;
			coinSprite = new Sprite();
			coinSprite.load(GameCanvas.readEntry(5), 0);
			coinSprite.buildFrames(0, 0, -1, -1);
			coinSprite.data = null;
			buttonSprites[6] = new Sprite();
			buttonSprites[6].load(GameCanvas.readEntry(6), 0);
			buttonSprites[6].buildFrames(0, 0, -1, -1);
			buttonSprites[6].data = null;
			break;
		case 7:
			buttonSprites[7] = new Sprite();
			buttonSprites[7].load(GameCanvas.readEntry(7), 0);
			buttonSprites[7].buildFrames(0, 0, -1, -1);
			buttonSprites[7].data = null;
			buttonSprites[8] = new Sprite();
			buttonSprites[8].load(GameCanvas.readEntry(8), 0);
			buttonSprites[8].buildFrames(0, 0, -1, -1);
			buttonSprites[8].data = null;
			GameCanvas.closeResource();
			GameCanvas.openMenu(GameCanvas.soundOn ? 8 : 0, 2);
			GameCanvas.openResource("/dd8");
			GameCanvas.loadSound(1, 1);
			GameCanvas.closeResource();
			GameCanvas.nextState = 5;
			break;
		default:
			break;
		}

		GameCanvas.graphics.setClip(0, 0, 176, 205);
		GameCanvas.graphics.setColor(0x000000);
		GameCanvas.graphics.fillRect(0, 0, 176, 205);
		// progress text: one character per finished stage
		GameCanvas.drawText(GameCanvas.graphics, fontSprites[0], 1, 58, 88, 155, 1, true);
		GameCanvas.drawText(GameCanvas.graphics, fontSprites[0], progressChars, 0, loadStageCount, 88, 165, 1, true);
		System.gc();
	}

    public static int[] rowValues;

    private void loadStep(int stage) {
        pendingCount = 0;
            loadingStep++;
            new StringBuffer().append("BEGGINING STEP ").append(loadingStep).toString();
            loadedLevel = stage;
            switch (loadingStep) {
                case 1:
                    GameCanvas.openResource("/dd8");
                    if (stage <= 10) {
                        GameCanvas.loadSound(2, 2);
                    } else {
                        GameCanvas.loadSound(2, 3);
                    }
                    GameCanvas.closeResource();
                    GameCanvas.originColumn = -1;
                    
                    buildingSheetsNeeded = new int[21];

                    minFreeMemory = 999999;
                    
                    System.gc();
                    selectionFilter = -1;
                    lastTile = -1;
                    hoverCell = -1;
                    PathFinder.pathSteps = null;
                    PathFinder.searchState = 0;
                    
                    areaSheetsNeeded = new boolean[21];
                    areaSheetsNeeded[6] = true;
                    overDecorSheetsNeeded = new boolean[21];

                    damageNumbers = new int[10][5];
                    buttonSprites[1] = null;
                    buttonSprites[2] = null;
                    buttonSprites[3] = null;
                    buttonSprites[4] = null;
                    buttonSprites[6] = null;
                    buttonSprites[8] = null;
                    buttonSprites[0].drawFrame(GameCanvas.bufferGraphics, 0, 0, 102, 0, 0, 0);
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep;
                    }
                    buttonSprites[0] = null;
                    GameCanvas.drawTextBox(GameCanvas.bufferGraphics, fontSprites, null, 1, 83 + stage - 1, 3, 0, 10, 176, 30, 0, 1);
                    fontSprites[3] = null;
                    System.gc();
                    fontSprites[0] = null;
                    GameCanvas.openResource("/g0");
                    fontSprites[0] = new Sprite();
                    fontSprites[0].load(GameCanvas.readEntry(1), 0);
                    fontSprites[0].prepare();
                    fontSprites[0].buildFrames(0, 0, -1, -1);
                    fontSprites[0].data = null;
                    GameCanvas.closeResource();
                    
                    break;
                case 2:
                    GameCanvas.closeResource();
                    GameCanvas.playMusicAt(2, 50);

                    GameCanvas.openResource("/t" + (char) (48 + GameCanvas.digit));
                    GameCanvas.setTexts(7, GameCanvas.readEntry(14 + ((stage - 1) << 1)),
                            GameCanvas.readEntry(14 + ((stage - 1) << 1) + 1));
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep;
                    }
                    GameCanvas.closeResource();
                    unitSheets = new Sprite[21];
                    areaSheets = new Sprite[21];
                    overDecorSheets = new Sprite[21];
                    buildingSheets = new Sprite[21];
                    effectSprites = new Sprite[21];
                    playerSide = (stage <= 10 ? 0 : 1);
                    GameCanvas.openResource("/g1");
                    System.gc();
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep;
                    }
                    int bgTileIdx = 0, tileIdx = 0;
                    switch (stage) {
                        case 1:
                            bgTileIdx = 0; tileIdx = 1; listCount = 0;
                            break;

                        case 2:
                            bgTileIdx = 0; tileIdx = 1; listCount = 0;
                            break;

                        case 3:
                            bgTileIdx = 4; tileIdx = 5; listCount = 0;
                            break;

                        case 4:
                            bgTileIdx = 0; tileIdx = 1; listCount = 0;
                            break;

                        case 5:
                            bgTileIdx = 4; tileIdx = 5; listCount = 0;
                            break;

                        case 6:
                            bgTileIdx = 0; tileIdx = 1; listCount = 1;
                            break;

                        case 7:
                            bgTileIdx = 2; tileIdx = 3; listCount = 0;
                            break;

                        case 8:
                            bgTileIdx = 6; tileIdx = 7; listCount = 1;
                            break;

                        case 9:
                            bgTileIdx = 2; tileIdx = 3; listCount = 0;
                            break;

                        case 10:
                            bgTileIdx = 6; tileIdx = 7; listCount = 1;
                            break;

                        case 11:
                            bgTileIdx = 6; tileIdx = 7; listCount = 1;
                            break;

                        case 12:
                            bgTileIdx = 2; tileIdx = 3; listCount = 0;
                            break;

                        case 13:
                            bgTileIdx = 0; tileIdx = 1; listCount = 0;
                            break;

                        case 14:
                            bgTileIdx = 0; tileIdx = 1; listCount = 0;
                            break;

                        case 15:
                            bgTileIdx = 6; tileIdx = 7; listCount = 1;
                            break;

                        case 16:
                            bgTileIdx = 0; tileIdx = 1; listCount = 0;
                            break;

                        case 17:
                            bgTileIdx = 0; tileIdx = 1; listCount = 0;
                            break;

                        case 18:
                            bgTileIdx = 4; tileIdx = 5; listCount = 0;
                            break;

                        case 19:
                            bgTileIdx = 4; tileIdx = 5; listCount = 0;
                            break;

                        case 20:
                            bgTileIdx = 0; tileIdx = 1; listCount = 0;
                            break;
                    }
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep;
                    }
                    tilesetSprite = new Sprite();
                    tilesetSprite.load(GameCanvas.readEntry(bgTileIdx), 0);
                    tileTypes = GameCanvas.readEntry(tileIdx);
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep;
                    }
                    break;
                    
                case 3:
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e) {}

                    groupSlots = new int[10][12];
                    for (int a = 0; a < groupSlots.length; a++) {
                        for (int b = 0; b < groupSlots[0].length; b++) {
                            switch (b) {
                                case 5: groupSlots[a][b] = 0; break;
                                case 1:case 2: groupSlots[a][b] = 1; break;
                                default: groupSlots[a][b] = -1; break;
                            }
                        }
                    }

                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep;
                    }
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep;
                    }

                    flagData = GameCanvas.readEntry(8);
                    loadDefinitions();
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep;
                    }
                    GameCanvas.closeResource();
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep;
                    }
                    break;

                case  4:

                    String mapName = "";
                    int mapN = 0;
                    int mapTiles = 0;
                    switch (stage) {
                        case 1:
                            mapName = "l1";
                            break;

                        case 2:
                            mapName = "l2";
                            forcedSlots = new int[3];
                            forcedSlots[0] = 0; forcedSlots[1] = 0; forcedSlots[2] = 1;
                            break;
                            
                        case 3:
                            mapName = "l3";
                            break;

                        case 4:
                            mapName = "l4";
                            break;

                        case 5:
                            mapName = "l5";
                            break;

                        case 6:
                            mapName = "l6";
                            break;

                        case 7:
                            mapName = "l7";
                            break;

                        case 8:
                            mapName = "l8";
                            break;

                        case 9:
                            mapName = "l9";
                            break;

                        case 10:
                            mapName = "l10";
                            break;

                        case 11:
                            mapName = "l11";
                            break;

                        case 12:
                            mapName = "l12";
                            break;

                        case 13:
                            mapName = "l13";
                            break;

                        case 14:
                            mapName = "l14";
                            break;

                        case 15:
                            mapName = "l15";
                            break;

                        case 16:
                            mapName = "l16";
                            break;

                        case 17:

                            mapName = "l17";
                            break;

                        case 18:
                            mapName = "l18";
                            break;

                        case 19:
                            mapName = "l19";
                            break;

                        case 20:
                            mapName = "l20";
                            break;
                    }
                    // a known stage reads its tiles from resource 1 and its level data from resource 2
                    if (mapName.length() > 0) {
                        mapTiles = 1;
                        mapN = 2;
                    }
                
                    GameCanvas.openResource("/" + mapName);
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep;
                    }
                    tileMap = GameCanvas.loadTiles(GameCanvas.readEntry(0), GameCanvas.readEntry(mapTiles));
                    importLevel(GameCanvas.readEntry(mapN));

                    GameCanvas.closeResource();
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep;
                    }
                    break;

                case  5:
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep;
                    }
                    GameCanvas.openResource("/dd5");
                    iconSprite = new Sprite();
                    iconSprite.load(GameCanvas.readEntry(0), 0);
                    iconSprite.buildFrames(0, 0, -1, -1);
                    iconSprite.data = null;

                    markBlockedCells();

                    backgroundSprite = null;

                    backgroundSprite = new Sprite();
                    abilityIcons = new Sprite();
                    upgradeIcons = new Sprite();
                    backgroundSprite.load(GameCanvas.readEntry(playerSide == 0 ? 1 : 2), 0);
                    abilityIcons.load(GameCanvas.readEntry(3), 0);
                    markUnitSprites();
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep;
                    }
                    backgroundSprite.buildFrames(0, 0, -1, -1);
                    backgroundSprite.data = null;
                    abilityIcons.data = null;
                    System.gc();
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep;
                    }
                    break;

                case 6:
                    heroPortraits = new Sprite();
                    if (playerSide == 1) {
                        heroPortraits.load(GameCanvas.readEntry(4), 0);
                        heroPortraits.buildFrames(0, 5, -1, -1);
                        for (int a = 0; a < 5; a++) {
                            if (groupSlots[a + playerSide * 5][0] != -1) {
                                heroPortraits.buildFrames(0, a, a, -1);
                            }
                        }

                        if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                            minFreeMemory = Runtime.getRuntime().freeMemory();
                            minMemoryStep = loadingStep;
                        }
                    } else {
                        heroPortraits.load(GameCanvas.readEntry(5), 0);
                        heroPortraits.buildFrames(0, 5, -1, -1);
                        for (int a = 0; a < 5; a++) {
                            if (groupSlots[a + playerSide * 5][0] != -1) {
                                heroPortraits.buildFrames(0, a, a, -1);
                            }
                        }

                        if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                            minFreeMemory = Runtime.getRuntime().freeMemory();
                            minMemoryStep = loadingStep;
                        }
                    }

                    heroPortraits.data = null;

                    upgradeIcons.load(GameCanvas.readEntry(8), 0);
                    markSprites();
                    System.gc();
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep;
                    }
                    upgradeIcons.data = null;
                    
                    GameCanvas.closeResource();
                    break;

                case 7:
                    GameCanvas.openResource("/dd6");

                    for (int i = 0; i < 20; i++) {
                       if (areaSheetsNeeded[i]) {
                           areaSheets[i] = new Sprite();
                           areaSheets[i].load(GameCanvas.readEntry(i), 0);
                           areaSheets[i].buildFrames(0, 0, -1, -1);
                           if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                               minFreeMemory = Runtime.getRuntime().freeMemory();
                               minMemoryStep = loadingStep;
                           }
                           areaSheets[i].data = null;
                       }
                    }
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep;
                    }
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    GameCanvas.closeResource();
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep;
                    }
                    tilesetSprite.currentPalette = tilesetPalette;
                    markMapSprites();
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep;
                    }
                    tilesetSprite.data = null;

                    System.gc();
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep;
                    }
                    break;
                    
                case  8:
                    GameCanvas.openResource("/dd1");
                    if (rowSum(0) > 0 ||
                        (categoryLocks[2] == 0) || (categoryLocks[0] == 0)) {
                        unitSheets[0] = new Sprite();
                        unitSheets[0].load(GameCanvas.readEntry(0), 0);
                        markLevelSprites(0);
                        unitSheets[0].data = null;
                    }

                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep;
                    }
                    flagData = null;
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep;
                    }
                    break;
                    
                case 9:
                    if (rowSum(1) > 0) {
                            unitSheets[1] = new Sprite();
                            unitSheets[1].load(GameCanvas.readEntry(1), 0);
                            markLevelSprites(1);
                            unitSheets[1].data = null;
                    }
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep;
                    }
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    break;	

                case 10:
                    if (rowSum(2) > 0) {
                        unitSheets[2] = new Sprite();
                        unitSheets[2].load(GameCanvas.readEntry(2), 0);
                        unitSheets[2].buildFrames(0, 0, -1, -1);
                        unitSheets[2].data = null;
                    }
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep;
                    }
                    break;

                case 11:
                    if (rowSum(3) > 0) {
                        unitSheets[3] = new Sprite();
                        unitSheets[3].load(GameCanvas.readEntry(3), 0);
                        unitSheets[3].buildFrames(0, 0, -1, -1);
                        unitSheets[3].data = null;
                    }
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep;
                    }
                    break;

                case 12:
                    if (rowSum(4) > 0) {
                        unitSheets[4] = new Sprite();
                        unitSheets[4].load(GameCanvas.readEntry(4), 0);
                        unitSheets[4].buildFrames(0, 0, -1, -1);
                        unitSheets[4].data = null;
                    }
                    if (rowSum(5) > 0) {
                        unitSheets[5] = new Sprite();
                        unitSheets[5].load(GameCanvas.readEntry(5), 0);
                        unitSheets[5].buildFrames(0, 0, -1, -1);
                        unitSheets[5].data = null;
                    }
                    if (rowSum(6) > 0) {
                        unitSheets[6] = new Sprite();
                        unitSheets[6].load(GameCanvas.readEntry(6), 0);
                        unitSheets[6].buildFrames(0, 0, -1, -1);
                        unitSheets[6].data = null;
                    }
                    System.gc();
                    GameCanvas.closeResource();
                    GameCanvas.openResource("/dd2");
                    if (rowSum(7) > 0) {
                        unitSheets[7] = new Sprite();
                        unitSheets[7].load(GameCanvas.readEntry(0), 0);
                        unitSheets[7].buildFrames(0, 0, -1, -1);
                        unitSheets[7].data = null;
                    }
                    System.gc();
                    if (rowSum(8) > 0) {
                        unitSheets[8] = new Sprite();
                        unitSheets[8].load(GameCanvas.readEntry(1), 0);
                        unitSheets[8].buildFrames(0, 0, -1, -1);
                        unitSheets[8].data = null;
                    }
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    break;

                case 13:
                    if (rowSum(9) > 0) {
                        unitSheets[9] = new Sprite();
                        unitSheets[9].load(GameCanvas.readEntry(2), 0);
                        unitSheets[9].buildFrames(0, 0, -1, -1);
                        unitSheets[9].data = null;
                    }
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    if (rowSum(10) > 0) {
                        unitSheets[10] = new Sprite();
                        unitSheets[10].load(GameCanvas.readEntry(3), 0);
                        unitSheets[10].buildFrames(0, 0, -1, -1);
                        unitSheets[10].data = null;
                    }
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    if (rowSum(11) > 0) {
                        unitSheets[11] = new Sprite();
                        unitSheets[11].load(GameCanvas.readEntry(4), 0);
                        unitSheets[11].buildFrames(0, 0, -1, -1);
                        unitSheets[11].data = null;
                    }
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    if (rowSum(12) > 0) {
                        unitSheets[12] = new Sprite();
                        unitSheets[12].load(GameCanvas.readEntry(5), 0);
                        unitSheets[12].buildFrames(0, 0, -1, -1);
                        unitSheets[12].data = null;
                    }
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}

                    if (rowSum(13) > 0) {
                        unitSheets[13] = new Sprite();
                        unitSheets[13].load(GameCanvas.readEntry(6), 0);
                        unitSheets[13].buildFrames(0, 0, -1, -1);
                        unitSheets[13].data = null;
                    }
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    if (rowSum(14) > 0) {
                        unitSheets[14] = new Sprite();
                        unitSheets[14].load(GameCanvas.readEntry(7), 0);
                        unitSheets[14].buildFrames(0, 0, -1, -1);
                        unitSheets[14].data = null;
                    }
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    if (rowSum(15) > 0) {
                        unitSheets[15] = new Sprite();
                        unitSheets[15].load(GameCanvas.readEntry(8), 0);
                        unitSheets[15].buildFrames(0, 0, -1, -1);
                        unitSheets[15].data = null;
                    }
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    if (rowSum(16) > 0) {
                        unitSheets[16] = new Sprite();
                        unitSheets[16].load(GameCanvas.readEntry(9), 0);
                        unitSheets[16].buildFrames(0, 0, -1, -1);
                        unitSheets[16].data = null;
                    }
                    System.gc();
                    if (rowSum(17) > 0) {
                        unitSheets[17] = new Sprite();
                        unitSheets[17].load(GameCanvas.readEntry(10), 0);
                        unitSheets[17].buildFrames(0, 0, -1, -1);
                        unitSheets[17].data = null;
                    }
                    if (rowSum(18) > 0) {
                        unitSheets[18] = new Sprite();
                        unitSheets[18].load(GameCanvas.readEntry(11), 0);
                        unitSheets[18].buildFrames(0, 0, -1, -1);
                        unitSheets[18].data = null;
                    }
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    GameCanvas.closeResource();
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep;
                    }

                    break;
                    
                case  14:
                    buildingSheetsNeeded[0] = 1;
                    if (playerSide == 0) {
                        buildingSheetsNeeded[1] = 1;
                    } else if (playerSide == 1) {
                        buildingSheetsNeeded[2] = 1;
                    }
                    GameCanvas.openResource("/dd3");
                    for (int i = 0; i < 2; i++) {
                        if (buildingSheetsNeeded[i] == 1) {
                            buildingSheets[i] = new Sprite();
                            buildingSheets[i].load(GameCanvas.readEntry(i), 0);
                            buildingSheets[i].buildFrames(0, 0, -1, -1);
                            if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                                minFreeMemory = Runtime.getRuntime().freeMemory();
                                minMemoryStep = loadingStep;
                            }
                            buildingSheets[i].data = null;
                            try {Thread.sleep(100);} catch (Exception e ) {}
                        }
                    }
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep;
                    }
                    break;

                case 15:
                    for (int i = 2; i < 4; i++) {
                        if (buildingSheetsNeeded[i] == 1) {
                            buildingSheets[i] = new Sprite();
                            buildingSheets[i].load(GameCanvas.readEntry(i), 0);
                            buildingSheets[i].buildFrames(0, 0, -1, -1);
                            if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                                minFreeMemory = Runtime.getRuntime().freeMemory();
                                minMemoryStep = loadingStep;
                            }
                            buildingSheets[i].data = null;
                            try {Thread.sleep(100);} catch (Exception e ) {}
                        }
                    }
                    GameCanvas.closeResource();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    System.gc();
                    break;

                case 16:
                    GameCanvas.openResource("/dd4");
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep;
                    }
                    for (int sheet = 17; sheet < 21; sheet++) {
                        if (buildingSheetsNeeded[sheet] == 1) {
                            buildingSheets[sheet] = new Sprite();
                            buildingSheets[sheet].load(GameCanvas.readEntry(sheet - 17), 0);
                            buildingSheets[sheet].buildFrames(0, 0, -1, -1);
                            if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                                minFreeMemory = Runtime.getRuntime().freeMemory();
                                minMemoryStep = loadingStep;
                            }
                            buildingSheets[sheet].data = null;
                            try {Thread.sleep(100);} catch (Exception e ) {}
                        }
                    }
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep;
                    }

                    GameCanvas.closeResource();
                    
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    break;

                case 17:
                    GameCanvas.openResource("/dd7");
                    overDecorSheetsNeeded[9] = true;
                    overDecorSheetsNeeded[10] = true;

                    for (int i = 0; i < overDecorSheets.length; i++) {
                        if (overDecorSheetsNeeded[i]) {
                            overDecorSheets[i] = new Sprite();
                            if (i == 8) {
                                GameCanvas.closeResource();

                                try {
                                    Thread.sleep(100);
                                } catch (Exception e ) {}
                                GameCanvas.openResource("/dd6");
                                overDecorSheets[i].load(GameCanvas.readEntry(10), 0);
                                overDecorSheets[i].buildFrames(0, 0, -1, -1);

                                GameCanvas.closeResource();

                                try {
                                    Thread.sleep(100);
                                } catch (Exception e ) {}
                                System.gc();
                                GameCanvas.openResource("/dd7");
                            } else {
                                overDecorSheets[i].load(GameCanvas.readEntry(i), 0);
                                overDecorSheets[i].buildFrames(0, 0, -1, -1);
                                if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                                minFreeMemory = Runtime.getRuntime().freeMemory();
                                minMemoryStep = loadingStep;
                            }
                            overDecorSheets[i].data = null;
                                try {
                                    Thread.sleep(100);
                                } catch (Exception e ) {}
                            }
                        }
                    }
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep;
                    }

                    GameCanvas.closeResource();
                    break;

                case 18:
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep;
                    }
                    
                    GameCanvas.openResource("/dd10");
                    for (int i = 0; i < 6; i++) {
                        if (i != 1) {
                            effectSprites[i] = new Sprite();
                            effectSprites[i].load(GameCanvas.readEntry(i), 0);
                            effectSprites[i].buildFrames(0, 0, -1, -1);
                            if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                                minFreeMemory = Runtime.getRuntime().freeMemory();
                                minMemoryStep = loadingStep;
                            }
                            effectSprites[i].data = null;
                        }
                    }
                    int n = listCount == 0 ? 6 : 7;
                    if (drifterCount > 0) {
                        effectSprites[6] = new Sprite();
                        effectSprites[6].load(GameCanvas.readEntry(n), 0);
                        effectSprites[6].buildFrames(0, 0, -1, -1);
                        effectSprites[6].data = null;
                    }

                    effectSprites[8] = new Sprite();
                    effectSprites[8].load(GameCanvas.readEntry(8), 0);
                    effectSprites[8].buildFrames(0, -1);
                    effectSprites[8].data = null;
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep;
                    }
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep;
                    }
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e) {}
                    GameCanvas.closeResource();
                    new StringBuffer().append("MEMORY").append(Runtime.getRuntime().freeMemory()).toString();
                    break;

                case 19:
                    floatingTexts = new int[2][6];
                    messageTable = new int[5][4];
                    popupBoxes = new int[25][6];
                    coinFlights = new int[5][3];
                    shots = new int[10][8];
                    drifters = new int[drifterCount][6];
                    visualEffects = new int[10][7];
                    attackAlerts = new int[3][4];
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep;
                    }
                    for (int i = 0; i < 3; i++) {
                        for (int j = 0; j < 3; j++) {
                            attackAlerts[i][j] = -1;
                        }
                    }
                    actionQueue = new int[20][6];
                    for (int i = 0; i < actionQueue.length; i++) {
                        for (int j = 0; j < actionQueue[i].length; j++) {
                            actionQueue[i][j] = -1;
                        }
                    }
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep;
                    }
                    GameCanvas.closeResource();
                    
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    break;

                case 20:
                    Sprite.cache = null;
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}

                    if (playerSide == 0) {
                        GameCanvas.openResource("/dd9a");
                    } else {
                        GameCanvas.openResource("/dd9b");
                    }
                    GameCanvas.loadSound(5, 0);
                    GameCanvas.loadSound(6, 1);
                    GameCanvas.loadSound(9, 2);
                    GameCanvas.loadSound(13, 3);
                    GameCanvas.loadSound(16, 4);
                    GameCanvas.closeResource();
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    GameCanvas.openResource("/dd9");
                    GameCanvas.loadSound(14, 0);
                    GameCanvas.loadSound(15, 1);

                    GameCanvas.loadSound(21, 2);
                    GameCanvas.loadSound(22, 3);
                    GameCanvas.loadSound(23, 4);
                    GameCanvas.loadSound(24, 5);

                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep;
                    }
                    GameCanvas.closeResource();
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep + 1;
                    }
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep + 2;
                    }

                    System.gc();

                    mapWidth = tileMap.length;
                    mapHeight = tileMap[0].length;

                    orderSoundTick = 0;
                    alertSoundTick = 0;
                    minimapOffsetX = 0;
                    minimapOffsetY = 0;

                    int mSize = (mapWidth > mapHeight ? mapWidth : mapHeight);
                    minimapScale = (mSize <= 40 ? 1 : 2);

                    minimapOffsetX = (40 - (mapWidth / minimapScale)) / 2;
                    minimapOffsetY = (40 - (mapHeight / minimapScale)) / 2;
                    cellGrid = new int[mapWidth][mapHeight];
                    cellFlags = new byte[mapWidth][mapHeight];

                    for (int a = 0; a < mapWidth; a++) {
                        for (int b = 0; b < mapHeight; b++) {
                            cellFlags[a][b] = 3;
                        }
                    }
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep + 3;
                    }
                    countUnits();
                    initPathfinder();
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep + 4;
                    }
                    minimapImage = Image.createImage(mapWidth / minimapScale, mapHeight / minimapScale);
                    mapGraphics = minimapImage.getGraphics();
                    mapGraphics.setColor(0x000000);
                    mapGraphics.fillRect(0, 0, mapWidth / minimapScale, mapHeight / minimapScale);
                    PathFinder.setMapSize(mapWidth, mapHeight);
                    for (int a = 0; a < 100; a++) {
                        if (unitData[a][0] > 0 && unitData[a][4] == playerSide) {
                            searchTargetTiles(unitData[a][1], unitData[a][2], 3, 10, unitData[a][4], 0, 4);
                        }
                    }
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep + 5;
                    }
                    for (int a = 0; a < 70; a++) {
                        if (buildingData[a][0] > 0 && buildingData[a][4] == playerSide) {
                            for (int c = buildingData[a][1] - 1; c <= buildingData[a][1] + 2; c++) {
                                for (int d = buildingData[a][2] - 1; d <= buildingData[a][2] + 2; d++) {
                                    if ((c >= 0 && d >= 0) && (c < mapWidth && d < mapHeight)) {
                                        cellFlags[c][d] = 2;
                                        drawMinimapCell(c, d);
                                    }
                                }
                            }
                        }
                    }
                    scriptSwitches = new int[20];
                    for (int i = 0; i < scriptSwitches.length; i++) {
                        scriptSwitches[i] = 0;
                    }
                    
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        minMemoryStep = loadingStep + 6;
                    }
                    System.gc();
                    
                    for (int a = 0; a < 100; a++) {
                        if (unitData[a][0] > 0) {
                            PathFinder.setPosition(a, unitData[a][1], unitData[a][2]);
                        }
                        unitData[a][16] = 0;
                    }
                    for (int i = 0; i < unitData.length; i++) {
                        if (unitData[i][14] > -1 && unitData[i][4] == playerSide) {
                            gameState = 0;
                            break;
                        }
                    }
                    pathUnit = -1;
                    if (selectedGroup >= 0) {
                        cursorX = unitData[groupSlots[selectedGroup][0]][1];
                        cursorY = unitData[groupSlots[selectedGroup][0]][2];
                    } else {
                        cursorX = ((cameraX + 88) / 24) + 1;
                        cursorY = ((cameraY + 102) / 24) - 1;
                    }
                    animFrame = 0;
                    GameCanvas.nextState = 10;

                    GameCanvas.beginFrame();
                    panelY = 188;
                    GameCanvas.setDisplayMode(2);

                    if (currentLevel > 1) {

                        for (int a = playerSide * 5; a < 5 + playerSide * 5; a++) {
                            if (savedHeroXp[currentLevel - 2][a - playerSide * 5] > groupSlots[a][4]) {
                                setHeroXp(a, savedHeroXp[currentLevel - 2][a - playerSide * 5]);
                            }
                        }
                    }
                    int row = 0, col = 0;
                    switch (stage) {
                        case 1:
                            row = 34; col = 20;
                            addPopup(col, row, 95, 40, 7, 15);
                            row = 30; col = 45;
                            addPopup(col, row, 87, 41, 7, 17);
                            break;

                        case 2:
                            row = 17; col = 47;
                            addPopup(col, row, 95, 40, 7, 22);

                            row = 60; col = 102;
                            addPopup(col, row, 87, 41, 7, 23);
                            
                            row = 182; col = 96;
                            addPopup(col, row, 83, 33, 7, 24);

                            row = 102; col = 31;
                            addPopup(col, row, 81, 40, 7, 25);

                            row = 117; col = 162;
                            addPopup(col, row, 85, 50, 7, 26);
                            
                            row = 85; col = 100;
                            addPopup(col, row, 104, 45, 7, 18);

                            row = 143; col = 74;
                            addPopup(col, row, 106, 53, 7, 20);

                            row = 182; col = 21;
                            addPopup(col, row, 85, 45, 7, 21);

                            row = 185; col = 145;
                            addPopup(col, row, 95, 40, 7, 36);

                            row = 185; col = 145;
                            addPopup(col, row, 95, 40, 7, 37);

                            row = 185; col = 145;
                            addPopup(col, row, 95, 40, 7, 38);

                            row = 54; col = 21;
                            addPopup(col, row, 95, 40, 7, 27);

                            row = 77; col = 28;
                            addPopup(col, row, 104, 35, 7, 28);

                            row = 77; col = 28;
                            addPopup(col, row, 93, 43, 7, 29);

                            row = 72; col = 97;
                            addPopup(col, row, 104, 30, 7, 31);

                            row = 118; col = 21;
                            addPopup(col, row, 104, 30, 7, 32);

                            row = 119; col = 83;
                            addPopup(col, row, 83, 33, 7, 33);

                            row = 119; col = 143;
                            addPopup(col, row, 106, 33, 7, 34);

                            row = 156; col = 66;
                            addPopup(col, row, 106, 43, 7, 35);
                            break;
                        default:
                            break;
                    }
                    
                    if (stage == 11) {
                        scrollMarginY = 48;
                    }
                    break;

                default:
                    break;
            }

            drawScreen(stage);
    }

	// Marks the grid cells occupied by units and by the unit types of the empty columns
	private static void markBlockedCells() {
		usedAnimSets = new int[20][5];
		for(int iTroop=0;iTroop<unitData.length;iTroop++) {
			if(unitData[iTroop][0]>0 && unitData[iTroop][3]>=0)
				usedAnimSets[unitTypes[unitData[iTroop][3]][20]][unitTypes[unitData[iTroop][3]][21]]=1;
		}
		int index=-1;
		for(int i=0;i<categoryLocks.length;i++) {
			if(categoryLocks[i]==0) {
				switch(i) {
					case 1: index=(playerSide==0?1:31);
					break;
					case 3: index=(playerSide==0?5:35);
					break;
					case 4: index=(playerSide==0?2:32);
					break;
					case 6: index=(playerSide==0?4:34);
					break;
					case 7: index=(playerSide==0?7:37);
					break;
				}
				if(index>=0)
					usedAnimSets[unitTypes[index][20]][unitTypes[index][21]]=1;
			}
		}
	}

	private static int rowSum(int index) {
		return usedAnimSets[index][0]+usedAnimSets[index][1]+usedAnimSets[index][2]+usedAnimSets[index][3]+usedAnimSets[index][4];
	}

	// Builds only the cursor sprite modules needed by the player's edges
	private static void markSprites() {
		int i,j;
		int[] mIndices=new int[upgradeIcons.frameModuleCounts.length];
		int[] mSprites=new int[upgradeIcons.moduleCount];
		for(i=playerSide*8;i<(playerSide*8)+8;i++) {
			if(categoryLocks[getTroopCategory(upgradeData[i][7])]==0 &&
			   categoryLocks[getTroopCategory(upgradeData[i][8])]==0) {
				mIndices[i]=1;
			}
		}
		for(i=0;i<16;i++) {
			if(mIndices[i]==1) {
				int nClips=upgradeIcons.frameModuleCounts[i]&0xff;
				for(j=0;j<nClips;j++) {
					int iClip=(upgradeIcons.frameModuleOffsets[i]+j)<<2;
					int mSpriteIndex=upgradeIcons.frameModules[iClip]&0xff;
					mSprites[mSpriteIndex]=1;
				}
			}
		}
		for(i=0;i<mSprites.length;i++) {
			if(mSprites[i]==1) {
				upgradeIcons.buildFrames(0,i,i,-1);
			}
		}
	}

	// Builds only the card frame modules used by the occupied grid columns
	private static void markLevelSprites(int index) {
		int i,j;
		int[] mIndices=new int[unitSheets[index].frameModuleCounts.length];
		int[] mSprites=new int[unitSheets[index].moduleCount];
		for(i=0;i<unitSheets[index].animFrameOffsets.length;i++) {
			if(usedAnimSets[index][i/25]==1) {
				int iFrame;
				for(iFrame=unitSheets[index].animFrameOffsets[i];iFrame<(unitSheets[index].animFrameOffsets[i]+unitSheets[index].frameCounts[i]);iFrame++) {
					//Get array index
					int jFrame=iFrame*5;
					//Get sprite index
					int iSprite=unitSheets[index].animFrames[jFrame]&0xff;
					mIndices[iSprite]=1;
				}
			}
		}
		for(i=0;i<mIndices.length;i++) {
			if(mIndices[i]==1) {
				int nClips=unitSheets[index].frameModuleCounts[i]&0xff;
				for(j=0;j<nClips;j++) {
					int iClip=(unitSheets[index].frameModuleOffsets[i]+j)<<2;
					int mSpriteIndex=unitSheets[index].frameModules[iClip]&0xff;
					mSprites[mSpriteIndex]=1;
				}
			}
		}
		for(i=0;i<mSprites.length;i++) {
			if(mSprites[i]==1)
				unitSheets[index].buildFrames(0,i,i,-1);
		}
	}

	// Builds only the bonus sprite modules for the items the player's groups can use
	private static void markUnitSprites() {
		int i,j;
		int[] mIndices=new int[abilityIcons.frameModuleCounts.length];
		int[] mSprites=new int[abilityIcons.moduleCount];
		for(i=playerSide*5;i<(playerSide*5)+5;i++) {
			if(groupSlots[i][0]>=0) {
				if(unitStats[i][9]<=groupSlots[i][10] && unitStats[i][8]>=0)
					mIndices[itemData[unitStats[i][8]][14]]=1;
				if(unitStats[i][11]<=groupSlots[i][10] && unitStats[i][10]>=0)
					mIndices[itemData[unitStats[i][10]][14]]=1;
				if(unitStats[i][13]<=groupSlots[i][10] && unitStats[i][12]>=0)
					mIndices[itemData[unitStats[i][12]][14]]=1;
				if(unitStats[i][15]<=groupSlots[i][10] && unitStats[i][14]>=0)
					mIndices[itemData[unitStats[i][14]][14]]=1;
			}
		}
		for(i=0;i<mIndices.length;i++) {
			if(mIndices[i]==1) {
				int nClips=abilityIcons.frameModuleCounts[i]&0xff;
				for(j=0;j<nClips;j++) {
					int iClip=(abilityIcons.frameModuleOffsets[i]+j)<<2;
					int mSpriteIndex=abilityIcons.frameModules[iClip]&0xff;
					mSprites[mSpriteIndex]=1;
				}
			}
		}
		for(i=0;i<mSprites.length;i++) {
			if(mSprites[i]==1)
				abilityIcons.buildFrames(0,i,i,-1);
		}
	}

	// Builds only the tile modules that appear on the current map
	private static void markMapSprites() {
		int i,j,nClips;
		int jTile;
		int[] mIndices=new int[tilesetSprite.frameModuleCounts.length];
		int[] mSprites=new int[tilesetSprite.moduleCount];
		for(i=0;i<tileMap.length;i++) {
			for(j=0;j<tileMap[0].length;j++) {
				jTile=tileMap[i][j]&0xff;
				if(jTile<0)
					jTile+=256;
				if(jTile>tileTypes.length)
					jTile=0;
				mIndices[jTile]=1;
			}
		}
		for(i=0;i<mIndices.length;i++) {
			if(mIndices[i]==1) {
				nClips=tilesetSprite.frameModuleCounts[i]&0xff;
				for(j=0;j<nClips;j++) {
					int iClip=(tilesetSprite.frameModuleOffsets[i]+j)<<2;
					int mSpriteIndex=tilesetSprite.frameModules[iClip]&0xff;
					mSprites[mSpriteIndex]=1;
				}
			}
		}
		for(i=0;i<mSprites.length;i++) {
			if(mSprites[i]==1)
				tilesetSprite.buildFrames(tilesetPalette,i,i,-1);
		}
	}

	public static void reset(int index) {
		if(index==1 || index==0) {
			//Battle timer & state reset
			allCampaignsWon=0;
			flashTimer=0;
			idleTicks=0;
			prevPathUnit=0;
			pathStallTicks=0;
			forcedIndex=0;
			pathUnit=-1;
			lastTile=-1;
			hoverCell=-1;
			stateBeforePopup=0;
			cameraLocked=0;
			canCancel=false;
			popupShown=0;
			shakeTimer=0;
			phase=0;
			populationUsed=0;
			populationCap=0;
			buildingSheetsNeeded=null;
			boardSprite=null;
			tilesetSprite=null;
			loadingStep=0;
			GameCanvas.clearCache(1);
			forcedSlots=null;
			floatingTexts=null;
			coinFlights=null;
			messageTable=null;
			shots=null;
			visualEffects=null;
			drifters=null;
			if(unitSheets!=null) {
				for(int i=0;i<21;i++) {
					unitSheets[i]=null;
					buildingSheets[i]=null;
					areaSheets[i]=null;
					overDecorSheets[i]=null;	
				}
			}
			if(damageNumbers!=null) {
				for(int i=0;i<damageNumbers.length;i++)
					damageNumbers[i][0]=0;
			}
			letterboxHeight=0;
			unitSheets=null;
			buildingSheets=null;
			areaSheets=null;
			iconSprite=null;
			heroPortraits=null;
			effectSprites=null;
			areaSheetsNeeded=null;
			overDecorSheetsNeeded=null;
			unitData=null;
			buildingData=null;
			areas=null;
			events2=null;
			tileTypes=null;
			tileMap=null;
			cellGrid=null;
			flagData=null;
			cellFlags=null;
			unitTypes=null;
			clockMode=0;
			clockTicks=0;
			selectedUnit=-1;
			attackAlerts=null;
			try{Thread.sleep(100);}catch(Exception x) {}
			System.gc();
		}
		if(index==2 || index==0) {
			GameCanvas.openResource("/dd11");
			if(buttonSprites[0]==null) {
		    	buttonSprites[0]=new Sprite();
		    	buttonSprites[0].load(GameCanvas.readEntry(0),0);
		    	buttonSprites[0].buildFrames(0, 0, -1, -1);
		    	buttonSprites[0].data=null;
			}
			if(coinSprite==null) {
		    	coinSprite=new Sprite();
		    	coinSprite.load(GameCanvas.readEntry(5),0);
		    	coinSprite.buildFrames(0, 0, -1, -1);
		    	coinSprite.data=null;				
			}
			if(buttonSprites[1]==null) {
		    	buttonSprites[1]=new Sprite();
		    	buttonSprites[1].load(GameCanvas.readEntry(1),0);
		    	buttonSprites[1].buildFrames(0, 0, -1, -1);
		    	buttonSprites[1].data=null;
			}
			GameCanvas.closeResource();
		}
		if(index==3 || index==0) {
			GameCanvas.openResource("/g0");
			if(fontSprites[3]==null) {
				fontSprites[3]=new Sprite();
				fontSprites[3].load(GameCanvas.readEntry(4),0);
				fontSprites[3].prepare();
				fontSprites[3].buildFrames(0, 0, -1, -1);
				fontSprites[3].data=null;
			}
				
			GameCanvas.closeResource();
			System.gc();
			animFrame=0;
		}
	}

	private static void drawScreen(int nOffset) {
		coinSprite.drawAnimFrame(GameCanvas.bufferGraphics,0,loadingStep-1,88,102,0,0,0);
		if(loadingStep==20)
			coinSprite=null;
		GameCanvas.drawBackground(GameCanvas.graphics,0,0,0,0,true);
		GameCanvas.drawTextBox(GameCanvas.graphics,fontSprites,null,4,(nOffset+0)-1,0,10,30,156,170,0,1);
	}

	public static void drawTitle() {
		buttonSprites[0].drawFrame(GameCanvas.graphics,0,0,102,0,0,0);
		GameCanvas.drawText(GameCanvas.graphics,fontSprites[0],1,58,88,102,1,true);
	}

	//-- Intro animation
	private static void drawIntro() {
		if (introStep == 0) {
			GameCanvas.openResource("/dd12");
			
			introAnimation = new Sprite();
			introAnimation.load(GameCanvas.readEntry(0), 0);
			introAnimation.buildFrames(0, 0, -1, -1);
			introAnimation.data = null;
			GameCanvas.closeResource();
		}
	
		introStep++;
		GameCanvas.graphics.setColor(0);
		GameCanvas.graphics.fillRect(0, 0, 176, 205);
		
		if (introStep == 35) {
			introAnimation.drawAnimFrame(GameCanvas.graphics, 1, 0, 135, 75, 0, 0, 0);
			introAnimation.drawAnimFrame(GameCanvas.graphics, 1, 0, 40, 75, 0, 0, 0);
			introAnimation.drawFrame(GameCanvas.graphics, 1, 40, 92, 0, 0, 0);
		} else if (introStep >= 40) {
			introAnimation.drawFrame(GameCanvas.graphics, 1, 40, 92, 0, 0, 0);
			if (introStep < 48)
				introAnimation.drawAnimFrame(GameCanvas.graphics, 5, introStep - 40, 40, 92, 0, 0, 0);
		} else if (introStep >= 36) {
			introAnimation.drawFrame(GameCanvas.graphics, 1, 40, 92, 0, 0, 0);
			introAnimation.drawAnimFrame(GameCanvas.graphics, 3, introStep - 36, 135, 75, 0, 0, 0);
			introAnimation.drawAnimFrame(GameCanvas.graphics, 4, introStep - 36, 40, 75, 0, 0, 0);
		} else if (introStep > 25) {
			int delta;
			int off = ((delta = introStep - 24) * delta) / 2;

			GameCanvas.graphics.setClip(40, 82, 47 - off, 40);
			introAnimation.drawFrame(GameCanvas.graphics, 0, 40, 92, 0, 0, 0);
			GameCanvas.graphics.setClip(87 + off, 82, 47 - off, 40);
			introAnimation.drawFrame(GameCanvas.graphics, 0, 40, 92, 0, 0, 0);
			GameCanvas.graphics.setClip(87 - off, 82, off * 2, 40);
			introAnimation.drawFrame(GameCanvas.graphics, 1, 40, 92, 0, 0, 0);
			GameCanvas.graphics.setClip(0, 0, 176, 205);

			introAnimation.drawAnimFrame(GameCanvas.graphics, 0, introStep % introAnimation.frameCounts[0], 87 - off, 75, 0, 0, 0);
			introAnimation.drawAnimFrame(GameCanvas.graphics, 2, introStep % introAnimation.frameCounts[2], 87 + off, 75, 0, 0, 0);
			
			if (off >= 37)
				introStep = 34;
		} else{
			introAnimation.drawFrame(GameCanvas.graphics, 0, 40, 92, 0, 0, 0);
		}
		
		if (introStep > 50) {
			introAnimation = null;
			GameCanvas.setLoading(false);
			System.gc();
			loadStageCount = 0;
			GameCanvas.state = 0;
		}
	}

	private static void drawDebugScreen() {
		phase++;
		if (GameCanvas.state == 5) {
			if ((GameCanvas.menuId == 2)||(GameCanvas.menuId == 5)||(GameCanvas.menuId == 1)||(GameCanvas.menuId == 12)) {
				GameCanvas.drawPartial(fontSprites[0], GameCanvas.bufferGraphics);
			}else{
				GameCanvas.graphics.setClip(0, 0, 176, 205);
				GameCanvas.drawMenu(fontSprites[0], GameCanvas.bufferGraphics);
			}
			
			if (!GameCanvas.hudHidden) {
				GameCanvas.drawBackground(GameCanvas.graphics, 0, 0, 0, 0, true);
			}
		}
		GameCanvas.graphics.setClip(0, 0, 176, 205);
		if (GameCanvas.state == 6) {
			GameCanvas.drawMenu(fontSprites[0], GameCanvas.graphics);
		}
		GameCanvas.graphics.setClip(0, 0, 176, 205);
		if ((GameCanvas.state == 6) && (cheatIndex == cheatKeys.length)) {
			GameCanvas.graphics.setColor(0);
			GameCanvas.graphics.fillRect(0, 0, 176, 205);
			
			GameCanvas.graphics.setColor(0xFFFFFF);
			
			GameCanvas.graphics.drawString("0- INSTANT WIN " + flags[0], 20, 10, 0);
			GameCanvas.graphics.drawString("1- GOD MODE " + flags[1], 20, 30, 0);
			GameCanvas.graphics.drawString("2- SHOWQUESTS " + flags[2], 20, 50, 0);
			GameCanvas.graphics.drawString("3- CLEARFOG " + flags[3], 20, 70, 0);
			GameCanvas.graphics.drawString("4- MILLIONARY " + flags[4], 20, 90, 0);
			GameCanvas.graphics.drawString("5- QUICKCREATION " + flags[5], 20, 110, 0);
			GameCanvas.graphics.drawString("6- TECHSUNLOCKED " + flags[6], 20, 130, 0);
			GameCanvas.graphics.drawString("7- NOT YET " + flags[7], 20, 150, 0);
			GameCanvas.graphics.drawString("8- UNLOCK LEVELS " + flags[8], 20, 170, 0);
			GameCanvas.graphics.drawString("9- DEBUG MODE " + flags[9], 20, 190, 0);
		}
	}
	
	public static void paintMenu() {
			animFrame++;
			if (animFrame == 1) {
				buttonSprites[6].drawFrame(GameCanvas.bufferGraphics, 0, 88, 102, 0, 0, 0);
				buttonSprites[8].drawFrame(GameCanvas.bufferGraphics, 0, 88, 102, 0, 0, 0);
			}
			if (phase > 1) {
				GameCanvas.drawBackground();
			}
			GameCanvas.drawBackground(GameCanvas.graphics, 0, 0, 0, 0, true);
			
			// blinking line above the bottom text
			if (animFrame % 4 < 2) {
				GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, fontSprites[0], 1, 57, 0, 0, 185, 176, 100, 0, 17);
			}
			GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, fontSprites[0], 0, 0, 0, 0, 195, 176, 100, 0, 17);
			GameCanvas.graphics.setClip(0, 0, 176, 205);
	} 
	
	private static void updateMenu() {
		animFrame++;
		GameCanvas.drawBackground();
		GameCanvas.drawPanel(fontSprites[0]);

		GameCanvas.drawBackground(GameCanvas.graphics, 0, 0, 0, 0, true);
		
		GameCanvas.graphics.setClip(0, 0, 176, 205);
	}
	
	// Stores an entry of type 11 in the first free of the 20 slots
	private static void addCoin(int displayID, int x, int y, int width, int height, int pathIdx, int initialMode) {
		int slot = 0;
		for (; slot < 20; slot++) {
			if (coins[slot][0] == 0) {
				break;
			}
		}
		if (slot < 20) {
			coins[slot][0] = 11;
			coins[slot][1] = pathIdx;
			coins[slot][2] = initialMode;
			coins[slot][3] = 1;
			coins[slot][4] = x;
			coins[slot][5] = y;
			coins[slot][6] = width;
			coins[slot][7] = height;
			coins[slot][8] = displayID;
		}
	}

    public static int mapLeft;
    public static int mapTop;
    public static int menuState;
    public static int turnCount;
    public static int enemyTeam;

    // Start of a play frame: nothing is carried over from the last one
    private void prepareFrame() {
    }

    // The world parts of a play tick that nothing else runs: hero-ability timers and enemy spawners
    private void updateWorld() {
        updateTimers();
        spawnEnemies();
    }

    // The speech of focusUnit in the top box; the confirm key turns its page or closes it
    private static void drawPlacement(boolean done) {
        done = GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, backgroundSprite, 7, unitData[focusUnit][22], 0, 4, 4, 150, 28, messagePage, 4) || done;
        resetIdle(done);
    }

    private void updateGame() {
        for (int i = 0; i < 6; i++) {
            counters[i] = 0;
        }
        elapsedTime = System.currentTimeMillis();
        prepareFrame();
        cursorClicked = false;
        if (flags[4]) {
            gold = 9999;
        }
        playerHeroCount = 0;
        for (int slot = playerSide * 5; slot < playerSide * 5 + 5; slot++) {
            if (groupSlots[slot][0] >= 0 && unitData[groupSlots[slot][0]][4] == playerSide) {
                playerHeroCount++;
            }
        }
        if (panelState == 2) {
            phase++;
        }
        GameCanvas.graphics.setClip(0, 0, 176, 188);
        if (animPhase < 8) {
            animPhase++;
        }
        if (profilingEnabled) {
            frameTimings[0] = System.currentTimeMillis() - elapsedTime;
            elapsedTime = System.currentTimeMillis();
        }
        if (gameState == 0) {
            if (panelState != 2) {
                updateWorld();
                for (int slot = 0; slot < 10; slot++) {
                    if (animFrame % 10 == 0 && groupSlots[slot][2] < groupSlots[slot][1]) {
                        groupSlots[slot][2]++;
                    }
                    if (groupSlots[slot][0] >= 0) {
                        int troop = groupSlots[slot][0];
                        if (unitData[troop][7] == 0) {
                            int troopX = unitData[troop][1];
                            int troopY = unitData[troop][2];
                            targetX = -1;
                            targetY = -1;
                            // look for a neighbouring enemy structure (grid values 4096..8191)
                            for (int dx = -1; dx < 2; dx++) {
                                for (int dy = -1; dy < 2; dy++) {
                                    if (cellGrid[troopX + dx][troopY + dy] >= 4096 && cellGrid[troopX + dx][troopY + dy] < 8192
                                            && buildingData[cellGrid[troopX + dx][troopY + dy] - 4096][4] != unitData[troop][4]
                                            && buildingData[cellGrid[troopX + dx][troopY + dy] - 4096][3] == 0) {
                                        targetX = troopX + dx;
                                        targetY = troopY + dy;
                                        break;
                                    }
                                }
                            }
                            int bonus = 0;
                            if (targetX >= 0 && targetY >= 0) {
                                int structure = cellGrid[targetX][targetY] - 4096;
                                int power = 30 + groupSlots[unitData[troop][14]][3] * unitStats[unitData[troop][14]][16];
                                if (unitData[troop][4] == 1) {
                                    buildingData[structure][8] -= power;
                                    if (buildingData[structure][8] < 0) {
                                        bonus = -buildingData[structure][8] + 20;
                                    }
                                } else {
                                    buildingData[structure][8] += power;
                                    if (buildingData[structure][8] > 0) {
                                        bonus = buildingData[structure][8] - 20;
                                    }
                                }
                            }
                            groupSlots[slot][5] = bonus;
                        }
                    }
                }
                if (profilingEnabled) {
                    frameTimings[1] = System.currentTimeMillis() - elapsedTime;
                    elapsedTime = System.currentTimeMillis();
                }
                if (animFrame % 10 == 0) {
                    addRow(GameCanvas.nextRandom() % (mapWidth * 24), mapHeight * 24,
                            GameCanvas.nextRandom() % 5 - GameCanvas.nextRandom() % 5, -5);
                    addRow(GameCanvas.nextRandom() % (mapWidth * 24), 0,
                            GameCanvas.nextRandom() % 5 - GameCanvas.nextRandom() % 5, 5);
                    addRow(mapWidth * 24, GameCanvas.nextRandom() % (mapHeight * 24), -5,
                            GameCanvas.nextRandom() % 5 - GameCanvas.nextRandom() % 5);
                    addRow(0, GameCanvas.nextRandom() % (mapHeight * 24), 5,
                            GameCanvas.nextRandom() % 5 - GameCanvas.nextRandom() % 5);
                    boolean alertActive = false;
                    for (int marker = 0; marker < objectiveRows.length; marker++) {
                        if (objectiveRows[marker][4] == 2) {
                            alertActive = true;
                            break;
                        }
                    }
                    alarmTimer = alertActive ? alarmTimer + 1 : 0;
                    if (alarmTimer >= 120) {
                        addFloatingText(8, 0);
                        alarmTimer = 0;
                    }
                    boolean noSquadsLeft = true;
                    for (int slot = 0; slot < 10; slot++) {
                        if (groupSlots[slot][0] >= 0 && unitData[groupSlots[slot][0]][4] == playerSide) {
                            noSquadsLeft = false;
                        }
                    }
                    if (noSquadsLeft && findNearestTower(0, 0) == -1) {
                        levelEndTicks = 0;
                        GameCanvas.state = 4;
                        GameCanvas.drawText(GameCanvas.graphics, fontSprites[0], 1, 58, 88, 102, 1, true);
                        levelWon = 0;
                    }
                }
                if (animFrame % 80 == 0) {
                    for (int structure = 0; structure < buildingData.length; structure++) {
                        if (buildingData[structure][0] > 0 && buildingData[structure][4] == playerSide) {
                            gold += unitTypes[buildingData[structure][3]][17];
                        }
                    }
                    if (gold > 9999) {
                        gold = 9999;
                    }
                }
            }
            if (panelState == 0 && gameState != 1) {
                animFrame++;
            }
            if (profilingEnabled) {
                frameTimings[2] = System.currentTimeMillis() - elapsedTime;
                elapsedTime = System.currentTimeMillis();
            }
            new StringBuffer().append("PRESSED ").append(GameCanvas.keysPressed).append(" RELEASED ")
                    .append(GameCanvas.keysReleased).append(" KEYSOFF ").append(GameCanvas.keysOff)
                    .append(" KEYSCURRENT ").append(GameCanvas.keysHeld).toString();
            for (int effect = 0; effect < attackAlerts.length; effect++) {
                if (attackAlerts[effect][3] > 0) {
                    attackAlerts[effect][3]--;
                } else {
                    attackAlerts[effect][0] = -1;
                }
            }
        }
        if (GameCanvas.state != 6) {
            if ((gameState == 0 || gameState == 4) && animFrame > 4) {
                handleInput();
            }
        } else {
            GameCanvas.processMenu();
        }
        if (profilingEnabled) {
            frameTimings[3] = System.currentTimeMillis() - elapsedTime;
            elapsedTime = System.currentTimeMillis();
        }
        if (!cameraJumped) {
            if (panelState != 2 && cameraLocked == 0 && gameState != 1) {
                updateScroll();
            }
            if (cameraX < 48) {
                cameraX = 48;
            }
            if (cameraY < 48) {
                cameraY = 48;
            }
            if (cameraX > 24 * (mapWidth - 2) - 176) {
                cameraX = 24 * (mapWidth - 2) - 176;
            }
            if (cameraY > 24 * (mapHeight - 2) - 205 + 15) {
                cameraY = 24 * (mapHeight - 2) - 205 + 15;
            }
        } else {
            cameraJumped = false;
        }
        viewTileCol = cameraX / 24;
        viewTileRow = cameraY / 24;
        new StringBuffer().append("cameraX:").append(cameraX).append(" cameraY:").append(cameraY).toString();
        if (profilingEnabled) {
            frameTimings[4] = System.currentTimeMillis() - elapsedTime;
            elapsedTime = System.currentTimeMillis();
        }
        if (gameState == 0 && panelState != 2) {
            if (animFrame % 2 == 0) {
                populationCap = 0;
                for (int structure = 0; structure < 70; structure++) {
                    if (buildingData[structure][0] == 5 && (buildingData[structure][8] == 0 || buildingData[structure][3] == 0)) {
                        updateBuilding(structure);
                    }
                    if (buildingData[structure][0] == 5 && buildingData[structure][8] > 0) {
                        buildingData[structure][8]--;
                        if (buildingData[structure][5] < unitTypes[buildingData[structure][3]][1]) {
                            buildingData[structure][5]++;
                        }
                        if (buildingData[structure][8] == 1 && buildingData[structure][3] > 0) {
                            addFloatingText(1, 0);
                            if (inside(buildingData[structure][1], buildingData[structure][2])) {
                                GameCanvas.playSound(15);
                            }
                            for (int objective = 0; objective < triggerConditions.length; objective++) {
                                if (triggerConditions[objective][3] == 1
                                        && (triggerConditions[objective][12] == 0 || triggerConditions[objective][12] > triggerConditions[objective][13])
                                        && (triggerConditions[objective][5] == -2 || triggerConditions[objective][5] == -3
                                                || triggerConditions[objective][5] == buildingData[structure][3])
                                        && (triggerConditions[objective][6] == -1 || triggerConditions[objective][6] == -4)
                                        && triggerConditions[objective][8] < triggerConditions[objective][7]) {
                                    triggerConditions[objective][8]++;
                                }
                            }
                        }
                    }
                    // structures with a training queue (count in [10], troop indices from [11])
                    if (buildingData[structure][0] > 0 && buildingData[structure][3] > 0 && buildingData[structure][10] > 0) {
                        int troop = buildingData[structure][11];
                        if (unitData[troop][19] > 0) {
                            unitData[troop][19]--;
                            if (unitData[troop][19] == 0) {
                                if (inside(unitData[troop][1], unitData[troop][2])) {
                                    GameCanvas.playSound(21);
                                }
                                for (int objective = 0; objective < triggerConditions.length; objective++) {
                                    if (triggerConditions[objective][3] == 1
                                            && (triggerConditions[objective][12] == 0 || triggerConditions[objective][12] > triggerConditions[objective][13])
                                            && (triggerConditions[objective][5] == -1 || triggerConditions[objective][5] == -3
                                                    || triggerConditions[objective][5] == unitData[troop][3])
                                            && (triggerConditions[objective][6] == -1 || triggerConditions[objective][6] == -4)
                                            && triggerConditions[objective][8] < triggerConditions[objective][7]) {
                                        triggerConditions[objective][8]++;
                                    }
                                }
                                buildingData[structure][10]--;
                                if (unitData[troop][14] >= 0) {
                                    groupSlots[unitData[troop][14]][0] = troop;
                                }
                                targetX = -1;
                                targetY = -1;
                                searchTargetTiles(unitData[troop][1], unitData[troop][2], 5, 0, 0, 0, 4);
                                cellGrid[targetX][targetY] = troop + 16384;
                                unitData[troop][1] = targetX;
                                unitData[troop][2] = targetY;
                                PathFinder.clearPath(troop);
                                PathFinder.setPosition(troop, unitData[troop][1], unitData[troop][2]);
                                searchTargetTiles(unitData[troop][1], unitData[troop][2], findSlotValue(troop, 23), 10, unitData[troop][4], 0, 4);
                                for (int queued = 0; queued < 8; queued++) {
                                    buildingData[structure][11 + queued] = buildingData[structure][11 + queued + 1];
                                }
                                buildingData[structure][19] = -1;
                                if (unitData[troop][15] >= 0) {
                                    int leader = groupSlots[unitData[troop][15]][0];
                                    moveHero(1, troop, unitData[leader][1], unitData[leader][2]);
                                } else {
                                    int rally = findNearestTower(unitData[troop][1], unitData[troop][2]);
                                    if (rally < 0) {
                                        continue;
                                    }
                                    moveHero(1, troop, buildingData[rally][1], buildingData[rally][2]);
                                }
                            }
                        }
                    }
                }
            }
            if (profilingEnabled) {
                frameTimings[5] = System.currentTimeMillis() - elapsedTime;
                elapsedTime = System.currentTimeMillis();
            }
            for (int troop = 0; troop < unitData.length; troop++) {
                if (unitData[troop][0] > 0) {
                    new StringBuffer().append("MANAGING SQUAD").append(troop).append(" ").append(pathUnit).toString();
                    if (unitData[troop][14] < 0 || findSlotValueOfType(troop, 18) != 1 || unitData[troop][12] != 0 || unitData[troop][13] != 0) {
                        moveAlongPath(troop);
                    }
                }
                if (unitData[troop][23] > 0) {
                    unitData[troop][23]--;
                }
            }
            if (profilingEnabled) {
                frameTimings[6] = System.currentTimeMillis() - elapsedTime;
                elapsedTime = System.currentTimeMillis();
            }
            // pick the next troop to route, threatened troops first
            if (pathUnit == -1) {
                int priorityCandidate;
                for (priorityCandidate = hoverCell + 1; priorityCandidate < unitData.length; priorityCandidate++) {
                    if (unitData[priorityCandidate][0] > 0 && matchesFilter(priorityCandidate) > 0
                            && unitData[priorityCandidate][21] == 1 && unitData[priorityCandidate][17] >= 0
                            && unitData[priorityCandidate][18] >= 0) {
                        hoverCell = priorityCandidate;
                        pathUnit = priorityCandidate;
                        new StringBuffer().append("PATHINDEX FOUND").append(pathUnit).toString();
                        break;
                    }
                }
                if (priorityCandidate == unitData.length) {
                    hoverCell = -1;
                    pathUnit = -1;
                }
                if (pathUnit == -1) {
                    int candidate;
                    for (candidate = lastTile + 1; candidate < unitData.length; candidate++) {
                        if (unitData[candidate][0] > 0 && unitData[candidate][21] == 1 && unitData[candidate][17] >= 0
                                && unitData[candidate][18] >= 0) {
                            pathUnit = candidate;
                            new StringBuffer().append("PATHINDEX FOUND").append(pathUnit).toString();
                            break;
                        }
                    }
                    if (candidate == unitData.length) {
                        lastTile = -1;
                    }
                }
            }
            new StringBuffer().append("PATHINDEX ").append(pathUnit).toString();
            if (pathUnit >= 0 && pathUnit == prevPathUnit) {
                pathStallTicks++;
            }
            if (pathStallTicks > 20) {
                pathStallTicks = 0;
                lastTile = pathUnit;
                pathUnit = -1;
                PathFinder.pathSteps = null;
                PathFinder.searchState = 0;
            }
            prevPathUnit = pathUnit;
            if (pathUnit >= 0 && unitData[pathUnit][0] > 0) {
                int pathLength;
                if (unitData[pathUnit][17] > 0 && unitData[pathUnit][18] > 0 && unitData[pathUnit][20] >= 8
                        && (cellGrid[unitData[pathUnit][17]][unitData[pathUnit][18]] >= 8192
                                && cellGrid[unitData[pathUnit][17]][unitData[pathUnit][18]] < 16384
                                || estimateDistance(unitData[pathUnit][1], unitData[pathUnit][2], unitData[pathUnit][17],
                                        unitData[pathUnit][18]) >= 3)) {
                    pathLength = board.findPath(pathUnit, unitData[pathUnit][17], unitData[pathUnit][18], 0);
                } else if (unitData[pathUnit][20] % 8 < 2) {
                    pathLength = board.findPath(pathUnit, unitData[pathUnit][17], unitData[pathUnit][18], 2);
                } else {
                    lastTile = pathUnit;
                    pathUnit = -1;
                    PathFinder.pathSteps = null;
                    PathFinder.searchState = 0;
                    pathLength = -1;
                }
                new StringBuffer().append("PATHLENGTH ").append(pathLength).toString();
                if (pathLength <= 0) {
                    if (pathLength == 0) {
                        int routedTroop = pathUnit;
                        lastTile = pathUnit;
                        pathUnit = -1;
                        if (PathFinder.closestX >= 0 && PathFinder.closestY >= 0) {
                            unitData[routedTroop][9] = 0;
                            unitData[routedTroop][8] = 0;
                            moveHero(0, routedTroop, PathFinder.closestX, PathFinder.closestY);
                        }
                    }
                } else {
                    unitData[pathUnit][20] = 0;
                    unitData[pathUnit][21] = 3;
                    lastTile = pathUnit;
                    pathUnit = -1;
                    PathFinder.pathSteps = null;
                    PathFinder.searchState = 0;
                }
            } else {
                pathUnit = -1;
                PathFinder.pathSteps = null;
                PathFinder.searchState = 0;
            }
            if (profilingEnabled) {
                frameTimings[7] = System.currentTimeMillis() - elapsedTime;
                elapsedTime = System.currentTimeMillis();
            }
            for (int category = 0; category < 5; category++) {
                categoryCounts[category] = 0;
            }
            populationUsed = 0;
            for (int troop = 0; troop < unitData.length; troop++) {
                if (unitData[troop][0] > 0) {
                    int category;
                    if (unitData[troop][4] == playerSide && unitData[troop][15] == selectedGroup
                            && (category = category(unitData[troop][3])) >= 0) {
                        categoryCounts[category]++;
                    }
                    for (int objective = 0; objective < triggerConditions.length; objective++) {
                        if (triggerConditions[objective][3] == 13
                                && (triggerConditions[objective][12] == 0 || triggerConditions[objective][12] > triggerConditions[objective][13])
                                && triggerConditions[objective][5] == unitData[troop][3]
                                && (triggerConditions[objective][6] == 0 && matchesFilter(troop) > 0
                                        || triggerConditions[objective][6] == 1 && matchesFilter(troop) == 1)) {
                            triggerConditions[objective][8]++;
                        }
                    }
                    advanceAnimation(troop);
                    if (unitData[troop][4] < 3 && unitData[troop][1] >= 2 && unitData[troop][2] >= 2
                            && unitData[troop][1] < mapWidth - 2 && unitData[troop][2] < mapHeight - 2) {
                        updateUnit(troop);
                        if (unitData[troop][24] > 0) {
                            unitData[troop][5] -= unitData[troop][24] / 70;
                            unitData[troop][24]--;
                            if (unitData[troop][5] < 0) {
                                killUnit(troop, -1);
                            }
                        }
                    }
                    if (unitData[troop][7] == 2) {
                        if (unitData[troop][10] == 4 && unitData[troop][11] == 0 && unitData[troop][16] <= 0) {
                            unitData[troop][16] = unitTypes[unitData[troop][3]][6];
                            switch (unitData[troop][3]) {
                                case 2:
                                case 12:
                                case 32:
                                case 42:
                                    spawnShot(unitData[troop][1], unitData[troop][2], unitData[troop][8], troop + 16384, 0);
                                    break;
                                case 3:
                                case 33:
                                    spawnShot(unitData[troop][1], unitData[troop][2], unitData[troop][8], troop + 16384, 1);
                                    break;
                                case 5:
                                    spawnShot(unitData[troop][1], unitData[troop][2], unitData[troop][8], troop + 16384, 6);
                                    break;
                                case 6:
                                case 72:
                                    spawnShot(unitData[troop][1], unitData[troop][2], unitData[troop][8], troop + 16384, 7);
                                    break;
                                case 35:
                                    spawnShot(unitData[troop][1], unitData[troop][2], unitData[troop][8], troop + 16384, 2);
                                    break;
                                case 36:
                                    spawnShot(unitData[troop][1], unitData[troop][2], unitData[troop][8], troop + 16384, 3);
                                    break;
                                case 62:
                                    spawnShot(unitData[troop][1], unitData[troop][2], unitData[troop][8], troop + 16384, 8);
                                    break;
                                default:
                                    applyDamage(troop + 16384, unitData[troop][8]);
                                    break;
                            }
                        } else {
                            unitData[troop][16]--;
                        }
                    }
                }
            }
        }
        if (profilingEnabled) {
            frameTimings[8] = System.currentTimeMillis() - elapsedTime;
            elapsedTime = System.currentTimeMillis();
        }
        if ((panelState != 2 || phase == 0) && gameState != 1 && GameCanvas.state != 6 && GameCanvas.state != 4) {
            renderPlayfield();
        }
        if (panelState == 2 && phase == 0) {
            drawToggleButton(true);
        }
        GameCanvas.graphics.setClip(0, 0, 176, 205);
        if ((panelState != 2 || phase == 0) && gameState != 1) {
            render();
            updateParticles();
        }
        if (panelState == 2) {
            drawBattleScreen();
        }
        if (triggerConditions.length > 0) {
            checkTrigger();
            tickTimers();
        }
        if (profilingEnabled) {
            frameTimings[10] = System.currentTimeMillis() - elapsedTime;
            elapsedTime = System.currentTimeMillis();
        }
        if (panelState != 2 || phase == 0) {
            if (gameState == 2 && focusUnit != -1 && scrollStepY == 0 && scrollStepX == 0) {
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, 175, 35);
                GameCanvas.graphics.setColor(11184810);
                GameCanvas.graphics.drawRect(0, 0, 175, 35);
                if (GameCanvas.frameTick % 10 < 5) {
                    iconSprite.drawFrame(GameCanvas.graphics, 32, 161, 25, 0, 0, 0);
                    fontSprites[0].drawText(GameCanvas.graphics, "5", 164, 30, 4);
                }
                drawPlacement(false);
            }
            if (hudHidden == 0) {
                drawHud();
            }
        }
        if (profilingEnabled) {
            frameTimings[11] = System.currentTimeMillis() - elapsedTime;
            elapsedTime = System.currentTimeMillis();
        }
        if (gameState == 1 && GameCanvas.state == 6) {
            drawDebugScreen();
        }
        if (profilingEnabled) {
            for (int timing = 0; timing < frameTimings.length; timing++) {
                GameCanvas.graphics.drawString(new StringBuffer().append("TIMING ").append(timing).append(" ")
                        .append(frameTimings[timing]).toString(), 10, 10 + timing * 15, 0);
            }
            System.gc();
            try {
                Thread.sleep(100L);
            } catch (Exception ignored) {}
            GameCanvas.graphics.drawString(new StringBuffer().append("MEMORY ").append(Runtime.getRuntime().freeMemory())
                    .toString(), 10, 190, 0);
            GameCanvas.graphics.drawString(new StringBuffer().append("MINMEMORY ").append(minFreeMemory).append(" STEP ")
                    .append(minMemoryStep).toString(), 10, 205, 0);
            GameCanvas.graphics.drawString(new StringBuffer().append("X,Y ").append(cursorX).append(" ").append(cursorY)
                    .toString(), 90, 20, 0);
            GameCanvas.graphics.drawString(new StringBuffer().append("PATH ").append(pathUnit).append(" LAST ")
                    .append(lastTile).toString(), 90, 190, 0);
            // grid cells: >= 16384 troop, >= 8192 decoration, >= 4096 structure
            String line;
            int lineY;
            if (cellGrid[cursorX][cursorY] >= 16384) {
                GameCanvas.graphics.drawString(new StringBuffer().append("TROOP ").append(cellGrid[cursorX][cursorY] - 16384)
                        .toString(), 90, 40, 0);
                GameCanvas.graphics.drawString(new StringBuffer().append("FOLLOW ")
                        .append(unitData[cellGrid[cursorX][cursorY] - 16384][9]).toString(), 90, 60, 0);
                GameCanvas.graphics.drawString(new StringBuffer().append("DIRECT ")
                        .append(unitData[cellGrid[cursorX][cursorY] - 16384][8]).toString(), 90, 80, 0);
                GameCanvas.graphics.drawString(new StringBuffer().append("ACTION ")
                        .append(unitData[cellGrid[cursorX][cursorY] - 16384][7]).toString(), 90, 100, 0);
                line = new StringBuffer().append("NEXT X,Y ").append(unitData[cellGrid[cursorX][cursorY] - 16384][17])
                        .append(" ").append(unitData[cellGrid[cursorX][cursorY] - 16384][18]).toString();
                lineY = 120;
            } else if (cellGrid[cursorX][cursorY] >= 8192) {
                line = new StringBuffer().append("DECOR ").append(cellGrid[cursorX][cursorY] - 8192).toString();
                lineY = 40;
            } else if (cellGrid[cursorX][cursorY] >= 4096) {
                line = new StringBuffer().append("STRUC ").append(cellGrid[cursorX][cursorY] - 4096).toString();
                lineY = 40;
            } else {
                GameCanvas.graphics.drawString(new StringBuffer().append("C0 ").append(counters[0]).append(" C1 ")
                        .append(counters[1]).toString(), 90, 50, 0);
                GameCanvas.graphics.drawString(new StringBuffer().append("C2 ").append(counters[2]).append(" C3 ")
                        .append(counters[3]).toString(), 90, 70, 0);
                GameCanvas.graphics.drawString(new StringBuffer().append("C4 ").append(counters[4]).append(" C5 ")
                        .append(counters[5]).toString(), 90, 90, 0);
                GameCanvas.graphics.drawString(new StringBuffer().append("PTIMING ").append(PathFinder.elapsedMillis).toString(),
                        90, 130, 0);
                GameCanvas.graphics.drawString(new StringBuffer().append("COND ").append(lastTriggerGroup).toString(),
                        90, 150, 0);
                line = new StringBuffer().append("ACTION ").append(actionGroup).toString();
                lineY = 170;
            }
            GameCanvas.graphics.drawString(line, 90, lineY, 0);
        }
        if (flags[0]) {
            levelEndTicks = 0;
            GameCanvas.drawText(GameCanvas.graphics, fontSprites[0], 1, 58, 88, 102, 1, true);
            GameCanvas.state = 4;
            levelWon = 1;
            flags[0] = false;
        }
    }

    private static void claimMarker(int what) {
        boolean collision;
        for (int i = 0; i < 3; i++) {
            if (attackAlerts[i][0] == -1) {
                collision = false;
                for (int j = 0; j < i; j++) {
                    if (Math.abs(unitData[what][1] - attackAlerts[j][1]) < 5 && Math.abs(unitData[what][2] - attackAlerts[j][2]) < 5) {
                        collision = true;
                    }
                }
                if (!collision) {
                    attackAlerts[i][0] = what;
                    attackAlerts[i][1] = unitData[what][1];
                    attackAlerts[i][2] = unitData[what][2];
                    attackAlerts[i][3] = 10;
                    return;
                }
            }
        }
    }

    private void destroyBuilding(int id) {
        if (buildingData[id][3] == 0) {
            return;
        }
        if (inside(buildingData[id][1], buildingData[id][2])) {
            GameCanvas.playSound(14);
        }

        addParticle(2, 15, buildingData[id][1] * 24, buildingData[id][2] * 24, 10, 1);

        if (buildingData[id][4] == playerSide) {
            addFloatingText(2, 0);
        }

        for (int j = 0; j < triggerConditions.length; j++) {
            if (triggerConditions[j][3] == 2 && (triggerConditions[j][12] == 0 || triggerConditions[j][12] > triggerConditions[j][13])) {
                if ((triggerConditions[j][5] == -2 || triggerConditions[j][5] == buildingData[id][3]) && triggerConditions[j][6] == -4 && triggerConditions[j][8] < triggerConditions[j][7]) {
                    triggerConditions[j][8]++;
                }
                if (triggerConditions[j][5] == -3 && cellGrid[triggerConditions[j][1]][triggerConditions[j][2]] == id + 4096 && triggerConditions[j][8] < triggerConditions[j][7]) {
                    triggerConditions[j][8]++;
                }
            }
        }
        for (int j = 0; j < buildingData[id][10]; j++) {
            if (buildingData[id][11 + j] >= 0) {
                if (unitData[buildingData[id][11 + j]][14] > 0) {
                    groupSlots[unitData[buildingData[id][11 + j]][14]][0] = -2;
                }
                unitData[buildingData[id][11 + j]][0] = 0;
                buildingData[id][11 + j] = -1;
            }
        }
        buildingData[id][10] = 0;

        switch (buildingData[id][7]) {
            case 0:
                buildingData[id][0] = 0;
                for (int i = 0; i < 2; i++) {
                    for (int j = 0; j < 2; j++) {
                        if (tileMap[i + buildingData[id][1]][j + buildingData[id][2]] != -1) {
                            if (tileMap[i + buildingData[id][1]][j + buildingData[id][2]] >= 0) {
                                cellGrid[i + buildingData[id][1]][j + buildingData[id][2]] = tileTypes[tileMap[i + buildingData[id][1]][j + buildingData[id][2]]];
                            } else {
                                cellGrid[i + buildingData[id][1]][j + buildingData[id][2]] = tileTypes[tileMap[i + buildingData[id][1]][j + buildingData[id][2]] + 256];
                            }
                        } else {
                            cellGrid[i + buildingData[id][1]][j + buildingData[id][2]] = 0;
                        }
                    }
                }
                break;
            case 1:
            case 2:
            case 3:
                buildingData[id][3] = 0;
                switch (buildingData[id][4]) {
                    case 0:
                        buildingData[id][8] = 1000;
                        break;
                    case 1:
                        buildingData[id][8] = -1000;
                        break;
                    case 3:
                        buildingData[id][8] = 0;
                        break;
                }
                break;
        }
        for (int i = -1; i < 3; i++) {
            for (int j = -2; j < 3; j++) {
                GameCanvas.redrawTile(tileMap, tilesetSprite, buildingData[id][1] + i, buildingData[id][2] + j);
            }
        }
        switch (buildingData[id][3]) {
            case 70:
                addCoin(0, 0, 3, 100, 50, buildingData[id][1], buildingData[id][2]);
                break;
        }
        for (int i = 0; i < unitData.length; i++) {
            if (unitData[i][8] == id + 4096) {
                unitData[i][8] = 0;
                unitData[i][7] = 0;
            }
            if (unitData[i][9] == id + 4096) {
                unitData[i][9] = 0;
            }
        }
    }

    private void killUnit(int id, int killer) {
        boolean ours = unitData[id][4] == playerSide;

        addParticle(2, 8, unitData[id][1] * 24, unitData[id][2] * 24, 4, 0);
        for (int i = 0; i < triggerConditions.length; i++) {
            if (triggerConditions[i][3] == 2 && (triggerConditions[i][12] == 0 || triggerConditions[i][12] > triggerConditions[i][13])) {
                if ((triggerConditions[i][5] == -1 || triggerConditions[i][5] == unitData[id][3]) && (triggerConditions[i][6] >= 0 && triggerConditions[i][6] == unitData[id][15] || triggerConditions[i][6] == -4 || triggerConditions[i][6] == -1 && unitData[id][3] == playerSide || triggerConditions[i][6] == -2 && unitData[id][3] != playerSide) && triggerConditions[i][8] < triggerConditions[i][7]) {
                    triggerConditions[i][8]++;
                }
            }
        }
        if (!ours && getEntityOwner(killer) == playerSide) {
            int bty = unitTypes[unitData[id][3]][16] / 10;
            if (killer < 0) {
                bty = 0;
            }
            if (bty != 0) {
                if (bty < 0) {
                    bty *= -1;
                }
                if (playerSide == 1 && researchedUpgrades[8] == 1) {
                    gold += bty << 1;
                } else {
                    gold += bty;
                }
                if (gold > 9999) {
                    gold = 9999;
                } else {
                    addMarker(unitData[id][1] * 24 + unitData[id][12] + 12, unitData[id][2] * 24 + unitData[id][13], bty, 0);
                }
            }
        }
        if (unitData[id][14] >= 0) {
            groupSlots[unitData[id][14]][0] = -2;
            if (unitData[id][14] == selectedGroup) {
                selectedGroup = -2;
            }
            for (int i = 0; i < unitData.length; i++) {
                if (unitData[i][15] == unitData[id][14]) {
                    unitData[i][15] = -1;
                }
            }
            if (unitData[id][4] == playerSide) {
                addFloatingText(11, unitData[id][14]);
            }
        }
        unitData[id][0] = 0;
        if (unitData[id][15] >= 0) {
            groupSizes[unitData[id][15]]--;
        }
        cellGrid[unitData[id][1]][unitData[id][2]] = 0;
        "DIED!!!!! ".concat(String.valueOf(id));
        int dilx = unitData[id][1];
        int dily = unitData[id][2];
        if (unitData[id][12] > 12) {
        }
        if (unitData[id][12] > 12) {
        }
        if (unitData[id][12] > -12) {
        }
        if (unitData[id][12] > -12) {
        }
        if (dilx < 0) {
            dilx = 0;
        }
        if (dily < 0) {
            dily = 0;
        }
        if (dilx >= mapWidth) {
            dilx = mapWidth - 1;
        }
        if (dily >= mapHeight) {
            dily = mapHeight - 1;
        }
        int donex = GameCanvas.scrollX / 24;
        int doney = GameCanvas.scrollY / 24;
        int xin = donex + GameCanvas.screenWidth / 24;
        int yin = doney + GameCanvas.screenHeight / 24;
        boolean shows = false;
        if (donex <= dilx && doney <= dily && xin > dilx && yin > dily) {
            shows = true;
        }
        if (shows) {
            GameCanvas.drawSprite(overDecorSheets[9], 0 + id % 2, 0, dilx * 24, dily * 24);
        }

        PathFinder.resetPath(id);
        for (int i = 0; i < unitData.length; i++) {
            if (unitData[i][8] == id + 16384) {
                unitData[i][8] = 0;
                unitData[i][7] = 0;
                unitData[i][17] = -1;
                unitData[i][18] = -1;
                PathFinder.setPosition(i, unitData[i][1], unitData[i][2]);
            }
            if (unitData[i][9] == id + 16384) {
                unitData[i][9] = 0;
            }
        }
    }

    private static void releaseSlot(int id) {
        int uid = groupSlots[id][0];
        if (unitData[uid][14] == selectedGroup) {
            selectedGroup = -2;
        }
        int dx = unitData[uid][1];
        int dy = unitData[uid][2];
        cellGrid[dx][dy] = 0;
        groupSlots[id][0] = -1;
        unitData[uid][0] = 0;
        for (int i = 0; i < unitData.length; i++) {
            if (unitData[i][8] == uid + 16384) {
                unitData[i][8] = 0;
                unitData[i][9] = 0;
                unitData[i][7] = 0;
            }
            if (unitData[i][15] == id) {
                unitData[i][15] = -1;
            }
        }
    }

    private void spawnUnit(int id, int waa) {
        int espu = -1;
        int doneid = 0;
        int unid;
        if (id < 5) {
            unid = 11 + id;
        } else {
            unid = 31 + id + 5;
        }
        int cena = unitTypes[unid][1] + unitStats[id][7] * groupSlots[id][3];
        cena /= 3;
        if (gold < cena) {
            addFloatingText(4, 0);
            return;
        }
        // lowest free unit slot
        for (int i = 99; i >= 0; i--) {
            if (unitData[i][0] == 0) {
                espu = i;
            }
        }
        unitData[espu][0] = 3;
        unitData[espu][3] = unid;
        unitData[espu][4] = playerSide;
        unitData[espu][6] = 0;
        unitData[espu][7] = 0;
        unitData[espu][8] = 0;
        unitData[espu][9] = 0;
        unitData[espu][10] = 0;
        unitData[espu][11] = 0;
        unitData[espu][12] = 0;
        unitData[espu][13] = 0;
        unitData[espu][14] = id;
        unitData[espu][15] = -1;
        unitData[espu][5] = cena;
        unitData[espu][1] = buildingData[waa][1];
        unitData[espu][2] = buildingData[waa][2] + 1;
        gold -= unitData[espu][5];
        unitData[espu][19] = cena / 3;
        if (flags[5]) {
            unitData[espu][19] = 1;
        }
        buildingData[waa][11] = espu;
        buildingData[waa][10]++;
    }

    private static void resetIdle(boolean bt) {
        if ((GameCanvas.keyCode != 0 || GameCanvas.keysPressed != 0) && (GameCanvas.keysPressed & 0x4020) != 0) {
            if (bt) {
                gameState = 0;
                messagePage = 0;
                focusUnit = -1;
            } else {
                messagePage++;
            }
        }
    }

    // Which corner of a 2x2 building (ids 4096..8191 in the grid) the cursor is on, or -1
    private static int getMergeDirection() {
        int cell = cellGrid[cursorX][cursorY];
        if (cell >= 4096 && cell < 8192) {
            if (cursorX > 0) {
                if (cellGrid[cursorX - 1][cursorY] == cell) {
                    if (cursorY > 0) {
                        if (cellGrid[cursorX][cursorY - 1] == cell) {
                            return 3;
                        }
                    }
                    if (cursorY < mapHeight - 1) {
                        if (cellGrid[cursorX][cursorY + 1] == cell) {
                            return 1;
                        }
                    }
                }
            }
            if (cursorX < mapWidth - 1) {
                if (cellGrid[cursorX + 1][cursorY] == cell) {
                    if (cursorY > 0) {
                        if (cellGrid[cursorX][cursorY - 1] == cell) {
                            return 2;
                        }
                    }
                    if (cursorY < mapHeight - 1) {
                        if (cellGrid[cursorX][cursorY + 1] == cell) {
                            return 0;
                        }
                    }
                }
            }
        }
        return -1;
    }

    public static int[] workList;
    public static int[] indexList;
    public static int[] orderList;
    public static int auxCount;
    public static int auxIndex;
    public static int auxValue;
    public static int auxLimit;

    // =====================================================================
    // Input handling — updates cursor and selection state each tick
    // =====================================================================

    /** Does nothing when no key was pressed or released this tick. */
    private void handleInput() {
        if (GameCanvas.keysPressed == 0 && GameCanvas.keysReleased == 0) return;

        if ((GameCanvas.keysHeld & 0x200) != 0 && flags[9]) {
            profilingEnabled = !profilingEnabled;
        }

        if (hudHidden == 0 && GameCanvas.state != 6) {
            // --- Cursor movement left ---
            if ((GameCanvas.keysReleased & 0x1010) == 0
                    && (GameCanvas.keysReleased & 0x80) == 0
                    && (GameCanvas.keysReleased & 0x2) == 0) {
                if ((GameCanvas.keysHeld & 0x1010) == 0
                        && (GameCanvas.keysHeld & 0x80) == 0
                        && (GameCanvas.keysHeld & 0x2) == 0) {
                } else if (popupShown == 0 && panelState == 0 && cursorX > 2) {
                    // left
                    int corner = getMergeDirection();
                    if (corner == 1 || corner == 3) cursorX--;
                    if (cellGrid[cursorX][cursorY] >= 0x2000 && cellGrid[cursorX][cursorY] < 0x4000) {
                        short[] area = areas[cellGrid[cursorX][cursorY] - 0x2000];
                        if (area[11] > 0 || area[10] == 5) {
                            int id = cellGrid[cursorX][cursorY];
                            for (int s = cursorX - 1; s >= 0 && cellGrid[s][cursorY] == id; s--) cursorX--;
                        }
                    }
                    cursorX--;
                    selectedUnit = -1;
                    if (cameraLocked == 1 && cursorX < viewTileCol) cursorX = viewTileCol;
                    int owner = getEntityOwner(cellGrid[cursorX][cursorY]);
                    if (owner == 5) {
                        cursorX = getEntityX(cellGrid[cursorX][cursorY]);
                        cursorY = getEntityY(cellGrid[cursorX][cursorY]);
                    }
                }
            } else if (panelState == 2) {
                handleKey(4112);
            }

            // --- Cursor movement right ---
            if ((GameCanvas.keysReleased & 0x2040) == 0
                    && (GameCanvas.keysReleased & 0x8) == 0
                    && (GameCanvas.keysReleased & 0x200) == 0) {
                if ((GameCanvas.keysHeld & 0x2040) == 0
                        && (GameCanvas.keysHeld & 0x8) == 0
                        && (GameCanvas.keysHeld & 0x200) == 0) {
                } else if (popupShown == 0 && panelState == 0 && cursorX < mapWidth - 1 - 2) {
                    // right
                    if (cellGrid[cursorX][cursorY] >= 0x2000 && cellGrid[cursorX][cursorY] < 0x4000) {
                        short[] area = areas[cellGrid[cursorX][cursorY] - 0x2000];
                        if (area[11] > 0 || area[10] == 5) {
                            int id = cellGrid[cursorX][cursorY];
                            for (int s = cursorX + 1; s < mapWidth && cellGrid[s][cursorY] == id; s++) cursorX++;
                        }
                    }
                    int corner = getMergeDirection();
                    if (corner == 0 || corner == 2) cursorX++;
                    cursorX++;
                    selectedUnit = -1;
                    if (cameraLocked == 1 && cursorX > viewTileCol + 7) cursorX = viewTileCol + 7;
                    int owner = getEntityOwner(cellGrid[cursorX][cursorY]);
                    if (owner == 5) {
                        cursorX = getEntityX(cellGrid[cursorX][cursorY]);
                        cursorY = getEntityY(cellGrid[cursorX][cursorY]);
                    }
                }
            } else if (panelState == 2) {
                handleKey(8256);
            }

            // --- Cursor movement up ---
            if ((GameCanvas.keysReleased & 0x404) == 0
                    && (GameCanvas.keysReleased & 0x2) == 0
                    && (GameCanvas.keysReleased & 0x8) == 0) {
                if ((GameCanvas.keysHeld & 0x404) == 0
                        && (GameCanvas.keysHeld & 0x2) == 0
                        && (GameCanvas.keysHeld & 0x8) == 0) {
                } else if (popupShown == 0) {
                    if (objectivesTopRow > 0) objectivesTopRow--;
                    if (panelState == 0 && cursorY > 2) {
                        // up
                        if (cellGrid[cursorX][cursorY] >= 0x2000 && cellGrid[cursorX][cursorY] < 0x4000) {
                            short[] area = areas[cellGrid[cursorX][cursorY] - 0x2000];
                            if (area[11] > 0 || area[10] == 5) {
                                int id = cellGrid[cursorX][cursorY];
                                for (int s = cursorY - 1; s >= 0 && cellGrid[cursorX][s] == id; s--) cursorY--;
                            }
                        }
                        int corner = getMergeDirection();
                        if (corner == 2 || corner == 3) cursorY--;
                        cursorY--;
                        selectedUnit = -1;
                        if (cameraLocked == 1 && cursorY < viewTileRow) cursorY = viewTileRow;
                        int owner = getEntityOwner(cellGrid[cursorX][cursorY]);
                        if (owner == 5) {
                            cursorX = getEntityX(cellGrid[cursorX][cursorY]);
                            cursorY = getEntityY(cellGrid[cursorX][cursorY]);
                        }
                    }
                }
            } else if (panelState == 2) {
                handleKey(1028);
            }

            // --- Cursor movement down, or the action keys when no direction is held ---
            if ((GameCanvas.keysReleased & 0x900) == 0
                    && (GameCanvas.keysReleased & 0x80) == 0
                    && (GameCanvas.keysReleased & 0x200) == 0) {
                if ((GameCanvas.keysHeld & 0x900) == 0
                        && (GameCanvas.keysHeld & 0x80) == 0
                        && (GameCanvas.keysHeld & 0x200) == 0) {
                    if ((GameCanvas.keysPressed & 524288) != 0) {
                        if (popupShown == 0 && panelState == 0) {
                            centerOnHomeBase();
                            cameraJumped = true;
                        }
                    } else if ((GameCanvas.keysPressed & 32768) != 0) {
                        if (popupShown == 0) {
                            if (panelState == 2) {
                                processInput(32768);
                            } else {
                                advanceCursor();
                                if (GameCanvas.confirmHeld && selectedGroup >= 0) {
                                    moveCursorTo(unitData[groupSlots[selectedGroup][0]][1],
                                            unitData[groupSlots[selectedGroup][0]][2]);
                                }
                            }
                        }
                    } else if ((GameCanvas.keysPressed & 262144) != 0) {
                        if (popupShown == 0 && panelState != 2 && gameState == 0) {
                            initObjectives();
                            if (GameCanvas.state != 8) {
                                returnState = GameCanvas.state;
                            }
                            GameCanvas.state = 8;
                        }
                    } else if ((GameCanvas.keysReleased & 65536) != 0) {
                        if (popupShown == 0 && panelState == 0) {
                            gameState = 1;
                            phase = -1;
                            GameCanvas.state = 6;
                            GameCanvas.openMenu(3, 2);
                        }
                    } else if ((GameCanvas.keysPressed & 1) != 0 && popupShown == 0) {
                        if (panelState == 2) {
                            processInput(1);
                        } else {
                            if (selectedGroup >= 0) {
                                panelState = 2;
                                mode = 3;
                                updateSlots();
                                phase = 0;
                            }
                        }
                    }
                } else if (popupShown == 0) {
                    // down
                    if ((objectiveRowCount - objectivesTopRow) > 5) {
                        objectivesTopRow++;
                    }
                    if (panelState == 0 && cursorY < mapHeight - 1 - 2) {
                        if (cellGrid[cursorX][cursorY] >= 0x2000 && cellGrid[cursorX][cursorY] < 0x4000) {
                            short[] area = areas[cellGrid[cursorX][cursorY] - 0x2000];
                            if (area[11] > 0 || area[10] == 5) {
                                int id = cellGrid[cursorX][cursorY];
                                for (int s = cursorY + 1; s < mapHeight && cellGrid[cursorX][s] == id; s++) cursorY++;
                            }
                        }
                        int corner = getMergeDirection();
                        if (corner == 0 || corner == 1) cursorY++;
                        cursorY++;
                        selectedUnit = -1;
                        if (cameraLocked == 1 && cursorY > viewTileRow + 8) cursorY = viewTileRow + 8;
                        int owner = getEntityOwner(cellGrid[cursorX][cursorY]);
                        if (owner == 5) {
                            cursorX = getEntityX(cellGrid[cursorX][cursorY]);
                            cursorY = getEntityY(cellGrid[cursorX][cursorY]);
                        }
                    }
                }
            } else if (panelState == 2) {
                handleKey(2304);
            }
        }

        // --- Confirm key release ---
        if ((GameCanvas.keysReleased & 0x4020) != 0) {
            if (hudHidden != 0 || GameCanvas.state == 6) {
                return;
            }
            if (popupShown == 1 && popupTicks > 3) {
                // Cancel the bonus when allowed
                if (canCancel) {
                    cancelRequested = true;
                    popupShown = 0;
                }
                holdCounter = 0;
            } else {
                holdCounter = 0;
                if (gameState == 2) {
                    cancelRequested = true;
                }
                if (cellFlags[cursorX][cursorY] == 0) {
                    cursorClicked = true;
                }
                if (panelState == 0) {
                    if (selected >= 0 && selectedGroup >= 0) {
                        if (itemData[selected][1] <= 1) {
                            return;
                        }
                        if (itemData[selected][1] == 4
                                || ((itemData[selected][1] == 5
                                && cellGrid[cursorX][cursorY] > 4096 && getEntityOwner(cellGrid[cursorX][cursorY]) != playerSide
                                && getEntityState(cellGrid[cursorX][cursorY]) > 0)
                                || cellGrid[cursorX][cursorY] >= 0x4000)) {
                            moveHero(1, groupSlots[selectedGroup][0], cursorX, cursorY);
                            if (itemData[selected][1] == 2 || itemData[selected][1] == 3) {
                                unitData[groupSlots[selectedGroup][0]][9] = cellGrid[cursorX][cursorY];
                            }
                            if (estimateDistance(unitData[groupSlots[selectedGroup][0]][1],
                                    unitData[groupSlots[selectedGroup][0]][2], cursorX, cursorY) <= 5) {
                                queueAction(selected, itemData[selected][3],
                                        itemData[selected][13] == -1 ? 0 : -5, groupSlots[selectedGroup][0]);
                                selected = -1;
                                activeState = 0;
                                unitData[groupSlots[selectedGroup][0]][17] = -1;
                                unitData[groupSlots[selectedGroup][0]][18] = -1;
                                unitData[groupSlots[selectedGroup][0]][7] = 0;
                                unitData[groupSlots[selectedGroup][0]][9] = 0;
                                PathFinder.setPosition(groupSlots[selectedGroup][0],
                                        unitData[groupSlots[selectedGroup][0]][1],
                                        unitData[groupSlots[selectedGroup][0]][2]);
                                return;
                            }
                            activeState = 1;
                            return;
                        }
                        selected = -1;
                        return;
                    }
                    if (cellGrid[cursorX][cursorY] <= 2 || cellFlags[cursorX][cursorY] != 0) {
                        focusIndex = -1;
                        if (focusIndex == -1) {
                            if (selectedGroup >= 0) {
                                orderMarker[0] = cursorX;
                                orderMarker[1] = cursorY;
                                orderMarker[2] = 14;
                                orderMarker[3] = 0;
                                if (animFrame > orderSoundTick + 30 && GameCanvas.soundLevel != 2) {
                                    if (GameCanvas.soundLevel == 0 || animFrame % 2 == 0) {
                                        switch (animFrame % 4) {
                                            case 0:
                                            case 1: GameCanvas.playSound(5); break;
                                            case 2:
                                            case 3: GameCanvas.playSound(13); break;
                                        }
                                    }
                                    orderSoundTick = animFrame;
                                }
                            }
                            for (int i = 0; i < unitData.length; i++) {
                                if (unitData[i][0] > 0 && matchesFilter(i) > 0) {
                                    moveHero(1, i, cursorX, cursorY);
                                }
                            }
                        }
                        return;
                    }
                    int unitIdx = cellGrid[cursorX][cursorY] - 0x4000;
                    if (unitIdx >= 0) {
                        // Player-owned unit
                        if (unitData[unitIdx][4] == playerSide) {
                            if (animFrame > orderSoundTick + 30 && GameCanvas.soundLevel != 2) {
                                if (GameCanvas.soundLevel == 0 || animFrame % 2 == 0) GameCanvas.playSound(6);
                                orderSoundTick = animFrame;
                            }
                            if (selectedGroup >= 0 && selectedGroup == unitData[unitIdx][14]) {
                                selectionFilter = selectionFilter == 0 ? 1 : 0;
                                pickedTroop = -1;
                            } else if (unitData[unitIdx][14] >= 0 && groupSlots[unitData[unitIdx][14]][0] >= 0) {
                                selectedGroup = unitData[unitIdx][14];
                                selectionFilter = 0;
                                pickedTroop = -1;
                            } else if (selectedGroup >= 0 && selectedGroup == unitData[unitIdx][15]) {
                                if (matchesFilter(unitIdx) >= 1) {
                                    if (selectionFilter < 7 && selectionFilter > 1) {
                                        selectionFilter = 7;
                                        pickedTroop = unitIdx;
                                    } else {
                                        selectionFilter = 2 + category(unitData[unitIdx][3]);
                                    }
                                } else {
                                    selectionFilter = 2 + category(unitData[unitIdx][3]);
                                }
                            } else if (unitData[unitIdx][15] == -1 && playerHeroCount > 0) {
                                panelState = 2;
                                pickedTroop = unitIdx;
                                mode = 4;
                                phase = 0;
                                updateSlots();
                            } else if (selectedGroup >= 0 && selectedGroup != unitData[unitIdx][15] && groupSlots[unitData[unitIdx][15]][0] >= 0) {
                                selectedGroup = unitData[unitIdx][15];
                                selectionFilter = 0;
                                pickedTroop = -1;
                            }
                            return;
                        }
                        // Unit of another side — order the selected units to it
                        if (playerSide == unitData[unitIdx][4] || selectedGroup < 0) {
                            return;
                        }
                        orderMarker[0] = cursorX;
                        orderMarker[1] = cursorY;
                        orderMarker[2] = unitData[unitIdx][4] < 3 ? 16 : 14;
                        orderMarker[3] = 0;
                        for (int j = 0; j < unitData.length; j++) {
                            if (unitData[j][0] > 0 && matchesFilter(j) > 0) {
                                moveHero(1, j, cursorX, cursorY);
                            }
                        }
                        if (animFrame > orderSoundTick + 30 && GameCanvas.soundLevel != 2) {
                            if (GameCanvas.soundLevel == 0 || animFrame % 2 == 0) GameCanvas.playSound(9);
                            orderSoundTick = animFrame;
                        }
                    } else if (cellGrid[cursorX][cursorY] - 0x1000 >= 0
                            && cellGrid[cursorX][cursorY] - 0x2000 < 0) {
                        // Building at cell values 0x1000-0x1FFF
                        if (gameState == 2) {
                            return;
                        }
                        int bldIdx = cellGrid[cursorX][cursorY] - 0x1000;
                        if (buildingData[bldIdx][4] == playerSide
                                && (buildingData[bldIdx][8] <= 0 || buildingData[bldIdx][3] == 0)) {
                            switch (buildingData[bldIdx][3]) {
                                case 0:
                                    // Open the building menu
                                    focusIndex = cellGrid[cursorX][cursorY] - 0x1000;
                                    panelState = 2;
                                    mode = buildingData[focusIndex][7] >= 2 ? 6 : 1;
                                    phase = 0;
                                    updateSlots();
                                    break;
                                case 16:
                                case 46:
                                    // Only when entry 10 of the building is zero
                                    activeBuilding = cellGrid[cursorX][cursorY] - 0x1000;
                                    if (buildingData[activeBuilding][10] == 0) {
                                        panelState = 2;
                                        mode = 5;
                                        phase = 0;
                                        panelCursor[0] = 0;
                                        updateSlots();
                                    }
                                    break;
                                case 17: case 18: case 19: case 20:
                                case 23: case 24: case 25:
                                case 48: case 49: case 50:
                                case 53: case 54: case 55:
                                    // Specific building type actions
                                    activeBuilding = cellGrid[cursorX][cursorY] - 0x1000;
                                    panelState = 2;
                                    mode = 2;
                                    phase = 0;
                                    updateSlots();
                                    break;
                            }
                        } else {
                            // Otherwise order the selected units to the building
                            orderMarker[0] = cursorX;
                            orderMarker[1] = cursorY;
                            orderMarker[2] = (buildingData[bldIdx][4] == playerSide || buildingData[bldIdx][4] == 3) ? 19 : 7;
                            orderMarker[3] = 0;
                            for (int i = 0; i < unitData.length; i++) {
                                if (unitData[i][0] > 0 && matchesFilter(i) > 0) {
                                    moveHero(1, i, cursorX, cursorY);
                                }
                            }
                            if (animFrame > orderSoundTick + 30 && GameCanvas.soundLevel != 2) {
                                if (GameCanvas.soundLevel == 0 || animFrame % 2 == 0) {
                                    switch (animFrame % 3) {
                                        case 0: GameCanvas.playSound(9); break;
                                        case 1: GameCanvas.playSound(11); break;
                                        case 2: GameCanvas.playSound(7); break;
                                    }
                                }
                                orderSoundTick = animFrame;
                            }
                        }
                    } else if (cellGrid[cursorX][cursorY] >= 0x2000 && cellGrid[cursorX][cursorY] < 0x4000) {
                        short[] area = areas[cellGrid[cursorX][cursorY] - 0x2000];
                        if (area[10] == 4) {
                            if (selectedGroup >= 0) {
                                if (area[11] == 0) {
                                    moveHero(1, groupSlots[selectedGroup][0], cursorX, cursorY);
                                } else {
                                    searchTargetTiles(cursorX, cursorY, 5, 0, 0, 0, 4);
                                    if (targetX >= 0) {
                                        moveHero(1, groupSlots[selectedGroup][0], targetX, targetY);
                                    }
                                }
                            }
                            orderMarker[0] = cursorX;
                            orderMarker[1] = cursorY;
                            orderMarker[2] = 30;
                            orderMarker[3] = 0;
                        } else if (area[10] == 5) {
                            orderMarker[0] = cursorX;
                            orderMarker[1] = cursorY;
                            orderMarker[2] = 31;
                            orderMarker[3] = 0;
                        }
                        for (int i = 0; i < unitData.length; i++) {
                            if (unitData[i][0] > 0 && matchesFilter(i) > 0) {
                                if (area[10] < 4) {
                                    moveHero(1, i, cursorX, cursorY);
                                }
                                if (area[10] == 3 && area[8] > 0) {
                                    area[10] = (short) (playerSide == 0 ? 1 : 0);
                                }
                                if (area[10] != playerSide && area[8] > 0
                                        && (animFrame > orderSoundTick + 30 && GameCanvas.soundLevel != 2)) {
                                    if (GameCanvas.soundLevel == 0 || animFrame % 2 == 0) {
                                        switch (animFrame % 3) {
                                            case 0: GameCanvas.playSound(9); break;
                                            case 1: GameCanvas.playSound(11); break;
                                            case 2: GameCanvas.playSound(7); break;
                                        }
                                    }
                                    orderSoundTick = animFrame;
                                }
                            }
                        }
                    }
                } else {
                    if (panelState == 2) {
                        processInput(16416);
                    }
                    holdCounter = 0;
                }
            }
        } else if ((GameCanvas.keysHeld & 0x4020) != 0) {
            holdCounter++;
            new StringBuffer().append("HOLDING ").append(holdCounter).toString();
        }
    }

// Game state and turn logic: right panel key handling, cursor and camera movement,
// unit levels and experience, group selection, and the slot and banner states.

    private void handleKey(int buttonState) {
        if (mode == 3 && groupSlots[selectedGroup][6] == -1) {
            return;
        }
        switch (buttonState) {
            case 1028:
                if (!(inputLocked)) {
                    if (mode == 1) {
                        int i = 0;
                        for (int j = 0; j < 4; ++j) {
                            i += slotStates[j];
                        }
                        if (i > -4) {
                            panelCursor[1] = 0;
                            phase = 0;
                            if (slotStates[panelCursor[0]] == -1) //keep finding
                            {
                                handleKey(8256);// drill to slot are available
                            }
                        }
                        return;
                    }
                    if (slotStates[panelCursor[0]] != 0 && slotStates[panelCursor[0]] != 2) {
                        return;
                    }
                    if (trainCounts[panelCursor[0]] == 9) {
                        trainCounts[panelCursor[0]] = 0;
                    } else {
                        ++trainCounts[panelCursor[0]];
                    }
                }
                return;

            case 2304:
                if (!(inputLocked) && panelCursor[1] == 0) {
                    if (mode == 1) {
                        int i = 0;
                        for (int j = 0; j < 4; ++j) {
                            i += altSlotStates[j];
                        }
                        if (i > -4) {
                            panelCursor[1] = 1;
                            if (altSlotStates[panelCursor[0]] == -1) {
                                handleKey(8256);
                            }
                        }
                        return;
                    }
                    if (slotStates[panelCursor[0]] != 0 && slotStates[panelCursor[0]] != 2) {
                        return;
                    }
                    if (trainCounts[panelCursor[0]] == 0) {
                        trainCounts[panelCursor[0]] = 9;
                    } else {
                        --trainCounts[panelCursor[0]];
                    }
                }
                return;

            case 4112:
                switch (panelCursor[1]) {
                    case 0:
                        do {
                            if (panelCursor[0] == 0 && !inputLocked) {
                                inputLocked = true;
                            } else {
                                panelCursor[0] = (panelCursor[0] + 3) % 4;
                                inputLocked = false;
                            }
                        } while (slotStates[panelCursor[0]] < 0);
                        break;
                    case 1:
                        do {
                            if (panelCursor[0] == 0 && !inputLocked) {
                                inputLocked = true;
                            } else {
                                panelCursor[0] = (panelCursor[0] + 3) % 4;
                                inputLocked = false;
                            }
                        } while (altSlotStates[panelCursor[0]] < 0);
                        break;
                    case 2:
                        do {
                            if (panelCursor[0] == 0 && !inputLocked) {
                                inputLocked = true;
                            } else {
                                panelCursor[0] = (panelCursor[0] + 2) % 3;
                                inputLocked = false;
                            }
                        } while (bannerStates[panelCursor[0]] < 0);

                        break;
                }
                return;
            case 8256:
                if (inputLocked) {
                    inputLocked = false;
                } else {
                    switch (panelCursor[1]) {
                        case 0:
                            do {
                                panelCursor[0] = ++panelCursor[0] % 4;
                                if (panelCursor[0] == 0) {
                                    inputLocked = true;
                                }
                            } while (slotStates[panelCursor[0]] < 0);
                            break;
                        case 1:
                            do {
                                panelCursor[0] = ++panelCursor[0] % 4;
                                if (panelCursor[0] == 0) {
                                    inputLocked = true;
                                }
                            } while (altSlotStates[panelCursor[0]] < 0);
                            break;
                        case 2:
                            do {
                                panelCursor[0] = ++panelCursor[0] % 3;
                                if (panelCursor[0] == 0) {
                                    inputLocked = true;
                                }
                            } while (bannerStates[panelCursor[0]] < 0);

                            break;
                    }
                }
                return;
            default:

                return;
        }

    }

    private void moveCursorTo(int i, int j) {
        if (estimateDistance(cursorX, cursorY, i, j) >= 10) {
            cameraX = i * 24 - GameCanvas.screenWidth / 2;
            cameraY = j * 24 - GameCanvas.screenHeight / 2;
            if (cameraX < 0) {
                cameraX = 0;
            }
            if (cameraY < 0) //Left&Top Top limit
            {
                cameraY = 0;
            }
            if (cameraX > mapWidth * 24 - 176) // Right limit
            {
                cameraX = mapWidth * 24 - 176;
            }
            if (cameraY > mapHeight * 24 - 205 + 15) // Bottom limit
            {
                cameraY = mapHeight * 24 - 205 + 15;
            }
        }
        scrollMarginX = 88;
        scrollMarginY = 102;
        cursorX = i;
        cursorY = j;
        selectedUnit = -1;
    }

    // selects the next group of the player's side
    private static void advanceCursor() {
        int j = 0;
        for (int i = 0; i < categoryCounts.length; i++) {
            j += categoryCounts[i];
        }
        if ((selectionFilter != 0 && j != 0) || selectedGroup < 0) {
            if (selectedGroup < 0) {
                for (int k = 0; k < groupSlots.length; k++) {
                    if (groupSlots[k][0] >= 0 && unitData[groupSlots[k][0]][4] == playerSide) {
                        selectedGroup = k;
                        selectionFilter = 0;
                        break;
                    }
                }
            }

        } else {
            do {
                selectedGroup = (selectedGroup % 5 < 4) ? selectedGroup + 1 : selectedGroup - 4;
            }
            while (groupSlots[selectedGroup][0] < 0 || (groupSlots[selectedGroup][0] >= 0 && unitData[groupSlots[selectedGroup][0]][4] != playerSide));
        }
        selectionFilter = 0;
    }

    private static void setHeroLevel(int i, int j) {
        int k = groupSlots[i][4];
        groupSlots[i][3] = j;
        //lv
        if (j > groupSlots[i][10] && groupSlots[i][10] >= 0) //not too high
        {
            j = groupSlots[i][10];
        }
        for (int trigger = 0; trigger < triggerConditions.length; trigger++) {
            if (triggerConditions[trigger][3] == 10 && (triggerConditions[trigger][12] == 0 || (triggerConditions[trigger][12] > triggerConditions[trigger][13])) && triggerConditions[trigger][5] == i) {
                if (triggerConditions[trigger][6] == -1 || triggerConditions[trigger][6] == j) {
                    triggerConditions[trigger][8] = 1;
                }
            }
        }

        int index = 0;
        // take each entry whose required level has been reached
        for (int ii = 8; ii < 15; ++ii, ++ii) {
            if (unitStats[i][ii + 1] <= j) {
                groupSlots[i][6 + index] = unitStats[i][ii];
                ++index;
            }
        }
        if (k < levelThresholds[j]) {
            groupSlots[i][4] = levelThresholds[j];
        }
        if (j < levelThresholds.length - 1 && k >= levelThresholds[j + 1]) {
            groupSlots[i][4] = levelThresholds[j + 1];
        }
    }

    private void setHeroXp(int i, int j) //const
    //i unit j exp value
    {
        int k = groupSlots[i][3];
        int l = 0;
        if (j >= levelThresholds[groupSlots[i][10]]) {
            l = groupSlots[i][10];
            j = levelThresholds[groupSlots[i][10]];
        } else {
            for (int level = 0; level < levelThresholds.length - 1; ++level) {
                if (j >= levelThresholds[level] && j < levelThresholds[level + 1]) {
                    l = level;
                }
            }
        }
        groupSlots[i][4] = j; //[3] lvl [4] exp
        if (k != l) {
            if (animFrame > 50) {
                addMarker(0, 0, i, 1);

                GameCanvas.playSound(23);
            }
            setHeroLevel(i, l);
        }
    }

    //turn Management
    private void updateSlots() {
        int k, i, l;
        int j = 0;
        panelCursor[0] = 0;
        inputLocked = false;
        gameState = 4;
        i = 0;
        int lowestSlotIndex = -1;
        //find the one with unit to get its position
        slotCount = 0;
        bannerCount = 0;
        for (k = 0; k < 5; ++k) {
            slotTargets[k][0] = -1;
            slotTargets[k][1] = -1;
            if (groupSlots[k + playerSide * 5][0] >= 0 && unitData[groupSlots[k + playerSide * 5][0]][4] == playerSide) {
                slotTargets[i][0] = k + (playerSide * 5);
                slotTargets[i][1] = 0;
                ++i;
                ++j;
                if (j == 1) {
                    lowestSlotIndex = k + (playerSide * 5);
                }
            } else if (groupSlots[k + playerSide * 5][0] == -2 && groupSlots[k + playerSide * 5][11] == playerSide) {
                slotTargets[i][0] = k + (playerSide * 5);
                slotTargets[i][1] = 1;
                ++i;
            }
        }
        for (k = 0; k < 4; ++k) {
            trainCounts[k] = 0;
            slotStates[k] = -1;
            switch (mode) {
                case 1:
                    if (categoryLocks[k] != 0) {
                        continue;
                    }
                    slotStates[k] = unitTypes[getTroopIdForSlot(k + 1)][16] > gold || (forcedSlots != null && forcedIndex < forcedSlots.length && k != forcedSlots[forcedIndex]) ? 1 : 0;
                    short categoryID = -1;
                    if (slotStates[k] == 0 && (categoryID = unitTypes[getTroopIdForSlot(k + 1)][22]) != -1) {
                        slotStates[k] = 2;
                        for (l = 0; l < buildingData.length; ++l) {
                            if (buildingData[l][4] == playerSide) {
                                if (categoryID == buildingData[l][3] && buildingData[l][8] == 0) {
                                    slotStates[k] = 0;
                                }
                            }
                        }
                    }
                    ++slotCount;

                    break;
                case 2:
                    switch (buildingData[activeBuilding][3]) {
                        case 18:
                        case 19:
                        case 25:
                        case 24:
                        case 23:
                        case 48:
                        case 49:
                        case 53:
                        case 54:
                        case 55:
                            if (slotTargets[k][1] == 0) {
                                ++slotCount;
                                slotStates[k] = 0;
                            } else if (slotTargets[k][1] == 1) {
                                ++slotCount;
                                slotStates[k] = 1;
                            }
                            if (j == 0) {
                                slotCount = 1;
                                slotStates[k] = -1;
                                slotStates[0] = 2;
                            }
                            break;
                    }
                    continue;

                case 3:
                    slotStates[k] = -1;
                    if (groupSlots[selectedGroup][6 + k] >= 0) {
                        if (groupSlots[selectedGroup][2] == groupSlots[selectedGroup][1]) {
                            ++slotCount;
                            slotStates[k] = 0;
                        } else {
                            ++slotCount;
                            slotStates[k] = 1;
                        }

                    }
                    break;
                case 4:
                    if (slotTargets[k][1] == 0) {
                        ++slotCount;
                        slotStates[k] = 0;
                    }
                    if (slotTargets[k][1] == 1) {
                        ++slotCount;
                        slotStates[k] = 1;
                    }
                    break;
                case 5:
                    if (slotTargets[k][1] == 0) {
                        slotStates[k] = 1;
                    }
                    if (slotTargets[k][1] == 1) {
                        slotStates[k] = 0;
                        for (l = 0; l < unitData.length; ++l) {
                            if (unitData[l][0] > 0) {
                                if (unitData[l][14] == slotTargets[k][0]) {
                                    slotStates[k] = 1;
                                }
                            }
                        }
                        if (slotStates[k] == 0) {
                            int cost = ((slotTargets[panelCursor[0]][0] < 5 ? unitTypes[slotTargets[k][0] + 11][1] : unitTypes[slotTargets[k][0] + 36][1]) + unitStats[slotTargets[panelCursor[0]][0]][7] * groupSlots[slotTargets[panelCursor[0]][0]][3]) / 3;
                            slotStates[k] = 0;
                            if (gold < cost) {
                                slotStates[k] = 1;
                            }
                        }
                    }
                    if (slotStates[k] >= 0) {
                        ++slotCount;
                    }
                    break;
                case 6:
                    if (k == 0) {
                        int pp = 0;
                        if (buildingData[focusIndex][7] == 2) {
                            pp = (playerSide == 0 ? 16 : 46);
                        } else if (buildingData[focusIndex][7] == 3) {
                            pp = (playerSide == 0 ? 21 : 51);
                        }
                        slotStates[k] = unitTypes[pp][16] <= gold ? 0 : 1;
                        slotCount = 1;
                    }
                    break;
            }
        }
        for (k = 0; k < 4; ++k) {
            altSlotStates[k] = -1;
            switch (mode) {
                case 1:
                    if (categoryLocks[k + 4] != 0) {
                        continue;
                    }
                    altSlotStates[k] = unitTypes[getTroopIdForSlot(k + 5)][16] > gold || (forcedSlots != null && forcedIndex < forcedSlots.length && k + 4 != forcedSlots[forcedIndex]) ? 1 : 0;

                    short categoryID = -1;
                    if (altSlotStates[k] == 0 && (categoryID = unitTypes[getTroopIdForSlot(k + 5)][22]) != -1) {
                        altSlotStates[k] = 2;
                        for (l = 0; l < buildingData.length; ++l) {
                            if (buildingData[l][4] == playerSide) {
                                if (categoryID == buildingData[l][3] && buildingData[l][8] == 0) {
                                    altSlotStates[k] = 0;
                                }
                            }
                        }

                    }
                    break;
                default:
                    break;
            }
        }
        //Build banner
        for (k = 0; k < 3; ++k) {
            bannerStates[k] = -1;
            switch (mode) {
                case 2:
                case 5:
                    if (unitTypes[buildingData[activeBuilding][3]][25 + k] >= 0) {
                        short requiredType1 = upgradeData[unitTypes[buildingData[activeBuilding][3]][25 + k]][7];
                        short requiredType2 = upgradeData[unitTypes[buildingData[activeBuilding][3]][25 + k]][8];
                        if (categoryLocks[getTroopCategory(requiredType1)] >= 0 && categoryLocks[getTroopCategory(requiredType2)] >= 0) {
                            bannerStates[k] = 1;
                            ++bannerCount;
                            boolean hasFirst = false, hasSecond = false;
                            for (l = 0; l < buildingData.length; ++l) {
                                if (buildingData[l][0] > 0) {
                                    if (buildingData[l][3] == requiredType1) {
                                        hasFirst = true;
                                    }
                                    if (buildingData[l][3] == requiredType2) {
                                        hasSecond = true;
                                    }
                                }
                            }
                            if (hasFirst && hasSecond && gold >= upgradeData[unitTypes[buildingData[activeBuilding][3]][25 + k]][9] && researchedUpgrades[unitTypes[buildingData[activeBuilding][3]][25 + k]] == 0) {
                                bannerStates[k] = 0;
                            }
                        } else {
                            bannerStates[k] = -1;
                        }
                    } else {
                        bannerStates[k] = -1;
                    }
                    break;
                default:
                    break;
            }
        }
        panelCursor[0] = 0;
        panelCursor[1] = 0; //right panel
        if (mode == 1 && slotCount == 0) {
            panelCursor[1] = 1;
        }
        if ((mode == 2 || mode == 5) && slotCount == 0) {
            if (bannerCount > 0) {
                panelCursor[1] = 2;
            } else {
                panelState = 0;
                activeBuilding = -1;
                phase = 0;
                focusIndex = -1;
                gameState = 0;
                popupShown = 0;
                return;
            }
        }
        if (mode == 3 && groupSlots[selectedGroup][6] == -1) {
            panelState = 0;
            activeBuilding = -1;
            phase = 0;
            focusIndex = -1;
            gameState = 0;
            popupShown = 0;
            return;
        }
        switch (panelCursor[1]) {
            case 0:
                if (slotStates[panelCursor[0]] < 0) {
                    handleKey(8256);// drill to slot are available
                }
                break;
            case 1:
                if (altSlotStates[panelCursor[0]] < 0) {
                    handleKey(8256);// drill to slot are available
                }
                break;
        }

        if (playerHeroCount == 1 && mode == 4) {
            int cc = unitData[groupSlots[lowestSlotIndex][0]][1],
                    rr = unitData[groupSlots[lowestSlotIndex][0]][2];
            // cell values from 16384 up refer to unit entries
            int idx = category(unitData[cellGrid[cursorX][cursorY] - 16384][3]);
            moveHero(1, cellGrid[cursorX][cursorY] - 16384, cc, rr);
            unitData[cellGrid[cursorX][cursorY] - 16384][15] = lowestSlotIndex;
            groupSizes[lowestSlotIndex]++;
            selectionFilter = 2 + idx;
            panelState = 0;
            activeBuilding = -1;
            phase = 0;
            focusIndex = -1;
            gameState = 0;
            popupShown = 0;
            return;
        }
    }
}
