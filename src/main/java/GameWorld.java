import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameWorld
{
    public static byte[] fillBytes;
    public static boolean firstLoadPending = true;
    public static boolean paused = false;
    public static int cameraTick = 0;
    public static boolean inputLocked = false;
    public static int pendingCount2 = 0;
    public static int animFrame2 = 0;
    public PathFinder board;
    public static int currentStep;
    public static int speed;
    public static int frameCount;
    public static boolean[] flags;
    public static int cheatIndex;
    public static final int[] bitMasks;
    public static int[] counters;
    public static int[][] slotTargets;
    public static int gold2;
    public static int hintRight;
    public static int[][] gridData;
    public static int cursorIndex;
    public static long minFreeMemory;
    public static long elapsedTime;
    public static int selected;
    public static int activeState;
    public static long[] frameTimings;
    public static short[][] unitStats;
    public static int[] slotStates;
    public static int[] altSlotStates;
    public static int[] bannerStates;
    public static int mode;
    public static int counter;
    public static int cursorFrame;
    public static boolean autoAttack;
    public static boolean aiEnabled;
    public static int[] bestTimes;
    public static short[][] itemData;
    public static int[][] actionQueue;
    public static int[][] layoutRows;
    public static int[] bulletCounts;
    public static int[][] events;
    public static int[][] pathCols;
    public static int[] forcedSlots;
    public static int forcedIndex;
    public static int phase;
    public static int[][] groupSlots;
    public static int[] counters2;
    public static int[] buildingFlags;
    public static int[] delayTable;
    public static int condition;
    public static int action;
    public static int[][] bonusMap;
    public static int idleTicks3;
    public static int animFrame3;
    public static int delay;
    public static int coins2;
    public static int gameState;
    public static int[] itemCounts;
    public static int[] colOffsets;
    public static int elapsed;
    public static int heroCount;
    public static int activeEntry;
    public static int animPhase;
    public static int targetX;
    public static int targetY;
    public static int holdCounter;
    public static int alertLevel;
    public static int[] cursorPath;
    public static int playerSide;
    public static int focusIndex;
    public static int animFrame;
    public static int selectedGroup;
    public static int focusSlot;
    public static int activeSlot;
    public static int frameNo;
    public static int drawX;
    public static int drawY;
    public static int mapWidth;
    public static int mapHeight;
    public static int bonusB;
    public static int bonusC;
    public static int activeCount;
    public static int gold;
    public static int deltaX;
    public static int deltaY;
    public static int viewOffset;
    public static int cameraX;
    public static int cameraY;
    public static Image backgroundImage;
    public static Graphics mapGraphics;
    public static Sprite sceneSprite;
    public static Sprite backgroundSprite;
    public static Sprite iconSprite;
    public static Sprite bgSprite;
    public static Sprite[] fontSprites;
    public static Sprite coinSprite;
    public static Sprite[] buttonSprites;
    public static Sprite boardSprite;
    public static Sprite bonusSprite;
    public static Sprite[] cardFrames;
    public static Sprite[] buildingSprites;
    public static Sprite[] unitSprites;
    public static Sprite[] bgSprites;
    public static Sprite[] effectSprites;
    public static Sprite cursorSprite;
    public static Sprite introAnimation;
    public static byte[] tileTypes;
    public static byte[][] tileMap;
    public static int[][] cellGrid;
    public static byte[] flagData;
    public static byte[][] cellFlags;
    public static short[][] unitTypes;
    public static short[][] edgeData;
    public static int[][] buildingData;
    public static int[][] unitData;
    public static short[][] areas;
    public static int[][] dropItems;
    public static int[][] projectiles;
    public static int[][] events2;
    public static int[][] coins;
    public static int[][] damageNumbers;
    public static boolean profilingEnabled;
    public static int[] actionArgs;
    public static int cursorX;
    public static int cursorY;
    public static int comboCount;
    public static int comboTimer;
    public static int selectedUnit;
    public static int menuBusy;
    public static int lineCount;
    public static int comboCount2;
    public static int enemyIndex;
    public static boolean cancelRequested;
    public static int focusUnit;
    public static int[][] pathTable;
    public static int[][] routeTable;
    public static int[][] waveTable;
    public static int[][] timerTable;
    public static int[][] effectTable;
    public static boolean musicOn;
    public static boolean[] visibleFlags;
    public static boolean[] doneFlags;
    public static int[][] markTable;
    public static int hudHidden;
    public static int cursor;
    public static int lastTile;
    public static int hoverCell;
    public static int levelStep;
    public static int idleTicks2;
    public static int bonusCount;
    public static int coinsCollected;
    public static int hpCurrent;
    public static int hasMoreBelow;
    public static int armor;
    public static int ammo;
    public static int pendingAction;
    public static int animPhase2;
    public static int hoverCursor;
    public static int lightLevel;
    public static int pendingScene;
    public static int pendingCount;
    public static int introStep;
    public static int actionTimer;
    public static int panelY;
    public static int dropCount;
    public static int bonusTimer;
    public static int pendingHeal;
    public static int[] sideBuffer;
    public static int[] levelThresholds;
    public static boolean canCancel;
    public static int scrollX;
    public static int scrollY;
    public static int scrollTarget;
    public static int autoMove;
    public static int actionCount;
    public static int alarmTimer;
    public static int[][] savedRows;
    public static int listIndex;
    public static int[][] bossSpawns;
    public static int extraSlots;
    public static int listCount;
    public static Sprite footerSprite;
    public static int[][] offsets;
    public static int scrollPos;
    public static int selectedRow;
    public static int rowTimer;
    public static int rowPhase;
    public static int bonusFlag;
    public static int idleTicks;
    public static int flashTimer;
    public static int nextLevelFlag;
    public static int soundRequest;
    public static int highlightColor;
    public static int colorSeed;

    static {
        GameWorld.fillBytes = new byte[] { 62, 62, 62, 62, 62, 62, 62 };
        GameWorld.currentStep = 0;
        GameWorld.speed = 1;
        GameWorld.frameCount = 0;
        GameWorld.cheatIndex = 0;
        bitMasks = new int[] { 262144, 128, 2, 8, 512, 524288 };
        GameWorld.counters = new int[] { 0, 0, 0, 0, 0, 0 };
        GameWorld.slotTargets = new int[][] { { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 } };
        GameWorld.gold2 = 0;
        GameWorld.hintRight = 0;
        GameWorld.cursorIndex = 0;
        GameWorld.selected = -1;
        GameWorld.activeState = -1;
        GameWorld.frameTimings = new long[] { 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L };
        GameWorld.slotStates = new int[] { -1, -1, -1, -1 };
        GameWorld.altSlotStates = new int[] { -1, -1, -1, -1 };
        GameWorld.bannerStates = new int[] { -1, -1, -1 };
        GameWorld.mode = 0;
        GameWorld.counter = 0;
        GameWorld.cursorFrame = 0;
        GameWorld.autoAttack = false;
        GameWorld.aiEnabled = false;
        GameWorld.forcedIndex = 0;
        GameWorld.phase = 0;
        GameWorld.counters2 = new int[] { 0, 0, 0, 0 };
        GameWorld.buildingFlags = new int[] { 0, 0, 0, 0, 0 };
        GameWorld.delayTable = new int[] { 0, 0, 0, 0, 0 };
        GameWorld.condition = -1;
        GameWorld.action = -1;
        GameWorld.idleTicks3 = 0;
        GameWorld.animFrame3 = -1;
        GameWorld.delay = 0;
        GameWorld.coins2 = 0;
        GameWorld.colOffsets = new int[] { 0, 0, -1, -1, 0, -1, -1, -1, -1 };
        GameWorld.elapsed = -1;
        GameWorld.activeEntry = -1;
        GameWorld.cursorPath = new int[] { -1, -1, -1, -1 };
        GameWorld.playerSide = 0;
        GameWorld.focusIndex = -1;
        GameWorld.selectedGroup = -1;
        GameWorld.focusSlot = 0;
        GameWorld.activeSlot = 0;
        GameWorld.drawX = 48;
        GameWorld.drawY = 48;
        GameWorld.profilingEnabled = false;
        GameWorld.actionArgs = new int[] { 0, 0 };
        GameWorld.cameraX = 68;
        GameWorld.cameraY = 700;
        GameWorld.cursorX = 4;
        GameWorld.cursorY = 4;
        GameWorld.comboCount = 0;
        GameWorld.comboTimer = 0;
        GameWorld.selectedUnit = -1;
        GameWorld.comboCount2 = 0;
        GameWorld.enemyIndex = -1;
        GameWorld.cancelRequested = false;
        GameWorld.focusUnit = -1;
        GameWorld.musicOn = false;
        GameWorld.hudHidden = 0;
        GameWorld.cursor = 0;
        GameWorld.lastTile = -1;
        GameWorld.hoverCell = -1;
        GameWorld.levelStep = 0;
        GameWorld.idleTicks2 = 0;
        GameWorld.bonusCount = 0;
        GameWorld.coinsCollected = 0;
        GameWorld.hpCurrent = 0;
        GameWorld.hasMoreBelow = 0;
        GameWorld.armor = 0;
        GameWorld.ammo = 0;
        GameWorld.pendingAction = 0;
        GameWorld.animPhase2 = 0;
        GameWorld.hoverCursor = 0;
        GameWorld.lightLevel = 0;
        GameWorld.pendingScene = 0;
        GameWorld.pendingCount = 0;
        GameWorld.introStep = 0;
        GameWorld.actionTimer = 0;
        GameWorld.levelThresholds = new int[] { 0, 500, 1000, 2000, 4000, 8000, 16000, 32000, 64000, 128000 };
        GameWorld.panelY = 0;
        GameWorld.dropCount = 0;
        GameWorld.bonusTimer = 0;
        GameWorld.pendingHeal = 0;
        GameWorld.canCancel = false;
        GameWorld.scrollX = 0;
        GameWorld.scrollY = 0;
        GameWorld.scrollTarget = 0;
        GameWorld.autoMove = 0;
        GameWorld.actionCount = 0;
        GameWorld.alarmTimer = 0;
        GameWorld.savedRows = new int[20][5];
        GameWorld.listIndex = 0;
        GameWorld.extraSlots = 0;
        GameWorld.listCount = 0;
        GameWorld.scrollPos = 0;
        GameWorld.selectedRow = 0;
        GameWorld.rowTimer = 0;
        GameWorld.rowPhase = 1;
        GameWorld.bonusFlag = 0;
        GameWorld.idleTicks = 0;
        GameWorld.flashTimer = 0;
        GameWorld.nextLevelFlag = 0;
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
                this.loadStep(GameWorld.elapsed);
                break;
            case 7:
                this.updateMenu();
                break;
            case 8:
                this.drawMenu();
                break;
            case 11:
                this.drawIntro();
                break;
            case 5:
                GameCanvas.processMenu();
                this.drawDebugScreen();
                break;
            case 4:
                this.updateLevelSelect();
                break;
            case 10:
                updateIntro();
                break;
            case 13:
                GameCanvas.drawDialogBackground();
                Dialog.draw(GameCanvas.graphics);
                break;
            case 12:
                updateHighScores();
                break;
            case 14:
                loadStatTables();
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
                GameWorld.actionTimer = 0;
                if (GameWorld.pendingScene == 1) {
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
                this.drawScreen(GameWorld.elapsed);
                break;
            }
            case 2: {
                if (GameWorld.gameState == 4) {
                    GameWorld.actionArgs[0] = 0;
                    GameWorld.inputLocked = true;
                }
                GameCanvas.graphics.setClip(0, 0, 176, 205);
                this.render();
                if (GameWorld.bonusTimer == 0 && GameWorld.comboCount2 == 0 && (GameWorld.gameState == 0 || GameWorld.gameState == 4)) {
                    GameWorld.gameState = 1;
                    GameCanvas.state = 6;
                    GameCanvas.openMenu(3, 2);
                }
                GameWorld.phase = -1;
                break;
            }
            case 6: {
                this.render2();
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
                if (GameWorld.sceneSprite == null) {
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
                for (int row = 0; row < GameWorld.offsets.length; ++row) {
                    GameWorld.offsets[row][2] = GameCanvas.drawText(GameCanvas.graphics, GameWorld.fontSprites[3], 3, row * 2, 20, 20, 4, false);
                    GameWorld.offsets[row][2] += GameCanvas.drawText(GameCanvas.graphics, GameWorld.fontSprites[3], 3, row * 2 + 1, 20, 20, 4, false) + 20;
                    GameWorld.offsets[row][1] = 176;
                }
                GameWorld.scrollPos = 0;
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

    private static void loadStatTables() {
        if ((GameCanvas.keysHeld & 0x404) != 0x0 && GameWorld.scrollPos < -27) {
            GameWorld.scrollPos += 13;
        }
        if ((GameCanvas.keysHeld & 0x900) != 0x0) {
            GameWorld.scrollPos -= 10;
        }
        if ((GameCanvas.keysPressed & 0x10000) != 0x0) {
            GameCanvas.state = 5;
        }
        if (GameWorld.scrollPos == 0) {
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
            int rowY = 102 + GameWorld.scrollPos;
            for (int i = 0; i < GameWorld.offsets.length; ++i) {
                GameWorld.offsets[i][0] = rowY;
                rowY += GameWorld.offsets[i][2] + 30;
                if (GameWorld.offsets[i][0] < 167 && GameWorld.offsets[i][0] > 88) {
                    GameWorld.selectedRow = i;
                }
            }
            --GameWorld.scrollPos;
            // the last row has scrolled off the top: restart from below
            if (GameWorld.offsets[GameWorld.offsets.length - 1][0] < -GameWorld.offsets[GameWorld.offsets.length - 1][2]) {
                for (int j = 0; j < GameWorld.offsets.length; ++j) {
                    GameWorld.offsets[j][1] = 226;
                    GameWorld.offsets[j][0] = 226;
                }
                GameWorld.scrollPos = 100;
                GameWorld.selectedRow = 0;
            }
        }
        else {
            ++GameWorld.rowTimer;
            for (int k = 0; k < GameWorld.offsets.length; ++k) {
                if (k == GameWorld.selectedRow) {
                    GameWorld.offsets[k][0] = 57;
                }
                else if (k < GameWorld.selectedRow) {
                    GameWorld.offsets[k][0] = -200;
                }
                else {
                    GameWorld.offsets[k][0] = 226;
                }
            }
            if (GameWorld.rowTimer > 20) {
                GameWorld.rowTimer = 0;
                GameWorld.rowPhase = 1;
            }
        }
        for (int l = 0; l < GameWorld.offsets.length; ++l) {
            GameWorld.offsets[l][1] += (GameWorld.offsets[l][0] - GameWorld.offsets[l][1]) / 3;
            if (l <= GameWorld.selectedRow + 1 && l >= GameWorld.selectedRow - 2) {
                final int titleHeight = GameCanvas.drawText(GameCanvas.graphics, GameWorld.fontSprites[3], 3, l * 2, 88, GameWorld.offsets[l][1], 1, true);
                GameCanvas.drawText(GameCanvas.graphics, GameWorld.fontSprites[0], 3, l * 2 + 1, 10, GameWorld.offsets[l][1] + titleHeight + 20, 4, true);
            }
        }
        GameWorld.footerSprite.drawFrame(GameCanvas.graphics, 1, 88, 167, 0, 0, 0);
        GameWorld.footerSprite.drawFrame(GameCanvas.graphics, 2, 88, 37, 0, 0, 0);
        GameCanvas.graphics.setClip(0, 0, 176, 205);
    }

    private void updateLevelSelect() {
        ++GameWorld.phase;
        if (GameWorld.pendingCount != 1) {
            if (GameWorld.actionTimer == 0) {
                GameCanvas.openResource("/dd8");
                GameCanvas.loadImages(0, 0);
                GameCanvas.loadImages(3, 4);
                GameCanvas.closeResource();
                this.drawToggleButton(true);
                GameWorld.sceneSprite = null;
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
                if (GameWorld.pendingScene == 1) {
                    if (GameWorld.nextLevelFlag == 1) {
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
                    else if (GameWorld.elapsed == 20 || GameWorld.elapsed == 10) {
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
                        if (GameWorld.elapsed == 10) {
                            GameCanvas.drawTextBox(GameCanvas.graphics, GameWorld.fontSprites, GameWorld.backgroundSprite, 2, 169, 0, 0, 87, 176, 60, 0, 1);
                            GameWorld.speed = 11;
                        }
                        else {
                            GameCanvas.drawTextBox(GameCanvas.graphics, GameWorld.fontSprites, GameWorld.backgroundSprite, 2, 170, 0, 0, 87, 176, 60, 0, 1);
                            GameWorld.frameCount = 11;
                        }
                    }
                    else if (GameWorld.elapsed == 5 && GameWorld.speed == 5) {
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
                            GameWorld.savedRows[GameWorld.elapsed - 1][i - GameWorld.playerSide * 5] = GameWorld.groupSlots[i][4];
                        }
                        if (GameWorld.elapsed < 10) {
                            if (GameWorld.elapsed == GameWorld.speed) {
                                ++GameWorld.speed;
                            }
                        }
                        else if (GameWorld.elapsed == GameWorld.frameCount + 10) {
                            ++GameWorld.frameCount;
                        }
                        if (GameWorld.elapsed == 5 && GameWorld.frameCount == 0) {
                            GameWorld.frameCount = 1;
                        }
                        GameCanvas.saveRecords(true);
                    }
                }
                else {
                    GameCanvas.openMenu(10, 2);
                    GameCanvas.playMusic(0);
                }
            }
            if (GameWorld.pendingScene == 1) {
                if (GameWorld.nextLevelFlag == 1) {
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
                else if (GameWorld.elapsed == 20 || GameWorld.elapsed == 10) {
                    GameWorld.iconSprite.drawAnimFrame(GameCanvas.graphics, 22, GameWorld.phase % GameWorld.iconSprite.frameCounts[22], 76, 142, 0, 0, 0);
                    if ((GameCanvas.keysPressed & 0x4020) != 0x0) {
                        if (GameWorld.speed == 11 && GameWorld.frameCount == 11) {
                            GameWorld.nextLevelFlag = 1;
                            GameWorld.actionTimer = -1;
                        }
                        else if (GameWorld.speed != 11) {
                            GameWorld.frameCount = 11;
                            GameWorld.pendingCount = 1;
                            this.drawBackdrop();
                            GameWorld.gameState = 0;
                            GameWorld.elapsed = GameWorld.speed - 1;
                        }
                        else {
                            GameWorld.speed = 11;
                            GameWorld.pendingCount = 1;
                            this.drawBackdrop();
                            GameWorld.gameState = 0;
                            GameWorld.elapsed = GameWorld.frameCount + 9;
                        }
                    }
                }
                else if (GameWorld.elapsed == 5 && GameWorld.speed == 5) {
                    GameWorld.iconSprite.drawAnimFrame(GameCanvas.graphics, 22, GameWorld.phase % GameWorld.iconSprite.frameCounts[22], 76, 142, 0, 0, 0);
                    if ((GameCanvas.keysPressed & 0x4020) != 0x0) {
                        ++GameWorld.speed;
                        GameWorld.actionTimer = -1;
                    }
                }
                else {
                    GameCanvas.drawLoading(GameWorld.fontSprites[0], GameCanvas.graphics);
                    GameCanvas.processMenu();
                }
            }
            else {
                GameCanvas.drawLoading(GameWorld.fontSprites[0], GameCanvas.graphics);
                GameCanvas.processMenu();
            }
        }
        else {
            this.reset(0);
            if (GameWorld.pendingScene == 1) {
                ++GameWorld.elapsed;
            }
            GameCanvas.state = 1;
            GameCanvas.closeResource();
        }
        ++GameWorld.actionTimer;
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
        GameCanvas.drawTextBox(GameCanvas.graphics, GameWorld.fontSprites, null, 4, 0 + GameWorld.elapsed - 1, 0, 10, 30, 156, 170, 0, 1);
        GameCanvas.drawTextBox(GameCanvas.graphics, GameWorld.fontSprites, null, 1, 57, 0, 0, 193, 176, 20, 0, 1);
    }

    private void updateHighScores() {
        if (GameWorld.phase == 0 || (GameWorld.cellFlags == null && GameWorld.phase == 1)) {
            if (GameWorld.sceneSprite != null) {
                this.render2();
            }
            else {
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 150, 176, 68);
            }
            GameCanvas.graphics.setClip(0, 0, 176, 205);
            GameCanvas.graphics.setColor(0);
            GameCanvas.graphics.fillRect(0, 0, 176, 205);
            GameWorld.backgroundSprite.drawFrame(GameCanvas.graphics, 29, 88, 205, 0, 0, 0);
            GameWorld.scrollY = 0;
            GameWorld.scrollTarget = 0;
            GameWorld.backgroundSprite.drawFrame(GameCanvas.graphics, 27, 0, 205, 0, 0, 0);
            this.drawToggleButton(true);
            GameCanvas.drawTextBox(GameCanvas.graphics, GameWorld.fontSprites, GameWorld.backgroundSprite, 1, 64, 0, 57, 11, 61, 21, 0, 1);
            GameWorld.backgroundSprite.drawFrame(GameCanvas.graphics, 14, 88, 30, 0, 0, 0);
            GameWorld.buttonSprites[7].drawFrame(GameCanvas.graphics, 6, 176, 205, 0, 0, 0);
            GameWorld.backgroundSprite.drawFrame(GameCanvas.graphics, 17, 88, 157, 0, 0, 0);
        }
        GameWorld.scrollY += (GameWorld.scrollTarget - GameWorld.scrollY) / 3;
        GameCanvas.graphics.setColor(0);
        GameCanvas.graphics.fillRect(0, 32, 176, 123);
        GameCanvas.drawTextBox(GameCanvas.graphics, GameWorld.fontSprites, GameWorld.backgroundSprite, 1, 65 + GameWorld.scrollX, 0, 7, 40, 150, 15, 0, 1);
        GameCanvas.graphics.clipRect(0, 51, 176, 99);
        GameCanvas.measureTextBox(GameWorld.fontSprites, GameWorld.backgroundSprite, 6, GameWorld.scrollX, 0, 150, 600, 0);
        final int contentHeight = GameCanvas.textSize[0] + 10;
        if (contentHeight + 30 > 115) {
            GameCanvas.drawTextBox(GameCanvas.graphics, GameWorld.fontSprites, GameWorld.backgroundSprite, 6, GameWorld.scrollX, 0, 2, 51 - GameWorld.scrollY + 30, 150, 600, 0, 4);
        }
        else {
            GameCanvas.drawTextBox(GameCanvas.graphics, GameWorld.fontSprites, GameWorld.backgroundSprite, 6, GameWorld.scrollX, 0, 2, 66, 150, 600, 0, 4);
        }
        GameWorld.footerSprite.drawFrame(GameCanvas.graphics, 4, 88, 150, 0, 0, 0);
        GameWorld.footerSprite.drawFrame(GameCanvas.graphics, 3, 88, 51, 0, 0, 0);
        GameCanvas.graphics.setClip(0, 0, 176, 188);
        if (GameCanvas.keyCode != 0 || GameCanvas.keysPressed != 0) {
            if ((GameCanvas.keysPressed & 0x10000) != 0x0) {
                if (GameWorld.sceneSprite != null) {
                    GameWorld.phase = -2;
                    GameCanvas.state = 6;
                }
                else {
                    GameCanvas.state = 5;
                }
            }
            else if ((GameCanvas.keysHeld & 0x404) != 0x0) {
                if (contentHeight + 30 > 115 && GameWorld.scrollTarget > 0) {
                    GameWorld.scrollTarget -= 10;
                }
            }
            else if ((GameCanvas.keysHeld & 0x900) != 0x0 && GameWorld.scrollY + contentHeight + 30 > 115 && GameWorld.scrollTarget < contentHeight) {
                GameWorld.scrollTarget += 5;
            }
        }
        // slow automatic scroll while the text does not fit
        if (GameWorld.scrollY + contentHeight + 30 > 115 && GameWorld.phase % 2 == 0 && GameWorld.scrollTarget < contentHeight) {
            ++GameWorld.scrollTarget;
        }
        if (GameWorld.scrollY > 25) {
            GameWorld.backgroundSprite.drawFrame(GameCanvas.graphics, 31, 156, 43, 0, 0, 0);
        }
        if (contentHeight - GameWorld.scrollY > 79) {
            GameWorld.backgroundSprite.drawFrame(GameCanvas.graphics, 32, 156, 133, 0, 0, 0);
        }
        ++GameWorld.phase;
    }
}
