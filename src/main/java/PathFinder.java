/**
 * Finds grid routes with an A*-style search spread over repeated calls, then walks each route one
 * cell at a time. findPath reads a path's current cell from pathEnds, drives setPathLengthAndGet
 * until it gives a result, and copies the finished route into paths; nextStep then advances
 * pathIndex and pathEnds while the next cell stays passable. The search state lives in static
 * fields, so only one search runs at a time, and callers repeat the same request while it returns
 * -1. setGrid has to run before any per-path call, since it creates the per-path arrays.
 */
public final class PathFinder
{

    /**
     * Manhattan distance components from the neighbour being scored to the goal, recomputed by
     * tryStep for each neighbour.
     */
    public static int heuristicDx = 0;
    public static int heuristicDy = 0;
    /**
     * Nearest cell to the target seen during the current search, by Manhattan distance; reset to
     * -1 and 9999 when a search starts.
     */
    public static int closestX = -1;
    public static int closestY = -1;
    public static int closestDistance = 9999;
    /**
     * Cell values indexed [x][y]: 0 is free, 1 to 0x3FFF is blocked, and 0x4000 plus a unit index
     * marks a cell holding that unit.
     */
    private int[][] grid;
    /**
     * Set at each state-1 call of the search; findPath derives elapsedMillis from it.
     */
    public static long searchStartTime;
    public static long elapsedMillis;
    /**
     * Last expanded cell; the next expansion first looks for open cells in a window around it.
     */
    public static int lastX = -1;
    public static int lastY = -1;
    /**
     * Consecutive expansions that found no open cell near lastX/lastY and fell back to a full-map
     * scan; 100 in a row ends the search.
     */
    public static int stallCount = 0;
    /**
     * 0 means the next call starts a new search, 1 means a search is in progress.
     */
    public static int searchState;
    /**
     * Scratch cell index, reassigned before each use by the search loops.
     */
    public static int cellIndex;
    /**
     * Result of the latest successful search: x,y byte pairs from start to goal, both ends
     * included.
     */
    public static byte[] pathSteps;
    public static int mapWidth;
    public static int mapHeight;
    public static int startX;
    public static int startY;
    public static int goalX;
    public static int goalY;
    /**
     * Per-cell search arrays indexed x + y * mapWidth and reallocated for each new search; fCost
     * starts at 4096, which marks cells never scored.
     */
    public static short[] gCost;
    public static short[] fCost;
    /**
     * Direction 0 to 7 of the move that last reached each cell, read back when tracing the route
     * from the goal.
     */
    public static byte[] moveDirection;
    public static boolean[] openCell;
    public static boolean[] closedCell;
    /**
     * Per path id: the route as x,y byte pairs, the index of the pair the unit stands on (-1 once
     * finished), and the current x,y at pathEnds[id*2] and [id*2+1].
     */
    public static byte[][] paths;
    public static int[] pathIndex;
    public static int[] pathEnds;

    public static void clearPath(int i)
    {
        // Leaves the path with no route and no position; findPath returns 0 while the position is
        // below zero.
        paths[i] = null;
        pathIndex[i] = 0;
        pathEnds[i << 1] = -1;
        pathEnds[(i << 1) + 1] = -1;
    }

    public void setGrid(int cells[][], int pathCount, int width, int height)
    {
        grid = cells;
        paths = new byte[pathCount][];
        pathIndex = new int[pathCount];
        // Two slots per path id, for the current x and y.
        pathEnds = new int[pathCount << 1];
        setMapSize(width, height);
    }

    public static void setMapSize(int i, int j)
    {
        mapWidth = i;
        mapHeight = j;
    }


    /**
     * Same effect as clearPath.
     */
    public static void resetPath(int i)
    {
        paths[i] = null;
        pathIndex[i] = 0;
        pathEnds[i << 1] = -1;
        pathEnds[(i << 1) + 1] = -1;
    }

    /**
     * Places path i at (j, k) and drops any stored route; a negative id changes nothing and
     * returns false.
     */
    public static boolean setPosition(int i, int j, int k)
    {
        if (i < 0)
            return false;
        paths[i] = null;
        pathIndex[i] = 0;
        pathEnds[i << 1] = j;
        pathEnds[(i << 1) + 1] = k;
        return true;
    }

