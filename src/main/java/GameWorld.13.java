public final class GameWorld {
    public static int hoverCursor;

    public static int alarmTimer;

    public static boolean paused = false;

    public static int cameraTick = 0;

    public static int speed = 1;

    public static int frameCount = 0;

    public static int cursorIndex = 0;

    public static int cursor;

    public static int hintRight = 0;

    public static int[] bestTimes;

    public static int ammo;

    public static int mode;

    public static boolean autoAttack;

    public static boolean aiEnabled;

    public static Sprite tileImages;

    public static Sprite backgroundSprite;

    public static Sprite iconSprite;

    public static Sprite[] fontSprites;

    public static Sprite[] effectSprites;

    public static byte[] tileTypes;

    public static byte[][] tileMap;

    public static int[][] cellGrid;

    public static short[][] unitTypes;

    public static int[][] buildingData;

    public static int[][] unitData;

    public static short[][] areas;

    public static int[][] projectiles;

    public static int mapWidth;

    public static int mapHeight;

    public static int selectedUnit;

    public static int[][] baseCounts;

    public static short[][] unitStats;

    public static int[][] pathCols;

    public static int[][] groupSlots;

    public static int[] buildingFlags;

    public static int[] itemCounts;

    public static int searchLimit;

    public static int targetX;

    public static int targetY;

    public static int phase;

    public static int armor;

    public static int idleTicks2;

    public static int coinsCollected;

    public static int bonusCount;

    public static int levelStep;

    public static int[][] layoutRows;

    public static int hasMoreBelow;

    public static int playerSide;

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
                int damage = unitTypes[index][7 + categoryOf(unitData[id][3])];
                if (type == 0 && unitData[id][14] == -1)
                    if ((categoryOf(unitData[id][3]) == 0 || categoryOf(unitData[id][3]) == 2) && ((unitData[id][4] == 0 && bestTimes[1] == 1) || (unitData[id][4] == 1 && bestTimes[9] == 1)))
                        damage >>= 1;
                if (type == 0 && unitData[id][14] == -1)
                    if (categoryOf(unitData[id][3]) == 1 && ((unitData[id][4] == 0 && bestTimes[4] == 1) || (unitData[id][4] == 1 && bestTimes[12] == 1)))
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
            for (temp = 0; temp < (projectiles).length; temp++) {
                if (projectiles[temp][3] == 12 && (projectiles[temp][12] == 0 || projectiles[temp][12] > projectiles[temp][13]))
                    if (cellGrid[(projectiles[temp]) [1]][(projectiles[temp]) [2]] == id + 8192)
                        if ((projectiles[temp][8] == -1 || projectiles[temp][8] < buildingData[id][5]))
                            projectiles[temp][8] = projectiles[temp][8] + 1; 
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
                    for (int n2 = -2; n2 < 3; n2++) {
                        Screen.redrawTile(tileMap, tileImages, buildingData[id][1] + value, buildingData[id][2] + n2);
                    }
                }  
            if (buildingData[id][5] <= 0 && buildingData[id][0] > 0) {
                updateSpawner(id);
                return;
            } 
        } else if (type == 2 && areas[id][11] > 0) {
            if (areas[id][10] == playerSide)
                claimMarker(id); 
            int i = unitTypes[index][12];
            areas[id][11] -= i;
            int temp;
            for (temp = 0; temp < (projectiles).length; temp++) {
                if (projectiles[temp][3] == 12 && (projectiles[temp][12] == 0 || projectiles[temp][12] > projectiles[temp][13]))
                    if (cellGrid[(projectiles[temp]) [1]][(projectiles[temp]) [2]] == id + 8192)
                        if ((projectiles[temp][5] == -1 || projectiles[temp][8] < areas[id][11]))
                            projectiles[temp][8] = projectiles[temp][8] + 1; 
            } 
            if (areas[id][11] <= 0) {
                for (temp = 0; temp < (projectiles).length; temp++) {
                    if (projectiles[temp][3] == 2 && (projectiles[temp][12] == 0 || projectiles[temp][12] > projectiles[temp][13]))
                        if (projectiles[temp][5] == -3)
                            if (cellGrid[(projectiles[temp]) [1]][(projectiles[temp]) [2]] == id + 8192)
                                if (projectiles[temp][8] < projectiles[temp][7])
                                    projectiles[temp][8] = projectiles[temp][8] + 1;  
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
                                Screen.redrawTile(tileMap, tileImages, temp, n); 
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

    private static void addEvent(int event, int city) {
        for (int i = 0; i < (baseCounts).length; i++) {
            if (baseCounts[i][0] == 0) {
                baseCounts[i][0] = event;
                baseCounts[i][1] = city;
                baseCounts[i][2] = 0;
                break;
            } 
        } 
    }

    private void spawnEnemies() {
        for (int i = 0; i < (pathCols).length; i++) {
            if (pathCols[i][0] == 0)
                continue; 
            int col = pathCols[i][1];
            int j = pathCols[i][2];
            if (cellGrid[col][j] >= 4096 && cellGrid[col][j] < 8192 && buildingData[cellGrid[col][j] - 4096][3] != 0) {
                if (pathCols[i][7] < pathCols[i][3]) {
                    pathCols[i][7] = pathCols[i][7] + 1;
                    continue;
                } 
                int count = 0;
                for (int k = 0; k < (unitData).length; k++) {
                    if (unitData[k][0] > 0 && unitData[k][15] == pathCols[i][5])
                        count++; 
                } 
                if (count < pathCols[i][6]) {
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
                        unitData[d][3] = pathCols[i][4];
                        unitData[d][4] = buildingData[cellGrid[col][j] - 4096][4];
                        unitData[d][5] = unitTypes[pathCols[i][4]][1];
                        unitData[d][6] = 0;
                        unitData[d][7] = 0;
                        unitData[d][8] = 0;
                        unitData[d][9] = 0;
                        unitData[d][10] = 0;
                        unitData[d][11] = 0;
                        unitData[d][12] = 0;
                        unitData[d][13] = 0;
                        unitData[d][14] = -1;
                        unitData[d][15] = pathCols[i][5];
                        itemCounts[unitData[d][15]] += 1;
                        cellGrid[targetX][targetY] = d + 16384;
                        PathFinder.clearPath(d);
                        PathFinder.setTarget(d, (short)unitData[d][1], (short)unitData[d][2]);
                    } 
                    pathCols[i][7] = 0;
                    if (d >= 0)
                        for (int n = 0; n < (projectiles).length; n++) {
                            if (projectiles[n][3] == 1 && (projectiles[n][12] == 0 || projectiles[n][12] > projectiles[n][13])) {
                                if (projectiles[n][5] == -1 || projectiles[n][5] == -3 || projectiles[n][5] == unitData[d][3])
                                    if (projectiles[n][6] == -1 || projectiles[n][6] == -4 || projectiles[n][6] == unitData[d][15])
                                        if (projectiles[n][8] < projectiles[n][7])
                                            projectiles[n][8] = projectiles[n][8] + 1;  
                            } 
                        } 
                } 
            } else {
                pathCols[i][0] = 0;
            } 
        } 
    }

    private void drawMenu() {
        alarmTimer = 0;
        if (hoverCursor <= 1) {
            drawScene();
            Screen.graphics.setClip(0, 188, 176, 17);
            render();
            drawHud();
            Screen.graphics.setClip(166, 188, 10, 17);
            backgroundSprite.draw(Screen.graphics, 1, 88, 205, 0, 0, 0);
            Screen.graphics.setColor(0);
            Screen.graphics.fillRect(0, 205 - cursor, 176, cursor);
            Screen.graphics.setClip(0, 0, 176, 205);
            drawToggleButton(true);
            hoverCursor++;
        } 
        int j = 150;
        int selIdx = -1;
        if (armor == 0 && phase > 3) {
            Screen.refresh();
        } else {
            armor = 0;
        } 
        int y = 102 - levelStep / 2;
        int rows = 0;
        for (int k = 0; k < layoutRows.length; k++) {
            if (layoutRows[k][4] != 3)
                rows++; 
        } 
        int visible = 0;
        for (int m = 0, count = 0; m < layoutRows.length && count != 3; m++) {
            if (layoutRows[m][4] != 3) {
                if (m >= idleTicks2)
                    count++; 
                visible++;
            } 
        } 
        if (idleTicks2 > 0 || rows > visible)
            j -= 15; 
        Screen.graphics.setColor(0);
        Screen.graphics.fillRect(57, y - 22, 62, 13);
        Screen.graphics.fillRect(0, y, 176, levelStep);
        backgroundSprite.draw(Screen.graphics, 14, 88, y, 0, 0, 0);
        backgroundSprite.draw(Screen.graphics, 15, 88, y + levelStep, 0, 0, 0);
        Screen.drawText(Screen.graphics, fontSprites, backgroundSprite, 1, 56, 0, 58, y - 20, 61, 21, 0, 1);
        if (idleTicks2 > 0)
            backgroundSprite.draw(Screen.graphics, 31, 156, y + 8, 0, 0, 0); 
        boolean hasMore = (visible < rows) ? true : false;
        if (hasMore)
            backgroundSprite.draw(Screen.graphics, 32, 156, y + levelStep - 22, 0, 0, 0); 
        hasMoreBelow = hasMore ? 1 : 0;
        Screen.graphics.setClip(0, y + 5, 176, levelStep - 18);
        bonusCount += (coinsCollected - bonusCount) / 2;
        int rowY = bonusCount + 10;
        int row = 0;
        for (int n = 0; n < layoutRows.length; n++) {
            if (layoutRows[n][4] != 3) {
                row++;
                int icon = 0;
                Screen.measureText(fontSprites, backgroundSprite, 7, layoutRows[n][5], 0, j, 50, 0);
                int itemWidth = Screen.textWidths[0];
                int itemHeight = Screen.textHeights[0];
                int rowHeight = (itemHeight < 17) ? 17 : (itemHeight + 7);
                switch (layoutRows[n][4]) {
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
                if (layoutRows[n][6] == 0) {
                    iconSprite.drawFrame(Screen.graphics, icon, iconSprite.frameCounts[icon] - 1, 9, rowY + 7, 0, 0, 0);
                    Screen.drawText(Screen.graphics, fontSprites, backgroundSprite, 7, layoutRows[n][5], 0, 20, rowY + dy, itemWidth, 50, 0, 4);
                } else if ((selIdx == -1 || selIdx == n) && layoutRows[n][6] == 1) {
                    if (icon != 20)
                        Screen.drawText(Screen.graphics, fontSprites, backgroundSprite, 7, layoutRows[n][5], 0, 20, rowY + dy, itemWidth, 50, 0, 4); 
                    selIdx = n;
                    armor = 1;
                    if (layoutRows[n][7] == -1)
                        layoutRows[n][7] = iconSprite.frameCounts[icon];
                    int h = iconSprite.frameCounts[icon] - layoutRows[n][7];
                    if (h == iconSprite.frameCounts[icon] - 1)
                        layoutRows[n][6] = (icon == 20) ? -10 : 0; 
                    iconSprite.drawFrame(Screen.graphics, icon, h, 9, rowY + 7, 0, 0, 0);
                    if (layoutRows[n][7] > 1)
                        layoutRows[n][7] = layoutRows[n][7] - 1; 
                } 
                if (layoutRows[n][6] < 0) {
                    selIdx = n;
                    armor = 1;
                    iconSprite.drawFrame(Screen.graphics, icon, iconSprite.frameCounts[icon] - 1, 9, rowY + 7, 0, 0, 0);
                    effectSprites[4].drawFrame(Screen.graphics, 4, layoutRows[n][6] * -1 % effectSprites[4].frameCounts[4], 15 + (layoutRows[n][6] + 10) * itemWidth / 10, rowY - 5, 0, 0, 0);
                    Screen.graphics.setClip(20, rowY, (layoutRows[n][6] + 10) * itemWidth / 10, 50);
                    Screen.drawText(Screen.graphics, fontSprites, backgroundSprite, 7, layoutRows[n][5], 0, 20, rowY + dy, itemWidth, 50, 0, 4);
                    Screen.graphics.setClip(0, 0, 176, 188);
                    layoutRows[n][6] = layoutRows[n][6] + 1;
                } 
                rowY += rowHeight;
            } 
        } 
        Screen.graphics.setClip(0, 0, 176, 188);
        if (row == 0)
            Screen.drawText(Screen.graphics, fontSprites, backgroundSprite, 2, 166, 0, 0, 96, 176, 50, 0, 1); 
        if (armor == 0) {
            phase++;
            if (phase > 3) {
                iconSprite.drawFrame(Screen.graphics, 22, phase % iconSprite.frameCounts[22], 76, y + levelStep - 7, 0, 0, 0);
                return;
            } 
            iconSprite.draw(Screen.graphics, 101, 76, y + levelStep - 7, 0, 0, 0);
        } else {
            iconSprite.draw(Screen.graphics, 101, 76, y + levelStep - 7, 0, 0, 0);
        } 
    }

    public static void computeScrollBounds() {
        int j = 150;
        if (idleTicks2 > 0)
            j -= 15; 
        coinsCollected = 102 - levelStep / 2;
        for (int i = 0; i < idleTicks2; i++) {
            if (layoutRows[i][4] != 3) {
                Screen.measureText(fontSprites, backgroundSprite, 7, layoutRows[i][5], 0, j, 50, 0);
                int itemHeight = Screen.textHeights[0];
                int rowHeight = (itemHeight < 17) ? 17 : (itemHeight + 7);
                coinsCollected -= rowHeight;
            } 
        } 
    }

    public static void initMenu() {
        levelStep = 0;
        ammo = 0;
        bonusCount = 0;
        coinsCollected = 0;
        idleTicks2 = 0;
        hoverCursor = 1;
        int j = 150;
        for (int k = 0; k < layoutRows.length; k++) {
            if (layoutRows[k][4] != 3)
                ammo++; 
        } 
        if (ammo > 3)
            for (int n = 0; n < layoutRows.length; n++) {
                if (layoutRows[n][6] == 1)
                    idleTicks2 = n; 
            }  
        int previousAmmo = ammo;
        int begin = -1;
        int count = 0;
        for (int m = layoutRows.length - 1; m >= 0; m--) {
            if (layoutRows[m][4] != 3)
                count++; 
            if (layoutRows[m][6] == 1 && count > 3)
                begin = m; 
        } 
        if (begin == -1) {
            int seen = 0;
            for (int n = layoutRows.length - 1; n >= 0; n--) {
                if (layoutRows[n][4] != 3)
                    seen++; 
                if (seen == 3) {
                    begin = n;
                    break;
                } 
            }
        } 
        idleTicks2 = begin;
        if (idleTicks2 < 0)
            idleTicks2 = 0; 
        if (idleTicks2 > 0 || previousAmmo > 3)
            j -= 15; 
        // The menu height fits the tallest run of three visible rows.
        for (int start = 0; start < layoutRows.length; start++) {
            int n = 30;
            for (int i = start, u = 0; i < layoutRows.length && u != 3; i++) {
                if (layoutRows[i][4] != 3) {
                    u++;
                    Screen.measureText(fontSprites, backgroundSprite, 7, layoutRows[i][5], 0, j, 50, 0);
                    int li = Screen.textHeights[0];
                    int ti = (li < 17) ? 17 : (li + 7);
                    n += ti;
                } 
            } 
            if (levelStep < n)
                levelStep = n; 
        } 
        coinsCollected = 102 - levelStep / 2;
        int m;
        for (m = 0; m < idleTicks2; m++) {
            if (layoutRows[m][4] != 3) {
                Screen.measureText(fontSprites, backgroundSprite, 7, layoutRows[m][5], 0, j, 50, 0);
                int i = Screen.textHeights[0];
                int n = (i < 17) ? 17 : (i + 7);
                coinsCollected -= n;
            } 
        } 
        bonusCount = coinsCollected;
    }
}
