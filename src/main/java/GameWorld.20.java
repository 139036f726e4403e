import javax.microedition.lcdui.Graphics;

public final class GameWorld {
    public PathFinder board;
    public static int frameCount = 0;
    public static int[][] gridData;
    public static short[][] unitStats;
    public static int[] levelSettings;
    public static short[][] itemData;
    public static int[][] triggers;
    public static int[][] interactives;
    public static int[][] spawns;
    public static int[][] groupSlots;
    public static int[] itemCounts;
    public static int[] optionStates;
    public static int minimapScale;
    public static Graphics mapGraphics;
    public static int playerTeam;
    public static int startMoney;
    public static int missionGoal;
    public static int levelNumber;
    public static int missionState;
    public static byte[] tileTypes;
    public static byte[][] tileMap;
    public static int[][] cellGrid;
    public static byte[] definitionData;
    public static short[][] unitTypes;
    public static short[][] abilityTypes;
    public static int[][] buildingData;
    public static int[][] unitData;
    public static short[][] areas;
    public static int[][] overDecorations;
    public static int[][] conditions;
    public static int[][] events;
    public static int[][] mapMarkers;
    public static int scrollMarginX;
    public static int scrollMarginY;
    public static int mapWidth;
    public static int mapHeight;
    public static int tilesetId;
    public static int cursorScreenX;
    public static int cursorScreenY;
    public static int cameraX;
    public static int cameraY;
    public static int cursorX;
    public static int cursorY;
    public static int selection;
    public static int scrollSpeedX;
    public static int scrollSpeedY;
    public static boolean[] decorTypesUsed;
    public static boolean[] overDecorTypesUsed;
    public static int[] loadFlags;
    public static int[] levelCaps;
    public static int bonusValue;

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
        interactives = new int[interactiveCount][maxInteractiveParams];
        spawns = new int[spawnCount][maxSpawnParams + 1];
        overDecorations = new int[overDecorCount][maxOverDecorParams];
        buildingData = new int[70][maxStructParams + 12];
        events = new int[eventCount][maxEventParams + 1];
        mapMarkers = new int[20][9];
        conditions = new int[conditionCount][maxConditionParams];
        triggers = new int[triggerCount][maxTriggerParams + 2];
        levelSettings = new int[20];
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
                        decorTypesUsed[areas[decorIndex][3]] = true;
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
                        loadFlags[flagIndex] = 1;
                        structIndex++;
                        break;
                    }
                case 7:
                    {
                        for (int param = 0; param < paramCount; param++) {
                            events[eventIndex][param] = (short) ((data[readPos++] & 0xff) + ((data[readPos++] & 0xff) << 8));
                            // -2 in a target slot means the centre of the event's own area
                            switch (param) {
                                case 11:
                                case 15:
                                case 19:
                                case 23:
                                case 27:
                                    if (events[eventIndex][param] == -2) {
                                        events[eventIndex][param] = events[eventIndex][1] / 24 + events[eventIndex][3] / 2;
                                    }
                                    break;
                                case 12:
                                case 16:
                                case 20:
                                case 24:
                                case 28:
                                    if (events[eventIndex][param] == -2) {
                                        events[eventIndex][param] = events[eventIndex][2] / 24 + events[eventIndex][4] / 2;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        events[eventIndex][1] /= 24;
                        events[eventIndex][2] /= 24;
                        new StringBuffer().append("EVENT ADDED").append(record).toString();
                        eventIndex++;
                        break;
                    }
                case 8:
                    for (int param = 0; param < paramCount; param++) {
                        short value = (short) ((data[readPos++] & 0xff) + ((data[readPos++] & 0xff) << 8));
                        switch (param) {
                            case 4:
                                tilesetId = value;
                                break;
                            case 5:
                                cameraX = value - 88;
                                break;
                            case 6:
                                cameraY = value - 102;
                                break;
                            case 7:
                                startMoney = value;
                                break;
                            case 16:
                                missionGoal = value;
                                break;
                            case 32:
                                bonusValue = value;
                                break;
                            default:
                                break;
                        }
                        if (param >= 8 && param < 16) {
                            if (value == 0) {
                                optionStates[param - 8] = 0;
                                if (param == 11 || param == 14 || param == 15) {
                                    loadFlags[playerTeam + 3] = 1;
                                }
                            } else {
                                optionStates[param - 8] = -1;
                            }
                        }
                        if (param >= 17 && param < 27 && groupSlots[param - 17][0] >= 0) {
                            groupSlots[param - 17][10] = levelCaps.length - 1;
                            setGroupLevel(param - 17, value);
                            unitData[groupSlots[param - 17][0]][5] += unitStats[param - 17][7] * value;
                        }
                        if (param >= 27 && param < 32) {
                            groupSlots[param - 27 + 5 * playerTeam][10] = value;
                        }
                    }
                    break;
                case 9:
                    {
                        for (int param = 0; param < paramCount; param++) {
                            interactives[interactiveIndex][param] = (short) ((data[readPos++] & 0xff) + ((data[readPos++] & 0xff) << 8));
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
                        overDecorTypesUsed[overDecorations[overDecorIndex][4]] = true;
                        overDecorIndex++;
                        break;
                    }
                case 11:
                    {
                        for (int param = 0; param < paramCount; param++) {
                            mapMarkers[markerIndex][param] = (short) ((data[readPos++] & 0xff) + ((data[readPos++] & 0xff) << 8));
                        }
                        mapMarkers[markerIndex][1] /= 24;
                        mapMarkers[markerIndex][2] /= 24;
                        new StringBuffer().append("OVER DECORATION ADDED").append(record).toString();
                        markerIndex++;
                        break;
                    }
                case 12:
                    {
                        for (int param = 0; param < paramCount; param++) {
                            conditions[conditionIndex][param] = (short) ((data[readPos++] & 0xff) + ((data[readPos++] & 0xff) << 8));
                        }
                        conditions[conditionIndex][1] /= 24;
                        conditions[conditionIndex][2] /= 24;
                        new StringBuffer().append("CONDITION ADDED").append(record).toString();
                        conditionIndex++;
                        break;
                    }
                case 13:
                    {
                        for (int param = 0; param < paramCount; param++) {
                            triggers[triggerIndex][param] = (short) ((data[readPos++] & 0xff) + ((data[readPos++] & 0xff) << 8));
                        }
                        triggers[triggerIndex][1] /= 24;
                        triggers[triggerIndex][2] /= 24;
                        new StringBuffer().append("CONDITION ADDED").append(record).toString();
                        triggerIndex++;
                        break;
                    }
                case 15:
                    {
                        for (int param = 0; param < paramCount; param++) {
                            spawns[spawnIndex][param] = (short) ((data[readPos++] & 0xff) + ((data[readPos++] & 0xff) << 8));
                        }
                        spawns[spawnIndex][1] /= 24;
                        spawns[spawnIndex][2] /= 24;
                        new StringBuffer().append("SPAWN ADDED").append(record).toString();
                        spawnIndex++;
                        break;
                    }
                case 18:
                    for (int param = 0; param < paramCount; param++) {
                        if (param > 2 && param < 23) {
                            levelSettings[param - 3] = (short) ((data[readPos++] & 0xff) + ((data[readPos++] & 0xff) << 8));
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
        while (pos < definitionData.length) {
            int paramCount = definitionData[pos++] & 0xff;
            switch (definitionData[pos] & 0xff) {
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
        abilityTypes = new short[abilityCount][maxAbilityParams - 3];
        int unitTypeIndex = 0;
        int itemIndex = 0;
        int statIndex = 0;
        int abilityIndex = 0;
        for (int record = 0; record < recordCount; record++) {
            int paramCount = definitionData[readPos++] & 0xff;
            new StringBuffer().append("x ").append(record).append(" numparam ").append(paramCount).toString();
            switch (definitionData[readPos] & 0xff) {
                case 2:
                    readPos += 6;
                    for (int param = 0; param < paramCount - 3; param++) {
                        unitTypes[unitTypeIndex][param] = (short) ((definitionData[readPos++] & 0xff) + ((definitionData[readPos++] & 0xff) << 8));
                    }
                    unitTypeIndex++;
                    break;
                case 14:
                    readPos += 6;
                    for (int param = 0; param < paramCount - 3; param++) {
                        itemData[itemIndex][param] = (short) ((definitionData[readPos++] & 0xff) + ((definitionData[readPos++] & 0xff) << 8));
                    }
                    itemIndex++;
                    break;
                case 16:
                    readPos += 6;
                    for (int param = 0; param < paramCount - 3; param++) {
                        unitStats[statIndex][param] = (short) ((definitionData[readPos++] & 0xff) + ((definitionData[readPos++] & 0xff) << 8));
                    }
                    statIndex++;
                    break;
                case 17:
                    readPos += 6;
                    for (int param = 0; param < paramCount - 3; param++) {
                        abilityTypes[abilityIndex][param] = (short) ((definitionData[readPos++] & 0xff) + ((definitionData[readPos++] & 0xff) << 8));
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
                    && buildingData[struct][4] == playerTeam && struct != cellGrid[cursorX][cursorY] - 4096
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
                selection = -1;
                return;
            }
        }
    }

    // Scrolls the camera towards the cursor when it nears the screen edge.
    private static void updateScroll() {
        cursorScreenX = cursorX * 24 - cameraX;
        cursorScreenY = cursorY * 24 - cameraY;
        scrollSpeedX = cursorScreenX < scrollMarginX ? -(scrollMarginX - cursorScreenX) / 6
                : cursorScreenX > 152 - scrollMarginX ? (cursorScreenX - 176 + 24 + scrollMarginX) / 6 : 0;
        if (scrollSpeedX > 20) {
            scrollSpeedX = 20;
        }
        if (scrollSpeedX < -20) {
            scrollSpeedX = -20;
        }
        scrollSpeedY = cursorScreenY < scrollMarginY ? -(scrollMarginY - cursorScreenY) / 6
                : cursorScreenY > 181 - scrollMarginY ? (cursorScreenY - 205 + 24 + scrollMarginY) / 6 : 0;
        if (scrollSpeedY > 20) {
            scrollSpeedY = 20;
        }
        if (scrollSpeedY < -20) {
            scrollSpeedY = -20;
        }
        if (scrollSpeedX == 0 && scrollSpeedY == 0) {
            scrollMarginX = 48;
            scrollMarginY = 48;
        }
        cameraX += scrollSpeedX;
        cameraY += scrollSpeedY;
        if (cameraX < 0 || cameraX >= mapWidth * 24 - 176) {
            cameraX -= scrollSpeedX;
            scrollSpeedX = 0;
        }
        if (cameraY < 0 || cameraY >= mapHeight * 24 - 205 + 15) {
            cameraY -= scrollSpeedY;
            scrollSpeedY = 0;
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
        itemCounts = new int[100];
        new StringBuffer().append("TROOPS ").append(unitData.length).append(" DECORS ").append(areas.length)
                .append(" STRUCTS ").append(buildingData.length).toString();
        for (int retval1 = 0; retval1 < mapHeight; retval1++) {
            for (int retval2 = 0; retval2 < mapWidth; retval2++) {
                cellGrid[retval2][retval1] = tileMap[retval2][retval1] != -1 ? tileMap[retval2][retval1] >= 0 ? tileTypes[tileMap[retval2][retval1]] : tileTypes[tileMap[retval2][retval1] + 256] : 0;
            }
        }
        for (int retval1 = 0; retval1 < unitData.length; retval1++) {
            if (unitData[retval1][0] > 0) {
                cellGrid[unitData[retval1][1]][unitData[retval1][2]] = (short) (retval1 + 16384);
                new StringBuffer().append("X").append(unitData[retval1][1]).append("Y").append(unitData[retval1][2]).append(" LTR")
                        .append(cellGrid[unitData[retval1][1]][unitData[retval1][2]]).toString();
                if (unitData[retval1][15] >= 0) {
                    itemCounts[unitData[retval1][15]]++;
                }
            }
        }
        for (int retval1 = 0; retval1 < areas.length; retval1++) {
            if (areas[retval1][0] > 0) {
                new StringBuffer().append("DECORS X = ").append(retval1).append(" ").append(areas[retval1][1]).append("-")
                        .append(areas[retval1][2]).append(" ").append(areas.length).toString();
                for (int xp = 0; xp < areas[retval1][6]; xp++) {
                    for (int yp = 0; yp < areas[retval1][7]; yp++) {
                        if (areas[retval1][1] + xp < mapWidth && areas[retval1][1] + xp >= 0 && areas[retval1][2] + yp < mapHeight && areas[retval1][2] + yp >= 0) {
                            cellGrid[areas[retval1][1] + xp][areas[retval1][2] + yp] = (short) (retval1 + 8192);
                        }
                    }
                }
                new StringBuffer().append("X").append(areas[retval1][1]).append("Y").append(areas[retval1][2]).append(" LDEC")
                        .append(cellGrid[areas[retval1][1]][areas[retval1][2]]).toString();
            }
        }
        for (int retval1 = 0; retval1 < buildingData.length; retval1++) {
            if (buildingData[retval1][0] == 5) {
                new StringBuffer().append("STRUCTS X").append(buildingData[retval1][1]).append("Y").append(buildingData[retval1][2]).append(" LST")
                        .append(cellGrid[buildingData[retval1][1]][buildingData[retval1][2]]).toString();
                cellGrid[buildingData[retval1][1]][buildingData[retval1][2]] = (short) (retval1 + 4096);
                cellGrid[buildingData[retval1][1] + 1][buildingData[retval1][2]] = (short) (retval1 + 4096);
                cellGrid[buildingData[retval1][1]][buildingData[retval1][2] + 1] = (short) (retval1 + 4096);
                cellGrid[buildingData[retval1][1] + 1][buildingData[retval1][2] + 1] = (short) (retval1 + 4096);
            }
        }
    }

    private void initPathfinder() {
        board = new PathFinder();
        board.setGrid(cellGrid, 100, (short) mapWidth, (short) mapHeight);
        for (int iterator = 0; iterator < 100; iterator++) {
            if (unitData[iterator][0] > 0) {
                PathFinder.clearPath(iterator);
                unitData[iterator][17] = -1;
                unitData[iterator][18] = -1;
            }
        }
    }
}
