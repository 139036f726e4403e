// Part of the GameWorld class: the per-tick player input, covering cursor movement, selecting
// units and buildings, and issuing orders on the map. Members it uses that are declared in
// other parts of the class:
//   private void handleKey(int)
//   private void moveCursorTo(int, int)
//   private void queueAction(int, int, int, int)
//   private void moveHero(int, int, int, int)
//   private void processInput(int)
//   private static void advanceCursor()
//   private void updateSlots()
//   private static void centerOnStructure()
//   public static void initMenu()
//   private void searchTargetTiles(int, int, int, int, int, int, int)
//   private static int getMergeDirection()
//   private static int estimateDistance(int, int, int, int)
//   private static int getEntityOwner(int)
//   private static int getEntityX(int)
//   private static int getEntityY(int)
//   private static int getEntityState(int)
//   private static int categoryOf(int)
//   private static int matchesFilter(int)
public final class GameWorld {

    public static byte[] fillBytes = {62, 62, 62, 62, 62, 62, 62};
    public static boolean paused = false;
    public static int pendingCount2 = 0;
    public static int speed = 1;
    public static int delay = 0;
    public static boolean[] flags;
    public static int[] slotCounts = {0, 0, 0, 0, 0, 0};
    public static int frameCount = 0;
    public static int frameNo = 0;
    public static int selected = -1;
    public static int orderState = -1;
    public static int[] workList;
    public static int[] indexList;
    public static int mode;
    public static boolean autoAttack;
    public static boolean aiEnabled;
    public static int[] valueList;
    public static short[][] itemData;
    public static int[] offsetList;
    public static int[] countList;
    public static int phase;
    public static int[][] groupSlots;
    public static int[] orderList;
    public static int auxCount;
    public static int auxIndex;
    public static int auxValue;
    public static int gameState;
    public static int activeEntry;
    public static int targetX;
    public static int targetY;
    public static int holdCounter;
    public static int[] cursorPath;
    public static int playerSide;
    public static int focusIndex;
    public static int animFrame;
    public static int selectedGroup;
    public static int activeSlot;
    public static int auxLimit;
    public static int[][] cellGrid;
    public static byte[][] cellFlags;
    public static int[][] buildingData;
    public static int[][] unitData;
    public static short[][] areas;
    public static int mapWidth;
    public static int mapHeight;
    public static int bonusA;
    public static int bonusB;
    public static boolean profilingEnabled;
    public static int[] actionArgs;
    public static int cursorX;
    public static int cursorY;
    public static int selectedUnit;
    public static int comboCount2;
    public static int enemyIndex;
    public static boolean cancelRequested;
    public static int hudHidden;
    public static int idleTicks2;
    public static int animFrame3;
    public static int ammo;
    public static int lightLevel;
    public static int bonusTimer;
    public static int pendingHeal;
    public static boolean canCancel;
    public static int autoMove;

    // =====================================================================
    // Input handling — updates cursor and selection state each tick
    // =====================================================================