    // Runs the search in steps: state 0 prepares the grids, state 1 expands up to 100 cells.
    // Returns the path length when found, -1 while still searching, -2 on a changed request, 0 otherwise.
    private int setPathLengthAndGet(int fromX, int fromY, int toX, int toY, int unitType)
    {
        // Size of each per-cell search array.
        int cellCount = mapWidth * mapHeight;
        if (fromX < 0 || fromY < 0)
        {
            return 0;
        }
        switch (searchState)
        {
            // A new search only allocates and seeds the arrays and returns -1; expansion begins on
            // the next call.
            case 0:
                closestX = -1;
                closestY = -1;
                closestDistance = 9999;
                startX = fromX;
                startY = fromY;
                lastX = fromX;
                lastY = fromY;
                stallCount = 0;
                goalX = toX;
                goalY = toY;
                gCost = new short[cellCount];
                fCost = new short[cellCount];
                moveDirection = new byte[cellCount];
                openCell = new boolean[cellCount];
                closedCell = new boolean[cellCount];
                // 4096 is also the starting best cost in the selection loops, so a cell still at
                // 4096 can never be picked.
                for (int y = 0; y < mapHeight; y++)
                {
                    for (int x = 0; x < mapWidth; x++)
                    {
                        int idx = x + y * mapWidth;
                        fCost[idx] = 4096;
                    }
                }
                // The start is the only open cell, with f cost 0.
                cellIndex = fromX + fromY * mapWidth;
                openCell[cellIndex] = true;
                fCost[cellIndex] = 0;
                searchState++;
                break;

            case 1:
                // The stored request no longer matches the caller's, so the search is dropped and
                // the next call starts afresh.
                if (goalX != toX || goalY != toY || startX != fromX || startY != fromY)
                {
                    pathSteps = null;
                    searchState = 0;
                    return -2;
                }
                searchStartTime = System.currentTimeMillis();
                // At most 100 expansions per call keep each call short; if none reaches the goal,
                // control falls through to return -1.
                for (int iteration = 0; iteration < 100; iteration++)
                {
                    int bestCost = 4096;
                    int bestX = -1;
                    int bestY = -1;
                    int distX = fromX - toX;
                    if (distX < 0)
                        distX *= -1;
                    int distY = fromY - toY;
                    if (distY < 0)
                        distY *= -1;
                    // Shift binds after the addition, so the limit is (distX + distY) * 64; with
                    // under 100 iterations per call it only ends searches whose endpoints are 0 or
                    // 1 apart, e.g. distance 1 gives 64, so iteration 65 returns 0.
                    if (iteration > distX + distY << 6)
                    {
                        pathSteps = null;
                        searchState = 0;
                        return 0;
                    }
                    // look for the cheapest open cell around the last expanded one
                    for (int y = lastY - 3; y < lastY + 3; y++)
                    {
                        // The window spans lastX-3 to lastX+2 and lastY-3 to lastY+2, a 6 by 6
                        // area; cells off the map are skipped.
                        for (int x = lastX - 3; x < lastX + 3; x++)
                            if (x >= 0 && x < mapWidth && y >= 0 && y < mapHeight)
                            {
                                cellIndex = x + y * mapWidth;
                                // Strict less-than keeps the first cell found at the lowest cost,
                                // scanning row by row from the top.
                                if (openCell[cellIndex] && fCost[cellIndex] < bestCost)
                                {
                                    bestCost = fCost[cellIndex];
                                    bestX = x;
                                    bestY = y;
                                }
                            }

                    }

                    if (bestX == -1)
                    {
                        // After 100 consecutive fallbacks the search gives up and returns 0.
                        if (stallCount >= 100)
                        {
                            pathSteps = null;
                            searchState = 0;
                            return 0;
                        }
                        // nothing nearby, scan the whole map
                        bestCost = 4096;
                        for (int y = 0; y < mapHeight; y++)
                        {
                            for (int x = 0; x < mapWidth; x++)
                            {
                                cellIndex = x + y * mapWidth;
                                if (openCell[cellIndex] && fCost[cellIndex] < bestCost)
                                {
                                    bestCost = fCost[cellIndex];
                                    bestX = x;
                                    bestY = y;
                                }
                            }

                        }

                        // No open cell anywhere on the map means the goal is unreachable, so 0.
                        if (bestX == -1)
                        {
                            pathSteps = null;
                            searchState = 0;
                            return 0;
                        }
                        stallCount++;
                    }
                    else
                    if (stallCount > 0)
                        stallCount = 0;
                    // The chosen cell becomes the centre of the next window and moves from open to
                    // closed.
                    lastX = bestX;
                    lastY = bestY;
                    cellIndex = bestX + bestY * mapWidth;
                    openCell[cellIndex] = false;
                    closedCell[cellIndex] = true;
                    // Neighbour costs build on the chosen cell's f cost: 2 more for a straight
                    // move, 3 for a diagonal; e.g. f 10 gives 12 straight and 13 diagonal.
                    int stepCost = bestCost + 2;
                    // Neighbours are tried in direction order 0 to 7 (up-left, up, up-right, left,
                    // right, down-left, down, down-right), stopping at the first one that is the
                    // goal.
                    boolean goalReached = tryStep(bestX - 1, bestY - 1, stepCost + 1, 0, toX, toY, unitType);
                    if (!goalReached)
                        goalReached = tryStep(bestX, bestY - 1, stepCost, 1, toX, toY, unitType);
                    if (!goalReached)
                        goalReached = tryStep(bestX + 1, bestY - 1, stepCost + 1, 2, toX, toY, unitType);
                    if (!goalReached)
                        goalReached = tryStep(bestX - 1, bestY, stepCost, 3, toX, toY, unitType);
                    if (!goalReached)
                        goalReached = tryStep(bestX + 1, bestY, stepCost, 4, toX, toY, unitType);
                    if (!goalReached)
                        goalReached = tryStep(bestX - 1, bestY + 1, stepCost + 1, 5, toX, toY, unitType);
                    if (!goalReached)
                        goalReached = tryStep(bestX, bestY + 1, stepCost, 6, toX, toY, unitType);
                    if (!goalReached)
                        goalReached = tryStep(bestX + 1, bestY + 1, stepCost + 1, 7, toX, toY, unitType);
                    if (goalReached)
                    {
                        if (goalX != toX || goalY != toY || startX != fromX || startY != fromY)
                        {
                            pathSteps = null;
                            searchState = 0;
                            return -2;
                        }
                        // count the steps back from the goal to the start
                        int stepCount = 0;
                        // Walks back from the goal by reversing each stored direction, e.g.
                        // direction 0 (arrived moving up-left) steps to x+1, y+1; the start is
                        // counted too, so stepCount is the number of cells on the route.
                        int x = toX;
                        int y = toY;
                        boolean startCounted = false;
                        while (!startCounted)
                        {
                            if (x == startX && y == startY)
                                startCounted = true;
                            cellIndex = x + y * mapWidth;
                            if (moveDirection[cellIndex] == 0)
                            {
                                x++;
                                y++;
                            }
                            else
                            if (moveDirection[cellIndex] == 1)
                                y++;
                            else
                            if (moveDirection[cellIndex] == 2)
                            {
                                x--;
                                y++;
                            }
                            else
                            if (moveDirection[cellIndex] == 3)
                                x++;
                            else
                            if (moveDirection[cellIndex] == 4)
                                x--;
                            else
                            if (moveDirection[cellIndex] == 5)
                            {
                                x++;
                                y--;
                            }
                            else
                            if (moveDirection[cellIndex] == 6)
                                y--;
                            else
                            {
                                x--;
                                y--;
                            }
                            stepCount++;
                        }
                        // Two bytes per cell, x then y.
                        pathSteps = new byte[stepCount << 1];
                        int stepNumber = 0;
                        boolean startStored = false;
                        x = toX;
                        y = toY;
                        // store the steps from start to goal
                        while (!startStored)
                        {
                            if (x == startX && y == startY)
                                startStored = true;
                            // Fills from the end so the array reads start to goal; with 3 cells
                            // the goal lands at index 4, the middle cell at 2 and the start at 0.
                            int pos = (pathSteps.length >> 1) - stepNumber - 1 << 1;
                            // Coordinates are stored as signed bytes, so only values up to 127
                            // come back unchanged.
                            pathSteps[pos] = (byte)x;
                            pathSteps[pos + 1] = (byte)y;
                            cellIndex = x + y * mapWidth;
                            if (moveDirection[cellIndex] == 0)
                            {
                                x++;
                                y++;
                            }
                            else
                            if (moveDirection[cellIndex] == 1)
                                y++;
                            else
                            if (moveDirection[cellIndex] == 2)
                            {
                                x--;
                                y++;
                            }
                            else
                            if (moveDirection[cellIndex] == 3)
                                x++;
                            else
                            if (moveDirection[cellIndex] == 4)
                                x--;
                            else
                            if (moveDirection[cellIndex] == 5)
                            {
                                x++;
                                y--;
                            }
                            else
                            if (moveDirection[cellIndex] == 6)
                                y--;
                            else
                            {
                                x--;
                                y--;
                            }
                            stepNumber++;
                        }
                        // Success resets the state so the next call starts a new search; the
                        // result counts cells, start included.
                        searchState = 0;
                        return pathSteps.length >> 1;
                    }
                }

                break;
        }
        // -1 after setup or after 100 expansions without reaching the goal; the caller repeats the
        // same request to continue.
        return -1;
    }

