public final class GameWorld {

    // --------------------------
    // Flags and state
    // --------------------------
    public static byte[] fillBytes = { 0x3E, 0x3E, 0x3E, 0x3E, 0x3E, 0x3E, 0x3E }; // simple 7-byte pattern
    public static boolean paused = false;
    public static int frameCount = 0;

    public static boolean[] flags;

    public static short[][] unitStats; // [group][stat]
    public static int mode;
    public static int[] bestTimes;
    public static int[] bulletCounts;

    // Entities
    public static int[][] groupSlots;       // [slot][0] = unit index
    public static int[][] bonusMap;
    public static int idleTicks3;

    // Global state
    public static int gameState;
    public static int[] itemCounts;
    public static int playerSide;
    public static int selectedGroup;

    // Graphics and map
    public static Sprite tileImages;          // tile sprite sheet
    public static Sprite[] unitSprites;       // sprite list
    public static byte[] tileTypes;           // tile attributes
    public static byte[][] tileMap;           // shared tile map
    public static int[][] cellGrid;           // gameplay grid
    public static short[][] unitTypes;        // unit type stats [type][field]
    public static int[][] buildingData;       // building data table
    public static int[][] unitData;           // unit data table
    public static int[][] projectiles;        // projectiles

    public static int mapWidth;
    public static int mapHeight;

    public static int gold;

    // Mouse / selection state
    public static int cursorX;
    public static int cursorY;
    public static int focusUnit;

    private static void claimMarker(int what) {
        boolean collision;
        for (int i = 0; i < 3; i++) {
            if (bonusMap[i][0] == -1) {
                collision = false;
                for (int j = 0; j < i; j++) {
                    if (Math.abs(unitData[what][1] - bonusMap[j][1]) < 5 && Math.abs(unitData[what][2] - bonusMap[j][2]) < 5) {
                        collision = true;
                    }
                }
                if (!collision) {
                    bonusMap[i][0] = what;
                    bonusMap[i][1] = unitData[what][1];
                    bonusMap[i][2] = unitData[what][2];
                    bonusMap[i][3] = 10;
                    return;
                }
            }
        }
    }

    private void updateSpawner(int id) {
        if (buildingData[id][3] == 0) {
            return;
        }
        if (isVisibleCell(buildingData[id][1], buildingData[id][2])) {
            GameCanvas.playSound(14);
        }

        addParticle(2, 15, buildingData[id][1] * 24, buildingData[id][2] * 24, 10, 1);

        if (buildingData[id][4] == playerSide) {
            addFloatingText(2, 0);
        }

        for (int j = 0; j < projectiles.length; j++) {
            if (projectiles[j][3] == 2 && (projectiles[j][12] == 0 || projectiles[j][12] > projectiles[j][13])) {
                if ((projectiles[j][5] == -2 || projectiles[j][5] == buildingData[id][3]) && projectiles[j][6] == -4 && projectiles[j][8] < projectiles[j][7]) {
                    projectiles[j][8]++;
                }
                if (projectiles[j][5] == -3 && cellGrid[projectiles[j][1]][projectiles[j][2]] == id + 4096 && projectiles[j][8] < projectiles[j][7]) {
                    projectiles[j][8]++;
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
                GameCanvas.drawTile(tileMap, tileImages, buildingData[id][1] + i, buildingData[id][2] + j);
            }
        }
        switch (buildingData[id][3]) {
            case 70:
                addAreaEffect(0, 0, 3, 100, 50, buildingData[id][1], buildingData[id][2]);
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
        for (int i = 0; i < projectiles.length; i++) {
            if (projectiles[i][3] == 2 && (projectiles[i][12] == 0 || projectiles[i][12] > projectiles[i][13])) {
                if ((projectiles[i][5] == -1 || projectiles[i][5] == unitData[id][3]) && (projectiles[i][6] >= 0 && projectiles[i][6] == unitData[id][15] || projectiles[i][6] == -4 || projectiles[i][6] == -1 && unitData[id][3] == playerSide || projectiles[i][6] == -2 && unitData[id][3] != playerSide) && projectiles[i][8] < projectiles[i][7]) {
                    projectiles[i][8]++;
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
                if (playerSide == 1 && bestTimes[8] == 1) {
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
            itemCounts[unitData[id][15]]--;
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
        int donex = GameCanvas.camX / 24;
        int doney = GameCanvas.camY / 24;
        int xin = donex + GameCanvas.viewW / 24;
        int yin = doney + GameCanvas.viewH / 24;
        boolean shows = false;
        if (donex <= dilx && doney <= dily && xin > dilx && yin > dily) {
            shows = true;
        }
        if (shows) {
            GameCanvas.drawSprite(unitSprites[9], 0 + id % 2, 0, dilx * 24, dily * 24);
        }

        PathFinder.resetPath(id);
        for (int i = 0; i < unitData.length; i++) {
            if (unitData[i][8] == id + 16384) {
                unitData[i][8] = 0;
                unitData[i][7] = 0;
                unitData[i][17] = -1;
                unitData[i][18] = -1;
                PathFinder.setTarget(i, (short) unitData[i][1], (short) unitData[i][2]);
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
        if ((GameCanvas.keyDown != 0 || GameCanvas.keyHeld != 0) && (GameCanvas.keyHeld & 0x4020) != 0) {
            if (bt) {
                gameState = 0;
                idleTicks3 = 0;
                focusUnit = -1;
            } else {
                idleTicks3++;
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
}
