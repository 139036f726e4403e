public final class GameWorld {

    public static boolean stateFlag = false;
    public static int stateCounter = 0;
    public static int stepSize = 1;
    public static int stepIndex = 0;
    public static int[] slotValues = {0, 0, 0, 0, 0, 0};
    public static int frameCount = 0;
    public static int tickCount;
    public static boolean updateFlag;
    public static int[][] objectives;
    public static int[] switches;
    public static int[][] events;
    public static int menuSelection;
    public static int[][] heroes;
    public static int selectedUnit;
    public static int[] groupCounts;
    public static int levelNumber;
    public static int foundX;
    public static int foundY;
    public static int playerTeam;
    public static int trackedGroup;
    public static int trackedTimer;
    public static Sprite tileSprite;
    public static Sprite[] sprites;
    public static byte[] tileBlockValues;
    public static byte[][] tileLayer;
    // Tile map cell values: 4096+ building, 8192+ gate, 16384+ unit.
    public static int[][] tileMap;
    public static short[][] unitTypes;
    public static int[][] buildings;
    public static int[][] units;
    public static short[][] gates;
    public static int[][] mapObjects;
    public static int[][] markers;
    public static int[][] effects;
    public static int cursorScreenX;
    public static int cursorScreenY;
    public static int mapWidth;
    public static int mapHeight;
    public static int resources;
    public static int cameraX;
    public static int cameraY;
    public static int cursorTileX;
    public static int cursorTileY;
    public static int selectedIndex;
    public static int[][] floatingTexts;
    public static int scriptPause;
    public static int previousScreen;
    public static int menuMode;
    public static int timerActive;
    public static int timerValue;
    public static int dialogMode;
    public static int dialogPage;
    public static int eventVariable;
    public static int unlockedLevel;

    private void runEvent(int eventIndex) {
        int x2 = events[eventIndex][1] / 24;
        int y2 = events[eventIndex][2] / 24;

        switch (events[eventIndex][3]) {
            case 0:
                for (int i = 0; i < objectives.length; i++) {
                    if (objectives[i][3] == events[eventIndex][5]) {
                        objectives[i][4] = events[eventIndex][6];
                        if (events[eventIndex][6] != 3) {
                            if (events[eventIndex][6] == 0
                                    || events[eventIndex][6] == 2
                                    || events[eventIndex][6] == 1) {
                                objectives[i][6] = 1;
                            }
                            objectives[i][7] = -1;

                            menuMode = 1;
                            menuSelection = 0;
                            initMenu();

                            if (GameCanvas.screenState != 8) {
                                previousScreen = GameCanvas.screenState;
                            }
                            GameCanvas.screenState = 8;
                        }
                        return;
                    }
                }
                break;
            case 1:
                dialogPage = 0;

                GameCanvas.screenState = 4;

                GameCanvas.drawFrame(GameCanvas.graphics, sprites[0], 1, 58, 88, 102, 1, true);

                dialogMode = events[eventIndex][5];
                if (dialogMode == 0) {
                    dialogMode = 1;
                } else {
                    dialogMode = 0;
                }
                break;
            case 2:

                for (int b = 0; b < events[eventIndex][5]; b++) {

                    int f8 = 0;
                    for (int c = 99; c >= 0; c--) {
                        if (units[c][0] == 0) {
                            f8 = c;
                        }
                    }

                    if (f8 >= 0) {

                        searchTargetTiles(x2, y2, 5, 0, 0, 0, 4);

                        if (foundX >= 0 && foundX >= 0) {

                            units[f8][0] = 3;
                            units[f8][1] = foundX;
                            units[f8][2] = foundY;
                            units[f8][3] = events[eventIndex][7];
                            units[f8][4] = events[eventIndex][8];
                            units[f8][5] = unitTypes[events[eventIndex][7]][1];
                            units[f8][6] = 4;
                            units[f8][7] = 0;
                            units[f8][8] = 0;
                            units[f8][9] = 0;
                            units[f8][10] = 0;
                            units[f8][11] = 0;
                            units[f8][12] = 0;
                            units[f8][13] = 0;
                            units[f8][14] = -1;
                            units[f8][15] = events[eventIndex][6];

                            groupCounts[units[f8][15]]++;

                            tileMap[foundX][foundY] = f8 + 16384;

                            PathFinder.clearPath(f8);
                            PathFinder.setTarget(f8, (short) units[f8][1], (short) units[f8][2]);
                        }
                    }
                }
                break;
            case 3: {

                int x8;
                int y8;

                if (events[eventIndex][6] == -1) {
                    x8 = x2;
                    y8 = y2;
                } else {
                    x8 = units[heroes[events[eventIndex][6]][0]][1];
                    y8 = units[heroes[events[eventIndex][6]][0]][2];
                }
                int g10 = y8;

                if (events[eventIndex][5] < 100) {

                    for (int b = 0; b < 99; b++) {
                        switch (events[eventIndex][5]) {
                            default:
                                if (units[b][0] > 0) {

                                    if (units[b][15] == events[eventIndex][5]) {
                                        if (events[eventIndex][7] == 0) {
                                            moveHero(1, b, x8, g10);
                                        } else {
                                            moveUnit(b, x2, y2);
                                        }
                                    }
                                }
                                break;

                            case -1:
                                if (units[b][0] > 0) {
                                    if (units[b][4] == playerTeam) {
                                        if (events[eventIndex][7] == 0) {
                                            moveHero(1, b, x8, g10);
                                        } else {
                                            moveUnit(b, x2, y2);
                                        }
                                    }
                                }
                                break;

                            case -2:
                                if (units[b][0] > 0) {
                                    if ((units[b][4] != playerTeam && units[b][4] != 3) && units[b][4] != 2) {
                                        if (events[eventIndex][7] == 0) {
                                            moveHero(1, b, x8, g10);
                                        } else {
                                            moveUnit(b, x2, y2);
                                        }
                                    }
                                }
                                break;

                            case -3:
                                if (units[b][0] > 0) {
                                    if (units[b][4] == 2) {
                                        if (events[eventIndex][7] == 0) {
                                            moveHero(1, b, x8, g10);
                                        } else {
                                            moveUnit(b, x2, y2);
                                        }
                                    }
                                }
                                break;

                            case -4:
                                if (units[b][0] > 0) {
                                    if (events[eventIndex][7] == 0) {
                                        moveHero(1, b, x8, g10);
                                    } else {
                                        moveUnit(b, x2, y2);
                                    }
                                }
                                break;

                            case -5:
                                if (units[b][0] > 0) {
                                    if (units[b][4] != playerTeam) {
                                        if (events[eventIndex][7] == 0) {
                                            moveHero(1, b, x8, g10);
                                        } else {
                                            moveUnit(b, x2, y2);
                                        }
                                    }
                                }
                                break;
                        }
                    }
                } else if (events[eventIndex][7] == 0) {
                    moveHero(1, heroes[events[eventIndex][5] - 100][0], x8, g10);
                } else {
                    if (events[eventIndex][6] >= 0) {
                        moveUnit(heroes[events[eventIndex][5] - 100][0], x8, g10);
                    } else {
                        moveUnit(heroes[events[eventIndex][5] - 100][0], x2, y2);
                    }
                }
                break;
            }
            case 4:

                for (int i = x2; i < x2 + events[eventIndex][5]; i++) {
                    for (int j = y2; j < y2 + events[eventIndex][6]; j++) {
                        if (i < mapWidth && j < mapHeight) {
                            tileMap[i][j] = events[eventIndex][7];
                        }
                    }
                }

                break;
            case 5: {

                int h10 = -1;

                for (int c = 49; c >= 0; c--) {
                    if (buildings[c][0] == 0) {
                        h10 = c;
                    }
                }

                if (h10 >= 0) {

                    buildings[h10][0] = 5;
                    buildings[h10][1] = x2;
                    buildings[h10][2] = y2;
                    buildings[h10][3] = events[eventIndex][5];
                    buildings[h10][4] = events[eventIndex][6];
                    buildings[h10][5] = unitTypes[events[eventIndex][5]][1];
                    buildings[h10][6] = 1;
                    buildings[h10][8] = events[eventIndex][7];
                    buildings[h10][9] = 0;

                    tileMap[buildings[h10][1]][buildings[h10][2]] = (short) (h10 + 4096);
                    tileMap[buildings[h10][1]][buildings[h10][2] + 1] = (short) (h10 + 4096);
                    tileMap[buildings[h10][1] + 1][buildings[h10][2]] = (short) (h10 + 4096);
                    tileMap[buildings[h10][1] + 1][buildings[h10][2] + 1] = (short) (h10 + 4096);
                }
                break;
            }
            case 6:

                if (events[eventIndex][5] == 2) {
                    if (switches[events[eventIndex][6]] == 0) {
                        switches[events[eventIndex][6]] = 1;
                    } else {
                        switches[events[eventIndex][6]] = 0;
                    }
                } else {
                    switches[events[eventIndex][6]] = events[eventIndex][5];
                }
                break;
            case 7:

                if (events[eventIndex][5] == 1) {

                    int objectIndex = 0;
                    while (objectIndex < mapObjects.length) {

                        if (mapObjects[objectIndex][7] == events[eventIndex][6]) {
                            mapObjects[objectIndex][6] = events[eventIndex][7];
                        }
                        objectIndex++;
                    }

                } else {

                    int gateIndex = 0;
                    while (gateIndex < gates.length) {

                        if (gates[gateIndex][9] == events[eventIndex][6]) {
                            if (events[eventIndex][7] == -1) {
                                int ia;
                                int ib;

                                int ii = gates[gateIndex][1];
                                while (ii < gates[gateIndex][1] + gates[gateIndex][6]) {

                                    int ji = gates[gateIndex][2];
                                    while (ji < gates[gateIndex][2] + gates[gateIndex][7]) {

                                        // Restore the cell from the underlying tile layer
                                        byte restored;
                                        if (tileLayer[ii][ji] != -1) {
                                            if (tileLayer[ii][ji] >= 0) {
                                                restored = tileBlockValues[tileLayer[ii][ji]];
                                            } else {
                                                restored = tileBlockValues[tileLayer[ii][ji] + 256];
                                            }
                                        } else {
                                            restored = 0;
                                        }
                                        tileMap[ii][ji] = restored;

                                        for (ia = ii - 1; ia <= ii + 1; ia++) {
                                            for (ib = ji - 1; ib <= ji + 1; ib++) {
                                                GameCanvas.refreshTile(tileLayer, tileSprite, ia,
                                                        ib);
                                            }
                                        }
                                        ji++;
                                    }
                                    ii++;
                                }

                                gates[gateIndex][6] = 0;
                            } else {
                                int ia;
                                int ib;

                                gates[gateIndex][6] = (short) events[eventIndex][8];

                                int ii = gates[gateIndex][1];
                                while (ii < gates[gateIndex][1] + gates[gateIndex][6]) {

                                    int ji = gates[gateIndex][2];
                                    while (ji < gates[gateIndex][2] + gates[gateIndex][7]) {

                                        if (tileMap[ii][ji] >= 16384) {
                                            killUnit(tileMap[ii][ji] - 16384, -1);
                                        }

                                        tileMap[ii][ji] = gateIndex + 8192;

                                        for (ia = ii - 1; ia <= ii + 1; ia++) {
                                            for (ib = ji - 1; ib <= ji + 1; ib++) {
                                                GameCanvas.refreshTile(tileLayer, tileSprite, ia,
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

                addEvent(events[eventIndex][5], events[eventIndex][6], events[eventIndex][7], events[eventIndex][8], 0, x2, y2);
                break;
            case 9:

                switch (events[eventIndex][5]) {
                    case 1: {

                        int unitIndex = 0;
                        while (unitIndex < 99) {

                            if (units[unitIndex][0] > 0) {

                                if (units[unitIndex][15] == events[eventIndex][6]) {

                                    tileMap[units[unitIndex][1]][units[unitIndex][2]] = 0;
                                    units[unitIndex][0] = 0;

                                    if (units[unitIndex][15] >= 0) {
                                        groupCounts[units[unitIndex][15]]++;
                                    }

                                    for (int other = 0; other < units.length; other++) {
                                        if (units[other][8] == unitIndex + 16384) {
                                            units[other][8] = 0;
                                            units[other][9] = 0;
                                            units[other][7] = 0;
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
                        while (effectIndex < effects.length) {

                            if (effects[effectIndex][0] > 0) {

                                if (effects[effectIndex][8] == events[eventIndex][6]) {
                                    effects[effectIndex][0] = 0;
                                }
                            }
                            effectIndex++;
                        }
                        break;
                    }
                    case 3:

                        removeObject(events[eventIndex][6]);
                        break;
                    case 4:
                        markers[events[eventIndex][6]][0] = 0;
                        break;
                }
                break;
            case 10:

                switch (events[eventIndex][5]) {
                    case 0: {

                        int heroUnit = heroes[events[eventIndex][6]][0];
                        units[heroUnit][5] += events[eventIndex][7];
                        if (units[heroUnit][5] > unitTypes[units[heroUnit][3]][1]) {
                            units[heroUnit][5] = unitTypes[units[heroUnit][3]][1];
                        }
                        break;
                    }
                    case 1: {

                        int unitIndex = 0;
                        while (unitIndex < 99) {

                            if (units[unitIndex][0] > 0) {

                                if (units[unitIndex][15] == events[eventIndex][6]) {
                                    units[unitIndex][5] += events[eventIndex][7];

                                    if (units[unitIndex][5] > unitTypes[units[unitIndex][3]][1]) {
                                        units[unitIndex][5] = unitTypes[units[unitIndex][3]][1];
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

                            if (units[unitIndex][0] > 0) {

                                if (units[unitIndex][4] == events[eventIndex][6]) {
                                    units[unitIndex][5] += events[eventIndex][7];

                                    if (units[unitIndex][5] > unitTypes[units[unitIndex][3]][1]) {
                                        units[unitIndex][5] = unitTypes[units[unitIndex][3]][1];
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

                            if (units[unitIndex][0] > 0) {

                                if (units[unitIndex][3] == events[eventIndex][6]) {
                                    units[unitIndex][5] += events[eventIndex][7];

                                    if (units[unitIndex][5] > unitTypes[units[unitIndex][3]][1]) {
                                        units[unitIndex][5] = unitTypes[units[unitIndex][3]][1];
                                    }
                                }
                            }
                            unitIndex++;
                        }
                        break;
                    }
                    case 4:
                        searchTargetTiles(x2, y2, events[eventIndex][8], 11, events[eventIndex][7], 0, 4);
                        break;
                }
                break;
            case 11:
                if (events[eventIndex][5] == 1) {
                    resources += events[eventIndex][7];
                }
                break;
            case 12: {

                if (events[eventIndex][8] == -1) {
                    GameCanvas.playSound(16);
                }
                int iIy;
                switch (events[eventIndex][5]) {
                    case 0:

                        iIy = heroes[events[eventIndex][6]][0];

                        setUnitOffset(iIy, events[eventIndex][7], events[eventIndex][8]);
                        break;
                    case 1:

                        int unitIndex = 0;
                        while (unitIndex < 99) {

                            if (units[unitIndex][0] > 0) {

                                if (units[unitIndex][15] == events[eventIndex][6]) {

                                    setUnitOffset(unitIndex, events[eventIndex][7], events[eventIndex][8]);
                                }
                            }
                            unitIndex++;
                        }
                        break;
                    case 2:

                        if (tileMap[x2][y2] >= 16384) {

                            iIy = tileMap[x2][y2] - 16384;
                            setUnitOffset(iIy, events[eventIndex][7], events[eventIndex][8]);
                        }
                        break;
                }
                break;
            }
            case 13:

                searchTargetTiles(x2, y2, events[eventIndex][5], 10, 0, 0, 4);
                break;
            case 14: {

                int tcx = x2;
                int tcy = y2;

                if (events[eventIndex][6] == 1) {

                    int unitIndex = 0;
                    while (unitIndex < units.length) {

                        if (units[unitIndex][14] == events[eventIndex][7]) {
                            tcx = units[unitIndex][1];
                            tcy = units[unitIndex][2];
                        }
                        unitIndex++;
                    }
                }

                if (events[eventIndex][5] == 0) {

                    cameraX = x2 * 24 - GameCanvas.screenWidth / 2;

                    cameraY = y2 * 24 - GameCanvas.screenHeight / 2;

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

                cursorScreenX = 88;
                cursorScreenY = 102;

                cursorTileX = tcx;
                cursorTileY = tcy;
                selectedIndex = -1;
                break;
            }
            case 15:

                if (events[eventIndex][7] == -1) {
                    addPopup(events[eventIndex][5], -1, -1, events[eventIndex][6]);
                } else if (events[eventIndex][7] == 0) {
                    addPopup(events[eventIndex][5], events[eventIndex][1], events[eventIndex][2], events[eventIndex][6]);
                } else if (events[eventIndex][7] == 1) {
                    int heroUnit = heroes[events[eventIndex][8]][0];
                    int popupX = units[heroUnit][1] * 24 + 12 + units[heroUnit][12];
                    int popupY = units[heroUnit][2] * 24 + 12 + units[heroUnit][13] - 20;
                    addPopup(events[eventIndex][5], popupX, popupY, events[eventIndex][6]);
                }
                break;
            case 16: {

                int iIy;
                if (events[eventIndex][5] == -2) {

                    if (tileMap[x2][y2] >= 16384) {

                        iIy = tileMap[x2][y2] - 16384;

                        if (events[eventIndex][6] != -2) {

                            units[iIy][15] = events[eventIndex][6];

                            if (events[eventIndex][6] == trackedGroup) {
                                trackedTimer = 0;
                            }
                        }
                        if (events[eventIndex][7] != -2) {

                            units[iIy][4] = events[eventIndex][7];

                            if (units[iIy][14] >= 0) {
                                heroes[units[iIy][14]][11] = units[iIy][4];
                            }
                            if (units[iIy][4] == playerTeam) {
                                searchTargetTiles(units[iIy][1], units[iIy][2], findSlotValue(iIy, 23), 10, units[iIy][4], 0, 4);
                            }
                        }
                        return;
                    }

                    if (tileMap[x2][y2] >= 4096 && tileMap[x2][y2] < 8192) {

                        iIy = tileMap[x2][y2] - 4096;

                        if (events[eventIndex][7] != -2) {
                            buildings[iIy][4] = events[eventIndex][7];
                        }
                        return;
                    }

                    if (tileMap[x2][y2] >= 8192) {

                        iIy = tileMap[x2][y2] - 8192;

                        if (events[eventIndex][7] != -2) {

                            gates[iIy][10] = (short) events[eventIndex][7];
                        }
                        return;
                    }
                    return;
                }

                int ia = 0;
                while (ia < 99) {

                    if (units[ia][0] > 0) {

                        if (units[ia][15] == events[eventIndex][5]) {

                            if (events[eventIndex][6] != -2) {

                                units[ia][15] = events[eventIndex][6];

                                if (events[eventIndex][6] == trackedGroup) {
                                    trackedTimer = 0;
                                }
                            }
                            if (events[eventIndex][7] != -2) {

                                units[ia][4] = events[eventIndex][7];

                                if (units[ia][14] >= 0) {
                                    heroes[units[ia][14]][11] = units[ia][4];
                                }

                                if (units[ia][4] == playerTeam) {
                                    searchTargetTiles(units[ia][1], units[ia][2], findSlotValue(ia, 23), 10, units[ia][4], 0, 4);
                                }
                            }
                        }
                    }
                    ia++;
                }
                break;
            }
            case 17:

                scriptPause = events[eventIndex][5];
                if (events[eventIndex][5] == 1) {
                    return;
                }
                break;
            case 18: {

                int k10 = 0;

                if (events[eventIndex][6] == 1) {
                    k10 = heroes[events[eventIndex][5]][4];
                }
                k10 += events[eventIndex][7];

                setUnitPosition(events[eventIndex][5], k10);
                break;
            }
            case 19:

                timerActive = events[eventIndex][5];

                if (timerActive == 1) {
                    timerValue = events[eventIndex][6] * 14;
                }
                break;
            case 20:

                addParticle(events[eventIndex][5], events[eventIndex][6], events[eventIndex][1], events[eventIndex][2], events[eventIndex][7], events[eventIndex][8]);
                break;
            case 21: {

                int gateIndex = 0;
                while (gateIndex < gates.length) {

                    if (gates[gateIndex][9] == events[eventIndex][5]) {
                        gates[gateIndex][4] = (short) events[eventIndex][6];
                        gates[gateIndex][6] = (short) events[eventIndex][7];
                        gates[gateIndex][7] = (short) events[eventIndex][8];

                        int uY = gates[gateIndex][1];
                        while (uY < gates[gateIndex][1]
                                + gates[gateIndex][6]) {
                            int cellY = gates[gateIndex][2];
                            while (cellY < gates[gateIndex][2] + gates[gateIndex][7]) {

                                tileMap[uY][cellY] = gateIndex + 8192;

                                for (int ii = uY - 1; ii <= uY + 1; ii++) {
                                    for (int ji = cellY - 1; ji <= cellY + 1; ji++) {
                                        GameCanvas.refreshTile(tileLayer, tileSprite, ii, ji);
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
                while (gateIndex < gates.length) {

                    if (gates[gateIndex][9] == events[eventIndex][5]) {

                        gates[gateIndex][9] = (short) events[eventIndex][6];
                    }
                    gateIndex++;
                }
                break;
            }
            case 23: {

                int nT = 0;
                while (nT < units.length) {

                    if (units[nT][0] >= 0) {

                        if (units[nT][15] == events[eventIndex][5]) {
                            queueAction(18, events[eventIndex][6], 0, nT);
                        }
                    }
                    nT++;
                }
                break;
            }
            case 24:

                eventVariable = events[eventIndex][5];
                break;
            case 25:

                if (events[eventIndex][6] == 1 && events[eventIndex][5] + 1 > unlockedLevel) {
                    addFloatingText(9, 0);
                    unlockedLevel = events[eventIndex][5] + 1;

                    GameCanvas.saveProgress(true);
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
}