    /**
     * Decides whether a cell stops the search for a given unit type; coordinates outside the grid
     * count as blocked.
     */
    private boolean isBlocked(int x, int y, int unitType)
    {
        if (x < 0 || y < 0 || x >= grid.length || y >= grid[0].length)
            return true;
        int cellValue;
        if ((cellValue = grid[x][y]) == 0) {
            return false;
        } else if (cellValue > 0 && cellValue < 0x4000)
            return true;
        // Cells at 0x4000 and above hold a unit index; field 4 of that unit's unitData row is
        // compared with playerSide.
        int unit = cellValue - 0x4000;
        // Type 0: any unit blocks; 1 and 2: units whose field 4 differs from playerSide block; 3:
        // units whose field 4 equals it block; 4 and any other type: units never block.
        switch (unitType)
        {
            default:
                return false;
            case 0:
            	return true;
            case 1:
            case 2:
            	return GameWorld.unitData[unit][4] != GameWorld.playerSide;
            case 3:
            	return GameWorld.unitData[unit][4] == GameWorld.playerSide;
            case 4:
            	return false;
        }
    }
    /**
     * Same rules as isBlocked except type 1, which falls to the default here and is never blocked
     * by units; nextStep uses this while moving along a stored route.
     */
    private boolean isBlockedForStep(int x, int y, int unitType)
    {
        if (x < 0 || y < 0 || x >= grid.length || y >= grid[0].length)
            return true;
        int cellValue;
        if ((cellValue = grid[x][y]) == 0) {
            return false;
        } else if (cellValue > 0 && cellValue < 0x4000)
            return true;
        int unit = cellValue - 0x4000;
        switch (unitType)
        {
            default:
                return false;
            case 0:
            	return true;
            case 2:
            	return GameWorld.unitData[unit][4] != GameWorld.playerSide;
            case 3:
            	return GameWorld.unitData[unit][4] == GameWorld.playerSide;
            case 4:
            	return false;
        }
    }
    