    /** Does nothing when no key was pressed or released this tick. */
    private void handleInput() {
        if (GameCanvas.keysPressed == 0 && GameCanvas.keysReleased == 0) return;

        if ((GameCanvas.keysHeld & 0x200) != 0 && flags[9]) {
            profilingEnabled = !profilingEnabled;
        }

        if (hudHidden == 0 && GameCanvas.screenId != 6) {
            // --- Cursor movement left ---
            if ((GameCanvas.keysReleased & 0x1010) == 0
                    && (GameCanvas.keysReleased & 0x80) == 0
                    && (GameCanvas.keysReleased & 0x2) == 0) {
                if ((GameCanvas.keysHeld & 0x1010) == 0
                        && (GameCanvas.keysHeld & 0x80) == 0
                        && (GameCanvas.keysHeld & 0x2) == 0) {
                } else if (bonusTimer == 0 && comboCount2 == 0 && cursorX > 2) {
                    // left
                    int _ml = getMergeDirection();
                    if (_ml == 1 || _ml == 3) cursorX--;
                    if (cellGrid[cursorX][cursorY] >= 0x2000 && cellGrid[cursorX][cursorY] < 0x4000) {
                        short[] area = areas[cellGrid[cursorX][cursorY] - 0x2000];
                        if (area[11] > 0 || area[10] == 5) {
                            int id = cellGrid[cursorX][cursorY];
                            for (int s = cursorX - 1; s >= 0 && cellGrid[s][cursorY] == id; s--) cursorX--;
                        }
                    }
                    cursorX--;
                    selectedUnit = -1;
                    if (autoMove == 1 && cursorX < bonusA) cursorX = bonusA;
                    int owner2 = getEntityOwner(cellGrid[cursorX][cursorY]);
                    if (owner2 == 5) {
                        cursorX = getEntityX(cellGrid[cursorX][cursorY]);
                        cursorY = getEntityY(cellGrid[cursorX][cursorY]);
                    }
                }
            } else if (comboCount2 == 2) {
                handleKey(4112);
            }

            // --- Cursor movement right ---
            if ((GameCanvas.keysReleased & 0x2040) == 0
                    && (GameCanvas.keysReleased & 0x8) == 0
                    && (GameCanvas.keysReleased & 0x200) == 0) {
                if ((GameCanvas.keysHeld & 0x2040) == 0
                        && (GameCanvas.keysHeld & 0x8) == 0
                        && (GameCanvas.keysHeld & 0x200) == 0) {
                } else if (bonusTimer == 0 && comboCount2 == 0 && cursorX < mapWidth - 1 - 2) {
                    // right
                    if (cellGrid[cursorX][cursorY] >= 0x2000 && cellGrid[cursorX][cursorY] < 0x4000) {
                        short[] area = areas[cellGrid[cursorX][cursorY] - 0x2000];
                        if (area[11] > 0 || area[10] == 5) {
                            int id = cellGrid[cursorX][cursorY];
                            for (int s = cursorX + 1; s < mapWidth && cellGrid[s][cursorY] == id; s++) cursorX++;
                        }
                    }
                    int _mr = getMergeDirection();
                    if (_mr == 0 || _mr == 2) cursorX++;
                    cursorX++;
                    selectedUnit = -1;
                    if (autoMove == 1 && cursorX > bonusA + 7) cursorX = bonusA + 7;
                    int owner2 = getEntityOwner(cellGrid[cursorX][cursorY]);
                    if (owner2 == 5) {
                        cursorX = getEntityX(cellGrid[cursorX][cursorY]);
                        cursorY = getEntityY(cellGrid[cursorX][cursorY]);
                    }
                }
            } else if (comboCount2 == 2) {
                handleKey(8256);
            }

            // --- Cursor movement up ---
            if ((GameCanvas.keysReleased & 0x404) == 0
                    && (GameCanvas.keysReleased & 0x2) == 0
                    && (GameCanvas.keysReleased & 0x8) == 0) {
                if ((GameCanvas.keysHeld & 0x404) == 0
                        && (GameCanvas.keysHeld & 0x2) == 0
                        && (GameCanvas.keysHeld & 0x8) == 0) {
                } else if (bonusTimer == 0) {
                    if (idleTicks2 > 0) idleTicks2--;
                    if (comboCount2 == 0 && cursorY > 2) {
                        // up
                        if (cellGrid[cursorX][cursorY] >= 0x2000 && cellGrid[cursorX][cursorY] < 0x4000) {
                            short[] area = areas[cellGrid[cursorX][cursorY] - 0x2000];
                            if (area[11] > 0 || area[10] == 5) {
                                int id = cellGrid[cursorX][cursorY];
                                for (int s = cursorY - 1; s >= 0 && cellGrid[cursorX][s] == id; s--) cursorY--;
                            }
                        }
                        int _mu = getMergeDirection();
                        if (_mu == 2 || _mu == 3) cursorY--;
                        cursorY--;
                        selectedUnit = -1;
                        if (autoMove == 1 && cursorY < bonusB) cursorY = bonusB;
                        int owner2 = getEntityOwner(cellGrid[cursorX][cursorY]);
                        if (owner2 == 5) {
                            cursorX = getEntityX(cellGrid[cursorX][cursorY]);
                            cursorY = getEntityY(cellGrid[cursorX][cursorY]);
                        }
                    }
                }
            } else if (comboCount2 == 2) {
                handleKey(1028);
            }

            // --- Cursor movement down, or the action keys when no direction is held ---
            if ((GameCanvas.keysReleased & 0x900) == 0
                    && (GameCanvas.keysReleased & 0x80) == 0
                    && (GameCanvas.keysReleased & 0x200) == 0) {
                if ((GameCanvas.keysHeld & 0x900) == 0
                        && (GameCanvas.keysHeld & 0x80) == 0
                        && (GameCanvas.keysHeld & 0x200) == 0) {
                    if ((GameCanvas.actionKeys & 524288) != 0) {
                        if (bonusTimer == 0 && comboCount2 == 0) {
                            centerOnStructure();
                            aiEnabled = true;
                        }
                    } else if ((GameCanvas.actionKeys & 32768) != 0) {
                        if (bonusTimer == 0) {
                            if (comboCount2 == 2) {
                                processInput(32768);
                            } else {
                                advanceCursor();
                                if (GameCanvas.confirmHeld && selectedGroup >= 0) {
                                    moveCursorTo(unitData[groupSlots[selectedGroup][0]][1],
                                            unitData[groupSlots[selectedGroup][0]][2]);
                                }
                            }
                        }
                    } else if ((GameCanvas.actionKeys & 262144) != 0) {
                        if (bonusTimer == 0 && comboCount2 != 2 && gameState == 0) {
                            initMenu();
                            if (GameCanvas.screenId != 8) {
                                animFrame3 = GameCanvas.screenId;
                            }
                            GameCanvas.screenId = 8;
                        }
                    } else if ((GameCanvas.keysReleased & 65536) != 0) {
                        if (bonusTimer == 0 && comboCount2 == 0) {
                            gameState = 1;
                            phase = -1;
                            GameCanvas.screenId = 6;
                            GameCanvas.changeScreen(3, 2);
                        }
                    } else if ((GameCanvas.actionKeys & 1) != 0 && bonusTimer == 0) {
                        if (comboCount2 == 2) {
                            processInput(1);
                        } else {
                            if (selectedGroup >= 0) {
                                comboCount2 = 2;
                                mode = 3;
                                updateSlots();
                                phase = 0;
                            }
                        }
                    }
                } else if (bonusTimer == 0) {
                    // down
                    if ((ammo - idleTicks2) > 5) {
                        idleTicks2++;
                    }
                    if (comboCount2 == 0 && cursorY < mapHeight - 1 - 2) {
                        if (cellGrid[cursorX][cursorY] >= 0x2000 && cellGrid[cursorX][cursorY] < 0x4000) {
                            short[] area = areas[cellGrid[cursorX][cursorY] - 0x2000];
                            if (area[11] > 0 || area[10] == 5) {
                                int id = cellGrid[cursorX][cursorY];
                                for (int s = cursorY + 1; s < mapHeight && cellGrid[cursorX][s] == id; s++) cursorY++;
                            }
                        }
                        int _md = getMergeDirection();
                        if (_md == 0 || _md == 1) cursorY++;
                        cursorY++;
                        selectedUnit = -1;
                        if (autoMove == 1 && cursorY > bonusB + 8) cursorY = bonusB + 8;
                        int owner2 = getEntityOwner(cellGrid[cursorX][cursorY]);
                        if (owner2 == 5) {
                            cursorX = getEntityX(cellGrid[cursorX][cursorY]);
                            cursorY = getEntityY(cellGrid[cursorX][cursorY]);
                        }
                    }
                }
            } else if (comboCount2 == 2) {
                handleKey(2304);
            }
        }

        // --- Confirm key release ---
        if ((GameCanvas.keysReleased & 0x4020) != 0) {
            if (hudHidden != 0 || GameCanvas.screenId == 6) {
                return;
            }
            if (bonusTimer == 1 && pendingHeal > 3) {
                // Cancel the bonus when allowed
                if (canCancel) {
                    cancelRequested = true;
                    bonusTimer = 0;
                }
                holdCounter = 0;
            } else {
                holdCounter = 0;
                if (gameState == 2) {
                    cancelRequested = true;
                }
                if (cellFlags[cursorX][cursorY] == 0) {
                    autoAttack = true;
                }
                if (comboCount2 == 0) {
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
                                orderState = 0;
                                unitData[groupSlots[selectedGroup][0]][17] = -1;
                                unitData[groupSlots[selectedGroup][0]][18] = -1;
                                unitData[groupSlots[selectedGroup][0]][7] = 0;
                                unitData[groupSlots[selectedGroup][0]][9] = 0;
                                PathFinder.setTarget(groupSlots[selectedGroup][0],
                                        (short) unitData[groupSlots[selectedGroup][0]][1],
                                        (short) unitData[groupSlots[selectedGroup][0]][2]);
                                return;
                            }
                            orderState = 1;
                            return;
                        }
                        selected = -1;
                        return;
                    }
                    if (cellGrid[cursorX][cursorY] <= 2 || cellFlags[cursorX][cursorY] != 0) {
                        focusIndex = -1;
                        if (focusIndex == -1) {
                            if (selectedGroup >= 0) {
                                cursorPath[0] = cursorX;
                                cursorPath[1] = cursorY;
                                cursorPath[2] = 14;
                                cursorPath[3] = 0;
                                if (animFrame > pendingCount2 + 30 && GameCanvas.soundLevel != 2) {
                                    if (GameCanvas.soundLevel == 0 || animFrame % 2 == 0) {
                                        switch (animFrame % 4) {
                                            case 0:
                                            case 1: GameCanvas.playSound(5); break;
                                            case 2:
                                            case 3: GameCanvas.playSound(13); break;
                                        }
                                    }
                                    pendingCount2 = animFrame;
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
                            if (animFrame > pendingCount2 + 30 && GameCanvas.soundLevel != 2) {
                                if (GameCanvas.soundLevel == 0 || animFrame % 2 == 0) GameCanvas.playSound(6);
                                pendingCount2 = animFrame;
                            }
                            if (selectedGroup >= 0 && selectedGroup == unitData[unitIdx][14]) {
                                activeSlot = activeSlot == 0 ? 1 : 0;
                                enemyIndex = -1;
                            } else if (unitData[unitIdx][14] >= 0 && groupSlots[unitData[unitIdx][14]][0] >= 0) {
                                selectedGroup = unitData[unitIdx][14];
                                activeSlot = 0;
                                enemyIndex = -1;
                            } else if (selectedGroup >= 0 && selectedGroup == unitData[unitIdx][15]) {
                                if (matchesFilter(unitIdx) >= 1) {
                                    if (activeSlot < 7 && activeSlot > 1) {
                                        activeSlot = 7;
                                        enemyIndex = unitIdx;
                                    } else {
                                        activeSlot = 2 + categoryOf(unitData[unitIdx][3]);
                                    }
                                } else {
                                    activeSlot = 2 + categoryOf(unitData[unitIdx][3]);
                                }
                            } else if (unitData[unitIdx][15] == -1 && lightLevel > 0) {
                                comboCount2 = 2;
                                enemyIndex = unitIdx;
                                mode = 4;
                                phase = 0;
                                updateSlots();
                            } else if (selectedGroup >= 0 && selectedGroup != unitData[unitIdx][15] && groupSlots[unitData[unitIdx][15]][0] >= 0) {
                                selectedGroup = unitData[unitIdx][15];
                                activeSlot = 0;
                                enemyIndex = -1;
                            }
                            return;
                        }
                        // Unit of another side — order the selected units to it
                        if (playerSide == unitData[unitIdx][4] || selectedGroup < 0) {
                            return;
                        }
                        cursorPath[0] = cursorX;
                        cursorPath[1] = cursorY;
                        cursorPath[2] = unitData[unitIdx][4] < 3 ? 16 : 14;
                        cursorPath[3] = 0;
                        for (int j = 0; j < unitData.length; j++) {
                            if (unitData[j][0] > 0 && matchesFilter(j) > 0) {
                                moveHero(1, j, cursorX, cursorY);
                            }
                        }
                        if (animFrame > pendingCount2 + 30 && GameCanvas.soundLevel != 2) {
                            if (GameCanvas.soundLevel == 0 || animFrame % 2 == 0) GameCanvas.playSound(9);
                            pendingCount2 = animFrame;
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
                                    comboCount2 = 2;
                                    mode = buildingData[focusIndex][7] >= 2 ? 6 : 1;
                                    phase = 0;
                                    updateSlots();
                                    break;
                                case 16:
                                case 46:
                                    // Only when entry 10 of the building is zero
                                    activeEntry = cellGrid[cursorX][cursorY] - 0x1000;
                                    if (buildingData[activeEntry][10] == 0) {
                                        comboCount2 = 2;
                                        mode = 5;
                                        phase = 0;
                                        actionArgs[0] = 0;
                                        updateSlots();
                                    }
                                    break;
                                case 17: case 18: case 19: case 20:
                                case 23: case 24: case 25:
                                case 48: case 49: case 50:
                                case 53: case 54: case 55:
                                    // Specific building type actions
                                    activeEntry = cellGrid[cursorX][cursorY] - 0x1000;
                                    comboCount2 = 2;
                                    mode = 2;
                                    phase = 0;
                                    updateSlots();
                                    break;
                            }
                        } else {
                            // Otherwise order the selected units to the building
                            cursorPath[0] = cursorX;
                            cursorPath[1] = cursorY;
                            cursorPath[2] = (buildingData[bldIdx][4] == playerSide || buildingData[bldIdx][4] == 3) ? 19 : 7;
                            cursorPath[3] = 0;
                            for (int i = 0; i < unitData.length; i++) {
                                if (unitData[i][0] > 0 && matchesFilter(i) > 0) {
                                    moveHero(1, i, cursorX, cursorY);
                                }
                            }
                            if (animFrame > pendingCount2 + 30 && GameCanvas.soundLevel != 2) {
                                if (GameCanvas.soundLevel == 0 || animFrame % 2 == 0) {
                                    switch (animFrame % 3) {
                                        case 0: GameCanvas.playSound(9); break;
                                        case 1: GameCanvas.playSound(11); break;
                                        case 2: GameCanvas.playSound(7); break;
                                    }
                                }
                                pendingCount2 = animFrame;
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
                            cursorPath[0] = cursorX;
                            cursorPath[1] = cursorY;
                            cursorPath[2] = 30;
                            cursorPath[3] = 0;
                        } else if (area[10] == 5) {
                            cursorPath[0] = cursorX;
                            cursorPath[1] = cursorY;
                            cursorPath[2] = 31;
                            cursorPath[3] = 0;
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
                                        && (animFrame > pendingCount2 + 30 && GameCanvas.soundLevel != 2)) {
                                    if (GameCanvas.soundLevel == 0 || animFrame % 2 == 0) {
                                        switch (animFrame % 3) {
                                            case 0: GameCanvas.playSound(9); break;
                                            case 1: GameCanvas.playSound(11); break;
                                            case 2: GameCanvas.playSound(7); break;
                                        }
                                    }
                                    pendingCount2 = animFrame;
                                }
                            }
                        }
                    }
                } else {
                    if (comboCount2 == 2) {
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

}
