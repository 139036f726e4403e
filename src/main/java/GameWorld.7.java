public final class GameWorld {

    public static boolean enabled = false;
    public static int counter = 0;
    public Controller controller;
    public static int level = 1;
    public static int mode = 0;
    // Session counters; index 5 counts building updates
    public static int[] stats = {0, 0, 0, 0, 0, 0};
    public static short[][] employeeStats;
    public static int menuIndex;
    public static int[] upgradeFlags;
    public static short[][] itemDefinitions;
    public static int gameFrame;
    public static int[][] managerHealth;
    public static int[] buttonTypes;
    public static int[] buttonCounts;
    public static int[] isButtonPressed;
    public static int selection;
    public static int gameStatus;
    public static int eventsMode;
    public static int targetX;
    public static int targetY;
    public static int playerFaction;
    public static int playTime;
    public static int underCursorType;
    public static int employeeAction;
    public static Sprite buttonSprite;
    public static Sprite hudSprite;
    public static Sprite labelSprite;
    public static Sprite[] guiFonts;
    public static Sprite[] bgrButtons;
    public static int[][] cellMap;
    public static short[][] employeeDefinitions;
    public static int[][] buildingDefinitions;
    public static int[][] employeeHealth;
    public static short[][] mapHeight;
    public static int[][] textBuffer;
    public static int playerLimit;
    public static int maxUnitLimit;
    public static int playerGold;
    public static int status;
    public static int selectedUnit;
    public static int[][] rectData;
    public static int[][] cellMap2;
    public static int[][] perks;
    public static int hideGui;
    public static int rightPanelAnim;
    public static int[][] rowData;
    public static int blinkItemButton;
    public static int staminaColor;

    public final void render() {
        // hide right panel
        if (hideGui == 1) {
            if (rightPanelAnim < 33) {
                rightPanelAnim += (33 - rightPanelAnim) / 3 + 1;
            }
        } else {
            // show right panel
            if (rightPanelAnim > 0) {
                rightPanelAnim -= rightPanelAnim / 3 + 1;
            } else if (underCursorType >= 0 && status != 2) {
                int u = 0;
                for (int i = 0; i < 5; i++) {

                    if (buttonCounts[i] > 0) {
                        int k = isButtonPressed[i];

                        boolean _isBigButton = false;
                        boolean _selectedEmployeeRarity = false;
                        boolean isSingleItem = true;

                        int buttonID = 5;

                        // slide the button toward its slot position
                        isButtonPressed[i] += (37 + u - isButtonPressed[i]) / 3;
                        if (isButtonPressed[i] == k) {
                            isButtonPressed[i] = 37 + u;
                        }

                        u += 24;
                        if (buttonCounts[i] > 1) {
                            u += 2;
                            isSingleItem = false;
                        }
                        if (employeeAction == i + 2) {
                            _selectedEmployeeRarity = true;
                            _isBigButton = true;
                        }
                        if (employeeAction == 7 && buttonIndexOf(employeeHealth[selectedUnit][3]) == i) {
                            _selectedEmployeeRarity = true;
                        }
                        if (employeeAction == 0) {
                            _selectedEmployeeRarity = true;
                            _isBigButton = true;
                        }
                        if (isSingleItem && _selectedEmployeeRarity) {
                            buttonID = 9;
                        }
                        if (isSingleItem && !_selectedEmployeeRarity) {
                            buttonID = 5;
                        }
                        if (!isSingleItem && _selectedEmployeeRarity && _isBigButton) {
                            buttonID = 12;
                        }
                        if (!isSingleItem && !_isBigButton) {
                            buttonID = 11;
                        }
                        if (!isSingleItem && !_selectedEmployeeRarity && !_isBigButton) {
                            buttonID = 10;
                        }

                        buttonSprite.paint(GameCanvas.gr, buttonID, isButtonPressed[i], 0, 0, 0, 0);

                        labelSprite.paint(GameCanvas.gr, i + 5, isButtonPressed[i], 0, 0, 0, 0);

                        int buttonHudID = -1;
                        switch (i) {
                            case 0:
                            case 2:
                                if ((playerFaction == 0 && upgradeFlags[2] == 1 && upgradeFlags[1] == 1) || (playerFaction == 1 && upgradeFlags[10] == 1 && upgradeFlags[9] == 1)) {
                                    buttonHudID = 8;
                                } else if ((playerFaction == 0 && upgradeFlags[1] == 1) || (playerFaction == 1 && upgradeFlags[9] == 1)) {
                                    buttonHudID = 6;
                                } else if ((playerFaction == 0 && upgradeFlags[2] == 1) || (playerFaction == 1 && upgradeFlags[10] == 1)) {
                                    buttonHudID = 7;
                                }
                                break;
                            case 1:
                                if ((playerFaction == 0 && upgradeFlags[5] == 1 && upgradeFlags[4] == 1) || (playerFaction == 1 && upgradeFlags[13] == 1 && upgradeFlags[12] == 1)) {
                                    buttonHudID = 8;
                                } else if ((playerFaction == 0 && upgradeFlags[4] == 1) || (playerFaction == 1 && upgradeFlags[12] == 1)) {
                                    buttonHudID = 6;
                                } else if ((playerFaction == 0 && upgradeFlags[5] == 1) || (playerFaction == 1 && upgradeFlags[13] == 1)) {
                                    buttonHudID = 7;
                                }
                                break;
                            default:
                                break;
                        }

                        if (buttonHudID >= 0) {
                            buttonSprite.paint(GameCanvas.gr, buttonHudID, isButtonPressed[i], 0, 0, 0, 0);
                        }

                        // draw instances counter
                        guiFonts[2].drawText(GameCanvas.gr, "" + buttonCounts[i], isButtonPressed[i] + 7, 21, 1);

                        // draw new instance icon
                        if (eventsMode == 1) {
                            addMessage(1);
                        } else if (eventsMode == 2 && buttonCounts[i] > 1) {
                            blinkItemButton = 1;
                            int _z;
                            for (_z = 8; _z < 11; _z++) {
                                if (addMessage(_z) == 1) {
                                    break;
                                }
                            }
                            if (_z == 11) {
                                blinkItemButton = 0;
                            }
                        }
                    }
                }

                // draw back button
                int backButtonState = 0;
                if (employeeAction == 1 || employeeAction == 0) {
                    backButtonState = 13;
                }
                buttonSprite.paint(GameCanvas.gr, backButtonState, 0, 0, 0, 0, 0);

                // draw employee/manager name in black bar
                labelSprite.paint(GameCanvas.gr, underCursorType - playerFaction * 5, 0, 3, 0, 0, 0);
                guiFonts[2].drawText(GameCanvas.gr, "" + managerHealth[underCursorType][3], 2, 0, 4);

                // draw stamina bar
                int p1 = employeeHealth[managerHealth[underCursorType][0]][5];
                short baseStamina = employeeDefinitions[employeeHealth[managerHealth[underCursorType][0]][3]][1];

                GameCanvas.gr.setColor(0x000000);

                int p2 = baseStamina
                        + employeeStats[employeeHealth[managerHealth[underCursorType][0]][14]][7]
                        * managerHealth[employeeHealth[managerHealth[underCursorType][0]][14]][3];
                int mana = managerHealth[employeeHealth[managerHealth[underCursorType][0]][14]][2];
                int _pr = managerHealth[employeeHealth[managerHealth[underCursorType][0]][14]][1];

                int tempStamina = p1 * 16 / p2;
                int tempMana = mana * 16 / _pr;

                GameCanvas.gr.setColor(0x888888);
                GameCanvas.gr.fillRect(9, 27, 17, 7);
                GameCanvas.gr.setColor(0x000000);
                GameCanvas.gr.drawRect(9, 27, 17, 3);
                GameCanvas.gr.drawRect(9, 30, 17, 3);

                staminaColor = tempStamina > 6 ? 0x00FF00 : tempStamina > 3 ? 0xFFFF00 : 0xFF0000;
                GameCanvas.gr.setColor(staminaColor);
                GameCanvas.gr.fillRect(10, 28, tempStamina, 2); // draw stamina bar

                GameCanvas.gr.setColor(0x62E9F5);
                GameCanvas.gr.fillRect(10, 31, tempMana, 2); // draw mana bar

                // draw items buttons
                for (int i = 0; i < 5; i++) {
                    if (buttonCounts[i] > 0) {
                        if (i > 0 && buttonCounts[i - 1] == 1) {
                            hudSprite.paint(GameCanvas.gr, 48, isButtonPressed[i], 0, 0, 0, 0);
                        } else {
                            hudSprite.paint(GameCanvas.gr, 47, isButtonPressed[i], 0, 0, 0, 0);
                        }
                    }
                }

                if (eventsMode == 1) {
                    addMessage(0);
                }
            }

            // draw bottom buttons
            GameCanvas.gr.setClip(0, 0, 176, 205);
            buttonSprite.paint(GameCanvas.gr, 1, 88, 205, 0, 0, 0);

            hudSprite.paint(GameCanvas.gr, 76, 88, 205, 0, 0, 0);
            if (status != 2 && gameStatus == 0) {
                bgrButtons[7].paint(GameCanvas.gr, 7, 88, 205, 0, 0, 0);
            }

            guiFonts[2].drawText(GameCanvas.gr, "" + playerGold, 102, 192, 8); // draw current gold
            int f = maxUnitLimit - playerLimit;
            if (f < 0) {
                f = 0;
            }

            guiFonts[2].drawText(GameCanvas.gr, "" + f, 155, 192, 8); // draw player units number
        }

        // draw screen transition overlay
        if (rightPanelAnim > 0) {
            gameFrame++;

            GameCanvas.gr.setClip(0, 0, 176, 205);

            GameCanvas.gr.setColor(0);
            if (eventsMode != 1) {
                GameCanvas.gr.fillRect(0, 0, 176, rightPanelAnim);
            }

            GameCanvas.gr.fillRect(0, 205 - rightPanelAnim, 176, rightPanelAnim);

            if (gameStatus == 2 && rightPanelAnim >= 30) {
                hudSprite.paintFrame(GameCanvas.gr, 22, gameFrame % hudSprite.frames[22], 75, 175, 0, 0, 0);
                return;
            }
            if (gameStatus == 0 && gameFrame > 1) {
                bgrButtons[7].paint(GameCanvas.gr, 7, 88, 205, 0, 0, 0);
                if ((GameCanvas.keyState & 0x10000) != 0 && status == 0) {
                    gameStatus = 1;
                    GameCanvas.screenState = 6;
                    GameCanvas.setScreen(3, 2);
                }
            }
        }
    }

    private void updateUnit(int id) {
        // Track this unit's faction for resource calculation
        if (employeeHealth[id][4] == playerFaction) {
            playerLimit += employeeDefinitions[employeeHealth[id][3]][15];
        }
        if (employeeHealth[id][19] != 0) {
            return;
        }

        int state = employeeHealth[id][7];
        if (state == 1 && employeeHealth[id][12] == 0 && employeeHealth[id][13] == 0
                || state == 0 && employeeHealth[id][10] == 0 && employeeHealth[id][11] == 0
                || state == 2 && employeeHealth[id][10] == 0 && employeeHealth[id][11] == 0) {
            moveUnit(id);
            if (state == 1) {
                String tempFlagsStr = " OFFSETX" + employeeHealth[id][12] + " OFFSETY" + employeeHealth[id][13];
            }
        }

        // Determine target type by checking target ID range
        int _t1 = 0;
        int _t2 = -1;
        if (employeeHealth[id][8] >= 0x4000) {
            // Target is a unit
            _t1 = employeeHealth[id][8] - 0x4000;
            _t2 = 0;
        } else if (employeeHealth[id][8] >= 0x1000 && employeeHealth[id][8] < 0x2000) {
            // Target is a building
            _t1 = employeeHealth[id][8] - 0x1000;
            _t2 = 1;
        } else if (employeeHealth[id][8] >= 0x2000 && employeeHealth[id][8] < 0x4000) {
            _t1 = employeeHealth[id][8] - 0x2000;
            _t2 = 2;
        } else if (employeeHealth[id][7] == 2) {
            // No valid target, reset to idle state
            employeeHealth[id][8] = 0;
            employeeHealth[id][7] = 0;
        }

        // Drop the target once it is gone
        if (state == 2 && _t2 == 0 && employeeHealth[_t1][5] <= 0 && employeeHealth[id][10] == 0
                || state == 2 && _t2 == 1 && buildingDefinitions[_t1][5] <= 0 && employeeHealth[id][10] == 0
                || state == 2 && _t2 == 2 && mapHeight[_t1][11] <= 0 && employeeHealth[id][10] == 0) {
            employeeHealth[id][8] = 0;
            employeeHealth[id][7] = 0;
        }

        // Handle item usage for computer-controlled units
        if (employeeHealth[id][4] != playerFaction // not my unit
                && employeeHealth[id][4] != 3 // not neutral unit
                && employeeHealth[id][14] >= 0
                && hideGui == 0
                && managerHealth[employeeHealth[id][14]][2] == managerHealth[employeeHealth[id][14]][1]
                && employeeHealth[id][7] == 2) {
            // Try to use available random item
            int randomItem = GameCanvas.nextRand() % 4;
            int c = managerHealth[employeeHealth[id][14]][6 + randomItem];

            if (employeeHealth[id][5] < (employeeDefinitions[employeeHealth[id][3]][1]
                    + employeeStats[employeeHealth[id][14]][7] * managerHealth[employeeHealth[id][14]][3]) / 2) {
                // Below half health, take the last item whose id is at most 1
                for (int i = 0; i < 4; i++) {
                    if (managerHealth[employeeHealth[id][14]][6 + i] <= 1) {
                        c = managerHealth[employeeHealth[id][14]][6 + i];
                    }
                }
            }
            if (c >= 0 && itemDefinitions[c][5] != 3) {
                queueAction(c, itemDefinitions[c][3], 0, id);
            }
        }
    }

    private void updateEnemy(int id) {

        // Track this building's faction for resource calculation
        if (buildingDefinitions[id][4] == playerFaction) {
            maxUnitLimit += employeeDefinitions[buildingDefinitions[id][3]][15];
        }

        // Increment stats for saving
        stats[5]++;

        // Natural regeneration - recover HP every 10 frames
        if (playTime % 10 == 0 && buildingDefinitions[id][5] < employeeDefinitions[buildingDefinitions[id][3]][1]) {
            buildingDefinitions[id][5]++;
        }

        switch (buildingDefinitions[id][3]) {
            case 0:
                // Capturable object that can switch ownership
                if (buildingDefinitions[id][8] <= -1000 && buildingDefinitions[id][4] != 1) {
                    // Captured by faction 1
                    addParticle(4, 5, buildingDefinitions[id][1] * 24, buildingDefinitions[id][2] * 24, 10, 1);
                    buildingDefinitions[id][4] = 1;
                    if (playerFaction == 1) {
                        alertPlayer(3, 0);
                    }
                }
                if (buildingDefinitions[id][8] >= 1000 && buildingDefinitions[id][4] != 0) {
                    // Captured by faction 0
                    addParticle(4, 5, buildingDefinitions[id][1] * 24, buildingDefinitions[id][2] * 24, 10, 1);
                    buildingDefinitions[id][4] = 0;
                    if (playerFaction == 0) {
                        alertPlayer(3, 0);
                    }
                }
                // Neutral state - capture value decays toward zero
                if (buildingDefinitions[id][4] == 3) {
                    if (buildingDefinitions[id][8] > 0) {
                        buildingDefinitions[id][8] -= 20;
                    } else if (buildingDefinitions[id][8] < 0) {
                        buildingDefinitions[id][8] += 20;
                    }
                } else if (buildingDefinitions[id][4] == 0) {
                    // Owned by faction 0 - recover toward 1000
                    buildingDefinitions[id][8] = buildingDefinitions[id][8] < 1000 ? buildingDefinitions[id][8] + 20 : 1000;
                    if (buildingDefinitions[id][8] <= 0) {
                        // Reset to neutral
                        buildingDefinitions[id][4] = 3;
                    }
                } else if (buildingDefinitions[id][4] == 1) {
                    // Owned by faction 1 - recover toward -1000
                    buildingDefinitions[id][8] = buildingDefinitions[id][8] > -1000 ? buildingDefinitions[id][8] - 20 : -1000;
                    if (buildingDefinitions[id][8] >= 0) {
                        // Reset to neutral
                        buildingDefinitions[id][4] = 3;
                    }
                }
                return;
            case 21:
            case 22:
            case 51:
            case 52:
                // Check and update firing cooldowns
                if (buildingDefinitions[id][4] != 3) {
                    if (buildingDefinitions[id][9] <= 0) {
                        // Auto-shoot at enemies within range
                        int faction = buildingDefinitions[id][4];
                        searchTargetTiles(buildingDefinitions[id][1], buildingDefinitions[id][2], employeeDefinitions[buildingDefinitions[id][3]][19], 1, faction, 0, 4);

                        if (targetX >= 0 && targetY >= 0) {
                            int type = 0;
                            switch (buildingDefinitions[id][3]) {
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
                            spawnObject(buildingDefinitions[id][1], buildingDefinitions[id][2], cellMap[targetX][targetY], id + 0x1000, type);
                        }
                        buildingDefinitions[id][9] = employeeDefinitions[buildingDefinitions[id][3]][2];
                    } else {
                        // Countdown to next shot
                        buildingDefinitions[id][9]--;
                    }
                }
                return;
            default:
                return;
        }
    }

    private static void addRow(int id, int data, int valueX, int valueY) {
        // A slot is free while both of its values are zero
        for (int i = 0; i < rowData.length; i++) {
            if (rowData[i][2] == 0 && rowData[i][3] == 0) {
                rowData[i][0] = id;
                rowData[i][1] = data;
                rowData[i][2] = valueX;
                rowData[i][3] = valueY;
                rowData[i][4] = valueX;
                rowData[i][5] = valueY;
                return;
            }
        }
    }

    private void spawnObject(int x, int y, int weaponAnims, int targetY, int subtype) {
        int offsetX = 0;
        int offsetY = 0;
        int offset = 0;
        for (int i = 0; i < cellMap2.length; i++) {
            if (cellMap2[i][0] != 0) {
                continue;
            }
            if (weaponAnims >= 0x4000) {
                offset = weaponAnims - 0x4000;
                offsetX = employeeHealth[offset][1] * 24 + 12;
                offsetY = employeeHealth[offset][2] * 24 + 12;
            } else if (weaponAnims >= 0x1000 && weaponAnims < 0x2000) {
                offset = weaponAnims - 0x1000;
                offsetX = buildingDefinitions[offset][1] * 24 + 12;
                offsetY = buildingDefinitions[offset][2] * 24 + 12;
            } else if (weaponAnims >= 0x2000) {
                offset = weaponAnims - 0x2000;
                offsetX = mapHeight[offset][1] * 24 + 12;
                offsetY = mapHeight[offset][2] * 24 + 12;
            }
            // Start at the centre of the source tile
            cellMap2[i][0] = x * 24 + 12;
            cellMap2[i][1] = y * 24 + 12;
            if (cellMap2[i][3] >= 0x4000) {
                cellMap2[i][1] -= employeeDefinitions[employeeHealth[cellMap2[i][3] - 0x4000][3]][4];
            }
            cellMap2[i][2] = weaponAnims;
            cellMap2[i][3] = targetY;
            // Calculate direction from current position to target
            cellMap2[i][4] = directionOf(cellMap2[i][0] / 24, cellMap2[i][1] / 24, offsetX / 24, offsetY / 24);
            cellMap2[i][5] = subtype;

            if (subtype == 2 || subtype == 3 || subtype == 4 || subtype == 6 || subtype == 7) {
                // These subtypes keep the target's tile instead of its id
                if (weaponAnims >= 0x4000) {
                    cellMap2[i][6] = employeeHealth[offset][1];
                    cellMap2[i][7] = employeeHealth[offset][2];
                } else if (weaponAnims >= 0x1000 && weaponAnims < 0x2000) {
                    cellMap2[i][6] = buildingDefinitions[offset][1];
                    cellMap2[i][7] = buildingDefinitions[offset][2];
                } else if (weaponAnims >= 0x2000) {
                    cellMap2[i][6] = mapHeight[offset][1];
                    cellMap2[i][7] = mapHeight[offset][2];
                }
                cellMap2[i][2] = 0;
                return;
            }

            break;
        }
    }

    private static void addParticle(int type, int frames, int x, int y, int textX, int perks2) {
        for (int i = 0; i < perks.length; i++) {
            if (perks[i][4] != 0) {
                continue;
            }
            perks[i][2] = type;
            perks[i][3] = frames;
            perks[i][0] = x;
            perks[i][1] = y;
            perks[i][4] = textX;
            perks[i][5] = 0;
            perks[i][6] = perks2;
            return;
        }
    }

    private static void addPopup(int message, int x, int y, int updates) {
        gameFrame = 0;
        for (int i = 0; i < rectData.length; i++) {
            if (rectData[i][3] != 0) {
                continue;
            }
            rectData[i][2] = message;
            rectData[i][0] = x;
            rectData[i][1] = y;
            rectData[i][3] = updates;
            return;
        }
    }

    private static void addMarker(int unitType, int x, int y, int score) {
        // Fill every free slot, starting from the end
        for (int i = textBuffer.length - 1; i >= 0; i--) {
            if (textBuffer[i][0] != 0) {
                continue;
            }
            textBuffer[i][0] = 20;
            textBuffer[i][1] = unitType;
            textBuffer[i][2] = x;
            textBuffer[i][3] = y;
            textBuffer[i][4] = score;
        }
    }

}