    /**
     * Scores one neighbour of the cell being expanded: rejects it when out of range, blocked or
     * cutting a blocked corner, returns true when it is the goal, and otherwise opens or improves
     * it with g cost gVal.
     */
    private boolean tryStep(int px, int py, int gVal, int dirIndex, int targetX, int targetY, int unitType) {
        if (px < 0 || py < 0 || px > mapWidth || py > mapHeight)
            return false;
        // Check if target position is blocked
        if (isBlocked(px, py, unitType))
            return false;
        // Prevent diagonal moves through corners
        if (dirIndex == 0 && isBlocked(px + 1, py, unitType) && isBlocked(px, py + 1, unitType))
            return false;
        // A diagonal is refused only when both orthogonal cells it cuts past are blocked, e.g. for
        // direction 2 the cells left of and below the target; one open side lets it through.
        if (dirIndex == 2 && isBlocked(px - 1, py, unitType) && isBlocked(px, py + 1, unitType))
            return false;
        if (dirIndex == 5 && isBlocked(px + 1, py, unitType) && isBlocked(px, py - 1, unitType))
            return false;
        if (dirIndex == 7 && isBlocked(px - 1, py, unitType) && isBlocked(px, py - 1, unitType))
            return false;
        int idx = px + py * mapWidth;
        // Check if this is the goal
        if (px == targetX && py == targetY) {
            // The goal is accepted even if closed, and its direction is recorded so the trace-back
            // can start from it.
            moveDirection[idx] = (byte) dirIndex;
            return true;
        }
        // Track best position for partial path
        if (Math.abs(targetX - px) + Math.abs(targetY - py) < closestDistance) {
            // Ties keep the earlier cell, since only a strictly smaller distance replaces it.
            closestX = px;
            closestY = py;
            closestDistance = Math.abs(targetX - px) + Math.abs(targetY - py);
        }
        // Closed cells are never reopened.
        if (closedCell[idx])
            return false;
        // The heuristic is the Manhattan distance to the goal, e.g. a neighbour at (2,5) with the
        // goal at (6,3) scores 4 + 2 = 6.
        heuristicDx = px - goalX;
        heuristicDy = py - goalY;
        // absolute distance to the goal
        if (heuristicDy < 0)
            heuristicDy *= -1;
        if (heuristicDx < 0)
            heuristicDx *= -1;
        
        // Add to open list if not already there and update costs
        if (openCell[idx]) {
            // An open cell keeps its existing route unless the new g value is strictly lower.
            if (gVal >= gCost[idx])
                return false;
        } else {
            openCell[idx] = true;
        }
        moveDirection[idx] = (byte) dirIndex;
        gCost[idx] = (short) gVal;
        // Costs are stored as shorts.
        fCost[idx] = (short) (gVal + heuristicDx + heuristicDy);
        // Only the goal returns true; a scored neighbour returns false so the caller goes on to
        // the rest.
        return false;
    }
    

