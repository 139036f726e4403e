// Game state and turn logic: right panel key handling, cursor and camera movement,
// unit levels and experience, group selection, and the slot and banner states.
public final class GameWorld {

    public static int[] actionArgs;//{selected index, selected row}

    // 0: usable, 1: shown but disabled, 2: prerequisite not met, -1: hidden
    public static int[] slotStates;
    public static int[] altSlotStates;
    public static int[] bannerStates;
    //0:able,1:disable,-1:not able
    public static int comboCount2;
    public static int[][] groupSlots;
    public static short[][] unitTypes;
    public static int frameCount;
    public static int gameState;
    public static int[][] slotTargets = {{-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}};
    //slotTargets:{index,state}
    public static int bonusTimer;
    public static int activeEntry;
    public static int animFrame;
    public static int activeSlot;
    public static int hintRight = 0;// number of slots shown
    public static short[][] edgeData;
    public static int mode;
    public static int[] bestTimes;
    public static int[] counters = {0, 0, 0, 0, 0, 0};
    public static int comboCount = 0;
    public static int[] counters2;
    public static int phase;
    public static int speed = 1;
    public static int gold;
    public static int forcedIndex;
    public static int[] forcedSlots;
    public static int delay = 0;
    public static int gold2 = 0;
    public static int[] colOffsets;//-1 not available
    public static int lightLevel;
    public static int focusIndex;
    public static int animFrame3;
    public static short[][] unitStats;
    public static int[] buildingFlags;
    public static int selectedGroup;
    public static int playerSide;
    public static int[][] cellGrid;
    public static int[][] unitData;
    public static int costCursorX;
    public static int costCursorY;
    public static int mapWidth;
    public static int mapHeight;
    public static int cameraX;
    public static int cameraY;
    public static int cursorX;
    public static int cursorY;
    public static int selectedUnit;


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
                            actionArgs[1] = 0;
                            phase = 0;
                            if (slotStates[actionArgs[0]] == -1) //keep finding
                            {
                                handleKey(8256);// drill to slot are available
                            }
                        }
                        return;
                    }
                    if (slotStates[actionArgs[0]] != 0 && slotStates[actionArgs[0]] != 2) {
                        return;
                    }
                    if (counters2[actionArgs[0]] == 9) {
                        counters2[actionArgs[0]] = 0;
                    } else {
                        ++counters2[actionArgs[0]];
                    }
                }
                return;

            case 2304:
                if (!(inputLocked) && actionArgs[1] == 0) {
                    if (mode == 1) {
                        int i = 0;
                        for (int j = 0; j < 4; ++j) {
                            i += altSlotStates[j];
                        }
                        if (i > -4) {
                            actionArgs[1] = 1;
                            if (altSlotStates[actionArgs[0]] == -1) {
                                handleKey(8256);
                            }
                        }
                        return;
                    }
                    if (slotStates[actionArgs[0]] != 0 && slotStates[actionArgs[0]] != 2) {
                        return;
                    }
                    if (counters2[actionArgs[0]] == 0) {
                        counters2[actionArgs[0]] = 9;
                    } else {
                        --counters2[actionArgs[0]];
                    }
                }
                return;

            case 4112:
                switch (actionArgs[1]) {
                    case 0:
                        do {
                            if (actionArgs[0] == 0 && !inputLocked) {
                                inputLocked = true;
                            } else {
                                actionArgs[0] = (actionArgs[0] + 3) % 4;
                                inputLocked = false;
                            }
                        } while (slotStates[actionArgs[0]] < 0);
                        break;
                    case 1:
                        do {
                            if (actionArgs[0] == 0 && !inputLocked) {
                                inputLocked = true;
                            } else {
                                actionArgs[0] = (actionArgs[0] + 3) % 4;
                                inputLocked = false;
                            }
                        } while (altSlotStates[actionArgs[0]] < 0);
                        break;
                    case 2:
                        do {
                            if (actionArgs[0] == 0 && !inputLocked) {
                                inputLocked = true;
                            } else {
                                actionArgs[0] = (actionArgs[0] + 2) % 3;
                                inputLocked = false;
                            }
                        } while (bannerStates[actionArgs[0]] < 0);

                        break;
                }
                return;
            case 8256:
                if (inputLocked) {
                    inputLocked = false;
                } else {
                    switch (actionArgs[1]) {
                        case 0:
                            do {
                                actionArgs[0] = ++actionArgs[0] % 4;
                                if (actionArgs[0] == 0) {
                                    inputLocked = true;
                                }
                            } while (slotStates[actionArgs[0]] < 0);
                            break;
                        case 1:
                            do {
                                actionArgs[0] = ++actionArgs[0] % 4;
                                if (actionArgs[0] == 0) {
                                    inputLocked = true;
                                }
                            } while (altSlotStates[actionArgs[0]] < 0);
                            break;
                        case 2:
                            do {
                                actionArgs[0] = ++actionArgs[0] % 3;
                                if (actionArgs[0] == 0) {
                                    inputLocked = true;
                                }
                            } while (bannerStates[actionArgs[0]] < 0);

                            break;
                    }
                }
                return;
            default:

                return;
        }

    }

    public static boolean inputLocked = false;
    public static int[][] buildingData;

    public static int[][] projectiles;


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
        costCursorX = 88;
        costCursorY = 102;
        cursorX = i;
        cursorY = j;
        selectedUnit = -1;
    }

    // selects the next group of the player's side
    private static void advanceCursor() {
        int j = 0;
        for (int i = 0; i < buildingFlags.length; i++) {
            j += buildingFlags[i];
        }
        if ((activeSlot != 0 && j != 0) || selectedGroup < 0) {
            if (selectedGroup < 0) {
                for (int k = 0; k < groupSlots.length; k++) {
                    if (groupSlots[k][0] >= 0 && unitData[groupSlots[k][0]][4] == playerSide) {
                        selectedGroup = k;
                        activeSlot = 0;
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
        activeSlot = 0;
    }

    private static void setUnitLevel(int i, int j) {
        int k = groupSlots[i][4];
        groupSlots[i][3] = j;
        //lv
        if (j > groupSlots[i][10] && groupSlots[i][10] >= 0) //not too high
        {
            j = groupSlots[i][10];
        }
        for (int i1 = 0; i1 < projectiles.length; i1++) {
            if (projectiles[i1][3] == 10 && (projectiles[i1][12] == 0 || (projectiles[i1][12] > projectiles[i1][13])) && projectiles[i1][5] == i) {
                if (projectiles[i1][6] == -1 || projectiles[i1][6] == j) {
                    projectiles[i1][8] = 1;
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

    public static int[] levelThresholds;


    private void setUnitPosition(int i, int j) //const
    //i unit j exp value
    {
        int k = groupSlots[i][3];
        int l = 0;
        if (j >= levelThresholds[groupSlots[i][10]]) {
            l = groupSlots[i][10];
            j = levelThresholds[groupSlots[i][10]];
        } else {
            for (int i1 = 0; i1 < levelThresholds.length - 1; ++i1) {
                if (j >= levelThresholds[i1] && j < levelThresholds[i1 + 1]) {
                    l = i1;
                }
            }
        }
        groupSlots[i][4] = j; //[3] lvl [4] exp
        if (k != l) {
            if (frameCount > 50) {
                addMarker(0, 0, i, 1);

                GameCanvas.playSound(23);
            }
            setUnitLevel(i, l);
        }
    }

    //turn Management
    private void updateSlots() {
        int k, i, l;
        int j = 0;
        actionArgs[0] = 0;
        inputLocked = false;
        gameState = 4;
        i = 0;
        int lowestSlotIndex = -1;
        //find the one with unit to get its position
        hintRight = 0;
        gold2 = 0;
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
            counters2[k] = 0;
            slotStates[k] = -1;
            switch (mode) {
                case 1:
                    if (colOffsets[k] != 0) {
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
                    ++hintRight;

                    break;
                case 2:
                    switch (buildingData[activeEntry][3]) {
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
                                ++hintRight;
                                slotStates[k] = 0;
                            } else if (slotTargets[k][1] == 1) {
                                ++hintRight;
                                slotStates[k] = 1;
                            }
                            if (j == 0) {
                                hintRight = 1;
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
                            ++hintRight;
                            slotStates[k] = 0;
                        } else {
                            ++hintRight;
                            slotStates[k] = 1;
                        }

                    }
                    break;
                case 4:
                    if (slotTargets[k][1] == 0) {
                        ++hintRight;
                        slotStates[k] = 0;
                    }
                    if (slotTargets[k][1] == 1) {
                        ++hintRight;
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
                            int i1 = ((slotTargets[actionArgs[0]][0] < 5 ? unitTypes[slotTargets[k][0] + 11][1] : unitTypes[slotTargets[k][0] + 36][1]) + unitStats[slotTargets[actionArgs[0]][0]][7] * groupSlots[slotTargets[actionArgs[0]][0]][3]) / 3;
                            slotStates[k] = 0;
                            if (gold < i1) {
                                slotStates[k] = 1;
                            }
                        }
                    }
                    if (slotStates[k] >= 0) {
                        ++hintRight;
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
                        hintRight = 1;
                    }
                    break;
            }
        }
        for (k = 0; k < 4; ++k) {
            altSlotStates[k] = -1;
            switch (mode) {
                case 1:
                    if (colOffsets[k + 4] != 0) {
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
                    if (unitTypes[buildingData[activeEntry][3]][25 + k] >= 0) {
                        short u = edgeData[unitTypes[buildingData[activeEntry][3]][25 + k]][7];
                        short u2 = edgeData[unitTypes[buildingData[activeEntry][3]][25 + k]][8];
                        if (colOffsets[getTroopCategory(u)] >= 0 && colOffsets[getTroopCategory(u2)] >= 0) {
                            bannerStates[k] = 1;
                            ++gold2;
                            boolean f = false, f2 = false;
                            for (l = 0; l < buildingData.length; ++l) {
                                if (buildingData[l][0] > 0) {
                                    if (buildingData[l][3] == u) {
                                        f = true;
                                    }
                                    if (buildingData[l][3] == u2) {
                                        f2 = true;
                                    }
                                }
                            }
                            if (f && f2 && gold >= edgeData[unitTypes[buildingData[activeEntry][3]][25 + k]][9] && bestTimes[unitTypes[buildingData[activeEntry][3]][25 + k]] == 0) {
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
        actionArgs[0] = 0;
        actionArgs[1] = 0; //right panel
        if (mode == 1 && hintRight == 0) {
            actionArgs[1] = 1;
        }
        if (mode == 2 && hintRight == 0) {
            if (gold2 > 0) {
                actionArgs[1] = 2;
            } else {
                comboCount2 = 0;
                activeEntry = -1;
                phase = 0;
                focusIndex = -1;
                gameState = 0;
                bonusTimer = 0;
                return;
            }
        }
        if (mode == 3 && groupSlots[selectedGroup][6] == -1) {
            comboCount2 = 0;
            activeEntry = -1;
            phase = 0;
            focusIndex = -1;
            gameState = 0;
            bonusTimer = 0;
            return;
        }
        switch (actionArgs[1]) {
            case 0:
                if (slotStates[actionArgs[0]] < 0) {
                    handleKey(8256);// drill to slot are available
                }
                break;
            case 1:
                if (altSlotStates[actionArgs[0]] < 0) {
                    handleKey(8256);// drill to slot are available
                }
                break;
        }

        if (lightLevel == 1 && mode == 4) {
            int cc = unitData[groupSlots[lowestSlotIndex][0]][1],
                    rr = unitData[groupSlots[lowestSlotIndex][0]][2];
            // cell values from 16384 up refer to unit entries
            int idx = categoryOf(unitData[cellGrid[cursorX][cursorY] - 16384][3]);
            moveHero(1, cellGrid[cursorX][cursorY] - 16384, cc, rr);
            unitData[cellGrid[cursorX][cursorY] - 16384][15] = lowestSlotIndex;
            itemCounts[lowestSlotIndex]++;
            activeSlot = 2 + idx;
            comboCount2 = 0;
            activeEntry = -1;
            phase = 0;
            focusIndex = -1;
            gameState = 0;
            bonusTimer = 0;
            return;
        }
    }
    public static int[] itemCounts;
}
