import javax.microedition.lcdui.Image;

public final class GameWorld {

    public static boolean paused = false;
    public static int cameraTick = 0;
    public static int animFrame2 = 0;
    public static int speed = 1;
    public static int frameCount = 0;
    public static boolean[] flags;
    public static int[] counters = new int[]{0, 0, 0, 0, 0, 0};
    public static int hintRight = 0;
    public static int cursorIndex = 0;
    public static int[] slotStates;
    public static int[] altSlotStates;
    public static int[] bannerStates;
    public static int mode;
    public static int counter;
    public static int cursorFrame;
    public static boolean autoAttack;
    public static boolean aiEnabled;
    public static int[] bestTimes;
    
    public static short[][] itemData; // Item data array
    public static int[][] actionQueue; // Action queue array
    public static int[] bulletCounts;
    public static int[] forcedSlots;
    public static int forcedIndex;
    
    public static int phase;
    public static int condition;
    public static int[][] bonusMap;
    public static int gameState;
    public static int elapsed;
    
    public static int heroCount;
    public static int targetX; // Result cell of the last tile search
    public static int targetY;
    public static int alertLevel;
    public static Image backgroundImage;
    
    public static int playerSide;
    public static int focusIndex;
    public static int animFrame;
    public static int selectedGroup;
    public static int activeSlot;
    
    public static Sprite tileImages;
    public static Sprite backgroundSprite;
    public static Sprite iconSprite;
    public static Sprite[] effectSprites;
    public static byte[][] tileMap;
    public static int[][] cellGrid;
    public static byte[][] cellFlags;
    public static short[][] unitTypes;
    public static int[][] buildingData;
    public static int[][] unitData;
    public static short[][] areas;
    
