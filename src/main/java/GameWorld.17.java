public final class GameWorld {
    public static boolean paused = false;
    public static int speed = 1;
    
    public static int frameCount = 0;
    public static int[] counters = {0,0,0,0,0,0};
    public static int activeState = -1;
    
    public static short[][] unitStats;
    public static int cursorFrame;
    public static boolean autoAttack;
    public static boolean aiEnabled;
    public static short[][] itemData;
    public static int[][] actionQueue;
    public static int[][] events;
    
    public static int phase;
    public static int[][] groupSlots;
    public static int condition;
    public static int action;//which player is executing, -1 if none
    public static int idleTicks3;
    public static int animFrame3;
    public static int gameState;
    public static int targetX, targetY;
    public static int playerSide;
    public static int animFrame;
    public static int[][] cellGrid;
    public static short[][] unitTypes;
    public static int[][] buildingData;
    public static int[][] unitData;
    public static short[][] areas;
    public static int colorSeed;
    
	private void scheduleAction(int slot)
    {
		int cnt=0;
        //if we have a scheduled entry for the same slot, alter the
        //schedule time instead of adding a new one
        int time = itemData[actionQueue[slot][0]][7];

        for (int i=0;i<3;i++)
        {
            if (unitData[actionQueue[slot][4]][25+i*2] == slot)
            {
                if (unitTypes[unitData[actionQueue[slot][4]][3]][itemData[actionQueue[slot][0]][5]] == 0)
                {
                    int points = unitTypes[unitData[actionQueue[slot][4]][3]][itemData[actionQueue[slot][0]][9]];
                    if (itemData[actionQueue[slot][0]][8] == 1)
                    {
                        //if scheduling by repetitions
                        unitData[actionQueue[slot][4]][26+i*2] = points * time / 100;
                    }
                    else
                    {
                        //if scheduling in ticks
                        unitData[actionQueue[slot][4]][26+i*2] += points + time;
                    }
                }
                else
                {
                    unitData[actionQueue[slot][4]][26+i*2] = time;
                }
                return;
            }
        }

        for (int i=0;i<3;i++)
        {
            if (unitData[actionQueue[slot][4]][25+i*2] == -1)
            {
                unitData[actionQueue[slot][4]][25+i*2] = slot;
                if (itemData[actionQueue[slot][0]][5] != 0)
                {
                    unitData[actionQueue[slot][4]][26+i*2] = time;
                    switch (actionQueue[slot][0])
                    {
                        case 13:
                            queueAction(17, itemData[13][3], 0, actionQueue[slot][4]);
                            break;
                        case 12:
                            //move half of the unit's hit points to the other unit
                            cnt = unitData[actionQueue[slot][4]][5] / 2;
                            changeHitPoints(actionQueue[slot][4], -cnt);
                            changeHitPoints(actionQueue[slot][3], cnt);
                            break;
                        case 18:
                                unitData[actionQueue[slot][4]][17] = -1;
                                unitData[actionQueue[slot][4]][18] = -1;
                                unitData[actionQueue[slot][4]][8] = 0;
                                unitData[actionQueue[slot][4]][9] = 0;
                                unitData[actionQueue[slot][4]][7] = 0;
                            break;
                    }
                }
                else
                {
                    int points = unitTypes[unitData[actionQueue[slot][4]][3]][itemData[actionQueue[slot][0]][9]];
                    if (itemData[actionQueue[slot][0]][8] == 1)
                    {
                        //if scheduling by repetitions
                        unitData[actionQueue[slot][4]][26+i*2] = points + points * time / 100;
                    }
                    else
                    {
                        //if scheduling in ticks
                        unitData[actionQueue[slot][4]][26+i*2] = points + time;
                    }
                    //if ticks are zero and the item uses point 23, clear the targets
                    if (unitData[actionQueue[slot][4]][26+i*2] == 0 && itemData[actionQueue[slot][0]][9] == 23)
                    {
                        unitData[actionQueue[slot][4]][8] = 0;
                        unitData[actionQueue[slot][4]][9] = 0;
                    }
                }
                return;
            }
        }
    }
	
    private static int findSlotValue(int unit, int pointId)
    {
        for (int i=0;i<3;i++)
        {
            if (unitData[unit][25+i*2] >= 0)
            {
                if (itemData[actionQueue[unitData[unit][25+i*2]][0]][5] == 0)
                {
                    if (itemData[actionQueue[unitData[unit][25+i*2]][0]][9] == pointId)
                    {
                        return unitData[unit][26+i*2];
                    }
                }
            }
        }
        return unitTypes[unitData[unit][3]][pointId];

    }
	    private static void cancelAction(int slot)
    {
        //remove from schedule array
        switch (itemData[actionQueue[slot][0]][5])
        {
            case 0:
            case 2:
            case 3:
                for (int i=0;i<3;i++)
                {
                    if (unitData[actionQueue[slot][4]][25+i*2] == slot)
                    {
                        unitData[actionQueue[slot][4]][25+i*2] = -1;

                        switch (actionQueue[slot][0])
                        {
                            case 11:
                                    unitData[actionQueue[slot][4]][0] = 0;
                                    colorSeed++;
                                    if (colorSeed > 10)
                                    {
                                        colorSeed = 1;
                                    }

                                    //fill one of the last ten area entries at the unit's position
                                    int seed = areas.length - colorSeed;
                                    areas[seed][0] = 99;
                                    areas[seed][1] = (short)unitData[actionQueue[slot][4]][1];
                                    areas[seed][2] = (short)unitData[actionQueue[slot][4]][2];
                                    areas[seed][10] = (short)unitData[actionQueue[slot][4]][4];
                                    areas[seed][11] = 10;
                                    areas[seed][8] = 10;
                                    areas[seed][3] = 6;
                                    areas[seed][4] = 0;
                                    areas[seed][6] = 1;
                                    areas[seed][7] = 1;
                                    areas[seed][5] = 1;
                                    cellGrid[unitData[actionQueue[slot][4]][1]][unitData[actionQueue[slot][4]][2]] = seed+8192;
                                break;
                            default:
                                break;
                        }



                    }
                }
                break;
            default:
                break;
        }
        actionQueue[slot][0] = -1;//clear the action slot

    }
  
	private static int findSlotValueOfType(int unit, int actionType)
    {
        for (int i=0;i<3;i++)
        {
            if (unitData[unit][25+i*2] >= 0)
            {
                if (actionQueue[unitData[unit][25+i*2]][0] == actionType)
                {
                    return unitData[unit][26+i*2];
                }
            }
        }
        return -1;
    }
	
	private static void setCurrentPlayer(int nextplayer)
    {
       action = nextplayer;
        if (nextplayer == -1)
        {
            return;
        }
        //init the new set player's events
        for (int i=0;i<events.length;i++)
        {
            if (events[i][4] == nextplayer)
                if (events[i][10] == -1)
                {
                    events[i][10] = 0;
                }
        }
    }
	private void changeHitPointsAt(int x, int y, int points)
    {
        if (cellGrid[x][y] >= 16384)
        {
            if (unitData[cellGrid[x][y]-16384][0] != 0)
            {
                int maxhp = 0;
                if (unitData[cellGrid[x][y]-16384][14] >= 0)
                {
                    maxhp += unitStats[unitData[cellGrid[x][y]-16384][14]][7] * groupSlots[unitData[cellGrid[x][y]-16384][14]][3];
                }
                unitData[cellGrid[x][y]-16384][5] += points;
                if (unitData[cellGrid[x][y]-16384][5] > unitTypes[unitData[cellGrid[x][y]-16384][3]][1] + maxhp)
                {
                    unitData[cellGrid[x][y]-16384][5] = unitTypes[unitData[cellGrid[x][y]-16384][3]][1] + maxhp;
                }
                if (unitData[cellGrid[x][y]-16384][5] <= 0)
                {
                    killUnit(cellGrid[x][y]-16384, -1);
                }
            }
        }
    }
	private void changeHitPoints(int unit, int points)
    {
        int maxhp = 0;
        if (unitData[unit][14] >= 0)
        {
            maxhp += unitStats[unitData[unit][14]][7] * groupSlots[unitData[unit][14]][3];
        }
        unitData[unit][5] += points;
        if (unitData[unit][5] > unitTypes[unitData[unit][3]][1] + maxhp)
        {
            unitData[unit][5] = unitTypes[unitData[unit][3]][1] + maxhp;
        }
        if (unitData[unit][5] <= 0)
        {
            killUnit(unit, -1);
        }
    }
	private void moveUnit(int unit)
    {
        if (findSlotValueOfType(unit, 18) != 1)
        {
        int oldstate = unitData[unit][7];

        int attackradius = findSlotValue(unit, 23);
        int speed = findSlotValue(unit, 19);
        short sight = unitTypes[unitData[unit][3]][18];

        new StringBuffer().append("FINDNEAREST ").append(unitData[unit][1]).append(" ").append(unitData[unit][2]).toString();

        boolean changedgoal = false;

        if (unitData[unit][4] != playerSide && unitData[unit][4] != 3)
        {
            searchTargetTiles(unitData[unit][1],unitData[unit][2],1,1,unitData[unit][4],sight,4);
            if (targetX >= 0 && targetY >= 0)
            {
                changedgoal = true;

                unitData[unit][9] = cellGrid[targetX][targetY];
                unitData[unit][8] = cellGrid[targetX][targetY];

                unitData[unit][7] = 2;
                unitData[unit][6] = getDirection(targetX-unitData[unit][1],targetY-unitData[unit][2]);
            }
        }

        if (!changedgoal)
        {

        //move to player commanded location
        if (unitData[unit][4] == playerSide && unitData[unit][7] == 1)
        {
            searchTargetTiles(unitData[unit][1],unitData[unit][2],attackradius,9+1,unitData[unit][4],0,4);
        }

        //no move target set
        if (unitData[unit][9] <= 0)
        {
            unitData[unit][8] = 0;
            //local search for enemy
            if (unitData[unit][4] != playerSide || unitData[unit][7] != 1)
            {
                searchTargetTiles(unitData[unit][1],unitData[unit][2],attackradius,1,unitData[unit][4],sight,4);
                if (targetX >= 0 && targetY >= 0)
                {
                    //get speed to see if the target is so far that we can't attack
                    if (speed < estimateDistance(unitData[unit][1],unitData[unit][2],targetX,targetY))
                    {
                        int targetcell = 0;
                        int guy = 0;
                        if (cellGrid[targetX][targetY] >= 16384)
                        {
                            guy = cellGrid[targetX][targetY] - 16384;
                            if (unitData[guy][4] < 3 && unitData[guy][4] != unitData[unit][4])
                            {
                                new StringBuffer().append("TRYING TO MOVE ").append(unit).toString();
                                moveHero(9, unit, targetX, targetY);
                            }
                        }
                        else if (cellGrid[targetX][targetY] >= 4096 && cellGrid[targetX][targetY] < 8192)
                        {
                            guy = cellGrid[targetX][targetY] - 4096;
                            if (buildingData[guy][4] < 3 && buildingData[guy][4] != unitData[unit][4])
                            {
                                new StringBuffer().append("TRYING TO MOVE ").append(unit).toString();
                                moveHero(10, unit, targetX, targetY);
                            }
                        }
                        else if (cellGrid[targetX][targetY] >= 8192)
                        {
                            guy = cellGrid[targetX][targetY] - 8192;
                            if (areas[guy][10] < 3 && areas[guy][10] != unitData[unit][4])
                            {
                                new StringBuffer().append("TRYING TO MOVE ").append(unit).toString();
                                moveHero(10, unit, targetX, targetY);
                            }
                        }
                    }
                    else
                    {
                        int targetcell = cellGrid[targetX][targetY];
                        if (unitData[unit][9] <= 0 || unitData[unit][9] == targetcell)
                        {
                            unitData[unit][8] = targetcell;
                            unitData[unit][7] = 2;
                            unitData[unit][6] = getDirection(targetX-unitData[unit][1],targetY-unitData[unit][2]);
                        }
                    }
                }
                else
                {
                    //no target found, drop an attack on a unit
                    if (unitData[unit][8] >= 16384 && unitData[unit][7] == 2)
                    {
                        unitData[unit][7] = 0;
                        unitData[unit][8] = -1;
                    }
                }
            }
        }
        else
        {
            int moverange = 0;
            if (unitData[unit][9] >= 16384)
            {
                int unit2 = unitData[unit][9] - 16384;
                targetX = unitData[unit2][1];
                targetY = unitData[unit2][2];
                moverange = unitData[unit2][5];
            }
            else if (unitData[unit][9] >= 4096 && unitData[unit][9] < 8192)
            {
                int building = unitData[unit][9] - 4096;
                searchTargetTiles(unitData[unit][1],unitData[unit][2],unitTypes[unitData[unit][3]][19],2,unitData[unit][9],unitTypes[unitData[unit][3]][18],4);
                if (targetX < 0)
                {
                    targetX = buildingData[building][1];
                    targetY = buildingData[building][2];
                }
                moverange = buildingData[building][5];
            }
            else if (unitData[unit][9] >= 8192 && unitData[unit][9] < 16384)
            {
                int unit2 = unitData[unit][9] - 8192;
                searchTargetTiles(unitData[unit][1],unitData[unit][2],unitTypes[unitData[unit][3]][19],2,unitData[unit][9],unitTypes[unitData[unit][3]][18],4);
                if (targetX < 0)
                {
                    targetX = areas[unit2][1];
                    targetY = areas[unit2][2];
                }
                moverange = areas[unit2][11];
            }
            if (moverange > 0)// normal move
            {
                if (speed < estimateDistance(unitData[unit][1],unitData[unit][2],targetX,targetY))
                {
                    moveHero(1, unit, targetX, targetY);
                }
                else
                {
                    unitData[unit][8] = unitData[unit][9];

                    unitData[unit][7] = 2;
                    unitData[unit][6] = getDirection(targetX-unitData[unit][1],targetY-unitData[unit][2]);
                }
            }
            else
            {
                //target has nothing left, give up
                unitData[unit][8] = 0;
                unitData[unit][9] = 0;
                unitData[unit][7] = 0;
            }
        }
        if (unitData[unit][7] != oldstate)
        {
            resetCounters(unit);
        }
        }
        }
    }
	
    private void tickTimers()
    {
        for (int i=0;i<events.length;i++)
        {
            if (events[i][10] >= 0)
            {
                if (events[i][9] <= events[i][10])
                {
                    runEvent(i);
                    events[i][10] = -1;
                    continue;
                }

                if (gameState == 0)
                {
                    events[i][10]++;
                }

            }
        }
    }
	
}
