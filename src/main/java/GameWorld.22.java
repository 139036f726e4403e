import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameWorld {
    public static boolean paused = false;
    public static int cameraTick = 0;
    public static int pendingCount2 = 0;
    public static int animFrame2 = 0;
    public static int currentStep = 0;
    public static int frameCount = 0;
    public static int[][] gridData;
    public static int cursorIndex = 0;
    public static long minFreeMemory;
    public static int counter;
    public static int cursorFrame;
    public static int[][] actionQueue;
    public static int[] bulletCounts;
    public static int[] forcedSlots;
    public static int[][] groupSlots;
    public static int[] rowValues;
    public static int[][] bonusMap;
    public static int activeSlot;
    public static int coins2;
    public static int animFrame3;
    public static int[] keRand;
    public static int elapsed;
    public static int alertLevel;
    public static Image backgroundImage;
    public static Graphics mapGraphics;
    public static int playerSide;
    public static int animFrame;
    public static int selectedGroup;
    public static int focusSlot;
    public static int gameState;
    public static int frameNo;

    public static Sprite tileImages;
    public static Sprite backgroundSprite;
    public static Sprite iconSprite;
    public static Sprite bgSprite;
    public static Sprite[] fontSprites;
    public static Sprite[] buttonSprites;
    public static Sprite bonusSprite;
    public static Sprite[] cardFrames;
    public static Sprite[] buildingSprites;
    public static Sprite[] unitSprites;
    public static Sprite[] bgSprites;
    public static Sprite[] effectSprites;
    public static Sprite cursorSprite;

    public static byte[] tileTypes;
    public static byte[][] tileMap;
    public static int[][] cellGrid;
    public static byte[] flagData;
    public static byte[][] cellFlags;
    public static int[][] buildingData;
    public static int[][] unitData;
    public static int[][] damageNumbers;
    public static int drawY;
    public static int mapWidth;
    public static int mapHeight;
    public static int bonusA;
    public static int bonusB;
    public static int bonusC;
    public static int activeCount;
    public static int cameraX;
    public static int cameraY;
    public static int cursorX;
    public static int cursorY;
    public static int[][] cellCounts;
    public static int[][] cellTypes;
    public static int[][] extraCounts;
    public static int[][] baseCounts;
    public static int[][] altCounts;
    public static boolean[] visitedFlags;
    public static boolean[] clearedFlags;
    public static int[][] cellIds;
    public static int lastTile;
    public static int hoverCell;
    public static int pendingCount;
    public static int[] sideBuffer;
    public static int panelY;
    public static int[][] savedRows;
    public static int[][] bossSpawns;
    public static int extraSlots;
    public static int fieldC;

    private void loadStep(int stage) {
        pendingCount = 0;
            frameNo++;
            new StringBuffer().append("BEGGINING STEP ").append(frameNo).toString();
            currentStep = stage;
            switch (frameNo) {
                case 1:
                    GameCanvas.loadResource("/dd8");
                    if (stage <= 10) {
                        GameCanvas.setSlot(2, 2);
                    } else {
                        GameCanvas.setSlot(2, 3);
                    }
                    GameCanvas.flushScreen();
                    GameCanvas.scrollTarget = -1;
                    
                    sideBuffer = new int[21];
                    
                    
                    minFreeMemory = 999999;
                    
                    System.gc();
                    activeSlot = -1;
                    lastTile = -1;
                    hoverCell = -1;
                    PathFinder.pathSteps = null;
                    PathFinder.searchState = 0;
                    
                    visitedFlags = new boolean[21];
                    visitedFlags[6] = true;
                    clearedFlags = new boolean[21];

                    damageNumbers = new int[10][5];
                    buttonSprites[1] = null;
                    buttonSprites[2] = null;
                    buttonSprites[3] = null;
                    buttonSprites[4] = null;
                    buttonSprites[6] = null;
                    buttonSprites[8] = null;
                    buttonSprites[0].draw(GameCanvas.mapData, 0, 0, 102, 0, 0, 0);
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo;
                    }
                    buttonSprites[0] = null;
                    GameCanvas.drawStep(GameCanvas.mapData, fontSprites, null, 1, 83 + stage - 1, 3, 0, 10, 176, 30, 0, 1);
                    fontSprites[3] = null;
                    System.gc();
                    fontSprites[0] = null;
                    GameCanvas.loadResource("/g0");
                    fontSprites[0] = new Sprite();
                    fontSprites[0].setImage(GameCanvas.readResource(1), 0);
                    fontSprites[0].reset();
                    fontSprites[0].setClip(0, 0, -1, -1);
                    fontSprites[0].buffer = null;
                    GameCanvas.flushScreen();
                    
                    break;
                case 2:
                    GameCanvas.flushScreen();
                    GameCanvas.setProgress(2, 50);

                    GameCanvas.loadResource("/t" + (char) (48 + GameCanvas.digit));
                    GameCanvas.setImages(7, GameCanvas.readResource(14 + ((stage - 1) << 1)),
                            GameCanvas.readResource(14 + ((stage - 1) << 1) + 1));
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo;
                    }
                    GameCanvas.flushScreen();
                    cardFrames = new Sprite[21];
                    buildingSprites = new Sprite[21];
                    unitSprites = new Sprite[21];
                    bgSprites = new Sprite[21];
                    effectSprites = new Sprite[21];
                    playerSide = (stage <= 10 ? 0 : 1);
                    GameCanvas.loadResource("/g1");
                    System.gc();
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo;
                    }
                    int bgTileIdx = 0, tileIdx = 0;
                    switch (stage) {
                        case 1:
                            bgTileIdx = 0; tileIdx = 1; fieldC = 0;
                            break;

                        case 2:
                            bgTileIdx = 0; tileIdx = 1; fieldC = 0;
                            break;

                        case 3:
                            bgTileIdx = 4; tileIdx = 5; fieldC = 0;
                            break;

                        case 4:
                            bgTileIdx = 0; tileIdx = 1; fieldC = 0;
                            break;

                        case 5:
                            bgTileIdx = 4; tileIdx = 5; fieldC = 0;
                            break;

                        case 6:
                            bgTileIdx = 0; tileIdx = 1; fieldC = 1;
                            break;

                        case 7:
                            bgTileIdx = 2; tileIdx = 3; fieldC = 0;
                            break;

                        case 8:
                            bgTileIdx = 6; tileIdx = 7; fieldC = 1;
                            break;

                        case 9:
                            bgTileIdx = 2; tileIdx = 3; fieldC = 0;
                            break;

                        case 10:
                            bgTileIdx = 6; tileIdx = 7; fieldC = 1;
                            break;

                        case 11:
                            bgTileIdx = 6; tileIdx = 7; fieldC = 1;
                            break;

                        case 12:
                            bgTileIdx = 2; tileIdx = 3; fieldC = 0;
                            break;

                        case 13:
                            bgTileIdx = 0; tileIdx = 1; fieldC = 0;
                            break;

                        case 14:
                            bgTileIdx = 0; tileIdx = 1; fieldC = 0;
                            break;

                        case 15:
                            bgTileIdx = 6; tileIdx = 7; fieldC = 1;
                            break;

                        case 16:
                            bgTileIdx = 0; tileIdx = 1; fieldC = 0;
                            break;

                        case 17:
                            bgTileIdx = 0; tileIdx = 1; fieldC = 0;
                            break;

                        case 18:
                            bgTileIdx = 4; tileIdx = 5; fieldC = 0;
                            break;

                        case 19:
                            bgTileIdx = 4; tileIdx = 5; fieldC = 0;
                            break;

                        case 20:
                            bgTileIdx = 0; tileIdx = 1; fieldC = 0;
                            break;
                    }
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo;
                    }
                    tileImages = new Sprite();
                    tileImages.setImage(GameCanvas.readResource(bgTileIdx), 0);
                    tileTypes = GameCanvas.readResource(tileIdx);
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo;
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
                        cursorIndex = frameNo;
                    }
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo;
                    }

                    flagData = GameCanvas.readResource(8);
                    loadStatTables();
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo;
                    }
                    GameCanvas.flushScreen();
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo;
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
                
                    GameCanvas.loadResource("/" + mapName);
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo;
                    }
                    tileMap = GameCanvas.loadTiles(GameCanvas.readResource(0), GameCanvas.readResource(mapTiles));
                    parseLevel(GameCanvas.readResource(mapN));

                    GameCanvas.flushScreen();
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo;
                    }
                    break;

                case  5:
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo;
                    }
                    GameCanvas.loadResource("/dd5");
                    iconSprite = new Sprite();
                    iconSprite.setImage(GameCanvas.readResource(0), 0);
                    iconSprite.setClip(0, 0, -1, -1);
                    iconSprite.buffer = null;

                    loadBonusSprites();

                    backgroundSprite = null;

                    backgroundSprite = new Sprite();
                    bonusSprite = new Sprite();
                    cursorSprite = new Sprite();
                    backgroundSprite.setImage(GameCanvas.readResource(playerSide == 0 ? 1 : 2), 0);
                    bonusSprite.setImage(GameCanvas.readResource(3), 0);
                    markSprites();
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo;
                    }
                    backgroundSprite.setClip(0, 0, -1, -1);
                    backgroundSprite.buffer = null;
                    bonusSprite.buffer = null;
                    System.gc();
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo;
                    }
                    break;

                case 6:
                    bgSprite = new Sprite();
                    if (playerSide == 1) {
                        bgSprite.setImage(GameCanvas.readResource(4), 0);
                        bgSprite.setClip(0, 5, -1, -1);
                        for (int a = 0; a < 5; a++) {
                            if (groupSlots[a + playerSide * 5][0] != -1) {
                                bgSprite.setClip(0, a, a, -1);
                            }
                        }

                        if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                            minFreeMemory = Runtime.getRuntime().freeMemory();
                            cursorIndex = frameNo;
                        }
                    } else {
                        bgSprite.setImage(GameCanvas.readResource(5), 0);
                        bgSprite.setClip(0, 5, -1, -1);
                        for (int a = 0; a < 5; a++) {
                            if (groupSlots[a + playerSide * 5][0] != -1) {
                                bgSprite.setClip(0, a, a, -1);
                            }
                        }

                        if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                            minFreeMemory = Runtime.getRuntime().freeMemory();
                            cursorIndex = frameNo;
                        }
                    }

                    bgSprite.buffer = null;

                    cursorSprite.setImage(GameCanvas.readResource(8), 0);
                    markMapSprites();
                    System.gc();
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo;
                    }
                    cursorSprite.buffer = null;
                    
                    GameCanvas.flushScreen();
                    break;

                case 7:
                    GameCanvas.loadResource("/dd6");

                    for (int i = 0; i < 20; i++) {
                       if (visitedFlags[i]) {
                           buildingSprites[i] = new Sprite();
                           buildingSprites[i].setImage(GameCanvas.readResource(i), 0);
                           buildingSprites[i].setClip(0, 0, -1, -1);
                           if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                               minFreeMemory = Runtime.getRuntime().freeMemory();
                               cursorIndex = frameNo;
                           }
                           buildingSprites[i].buffer = null;
                       }
                    }
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo;
                    }
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    GameCanvas.flushScreen();
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo;
                    }
                    tileImages.frame = focusSlot;
                    markUnitSprites();
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo;
                    }
                    tileImages.buffer = null;

                    System.gc();
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo;
                    }
                    break;
                    
                case  8:
                    GameCanvas.loadResource("/dd1");
                    if (rowSum(0) > 0 ||
                        (keRand[2] == 0) || (keRand[0] == 0)) {
                        cardFrames[0] = new Sprite();
                        cardFrames[0].setImage(GameCanvas.readResource(0), 0);
                        markLevelSprites(0);
                        cardFrames[0].buffer = null;
                    }

                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo;
                    }
                    flagData = null;
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo;
                    }
                    break;
                    
                case 9:
                    if (rowSum(1) > 0) {
                            cardFrames[1] = new Sprite();
                            cardFrames[1].setImage(GameCanvas.readResource(1), 0);
                            markLevelSprites(1);
                            cardFrames[1].buffer = null;
                    }
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo;
                    }
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    break;	

                case 10:
                    if (rowSum(2) > 0) {
                        cardFrames[2] = new Sprite();
                        cardFrames[2].setImage(GameCanvas.readResource(2), 0);
                        cardFrames[2].setClip(0, 0, -1, -1);
                        cardFrames[2].buffer = null;
                    }
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo;
                    }
                    break;

                case 11:
                    if (rowSum(3) > 0) {
                        cardFrames[3] = new Sprite();
                        cardFrames[3].setImage(GameCanvas.readResource(3), 0);
                        cardFrames[3].setClip(0, 0, -1, -1);
                        cardFrames[3].buffer = null;
                    }
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo;
                    }
                    break;

                case 12:
                    if (rowSum(4) > 0) {
                        cardFrames[4] = new Sprite();
                        cardFrames[4].setImage(GameCanvas.readResource(4), 0);
                        cardFrames[4].setClip(0, 0, -1, -1);
                        cardFrames[4].buffer = null;
                    }
                    if (rowSum(5) > 0) {
                        cardFrames[5] = new Sprite();
                        cardFrames[5].setImage(GameCanvas.readResource(5), 0);
                        cardFrames[5].setClip(0, 0, -1, -1);
                        cardFrames[5].buffer = null;
                    }
                    if (rowSum(6) > 0) {
                        cardFrames[6] = new Sprite();
                        cardFrames[6].setImage(GameCanvas.readResource(6), 0);
                        cardFrames[6].setClip(0, 0, -1, -1);
                        cardFrames[6].buffer = null;
                    }
                    System.gc();
                    GameCanvas.flushScreen();
                    GameCanvas.loadResource("/dd2");
                    if (rowSum(7) > 0) {
                        cardFrames[7] = new Sprite();
                        cardFrames[7].setImage(GameCanvas.readResource(0), 0);
                        cardFrames[7].setClip(0, 0, -1, -1);
                        cardFrames[7].buffer = null;
                    }
                    System.gc();
                    if (rowSum(8) > 0) {
                        cardFrames[8] = new Sprite();
                        cardFrames[8].setImage(GameCanvas.readResource(1), 0);
                        cardFrames[8].setClip(0, 0, -1, -1);
                        cardFrames[8].buffer = null;
                    }
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    break;

                case 13:
                    if (rowSum(9) > 0) {
                        cardFrames[9] = new Sprite();
                        cardFrames[9].setImage(GameCanvas.readResource(2), 0);
                        cardFrames[9].setClip(0, 0, -1, -1);
                        cardFrames[9].buffer = null;
                    }
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    if (rowSum(10) > 0) {
                        cardFrames[10] = new Sprite();
                        cardFrames[10].setImage(GameCanvas.readResource(3), 0);
                        cardFrames[10].setClip(0, 0, -1, -1);
                        cardFrames[10].buffer = null;
                    }
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    if (rowSum(11) > 0) {
                        cardFrames[11] = new Sprite();
                        cardFrames[11].setImage(GameCanvas.readResource(4), 0);
                        cardFrames[11].setClip(0, 0, -1, -1);
                        cardFrames[11].buffer = null;
                    }
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    if (rowSum(12) > 0) {
                        cardFrames[12] = new Sprite();
                        cardFrames[12].setImage(GameCanvas.readResource(5), 0);
                        cardFrames[12].setClip(0, 0, -1, -1);
                        cardFrames[12].buffer = null;
                    }
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}

                    if (rowSum(13) > 0) {
                        cardFrames[13] = new Sprite();
                        cardFrames[13].setImage(GameCanvas.readResource(6), 0);
                        cardFrames[13].setClip(0, 0, -1, -1);
                        cardFrames[13].buffer = null;
                    }
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    if (rowSum(14) > 0) {
                        cardFrames[14] = new Sprite();
                        cardFrames[14].setImage(GameCanvas.readResource(7), 0);
                        cardFrames[14].setClip(0, 0, -1, -1);
                        cardFrames[14].buffer = null;
                    }
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    if (rowSum(15) > 0) {
                        cardFrames[15] = new Sprite();
                        cardFrames[15].setImage(GameCanvas.readResource(8), 0);
                        cardFrames[15].setClip(0, 0, -1, -1);
                        cardFrames[15].buffer = null;
                    }
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    if (rowSum(16) > 0) {
                        cardFrames[16] = new Sprite();
                        cardFrames[16].setImage(GameCanvas.readResource(9), 0);
                        cardFrames[16].setClip(0, 0, -1, -1);
                        cardFrames[16].buffer = null;
                    }
                    System.gc();
                    if (rowSum(17) > 0) {
                        cardFrames[17] = new Sprite();
                        cardFrames[17].setImage(GameCanvas.readResource(10), 0);
                        cardFrames[17].setClip(0, 0, -1, -1);
                        cardFrames[17].buffer = null;
                    }
                    if (rowSum(18) > 0) {
                        cardFrames[18] = new Sprite();
                        cardFrames[18].setImage(GameCanvas.readResource(11), 0);
                        cardFrames[18].setClip(0, 0, -1, -1);
                        cardFrames[18].buffer = null;
                    }
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    GameCanvas.flushScreen();
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo;
                    }

                    break;
                    
                case  14:
                    sideBuffer[0] = 1;
                    if (playerSide == 0) {
                        sideBuffer[1] = 1;
                    } else if (playerSide == 1) {
                        sideBuffer[2] = 1;
                    }
                    GameCanvas.loadResource("/dd3");
                    for (int i = 0; i < 2; i++) {
                        if (sideBuffer[i] == 1) {
                            bgSprites[i] = new Sprite();
                            bgSprites[i].setImage(GameCanvas.readResource(i), 0);
                            bgSprites[i].setClip(0, 0, -1, -1);
                            if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                                minFreeMemory = Runtime.getRuntime().freeMemory();
                                cursorIndex = frameNo;
                            }
                            bgSprites[i].buffer = null;
                            try {Thread.sleep(100);} catch (Exception e ) {}
                        }
                    }
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo;
                    }
                    break;

                case 15:
                    for (int i = 2; i < 4; i++) {
                        if (sideBuffer[i] == 1) {
                            bgSprites[i] = new Sprite();
                            bgSprites[i].setImage(GameCanvas.readResource(i), 0);
                            bgSprites[i].setClip(0, 0, -1, -1);
                            if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                                minFreeMemory = Runtime.getRuntime().freeMemory();
                                cursorIndex = frameNo;
                            }
                            bgSprites[i].buffer = null;
                            try {Thread.sleep(100);} catch (Exception e ) {}
                        }
                    }
                    GameCanvas.flushScreen();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    System.gc();
                    break;

                case 16:
                    GameCanvas.loadResource("/dd4");
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo;
                    }
                    for (int i2 = 17; i2 < 21; i2++) {
                        if (sideBuffer[i2] == 1) {
                            bgSprites[i2] = new Sprite();
                            bgSprites[i2].setImage(GameCanvas.readResource(i2 - 17), 0);
                            bgSprites[i2].setClip(0, 0, -1, -1);
                            if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                                minFreeMemory = Runtime.getRuntime().freeMemory();
                                cursorIndex = frameNo;
                            }
                            bgSprites[i2].buffer = null;
                            try {Thread.sleep(100);} catch (Exception e ) {}
                        }
                    }
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo;
                    }

                    

                    GameCanvas.flushScreen();
                    
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    break;

                case 17:
                    GameCanvas.loadResource("/dd7");
                    clearedFlags[9] = true;
                    clearedFlags[10] = true;

                    for (int i = 0; i < unitSprites.length; i++) {
                        if (clearedFlags[i]) {
                            unitSprites[i] = new Sprite();
                            if (i == 8) {
                                GameCanvas.flushScreen();

                                try {
                                    Thread.sleep(100);
                                } catch (Exception e ) {}
                                GameCanvas.loadResource("/dd6");
                                unitSprites[i].setImage(GameCanvas.readResource(10), 0);
                                unitSprites[i].setClip(0, 0, -1, -1);


                                GameCanvas.flushScreen();

                                try {
                                    Thread.sleep(100);
                                } catch (Exception e ) {}
                                System.gc();
                                GameCanvas.loadResource("/dd7");
                            } else {
                                unitSprites[i].setImage(GameCanvas.readResource(i), 0);
                                unitSprites[i].setClip(0, 0, -1, -1);
                                if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                                minFreeMemory = Runtime.getRuntime().freeMemory();
                                cursorIndex = frameNo;
                            }
                            unitSprites[i].buffer = null;
                                try {
                                    Thread.sleep(100);
                                } catch (Exception e ) {}
                            }
                        }
                    }
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo;
                    }

                    GameCanvas.flushScreen();
                    break;

                case 18:
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo;
                    }
                    
                    GameCanvas.loadResource("/dd10");
                    for (int i = 0; i < 6; i++) {
                        if (i != 1) {
                            effectSprites[i] = new Sprite();
                            effectSprites[i].setImage(GameCanvas.readResource(i), 0);
                            effectSprites[i].setClip(0, 0, -1, -1);
                            if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                                minFreeMemory = Runtime.getRuntime().freeMemory();
                                cursorIndex = frameNo;
                            }
                            effectSprites[i].buffer = null;
                        }
                    }
                    int n = fieldC == 0 ? 6 : 7;
                    if (extraSlots > 0) {
                        effectSprites[6] = new Sprite();
                        effectSprites[6].setImage(GameCanvas.readResource(n), 0);
                        effectSprites[6].setClip(0, 0, -1, -1);
                        effectSprites[6].buffer = null;
                    }

                    effectSprites[8] = new Sprite();
                    effectSprites[8].setImage(GameCanvas.readResource(8), 0);
                    effectSprites[8].setOffset(0, -1);
                    effectSprites[8].buffer = null;
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo;
                    }
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo;
                    }
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e) {}
                    GameCanvas.flushScreen();
                    new StringBuffer().append("MEMORY").append(Runtime.getRuntime().freeMemory()).toString();
                    break;

                    
                case 19:
                    cellCounts = new int[2][6];
                    cellTypes = new int[5][4];
                    extraCounts = new int[25][6];
                    baseCounts = new int[5][3];
                    altCounts = new int[10][8];
                    bossSpawns = new int[extraSlots][6];
                    cellIds = new int[10][7];
                    bonusMap = new int[3][4];
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo;
                    }
                    for (int i = 0; i < 3; i++) {
                        for (int i2 = 0; i2 < 3; i2++) {
                            bonusMap[i][i2] = -1;
                        }
                    }
                    actionQueue = new int[20][6];
                    for (int i = 0; i < actionQueue.length; i++) {
                        for (int i2 = 0; i2 < actionQueue[i].length; i2++) {
                            actionQueue[i][i2] = -1;
                        }
                    }
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo;
                    }
                    GameCanvas.flushScreen();
                    
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    break;

                case 20:
                    Sprite.cache = null;
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}

                    if (playerSide == 0) {
                        GameCanvas.loadResource("/dd9a");
                    } else {
                        GameCanvas.loadResource("/dd9b");
                    }
                    GameCanvas.setSlot(5, 0);
                    GameCanvas.setSlot(6, 1);
                    GameCanvas.setSlot(9, 2);
                    GameCanvas.setSlot(13, 3);
                    GameCanvas.setSlot(16, 4);
                    GameCanvas.flushScreen();
                    System.gc();
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    GameCanvas.loadResource("/dd9");
                    GameCanvas.setSlot(14, 0);
                    GameCanvas.setSlot(15, 1);

                    GameCanvas.setSlot(21, 2);
                    GameCanvas.setSlot(22, 3);
                    GameCanvas.setSlot(23, 4);
                    GameCanvas.setSlot(24, 5);

                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo;
                    }
                    GameCanvas.flushScreen();
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo + 1;
                    }
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo + 2;
                    }

                    System.gc();

                    mapWidth = tileMap.length;
                    mapHeight = tileMap[0].length;

                    pendingCount2 = 0;
                    animFrame2 = 0;
                    counter = 0;
                    cursorFrame = 0;

                    int mSize = (mapWidth > mapHeight ? mapWidth : mapHeight);
                    alertLevel = (mSize <= 40 ? 1 : 2);

                    counter = (40 - (mapWidth / alertLevel)) / 2;
                    cursorFrame = (40 - (mapHeight / alertLevel)) / 2;
                    cellGrid = new int[mapWidth][mapHeight];
                    cellFlags = new byte[mapWidth][mapHeight];

                    for (int a = 0; a < mapWidth; a++) {
                        for (int b = 0; b < mapHeight; b++) {
                            cellFlags[a][b] = 3;
                        }
                    }
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo + 3;
                    }
                    buildCellGrid();
                    initPathfinder();
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo + 4;
                    }
                    backgroundImage = Image.createImage(mapWidth / alertLevel, mapHeight / alertLevel);
                    mapGraphics = backgroundImage.getGraphics();
                    mapGraphics.setColor(0x000000);
                    mapGraphics.fillRect(0, 0, mapWidth / alertLevel, mapHeight / alertLevel);
                    PathFinder.setMapSize((short)mapWidth, (short)mapHeight);
                    for (int a = 0; a < 100; a++) {
                        if (unitData[a][0] > 0 && unitData[a][4] == playerSide) {
                            searchTargetTiles(unitData[a][1], unitData[a][2], 3, 10, unitData[a][4], 0, 4);
                        }
                    }
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo + 5;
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
                    bulletCounts = new int[20];
                    for (int i = 0; i < bulletCounts.length; i++) {
                        bulletCounts[i] = 0;
                    }
                    
                    try {Thread.sleep(100);} catch (Exception e ) {}
                    if (Runtime.getRuntime().freeMemory() < minFreeMemory) {
                        minFreeMemory = Runtime.getRuntime().freeMemory();
                        cursorIndex = frameNo + 6;
                    }
                    System.gc();
                    
                    for (int a = 0; a < 100; a++) {
                        if (unitData[a][0] > 0) {
                            PathFinder.setTarget(a, (short)unitData[a][1], (short)unitData[a][2]);
                        }
                        unitData[a][16] = 0;
                    }
                    for (int i = 0; i < unitData.length; i++) {
                        if (unitData[i][14] > -1 && unitData[i][4] == playerSide) {
                            gameState = 0;
                            break;
                        }
                    }
                    animFrame3 = 1;
                    if (selectedGroup >= 0) {
                        cursorX = unitData[groupSlots[selectedGroup][0]][1];
                        cursorY = unitData[groupSlots[selectedGroup][0]][2];
                    } else {
                        cursorX = ((cameraX + 88) / 24) + 1;
                        cursorY = ((cameraY + 102) / 24) - 1;
                    }
                    animFrame = 0;
                    GameCanvas.refreshCounter = 10;

                    GameCanvas.beginFrame();
                    panelY = 188;
                    GameCanvas.setMode(2);

                    if (elapsed > 1) {

                        for (int a = playerSide * 5; a < 5 + playerSide * 5; a++) {
                            if (savedRows[elapsed - 2][a - playerSide * 5] > groupSlots[a][4]) {
                                setUnitPosition(a, savedRows[elapsed - 2][a - playerSide * 5]);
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
                        drawY = 48;
                    }
                    break;

                default:
                    break;
            }

            drawScreen(stage);
    }
}
