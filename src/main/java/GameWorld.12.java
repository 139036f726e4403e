public final class GameWorld {

    /** Pixel size of one map cell. */
    public static final int CELL = 24;

    public static boolean paused = false;
    public static int mode = 0;
    public PathFinder board;
    public static int phase = 0;
    /** Game flags; flags[1] keeps the player's units from taking damage. */
    public static boolean[] flags;
    public static int holdCounter = 0;
    /** Per-hero stat growth, multiplied by the hero's level. */
    public static short[][] heroGrowth;
    public static int freeze;
    public static boolean onState;
    public static boolean offState;
    /** Researched upgrades; 1 = researched. */
    public static int[] researched;
    public static int messageTicks;
    /** Per hero: {active, ?, ?, level, experience}. */
    public static int[][] heroes;
    public static int[] bestTimes;
    public static int messagePage;
    public static int gameState;
    public static int curX;
    public static int curY;
    public static int cameraTick;
    public static int playerSide;
    public static int frameCount;

    // Sprite sets.
    public static Sprite tileImages;
    public static Sprite backgroundSprite;
    public static Sprite iconSprite;
    public static Sprite[] fontSprites;
    public static Sprite[] unitSprites;
    public static Sprite[] effectSprites;

    // Terrain data.
    public static byte[] tileTypes;
    public static byte[][] tileMap;
    /** Cell contents: terrain type or an occupant id. */
    public static int[][] cellGrid;
    public static short[][] unitTypes;
    public static int[][] buildingData;
    public static int[][] unitData;
    /** Settlements/territory markers. */
    public static short[][] areas;
    public static int[][] quests;

    // Map geometry.
    public static int mapWidth;
    public static int mapHeight;

    // Camera (scroll) offset in pixels.
    public static int cameraX;
    public static int cameraY;

    public static int selectedUnit;
    public static boolean skipMessage;
    public static int focusUnit;
    /** Pending messages: {x, y, textId, state}; state -1 waits for a key press. */
    public static int[][] messages;
    /** Projectiles and thrown effects in flight. */
    public static int[][] projectiles;
    public static int clockMode;
    public static int clockTicks;
    public static int panelY;
    public static int hitFlag;
    public static int overlayState;

    // Entity ids: 16384+ units, 8192..16383 areas, 4096..8191 buildings.

    private void updateProjectiles() {
        int targetIndex = 0;
        int targetX = 0;
        int targetY = 0;
        for (int i = 0; i < projectiles.length; i++) {
            if (projectiles[i][0] == 0) {
                continue;
            }
            int kind = projectiles[i][5];
            if (kind == 0 || kind == 1 || kind == 8 || kind == 9) {
                // Homing shot that follows its target entity.
                if (projectiles[i][2] >= 16384) {
                    targetIndex = projectiles[i][2] - 16384;
                    targetX = unitData[targetIndex][1] * CELL + 12;
                    targetY = unitData[targetIndex][2] * CELL + 12;
                } else if (projectiles[i][2] >= 4096 && projectiles[i][2] < 8192) {
                    targetIndex = projectiles[i][2] - 4096;
                    targetX = buildingData[targetIndex][1] * CELL + 12;
                    targetY = buildingData[targetIndex][2] * CELL + 12;
                } else if (projectiles[i][2] >= 8192) {
                    targetIndex = projectiles[i][2] - 8192;
                    targetX = areas[targetIndex][1] * CELL + 12;
                    targetY = areas[targetIndex][2] * CELL + 12;
                }
                if (projectiles[i][0] / CELL == targetX / CELL && projectiles[i][1] / CELL == targetY / CELL) {
                    applyDamage(projectiles[i][3], projectiles[i][2]);
                    projectiles[i][0] = 0;
                    if (projectiles[i][2] >= 16384) {
                        effectSprites[3].drawFrame(GameCanvas.graphics, projectiles[i][4] + 16,
                                unitData[targetIndex][1] * CELL + unitData[targetIndex][12] - cameraX,
                                unitData[targetIndex][2] * CELL + unitData[targetIndex][13] - cameraY, 0, 0, 0);
                    }
                    continue;
                }
                int frame = 0;
                switch (projectiles[i][5]) {
                    case 0:
                        frame = projectiles[i][4];
                        break;
                    case 1:
                        frame = projectiles[i][4] + 85;
                        break;
                    case 8:
                        frame = 122 + frameCount % 4;
                        break;
                    case 9:
                        frame = 126 + frameCount % 4;
                        break;
                    default:
                        break;
                }
                effectSprites[3].drawFrame(GameCanvas.graphics, frame, projectiles[i][0] - cameraX,
                        projectiles[i][1] - cameraY, 0, 0, 0);
                projectiles[i][0] += (targetX - projectiles[i][0]) / 2;
                projectiles[i][1] += (targetY - projectiles[i][1]) / 2;
                if (projectiles[i][0] < targetX) {
                    projectiles[i][0] += 2;
                }
                if (projectiles[i][0] > targetX) {
                    projectiles[i][0] -= 2;
                }
                if (projectiles[i][1] < targetY) {
                    projectiles[i][1] += 2;
                }
                if (projectiles[i][1] > targetY) {
                    projectiles[i][1] -= 2;
                }
            } else if (kind == 2 || kind == 3 || kind == 6 || kind == 7) {
                // Thrown shot that lands on a tile after 15 steps.
                targetX = projectiles[i][6];
                targetY = projectiles[i][7];
                if (projectiles[i][0] / CELL == targetX && projectiles[i][1] / CELL == targetY
                        || projectiles[i][2] >= 15) {
                    projectiles[i][0] = 0;
                    if (projectiles[i][3] >= 16384) {
                        splashDamage(targetX, targetY, unitTypes[unitData[projectiles[i][3] - 16384][3]][24], 13,
                                projectiles[i][3], 0, 2);
                        if (unitData[projectiles[i][3] - 16384][4] == 0) {
                            splashDamage(targetX, targetY, unitTypes[unitData[projectiles[i][3] - 16384][3]][24], 13,
                                    projectiles[i][3], 0, 1);
                        } else {
                            splashDamage(targetX, targetY, unitTypes[unitData[projectiles[i][3] - 16384][3]][24], 13,
                                    projectiles[i][3], 0, 0);
                        }
                        switch (projectiles[i][5]) {
                            case 2:
                            case 6:
                                spawnEffect(2, 16, targetX * CELL, targetY * CELL, 5, 1);
                                break;
                            case 3:
                            case 7:
                                spawnEffect(2, 14, targetX * CELL, targetY * CELL, 5, 1);
                                break;
                            default:
                                break;
                        }
                        continue;
                    }
                    if (projectiles[i][3] >= 4096 && projectiles[i][3] < 8192) {
                        splashDamage(targetX, targetY, unitTypes[unitData[projectiles[i][3] - 4096][3]][24], 13,
                                projectiles[i][3], 0, 2);
                        if (unitData[projectiles[i][3] - 4096][4] == 0) {
                            splashDamage(targetX, targetY, unitTypes[unitData[projectiles[i][3] - 4096][3]][24], 13,
                                    projectiles[i][3], 0, 1);
                            continue;
                        }
                        splashDamage(targetX, targetY, unitTypes[unitData[projectiles[i][3] - 4096][3]][24], 13,
                                projectiles[i][3], 0, 0);
                    }
                    continue;
                }
                int frameOffset = 0;
                int frame = projectiles[i][4];
                if (projectiles[i][5] == 6) {
                    frameOffset = 17;
                }
                if (projectiles[i][5] == 2) {
                    frameOffset = 16;
                    frame = 0;
                }
                if (projectiles[i][5] == 7) {
                    frameOffset = 33;
                }
                int x = projectiles[i][0] + (targetX * CELL - projectiles[i][0]) * projectiles[i][2] / 15;
                int y = projectiles[i][1] + (targetY * CELL - projectiles[i][1]) * projectiles[i][2] / 15 - 20;
                effectSprites[3].drawAnimFrame(GameCanvas.graphics, frame + frameOffset, projectiles[i][2],
                        x - cameraX, y - cameraY, 0, 0, 0);
                projectiles[i][2]++;
            } else {
                // Plain effect moving to a tile over 6 steps.
                targetX = projectiles[i][6];
                targetY = projectiles[i][7];
                if (projectiles[i][0] / CELL == targetX && projectiles[i][1] / CELL == targetY
                        || projectiles[i][2] >= 6) {
                    projectiles[i][0] = 0;
                } else {
                    int x = projectiles[i][0] + (targetX * CELL - projectiles[i][0]) * projectiles[i][2] / 6;
                    int y = projectiles[i][1] + (targetY * CELL - projectiles[i][1]) * projectiles[i][2] / 6 - 20;
                    effectSprites[3].drawFrame(GameCanvas.graphics, projectiles[i][4] + 32, x - cameraX,
                            y - cameraY, 0, 0, 0);
                    projectiles[i][2]++;
                }
            }
        }
    }

    private static void drawMessages() {
        if (gameState != 4 && overlayState == 0 && gameState != 1) {
            for (int i = 0; i < messages.length; i++) {
                if (messages[i][3] > 0 || messages[i][3] == -1) {
                    if (skipMessage && messages[i][3] == -1) {
                        skipMessage = false;
                        messages[i][3] = 0;
                        panelY = 188;
                    } else {
                        int screenX = messages[i][0] - cameraX;
                        int screenY = messages[i][1] - cameraY;
                        messageTicks++;
                        // Slide the panel up towards its resting position.
                        panelY += (154 - panelY) / 3;
                        GameCanvas.graphics.setColor(0);
                        GameCanvas.graphics.fillRect(50, panelY, 126, 33);
                        boolean finished = GameCanvas.drawTextBox(GameCanvas.graphics, fontSprites, backgroundSprite,
                                7, messages[i][2], 0, 68, panelY + 4, 105, 33, messagePage, 4);
                        backgroundSprite.drawFrame(GameCanvas.graphics, 28, 50, panelY, 0, 0, 0);
                        unitSprites[10].drawAnimFrame(GameCanvas.graphics, 0, messageTicks % 4, screenX, screenY,
                                0, 0, 0);
                        iconSprite.drawFrame(GameCanvas.graphics, 62, 52, panelY + 4, 0, 0, 0);
                        if (messageTicks > 8) {
                            iconSprite.drawAnimFrame(GameCanvas.graphics, 22,
                                    messageTicks % iconSprite.frameCounts[22], 101, panelY - 18, 0, 0, 0);
                        } else {
                            iconSprite.drawFrame(GameCanvas.graphics, 101, 101, panelY - 18, 0, 0, 0);
                        }
                        if (messages[i][3] == -1) {
                            gameState = 2;
                            if ((GameCanvas.keys != 0 || GameCanvas.keyBits != 0)
                                    && (GameCanvas.keyBits & 0x4020) != 0) {
                                if (finished) {
                                    gameState = 0;
                                    messages[i][3] = 0;
                                    panelY = 188;
                                    messagePage = 0;
                                    focusUnit = -1;
                                    messageTicks = 0;
                                } else {
                                    messagePage++;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /** Returns one of 16 facings pointing from (fromX, fromY) towards (toX, toY). */
    private static int facingFromGridCoords(int fromX, int fromY, int toX, int toY) {
        int facing = 0;
        int dx = toX - fromX;
        int dy = toY - fromY;
        if (dx == 0) {
            if (dy > 0) {
                facing = 12;
            } else if (dy < 0) {
                facing = 4;
            }
        }
        if (dy == 0) {
            if (dx > 0) {
                facing = 8;
            } else if (dx < 0) {
                facing = 0;
            }
        }
        if (dx != 0 && dy != 0) {
            int slope = dy / dx;
            if (slope == 0) {
                facing = dx > 0 ? 7 : 15;
            }
            if (slope == 1) {
                facing = dx > 0 ? 10 : 2;
            }
            if (slope == -1) {
                facing = dx > 0 ? 6 : 14;
            }
            if (slope > 1) {
                facing = dx > 0 ? 11 : 3;
            }
            if (slope < -1) {
                facing = dx > 0 ? 5 : 13;
            }
            if (slope == 0) {
                facing = dx * dy < 0 ? dx > 0 ? 7 : 15 : dx > 0 ? 9 : 1;
            }
        }
        return facing;
    }

    private static void drawClock() {
        int seconds = clockTicks / 14 - 1;
        if (seconds < 0) {
            seconds = 0;
        }
        int minutes = seconds / 60;
        int secs = seconds % 60;
        iconSprite.drawFrame(GameCanvas.graphics, 56, 136, 2, 0, 0, 0);
        fontSprites[0].drawText(GameCanvas.graphics, "" + minutes + (secs > 9 ? ":" : ":0") + secs, 171, 6, 8);
        if (gameState == 0 && clockTicks > 0 && clockMode == 1) {
            clockTicks--;
        }
    }

    /** Resolves a hit of entity `attacker` on entity `target`. */
    private void applyDamage(int attacker, int target) {
        int targetKind = 0;
        int attackerIndex = 0;
        int targetIndex = 0;
        int attackerType = 0;
        int hero = -1;
        boolean attackerIsUnit = false;
        hitFlag = 0;
        if (attacker >= 16384) {
            attackerIndex = attacker - 16384;
            attackerType = unitData[attackerIndex][3];
            hero = unitData[attackerIndex][14];
            attackerIsUnit = true;
        } else if (attacker >= 4096 && attacker < 8192) {
            attackerIndex = attacker - 4096;
            attackerType = buildingData[attackerIndex][3];
        }
        if (target >= 16384) {
            targetIndex = target - 16384;
            targetKind = 0;
        } else if (target >= 4096 && target < 8192) {
            targetIndex = target - 4096;
            targetKind = 1;
        } else if (target < 16384 && target >= 8192) {
            targetIndex = target - 8192;
            targetKind = 2;
        }
        if (targetKind == 0) {
            if (unitData[targetIndex][4] == playerSide) {
                alertAttacked(targetIndex);
            } else if (unitData[targetIndex][9] <= 0 && unitStat(targetIndex, 23) > 0) {
                unitData[targetIndex][9] = attacker;
            }
            if (unitStatus(targetIndex, 14) <= 0) {
                int damage = unitTypes[attackerType][7 + unitClass(unitData[targetIndex][3])];
                if (hero >= 0 && heroes[hero][0] >= 0) {
                    damage += heroGrowth[hero][1 + unitClass(unitData[targetIndex][3])] * heroes[hero][3];
                    int experience = damage * unitTypes[unitData[targetIndex][3]][16]
                            / unitTypes[unitData[targetIndex][3]][1];
                    setHeroExperience(hero, heroes[hero][4] + experience);
                }
                int dealt = damage + unitStat(attackerIndex, 29);
                if (attacker >= 16384 && unitData[attackerIndex][14] == -1
                        && (unitClass(unitData[attackerIndex][3]) == 0 || unitClass(unitData[attackerIndex][3]) == 2)
                        && (unitData[attackerIndex][4] == 0 && researched[2] == 1
                                || unitData[attackerIndex][4] == 1 && researched[10] == 1)) {
                    dealt = dealt * 3 >> 1;
                }
                if (targetKind == 0 && unitData[targetIndex][14] == -1
                        && (unitClass(unitData[targetIndex][3]) == 0 || unitClass(unitData[targetIndex][3]) == 2)
                        && (unitData[targetIndex][4] == 0 && researched[1] == 1
                                || unitData[targetIndex][4] == 1 && researched[9] == 1)) {
                    dealt >>= 1;
                }
                if (targetKind == 0 && unitData[targetIndex][14] == -1 && unitClass(unitData[targetIndex][3]) == 1
                        && (unitData[targetIndex][4] == 0 && researched[4] == 1
                                || unitData[targetIndex][4] == 1 && researched[12] == 1)) {
                    dealt >>= 1;
                }
                int finalDamage = dealt - dealt * unitStat(targetIndex, 28) / 100;
                int reflected = finalDamage * unitStat(targetIndex, 31) / 100;
                if (flags[1] && unitData[targetIndex][4] == playerSide) {
                    finalDamage = 0;
                }
                unitData[targetIndex][5] -= finalDamage;
                if (attacker >= 16384 && unitTypes[unitData[targetIndex][3]][14] == 1
                        && unitStat(attackerIndex, 13) > 0) {
                    unitData[targetIndex][24] += unitStat(attackerIndex, 13);
                }
                if (attacker >= 16384) {
                    int lifeSteal = unitStat(attackerIndex, 30);
                    unitData[attackerIndex][5] += lifeSteal * finalDamage / 100 - reflected;
                    int bonusHp = 0;
                    if (unitData[attackerIndex][14] >= 0) {
                        bonusHp = heroGrowth[unitData[attackerIndex][14]][7]
                                * heroes[unitData[attackerIndex][14]][3];
                    }
                    if (unitData[attackerIndex][5] > unitTypes[unitData[attackerIndex][3]][1] + bonusHp) {
                        unitData[attackerIndex][5] = unitTypes[unitData[attackerIndex][3]][1] + bonusHp;
                    }
                    if (unitData[attackerIndex][5] <= 0 && unitData[attackerIndex][0] > 0) {
                        killUnit(attackerIndex, -1);
                    }
                }
                if (unitData[targetIndex][14] >= 0 && unitData[targetIndex][4] == playerSide) {
                    int maxHp = unitTypes[unitData[targetIndex][3]][1]
                            + heroGrowth[unitData[targetIndex][14]][7] * heroes[unitData[targetIndex][14]][3];
                    if (unitData[targetIndex][5] < maxHp / 3) {
                        triggerEvent(10, unitData[targetIndex][14]);
                    }
                }
                if (unitData[targetIndex][5] <= 0 && unitData[targetIndex][0] > 0) {
                    if (targetIndex == selectedUnit) {
                        selectedUnit = -1;
                    }
                    if (attackerIsUnit) {
                        killUnit(targetIndex, attacker);
                        return;
                    }
                    killUnit(targetIndex, -1);
                    return;
                }
            }
        } else if (targetKind == 1) {
            if (buildingData[targetIndex][4] == playerSide) {
                alertAttacked(targetIndex);
            }
            int oldStage = 15 + buildingData[targetIndex][5] * 10 / unitTypes[buildingData[targetIndex][3]][1];
            int damage = unitTypes[attackerType][12];
            if (hero >= 0) {
                damage += heroGrowth[hero][6] * heroes[hero][3];
            }
            buildingData[targetIndex][5] -= damage;
            for (int i = 0; i < quests.length; i++) {
                if (quests[i][3] == 12 && (quests[i][12] == 0 || quests[i][12] > quests[i][13])
                        && cellGrid[quests[i][1]][quests[i][2]] == targetIndex + 8192
                        && (quests[i][8] == -1 || quests[i][8] < buildingData[targetIndex][5])) {
                    quests[i][8]++;
                }
            }
            if (buildingData[targetIndex][4] == playerSide && buildingData[targetIndex][3] == 16) {
                triggerEvent(5, 0);
            } else if (buildingData[targetIndex][4] == playerSide && buildingData[targetIndex][3] == 46) {
                triggerEvent(6, 0);
            }
            int newStage = 15 + buildingData[targetIndex][5] * 10 / unitTypes[buildingData[targetIndex][3]][1];
            if (newStage != oldStage) {
                // Damage look changed: redraw the building's surroundings.
                for (int dx = -1; dx < 3; dx++) {
                    for (int dy = -2; dy < 3; dy++) {
                        GameCanvas.redrawTile(tileMap, tileImages, buildingData[targetIndex][1] + dx,
                                buildingData[targetIndex][2] + dy);
                    }
                }
            }
            if (buildingData[targetIndex][5] <= 0 && buildingData[targetIndex][0] > 0) {
                destroyBuilding(targetIndex);
                return;
            }
        } else if (targetKind == 2 && areas[targetIndex][11] > 0) {
            if (areas[targetIndex][10] == playerSide) {
                alertAttacked(targetIndex);
            }
            int damage = unitTypes[attackerType][12];
            if (hero >= 0) {
                damage += heroGrowth[hero][6] * heroes[hero][3];
            }
            areas[targetIndex][11] -= damage;
            for (int i = 0; i < quests.length; i++) {
                if (quests[i][3] == 12 && (quests[i][12] == 0 || quests[i][12] > quests[i][13])
                        && cellGrid[quests[i][1]][quests[i][2]] == targetIndex + 8192
                        && (quests[i][5] == -1 || quests[i][8] < areas[targetIndex][11])) {
                    quests[i][8]++;
                }
            }
            if (areas[targetIndex][11] <= 0) {
                for (int i = 0; i < quests.length; i++) {
                    if (quests[i][3] == 2 && (quests[i][12] == 0 || quests[i][12] > quests[i][13])
                            && quests[i][5] == -3
                            && cellGrid[quests[i][1]][quests[i][2]] == targetIndex + 8192
                            && quests[i][8] < quests[i][7]) {
                        quests[i][8]++;
                    }
                }
                unitData[attackerIndex][9] = 0;
                unitData[attackerIndex][8] = 0;
                unitData[attackerIndex][7] = 0;
                if (areas[targetIndex][0] > 0) {
                    // Clear the area's footprint back to plain terrain.
                    for (int x = areas[targetIndex][1]; x < areas[targetIndex][1] + areas[targetIndex][6]; x++) {
                        for (int y = areas[targetIndex][2]; y < areas[targetIndex][2] + areas[targetIndex][7]; y++) {
                            spawnEffect(2, 17, x * CELL, y * CELL, 4, 0);
                            if (tileMap[x][y] != -1) {
                                if (tileMap[x][y] >= 0) {
                                    cellGrid[x][y] = tileTypes[tileMap[x][y]];
                                } else {
                                    cellGrid[x][y] = tileTypes[tileMap[x][y] + 256];
                                }
                            } else {
                                cellGrid[x][y] = 0;
                            }
                        }
                    }
                    for (int x = areas[targetIndex][1] - 1; x < areas[targetIndex][1] + areas[targetIndex][6] + 2; x++) {
                        for (int y = areas[targetIndex][2] - 1; y < areas[targetIndex][2] + areas[targetIndex][7] + 2; y++) {
                            if (x >= 0 && x < mapWidth && y >= 0 && y < mapHeight) {
                                GameCanvas.redrawTile(tileMap, tileImages, x, y);
                            }
                        }
                    }
                    areas[targetIndex][0] = 0;
                }
                for (int i = 0; i < unitData.length; i++) {
                    if (unitData[i][8] == targetIndex + 8192) {
                        unitData[i][8] = 0;
                        unitData[i][7] = 0;
                    }
                    if (unitData[i][9] == targetIndex + 8192) {
                        unitData[i][9] = 0;
                    }
                }
            }
        }
    }
}