    /**
     * True only after nextStep has been called on the last pair, which sets pathIndex to -1.
     */
    public static boolean isPathFinished(int i)
    {
        boolean flag = false;
        if (pathIndex[i] == -1)
            flag = true;
        return flag;
    }

    /**
     * True while the unit stands on the last pair of a stored route, before nextStep marks it
     * finished.
     */
    public static boolean isPathAtEnd(int i)
    {
        boolean flag = false;
        if (paths[i] != null)
        {
            if (pathIndex[i] == (paths[i].length >> 1) - 1)
                flag = true;
        }
        return flag;
    }

    /**
     * Gives the heading from step j to step j+1, numbered clockwise from up (0 up, 2 right, 4
     * down, 6 left, odd values diagonal), unlike the search's numbering. On the last step it uses
     * the move into it instead, and a one-cell route or an unmatched delta gives 0.
     */
    private static byte directionOf(int i, int j)
    {
        byte res = 0;
        int nextIdx = j + 1;
        int prevIdx = j;
        if (j == (paths[i].length >> 1) - 1)
        {
            nextIdx = j;
            prevIdx = j - 1;
        }
        if (prevIdx == -1)
            return 0;
        int prevPos = prevIdx << 1;
        int nextPos = nextIdx << 1;
        int dx = paths[i][nextPos] - paths[i][prevPos];
        int dy = paths[i][nextPos + 1] - paths[i][prevPos + 1];
        if (dx == 0 && dy == -1)
            res = 0;
        else
        if (dx == 1 && dy == -1)
            res = 1;
        else
        if (dx == 1 && dy == 0)
            res = 2;
        else
        if (dx == 1 && dy == 1)
            res = 3;
        else
        if (dx == 0 && dy == 1)
            res = 4;
        else
        if (dx == -1 && dy == 1)
            res = 5;
        else
        if (dx == -1 && dy == 0)
            res = 6;
        else
        if (dx == -1 && dy == -1)
            res = 7;
        return (byte) (res);
    }