    public static int bonusA;
    public static int bonusB;
    public static int gold;
    public static int cameraX;
    public static int cameraY; // Camera position
    public static int comboCount2;
    public static int enemyIndex;
    public static boolean musicOn;
    public static int dropCount;
    public static Sprite footerSprite;
    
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
                    GameCanvas.graphics.drawLine(5 + counter + unitData[i][1] / alertLevel, 
                                   160 + cursorFrame + unitData[i][2] / alertLevel, 
                                   5 + counter + unitData[i][1] / alertLevel, 
                                   160 + cursorFrame + unitData[i][2] / alertLevel);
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
                    GameCanvas.graphics.fillRect(5 + counter + buildingData[i][1] / alertLevel, 
                                    160 + cursorFrame + buildingData[i][2] / alertLevel, 2, 2);
                }
            }
        }
        
        // Draw blinking orange indicators for bonuses
        for (int i = 0; i < bonusMap.length; i++) {
            if (bonusMap[i][0] >= 0 && cellFlags[bonusMap[i][1]][bonusMap[i][2]] == 0) {
                int blinkColor = 100 + ((animFrame % 10) * 10);
                GameCanvas.graphics.setColor(255, blinkColor, 0);
                GameCanvas.graphics.fillRect(5 + bonusMap[i][1] / alertLevel - 1 + counter, 
                               160 + cursorFrame + bonusMap[i][2] / alertLevel - 1, 3, 3);
            }
        }
    }
    
    // Order a hero towards a target cell
    private void moveHero(int priority, int unitIndex, int targetX, int targetY) {
        int distance;
        int targetUnitDef, targetBuildingDef;
        
        if (getUnitFlag(unitIndex, 18) != 1) {
            // Don't move if already moving
            if (unitData[unitIndex][19] != 0) {
                return;
            }
            
            distance = getDistance(unitData[unitIndex][1], unitData[unitIndex][2], targetX, targetY);
            
            int moveRange = getUnitRange(unitIndex, 19);
            int attackRange = getUnitRange(unitIndex, 18);
            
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
                            && attackRange <= distance) {
                        unitData[unitIndex][9] = cellGrid[targetX][targetY];
                    }
                } else if (cellGrid[targetX][targetY] >= 4096 && cellGrid[targetX][targetY] < 8192) {
                    // Target is a building
                    targetBuildingDef = cellGrid[targetX][targetY] - 4096;
                    
                    if (buildingData[targetBuildingDef][4] != unitData[unitIndex][4] && buildingData[targetBuildingDef][4] < 3
                            && attackRange <= distance) {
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
                    if (areas[cellGrid[targetX][targetY] - 8192][11] > 0 && attackRange <= distance
                            && areas[cellGrid[targetX][targetY] - 8192][10] != unitData[unitIndex][4]) {
                        unitData[unitIndex][9] = cellGrid[targetX][targetY];
                    }
                }
                
                // Debug: show hero count
                new StringBuffer().append("ONLYHERO ").append(heroCount).toString();
            }
            
            if (moveRange >= distance && cellGrid[targetX][targetY] > 0 && priority == 1) {
                // In range, set attack target
                if (attackRange <= distance && unitData[unitIndex][9] == cellGrid[targetX][targetY]) {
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
                
                int dist = getDistance(x, y, buildingData[i][1], buildingData[i][2]);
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
                        GameCanvas.placeTile(tileMap, tileImages, buildingData[focusIndex][1] + dx, buildingData[focusIndex][2] + dy);
                    }
                }
            }
        } else {
            addFloatingText(4, 0);
        }
    }
    
    // Check if unit matches the selection filter
    private static int matchesFilter(int unitIndex) {
        switch (activeSlot) {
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
                if (unitIndex == enemyIndex) {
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
                    effectSprites[4].drawFrame(GameCanvas.graphics, 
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
                        effectSprites[4].drawFrame(GameCanvas.graphics, 
                                      itemData[actionQueue[i][0]][11], 
                                      actionQueue[i][2] % effectSprites[4].frameLengths[itemData[actionQueue[i][0]][11]], 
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
                            dropCount = actionQueue[i][1];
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
                        
                        dropCount = 4;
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
        if (comboCount2 != 2 && gameState != 1) {
            backgroundSprite.drawPart(GameCanvas.graphics, 2, 0,  205, 0, 0, 0);

            boolean enemyFound = false;
            for (int c = 0; c < bonusMap.length; c++) {
                if (bonusMap[c][0] != -1) {
                    enemyFound = true;
                    break;
                }

                musicOn = false;
            }
            GameCanvas.graphics.setColor(0x222233);
            GameCanvas.graphics.fillRect(5, 160, 40, 40);
            GameCanvas.graphics.drawImage(backgroundImage, 5 + counter, 200 - cursorFrame, 36);
            drawMinimapMarkers();
                
            if (bonusMap[0][0] >= 0) {
                backgroundSprite.drawPart(GameCanvas.graphics, 4, 49,  176, 0, 0, 0);
            } else {
                backgroundSprite.drawPart(GameCanvas.graphics, 3, 49,  176, 0, 0, 0);
            }
            
            // Red flashing border while any bonus is active
            if (enemyFound && GameCanvas.frameTick % 10 < 5) {
                // Play the alert sound at most once per 150 frames
                if (animFrame > animFrame2 + 150 && GameCanvas.screenMode != 2) {
                    if (!musicOn) GameCanvas.playSound(22);
                    animFrame2 = animFrame;
                }
                
                musicOn = true;
                GameCanvas.graphics.setColor(0xFF0000);
                GameCanvas.graphics.drawRect(4, 159, 41, 41);
            }
            
            // Draw the viewport marker on the minimap
            if (alertLevel == 1) {
                iconSprite.drawFrame(GameCanvas.graphics, 27, animFrame % iconSprite.frameLengths[27],
                     bonusA / alertLevel + 5 + counter, 160 + cursorFrame + bonusB / alertLevel, 0, 0, 0);
            } else {
                iconSprite.drawFrame(GameCanvas.graphics, 28, animFrame % iconSprite.frameLengths[28],
                     bonusA / alertLevel + 5 + counter, 160 + cursorFrame + bonusB / alertLevel, 0, 0, 0);
            }
        }
    }
    
    // Draw toggle button
    public static void drawToggleButton(boolean state) {
        (state ? footerSprite : iconSprite).drawPart(GameCanvas.graphics, state ? 0 : 46, 88, 102, 0, 0, 0);
    }
    
}
