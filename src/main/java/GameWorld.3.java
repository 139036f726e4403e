public final class GameWorld {
    public static boolean worldReady = false;
    public static int levelIndex = 0;
    public static int levelScore = 0;
    public static int levelTime = 0;
    public Pathfinder pathfinder;
    public static int gameSpeed = 1;
    public static int difficulty = 0;
    public static boolean[] eventFlags;
    public static int[] debugCounters = {0, 0, 0, 0, 0, 0};
    public static int selectedIndex = 0;
    public static int menuCursor = 0;
    public static int step = 0;
    public static long minMemory;
    public static long timingStart;
    public static long[] timings = {0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L};
    public static short[][] slotStats;
    public static int[] playerStats;
    public static int[] enemyStats;
    public static int[] teamColors;
    public static int mapLeft;
    public static int mapTop;
    public static boolean needsRedraw;
    public static boolean cameraLocked;
    public static int[][] markers;
    public static int scrollSpeed;
    public static int introFrame;
    public static int[][] squadSlots;
    public static int[] unitCounts;
    public static int debugCondition;
    public static int debugAction;
    public static int[][] timedEffects;
    public static int lastKey;
    public static int pathIndex;
    public static int pathStuckCount;
    public static int previousPath;
    public static int playState;
    public static int menuState;
    public static int startupFrames;
    public static int foundX;
    public static int foundY;
    public static int turnCount;
    public static int playerTeam;
    public static int tick;
    public static int selectedGroup;
    public static int enemyTeam;
    public static Sprite iconSprite;
    public static Sprite[] fonts;
    public static int[][] grid;
    public static short[][] typeStats;
    public static int[][] structures;
    public static int[][] troops;
    public static int[][] objectives;
    public static int selectedTroop;
    public static int mapWidth;
    public static int mapHeight;
    public static int cameraTileX;
    public static int cameraTileY;
    public static int unitTotal;
    public static int structureCount;
    public static int money;
    public static boolean debugTiming;
    public static int cameraX;
    public static int cameraY;
    public static int cursorX;
    public static int cursorY;
    public static int placementMenu;
    public static int placementBlocked;
    public static int gameMode;
    public static int placementType;
    public static int hudHidden;
    public static int lastPath;
    public static int lastPriorityPath;
    public static int ownSquadCount;
    public static int dialogResult;
    public static int dialogPage;
    public static int cameraFollow;
    public static int alertTimer;

    private void updateFrame() {
        for (int counter = 0; counter < 6; counter++) {
            debugCounters[counter] = 0;
        }
        timingStart = System.currentTimeMillis();
        prepareFrame();
        needsRedraw = false;
        if (eventFlags[4]) {
            money = 9999;
        }
        ownSquadCount = 0;
        for (int slot = playerTeam * 5; slot < playerTeam * 5 + 5; slot++) {
            if (squadSlots[slot][0] >= 0 && troops[squadSlots[slot][0]][4] == playerTeam) {
                ownSquadCount++;
            }
        }
        if (gameMode == 2) {
            introFrame++;
        }
        GameCanvas.graphics.setClip(0, 0, 176, 188);
        if (startupFrames < 8) {
            startupFrames++;
        }
        if (debugTiming) {
            timings[0] = System.currentTimeMillis() - timingStart;
            timingStart = System.currentTimeMillis();
        }
        if (playState == 0) {
            if (gameMode != 2) {
                updateWorld();
                for (int slot = 0; slot < 10; slot++) {
                    if (tick % 10 == 0 && squadSlots[slot][2] < squadSlots[slot][1]) {
                        squadSlots[slot][2]++;
                    }
                    if (squadSlots[slot][0] >= 0) {
                        int troop = squadSlots[slot][0];
                        if (troops[troop][7] == 0) {
                            int troopX = troops[troop][1];
                            int troopY = troops[troop][2];
                            foundX = -1;
                            foundY = -1;
                            // look for a neighbouring enemy structure (grid values 4096..8191)
                            for (int dx = -1; dx < 2; dx++) {
                                for (int dy = -1; dy < 2; dy++) {
                                    if (grid[troopX + dx][troopY + dy] >= 4096 && grid[troopX + dx][troopY + dy] < 8192
                                            && structures[grid[troopX + dx][troopY + dy] - 4096][4] != troops[troop][4]
                                            && structures[grid[troopX + dx][troopY + dy] - 4096][3] == 0) {
                                        foundX = troopX + dx;
                                        foundY = troopY + dy;
                                        break;
                                    }
                                }
                            }
                            int bonus = 0;
                            if (foundX >= 0 && foundY >= 0) {
                                int structure = grid[foundX][foundY] - 4096;
                                int power = 30 + squadSlots[troops[troop][14]][3] * slotStats[troops[troop][14]][16];
                                if (troops[troop][4] == 1) {
                                    structures[structure][8] -= power;
                                    if (structures[structure][8] < 0) {
                                        bonus = -structures[structure][8] + 20;
                                    }
                                } else {
                                    structures[structure][8] += power;
                                    if (structures[structure][8] > 0) {
                                        bonus = structures[structure][8] - 20;
                                    }
                                }
                            }
                            squadSlots[slot][5] = bonus;
                        }
                    }
                }
                if (debugTiming) {
                    timings[1] = System.currentTimeMillis() - timingStart;
                    timingStart = System.currentTimeMillis();
                }
                if (tick % 10 == 0) {
                    spawnDrift(GameCanvas.nextRandom() % (mapWidth * 24), mapHeight * 24,
                            GameCanvas.nextRandom() % 5 - GameCanvas.nextRandom() % 5, -5);
                    spawnDrift(GameCanvas.nextRandom() % (mapWidth * 24), 0,
                            GameCanvas.nextRandom() % 5 - GameCanvas.nextRandom() % 5, 5);
                    spawnDrift(mapWidth * 24, GameCanvas.nextRandom() % (mapHeight * 24), -5,
                            GameCanvas.nextRandom() % 5 - GameCanvas.nextRandom() % 5);
                    spawnDrift(0, GameCanvas.nextRandom() % (mapHeight * 24), 5,
                            GameCanvas.nextRandom() % 5 - GameCanvas.nextRandom() % 5);
                    boolean alertActive = false;
                    for (int marker = 0; marker < markers.length; marker++) {
                        if (markers[marker][4] == 2) {
                            alertActive = true;
                            break;
                        }
                    }
                    alertTimer = alertActive ? alertTimer + 1 : 0;
                    if (alertTimer >= 120) {
                        playSound(8, 0);
                        alertTimer = 0;
                    }
                    boolean noSquadsLeft = true;
                    for (int slot = 0; slot < 10; slot++) {
                        if (squadSlots[slot][0] >= 0 && troops[squadSlots[slot][0]][4] == playerTeam) {
                            noSquadsLeft = false;
                        }
                    }
                    if (noSquadsLeft && findStructure(0, 0) == -1) {
                        dialogPage = 0;
                        GameCanvas.state = 4;
                        GameCanvas.showDialog(GameCanvas.graphics, fonts[0], 1, 58, 88, 102, 1, true);
                        dialogResult = 0;
                    }
                }
                if (tick % 80 == 0) {
                    for (int structure = 0; structure < structures.length; structure++) {
                        if (structures[structure][0] > 0 && structures[structure][4] == playerTeam) {
                            money += typeStats[structures[structure][3]][17];
                        }
                    }
                    if (money > 9999) {
                        money = 9999;
                    }
                }
            }
            if (gameMode == 0 && playState != 1) {
                tick++;
            }
            if (debugTiming) {
                timings[2] = System.currentTimeMillis() - timingStart;
                timingStart = System.currentTimeMillis();
            }
            new StringBuffer().append("PRESSED ").append(GameCanvas.keysPressed).append(" RELEASED ")
                    .append(GameCanvas.keysReleased).append(" KEYSOFF ").append(GameCanvas.keysOff)
                    .append(" KEYSCURRENT ").append(GameCanvas.keysCurrent).toString();
            for (int effect = 0; effect < timedEffects.length; effect++) {
                if (timedEffects[effect][3] > 0) {
                    timedEffects[effect][3]--;
                } else {
                    timedEffects[effect][0] = -1;
                }
            }
        }
        if (GameCanvas.state != 6) {
            if ((playState == 0 || playState == 4) && tick > 4) {
                handleInput();
            }
        } else {
            GameCanvas.handleMenu();
        }
        if (debugTiming) {
            timings[3] = System.currentTimeMillis() - timingStart;
            timingStart = System.currentTimeMillis();
        }
        if (!cameraLocked) {
            if (gameMode != 2 && cameraFollow == 0 && playState != 1) {
                updateCamera();
            }
            if (cameraX < 48) {
                cameraX = 48;
            }
            if (cameraY < 48) {
                cameraY = 48;
            }
            if (cameraX > 24 * (mapWidth - 2) - 176) {
                cameraX = 24 * (mapWidth - 2) - 176;
            }
            if (cameraY > 24 * (mapHeight - 2) - 205 + 15) {
                cameraY = 24 * (mapHeight - 2) - 205 + 15;
            }
        } else {
            cameraLocked = false;
        }
        cameraTileX = cameraX / 24;
        cameraTileY = cameraY / 24;
        new StringBuffer().append("cameraX:").append(cameraX).append(" cameraY:").append(cameraY).toString();
        if (debugTiming) {
            timings[4] = System.currentTimeMillis() - timingStart;
            timingStart = System.currentTimeMillis();
        }
        if (playState == 0 && gameMode != 2) {
            if (tick % 2 == 0) {
                structureCount = 0;
                for (int structure = 0; structure < 70; structure++) {
                    if (structures[structure][0] == 5 && (structures[structure][8] == 0 || structures[structure][3] == 0)) {
                        finishConstruction(structure);
                    }
                    if (structures[structure][0] == 5 && structures[structure][8] > 0) {
                        structures[structure][8]--;
                        if (structures[structure][5] < typeStats[structures[structure][3]][1]) {
                            structures[structure][5]++;
                        }
                        if (structures[structure][8] == 1 && structures[structure][3] > 0) {
                            playSound(1, 0);
                            if (isVisible(structures[structure][1], structures[structure][2])) {
                                GameCanvas.playEffect(15);
                            }
                            for (int objective = 0; objective < objectives.length; objective++) {
                                if (objectives[objective][3] == 1
                                        && (objectives[objective][12] == 0 || objectives[objective][12] > objectives[objective][13])
                                        && (objectives[objective][5] == -2 || objectives[objective][5] == -3
                                                || objectives[objective][5] == structures[structure][3])
                                        && (objectives[objective][6] == -1 || objectives[objective][6] == -4)
                                        && objectives[objective][8] < objectives[objective][7]) {
                                    objectives[objective][8]++;
                                }
                            }
                        }
                    }
                    // structures with a training queue (count in [10], troop indices from [11])
                    if (structures[structure][0] > 0 && structures[structure][3] > 0 && structures[structure][10] > 0) {
                        int troop = structures[structure][11];
                        if (troops[troop][19] > 0) {
                            troops[troop][19]--;
                            if (troops[troop][19] == 0) {
                                if (isVisible(troops[troop][1], troops[troop][2])) {
                                    GameCanvas.playEffect(21);
                                }
                                for (int objective = 0; objective < objectives.length; objective++) {
                                    if (objectives[objective][3] == 1
                                            && (objectives[objective][12] == 0 || objectives[objective][12] > objectives[objective][13])
                                            && (objectives[objective][5] == -1 || objectives[objective][5] == -3
                                                    || objectives[objective][5] == troops[troop][3])
                                            && (objectives[objective][6] == -1 || objectives[objective][6] == -4)
                                            && objectives[objective][8] < objectives[objective][7]) {
                                        objectives[objective][8]++;
                                    }
                                }
                                structures[structure][10]--;
                                if (troops[troop][14] >= 0) {
                                    squadSlots[troops[troop][14]][0] = troop;
                                }
                                foundX = -1;
                                foundY = -1;
                                searchArea(troops[troop][1], troops[troop][2], 5, 0, 0, 0, 4);
                                grid[foundX][foundY] = troop + 16384;
                                troops[troop][1] = foundX;
                                troops[troop][2] = foundY;
                                Pathfinder.removeTroop(troop);
                                Pathfinder.placeTroop(troop, (short) troops[troop][1], (short) troops[troop][2]);
                                searchArea(troops[troop][1], troops[troop][2], troopStat(troop, 23), 10, troops[troop][4], 0, 4);
                                for (int queued = 0; queued < 8; queued++) {
                                    structures[structure][11 + queued] = structures[structure][11 + queued + 1];
                                }
                                structures[structure][19] = -1;
                                if (troops[troop][15] >= 0) {
                                    int leader = squadSlots[troops[troop][15]][0];
                                    orderTroop(1, troop, troops[leader][1], troops[leader][2]);
                                } else {
                                    int rally = findStructure(troops[troop][1], troops[troop][2]);
                                    if (rally < 0) {
                                        continue;
                                    }
                                    orderTroop(1, troop, structures[rally][1], structures[rally][2]);
                                }
                            }
                        }
                    }
                }
            }
            if (debugTiming) {
                timings[5] = System.currentTimeMillis() - timingStart;
                timingStart = System.currentTimeMillis();
            }
            for (int troop = 0; troop < troops.length; troop++) {
                if (troops[troop][0] > 0) {
                    new StringBuffer().append("MANAGING SQUAD").append(troop).append(" ").append(pathIndex).toString();
                    if (troops[troop][14] < 0 || troopFlag(troop, 18) != 1 || troops[troop][12] != 0 || troops[troop][13] != 0) {
                        updateTroop(troop);
                    }
                }
                if (troops[troop][23] > 0) {
                    troops[troop][23]--;
                }
            }
            if (debugTiming) {
                timings[6] = System.currentTimeMillis() - timingStart;
                timingStart = System.currentTimeMillis();
            }
            // pick the next troop to route, threatened troops first
            if (pathIndex == -1) {
                int priorityCandidate;
                for (priorityCandidate = lastPriorityPath + 1; priorityCandidate < troops.length; priorityCandidate++) {
                    if (troops[priorityCandidate][0] > 0 && threatLevel(priorityCandidate) > 0
                            && troops[priorityCandidate][21] == 1 && troops[priorityCandidate][17] >= 0
                            && troops[priorityCandidate][18] >= 0) {
                        lastPriorityPath = priorityCandidate;
                        pathIndex = priorityCandidate;
                        new StringBuffer().append("PATHINDEX FOUND").append(pathIndex).toString();
                        break;
                    }
                }
                if (priorityCandidate == troops.length) {
                    lastPriorityPath = -1;
                    pathIndex = -1;
                }
                if (pathIndex == -1) {
                    int candidate;
                    for (candidate = lastPath + 1; candidate < troops.length; candidate++) {
                        if (troops[candidate][0] > 0 && troops[candidate][21] == 1 && troops[candidate][17] >= 0
                                && troops[candidate][18] >= 0) {
                            pathIndex = candidate;
                            new StringBuffer().append("PATHINDEX FOUND").append(pathIndex).toString();
                            break;
                        }
                    }
                    if (candidate == troops.length) {
                        lastPath = -1;
                    }
                }
            }
            new StringBuffer().append("PATHINDEX ").append(pathIndex).toString();
            if (pathIndex >= 0 && pathIndex == previousPath) {
                pathStuckCount++;
            }
            if (pathStuckCount > 20) {
                pathStuckCount = 0;
                lastPath = pathIndex;
                pathIndex = -1;
                Pathfinder.path = null;
                Pathfinder.pathSize = 0;
            }
            previousPath = pathIndex;
            if (pathIndex >= 0 && troops[pathIndex][0] > 0) {
                int pathLength;
                if (troops[pathIndex][17] > 0 && troops[pathIndex][18] > 0 && troops[pathIndex][20] >= 8
                        && (grid[troops[pathIndex][17]][troops[pathIndex][18]] >= 8192
                                && grid[troops[pathIndex][17]][troops[pathIndex][18]] < 16384
                                || distance(troops[pathIndex][1], troops[pathIndex][2], troops[pathIndex][17],
                                        troops[pathIndex][18]) >= 3)) {
                    pathLength = pathfinder.findPath(pathIndex, troops[pathIndex][17], troops[pathIndex][18], 0);
                } else if (troops[pathIndex][20] % 8 < 2) {
                    pathLength = pathfinder.findPath(pathIndex, troops[pathIndex][17], troops[pathIndex][18], 2);
                } else {
                    lastPath = pathIndex;
                    pathIndex = -1;
                    Pathfinder.path = null;
                    Pathfinder.pathSize = 0;
                    pathLength = -1;
                }
                new StringBuffer().append("PATHLENGTH ").append(pathLength).toString();
                if (pathLength <= 0) {
                    if (pathLength == 0) {
                        int routedTroop = pathIndex;
                        lastPath = pathIndex;
                        pathIndex = -1;
                        if (Pathfinder.nearestX >= 0 && Pathfinder.nearestY >= 0) {
                            troops[routedTroop][9] = 0;
                            troops[routedTroop][8] = 0;
                            orderTroop(0, routedTroop, Pathfinder.nearestX, Pathfinder.nearestY);
                        }
                    }
                } else {
                    troops[pathIndex][20] = 0;
                    troops[pathIndex][21] = 3;
                    lastPath = pathIndex;
                    pathIndex = -1;
                    Pathfinder.path = null;
                    Pathfinder.pathSize = 0;
                }
            } else {
                pathIndex = -1;
                Pathfinder.path = null;
                Pathfinder.pathSize = 0;
            }
            if (debugTiming) {
                timings[7] = System.currentTimeMillis() - timingStart;
                timingStart = System.currentTimeMillis();
            }
            for (int category = 0; category < 5; category++) {
                unitCounts[category] = 0;
            }
            unitTotal = 0;
            for (int troop = 0; troop < troops.length; troop++) {
                if (troops[troop][0] > 0) {
                    int category;
                    if (troops[troop][4] == playerTeam && troops[troop][15] == selectedGroup
                            && (category = typeCategory(troops[troop][3])) >= 0) {
                        unitCounts[category]++;
                    }
                    for (int objective = 0; objective < objectives.length; objective++) {
                        if (objectives[objective][3] == 13
                                && (objectives[objective][12] == 0 || objectives[objective][12] > objectives[objective][13])
                                && objectives[objective][5] == troops[troop][3]
                                && (objectives[objective][6] == 0 && threatLevel(troop) > 0
                                        || objectives[objective][6] == 1 && threatLevel(troop) == 1)) {
                            objectives[objective][8]++;
                        }
                    }
                    updateTroopAnimation(troop);
                    if (troops[troop][4] < 3 && troops[troop][1] >= 2 && troops[troop][2] >= 2
                            && troops[troop][1] < mapWidth - 2 && troops[troop][2] < mapHeight - 2) {
                        moveTroop(troop);
                        if (troops[troop][24] > 0) {
                            troops[troop][5] -= troops[troop][24] / 70;
                            troops[troop][24]--;
                            if (troops[troop][5] < 0) {
                                killTroop(troop, -1);
                            }
                        }
                    }
                    if (troops[troop][7] == 2) {
                        if (troops[troop][10] == 4 && troops[troop][11] == 0 && troops[troop][16] <= 0) {
                            troops[troop][16] = typeStats[troops[troop][3]][6];
                            switch (troops[troop][3]) {
                                case 2:
                                case 12:
                                case 32:
                                case 42:
                                    fireProjectile(troops[troop][1], troops[troop][2], troops[troop][8], troop + 16384, 0);
                                    break;
                                case 3:
                                case 33:
                                    fireProjectile(troops[troop][1], troops[troop][2], troops[troop][8], troop + 16384, 1);
                                    break;
                                case 5:
                                    fireProjectile(troops[troop][1], troops[troop][2], troops[troop][8], troop + 16384, 6);
                                    break;
                                case 6:
                                case 72:
                                    fireProjectile(troops[troop][1], troops[troop][2], troops[troop][8], troop + 16384, 7);
                                    break;
                                case 35:
                                    fireProjectile(troops[troop][1], troops[troop][2], troops[troop][8], troop + 16384, 2);
                                    break;
                                case 36:
                                    fireProjectile(troops[troop][1], troops[troop][2], troops[troop][8], troop + 16384, 3);
                                    break;
                                case 62:
                                    fireProjectile(troops[troop][1], troops[troop][2], troops[troop][8], troop + 16384, 8);
                                    break;
                                default:
                                    meleeAttack(troop + 16384, troops[troop][8]);
                                    break;
                            }
                        } else {
                            troops[troop][16]--;
                        }
                    }
                }
            }
        }
        if (debugTiming) {
            timings[8] = System.currentTimeMillis() - timingStart;
            timingStart = System.currentTimeMillis();
        }
        if ((gameMode != 2 || introFrame == 0) && playState != 1 && GameCanvas.state != 6 && GameCanvas.state != 4) {
            drawMap();
        }
        if (gameMode == 2 && introFrame == 0) {
            drawScenario(true);
        }
        GameCanvas.graphics.setClip(0, 0, 176, 205);
        if ((gameMode != 2 || introFrame == 0) && playState != 1) {
            drawTroops();
            drawEffects();
        }
        if (gameMode == 2) {
            drawTutorial();
        }
        if (objectives.length > 0) {
            checkObjectives();
            drawObjectives();
        }
        if (debugTiming) {
            timings[10] = System.currentTimeMillis() - timingStart;
            timingStart = System.currentTimeMillis();
        }
        if (gameMode != 2 || introFrame == 0) {
            if (playState == 2 && placementType != -1 && placementBlocked == 0 && placementMenu == 0) {
                GameCanvas.graphics.setColor(0);
                GameCanvas.graphics.fillRect(0, 0, 175, 35);
                GameCanvas.graphics.setColor(11184810);
                GameCanvas.graphics.drawRect(0, 0, 175, 35);
                if (GameCanvas.tickCount % 10 < 5) {
                    iconSprite.drawFrame(GameCanvas.graphics, 32, 161, 25, 0, 0, 0);
                    fonts[0].drawString(GameCanvas.graphics, "5", 164, 30, 4);
                }
                drawPlacement(false);
            }
            if (hudHidden == 0) {
                drawHud();
            }
        }
        if (debugTiming) {
            timings[11] = System.currentTimeMillis() - timingStart;
            timingStart = System.currentTimeMillis();
        }
        if (playState == 1 && GameCanvas.state == 6) {
            drawPauseMenu();
        }
        if (debugTiming) {
            for (int timing = 0; timing < timings.length; timing++) {
                GameCanvas.graphics.drawString(new StringBuffer().append("TIMING ").append(timing).append(" ")
                        .append(timings[timing]).toString(), 10, 10 + timing * 15, 0);
            }
            System.gc();
            try {
                Thread.sleep(100L);
            } catch (Exception ignored) {}
            GameCanvas.graphics.drawString(new StringBuffer().append("MEMORY ").append(Runtime.getRuntime().freeMemory())
                    .toString(), 10, 190, 0);
            GameCanvas.graphics.drawString(new StringBuffer().append("MINMEMORY ").append(minMemory).append(" STEP ")
                    .append(step).toString(), 10, 205, 0);
            GameCanvas.graphics.drawString(new StringBuffer().append("X,Y ").append(cursorX).append(" ").append(cursorY)
                    .toString(), 90, 20, 0);
            GameCanvas.graphics.drawString(new StringBuffer().append("PATH ").append(pathIndex).append(" LAST ")
                    .append(lastPath).toString(), 90, 190, 0);
            // grid cells: >= 16384 troop, >= 8192 decoration, >= 4096 structure
            String line;
            int lineY;
            if (grid[cursorX][cursorY] >= 16384) {
                GameCanvas.graphics.drawString(new StringBuffer().append("TROOP ").append(grid[cursorX][cursorY] - 16384)
                        .toString(), 90, 40, 0);
                GameCanvas.graphics.drawString(new StringBuffer().append("FOLLOW ")
                        .append(troops[grid[cursorX][cursorY] - 16384][9]).toString(), 90, 60, 0);
                GameCanvas.graphics.drawString(new StringBuffer().append("DIRECT ")
                        .append(troops[grid[cursorX][cursorY] - 16384][8]).toString(), 90, 80, 0);
                GameCanvas.graphics.drawString(new StringBuffer().append("ACTION ")
                        .append(troops[grid[cursorX][cursorY] - 16384][7]).toString(), 90, 100, 0);
                line = new StringBuffer().append("NEXT X,Y ").append(troops[grid[cursorX][cursorY] - 16384][17])
                        .append(" ").append(troops[grid[cursorX][cursorY] - 16384][18]).toString();
                lineY = 120;
            } else if (grid[cursorX][cursorY] >= 8192) {
                line = new StringBuffer().append("DECOR ").append(grid[cursorX][cursorY] - 8192).toString();
                lineY = 40;
            } else if (grid[cursorX][cursorY] >= 4096) {
                line = new StringBuffer().append("STRUC ").append(grid[cursorX][cursorY] - 4096).toString();
                lineY = 40;
            } else {
                GameCanvas.graphics.drawString(new StringBuffer().append("C0 ").append(debugCounters[0]).append(" C1 ")
                        .append(debugCounters[1]).toString(), 90, 50, 0);
                GameCanvas.graphics.drawString(new StringBuffer().append("C2 ").append(debugCounters[2]).append(" C3 ")
                        .append(debugCounters[3]).toString(), 90, 70, 0);
                GameCanvas.graphics.drawString(new StringBuffer().append("C4 ").append(debugCounters[4]).append(" C5 ")
                        .append(debugCounters[5]).toString(), 90, 90, 0);
                GameCanvas.graphics.drawString(new StringBuffer().append("PTIMING ").append(Pathfinder.timing).toString(),
                        90, 130, 0);
                GameCanvas.graphics.drawString(new StringBuffer().append("COND ").append(debugCondition).toString(),
                        90, 150, 0);
                line = new StringBuffer().append("ACTION ").append(debugAction).toString();
                lineY = 170;
            }
            GameCanvas.graphics.drawString(line, 90, lineY, 0);
        }
        if (eventFlags[0]) {
            dialogPage = 0;
            GameCanvas.showDialog(GameCanvas.graphics, fonts[0], 1, 58, 88, 102, 1, true);
            GameCanvas.state = 4;
            dialogResult = 1;
            eventFlags[0] = false;
        }
    }
}