    /**
     * Moves path pathId one cell along its route and returns the new x,y, or the current x,y when
     * it has no route, is finished or is blocked.
     */
    public final int[] nextStep(int pathId, int unittype)
    {
        int result[] = new int[2];
        int pathendpos = pathId << 1;
        // get current position
        int curX =pathEnds[pathendpos];
        int curY =pathEnds[pathendpos + 1];
        if (paths[pathId] == null)
        {
            result[0] = curX;
            result[1] = curY;
            return result;
        }
        if (isPathFinished(pathId))
        {
            result[0] = curX;
            result[1] = curY;
            return result;
        }
        int stepIdx;
        // Standing on the last pair: the position is unchanged and the path is marked finished.
        if ((stepIdx = pathIndex[pathId]) == (paths[pathId].length >> 1) - 1)
        {
            result[0] = curX;
            result[1] = curY;
            pathIndex[pathId] = -1;
            return result;
        }
        // get at [stepIdx + 1]
        int next = stepIdx + 1 << 1;
        byte nextX = paths[pathId][next];
        byte nextY = paths[pathId][next + 1];
        boolean cornerBlocked = false;
        int dir;
        // A diagonal heading is refused when both cells beside the current position in that
        // heading are blocked, e.g. heading 1 (up-right) checks the cells to the right and above.
        if ((dir = directionOf(pathId, stepIdx)) == 1 && isBlockedForStep(curX + 1, curY, unittype) 	&&  isBlockedForStep(curX, curY - 1, unittype)
          || dir == 3 && isBlockedForStep(curX + 1, curY, unittype) && isBlockedForStep(curX, curY + 1, unittype)
          || dir == 5 && isBlockedForStep(curX - 1, curY, unittype) && isBlockedForStep(curX, curY + 1, unittype)
          || dir == 7 && isBlockedForStep(curX - 1, curY, unittype) && isBlockedForStep(curX, curY - 1, unittype))
        {
            cornerBlocked = true;
        }
        // When blocked the unit stays put and pathIndex is unchanged, so a later call retries the
        // same step.
        if (isBlockedForStep(nextX, nextY, unittype) || cornerBlocked)
        {
        	result[0] = curX;
            result[1] = curY;
        }
        else
        {
            result[0] = nextX;
            result[1] = nextY;
            int setend = pathId << 1;
            pathEnds[setend] = nextX;
            pathEnds[setend + 1] = nextY;
            pathIndex[pathId]++;
        }
        return result;
    }

    /**
     * Starts or continues the route search for path pathId from its current position; returns the
     * cell count on success, 0 when there is nothing to do or no route, -2 when the shared search
     * was dropped, and -1 while it is still running.
     */
    public final int findPath(int pathId, int targetX, int targetY, int numUnitType)
    {
        if (pathId < 0)
            return 0;
        int getend = pathId << 1;
        // get current position
        int curX =pathEnds[getend];
        int curY =pathEnds[getend + 1];
        // Already at the target, or no position set: no search.
        if (curX == targetX && curY == targetY)
            return 0;
        if (curX < 0 || curY < 0)
            return 0;
        int result = setPathLengthAndGet(curX, curY, targetX, targetY, numUnitType);

        // Time since the latest state-1 call began.
        elapsedMillis = System.currentTimeMillis() - searchStartTime;
        if (result >= 0)
        {
            if (result > 0)
            {
                int len = pathSteps.length;
                paths[pathId] = new byte[len];
                // The route is copied because pathSteps is replaced by the next search.
                System.arraycopy(pathSteps, 0, paths[pathId], 0, len);
                pathIndex[pathId] = 0;
                return len >> 1;
            }
            // A failed search also clears any old route.
            paths[pathId] = null;
            pathIndex[pathId] = 0;
            return 0;
        }
        if (result == -2)
        {
            // On -2 the old route is dropped; the next call with the same arguments starts a new
            // search.
            paths[pathId] = null;
            pathIndex[pathId] = 0;
            return -2;
        }
        else
        {
            return result;
        }
    }

}
