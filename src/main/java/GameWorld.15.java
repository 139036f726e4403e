public final class GameWorld {

  public static int speed = 1;

  public static boolean paused = false;

  public static int frameCount = 0;

//#mapEdit start
  public static boolean[] flags;
  public static int cameraTick = 0;
//#mapEdit end
  public PathFinder board;

  public static int pendingCount2 = 0;

//buttons being pressed
  public static final int[] bitMasks = {
      262144, 128, 2, 8, 512, 524288
  };

  public static int[] counters = {0, 0, 0, 0, 0, 0};
  public static int counter;

  public static int cursorIndex = 0;

  public static int[][] slotTargets = {
      {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}};

  //currently selected item
  public static int selected = -1;
//#mapEdit start
  public static int forcedIndex;

  public static int activeState = -1;

  public static int cursorFrame;
//#mapEdit end
//End global variables

  public static boolean autoAttack = false;

  //item definition
  public static short[][] itemData;
  public static short[][] unitTypes;

  public static int[][] groupSlots;

  public static int selectedGroup;

  // team whose units are controlled through the interface
  public static int playerTeam;

  /**
   * Holds all the images for the different unit types
   */
  public static Sprite[] cardFrames;

  // unit occupying each map slot (unit id + 16384)
  public static int[][] cellGrid;

  //#mapEdit start
  //0=blocked
  //1=free
  //2=cursor is blocking the slot
  //3=cursos is blocking a slot adjacent to the slot
  //#mapEdit end
  
  public static byte[][] cellFlags;

  public static int[][] buildingData;

  //hold information for one specific unit
  public static int[][] unitData;

  public static short[][] areas;

  public static int[][] coins;

  public static int[][] projectiles;

  public static int mapWidth;
  public static int mapHeight;

  public static int gold = 0;

  public static int cameraX, cameraY;

  private void setTarget(int id, int targetSlotX, int targetSlotY) {
    unitData[id][12] =
        (targetSlotX - unitData[id][1]) * 24;
    unitData[id][13] =
        (targetSlotY - unitData[id][2]) * 24;
    unitData[id][6] =
        getDirection(unitData[id][1] - targetSlotX, unitData[id][2] - targetSlotY);
  }

  /**
   * Moves a unit along its path, one slot at a time, and handles what it
   * meets on the way.
   */
  private void updateUnit2(int id) {
    counters[2]++;
    if (unitData[id][0] <= 0 || unitData[id][7] == 2) {
      return;
    }
    if (unitData[id][16] <= 0) { //Ready to advance on the path

      //Get new position
      if (PathFinder.paths[id] == null) {
        return;
      }
      if (unitData[id][4] == playerTeam) { //Player unit that can be controlled through interface

        if (selectedGroup >= 0 && groupSlots[selectedGroup][0] == id && selected >= 0 && activeState == 1 &&
            itemData[selected][1] > 1) {
          int destinationX = 0;
          int destinationY = 0;
          if (itemData[selected][1] != 2 && itemData[selected][1] != 3 && itemData[selected][1] != 5) {
            destinationX = PathFinder.paths[id][PathFinder.paths[id].length - 2];
            destinationY = PathFinder.paths[id][PathFinder.paths[id].length - 1];
          }
          else {
            if (unitData[id][9] >= 16384) {
              destinationX = unitData[unitData[id][9] - 16384][1];
              destinationY = unitData[unitData[id][9] - 16384][2];
            }
            else if (unitData[id][9] >= 8192) {
              destinationX = areas[unitData[id][9] - 8192][1];
              destinationY = areas[unitData[id][9] - 8192][2];
            }
            else if (unitData[id][9] >= 4096) {
              destinationX = buildingData[unitData[id][9] - 4096][1];
              destinationY = buildingData[unitData[id][9] - 4096][2];
            }
          }
          int distance = estimateDistance(unitData[groupSlots[selectedGroup][0]][1], unitData[groupSlots[selectedGroup][0]][2], destinationX, destinationY);
          if (distance <= 5) {
            queueAction(selected, itemData[selected][3], itemData[selected][13] == -1 ? 0 : -5, groupSlots[selectedGroup][0]);

//		  Stop the unit where it is
            unitData[id][17] = -1;
            unitData[id][18] = -1;
            unitData[id][9] = 0;
            unitData[id][7] = 0;
            PathFinder.setTarget(id, (short) unitData[id][1], (short) unitData[id][2]);
            selected = -1;
            activeState = 0;
          }
        }

        for (int slot = 0; slot < 20; slot++) {
          if (coins[slot][0] > 0 && unitData[id][1] == coins[slot][1] &&
              unitData[id][2] == coins[slot][2]) {
            int amount;
            switch (coins[slot][5]) {

              case 3:
                amount = coins[slot][6] - coins[slot][7];
                if (coins[slot][7] > 0) {
                  amount += GameCanvas.nextRandom() % (coins[slot][7] * 2);
                }
                if (amount != 0) {
                  gold += amount;
                  addEvent(coins[slot][1] * 24 - cameraX + 5, coins[slot][2] * 24 - cameraY + 5);
                  addEvent(coins[slot][1] * 24 - cameraX, coins[slot][2] * 24 - cameraY);
                  addEvent(coins[slot][1] * 24 - cameraX - 5, coins[slot][2] * 24 - cameraY - 5);
                  if (gold > 9999) {
                    gold = 9999;
                  }
                  else {
                    addMarker(unitData[id][1] * 24 + unitData[id][12] + 12,
                              unitData[id][2] * 24 + unitData[id][13], amount, 0);
                  }
                }
                coins[slot][0] = 0;
                for (int c = 0; c < projectiles.length; c++) {
                  if (projectiles[c][3] == 6 &&
                      (projectiles[c][12] == 0 || projectiles[c][12] > projectiles[c][13]) &&
                      projectiles[c][5] == coins[slot][8] && projectiles[c][8] < projectiles[c][6]) {
                    projectiles[c][8]++;
                  }
                }
                break;
            }
          }
        }
      }

      if (PathFinder.isPathFinished((byte)id)) { //Path finished
        unitData[id][20] = 0;
        if (unitData[id][7] == 1) {
          unitData[id][7] = 0;
        }
        return;
      }

//newposition
      int[] next;
      next = board.nextStep(id, 0);

      if (id >= 0) {
//Deregister unit in previous position
        cellGrid[unitData[id][1]][unitData[id][2]] = 0;
//#debug debug
        StringBuffer s = new StringBuffer();
        s.append("DELETING ");
        s.append(unitData[id][1]);
        s.append(unitData[id][2]);
        unitData[id][7] = 1;
        s.toString();
//Get new target position of unit
        int lastx = unitData[id][1];
        int lasty = unitData[id][2];
        unitData[id][1] = next[0];
        unitData[id][2] = next[1];
//Register unit in next dest
        cellGrid[unitData[id][1]][unitData[id][2]] = (short) (id + 16384);
        s = new StringBuffer();
        s.append("ALLOCATING ");
        s.append(id);
        s.append("IN ");
        s.append(unitData[id][1]);
        s.append(unitData[id][2]);
        s.toString();

        if (next[0] == lastx && next[1] == lasty) { //If standing still...
          unitData[id][7] = 0;
        }
        else {
//otherwise moving
          unitData[id][7] = 1;
          setTarget(id, lastx, lasty);
          unitData[id][20] = 0;
          unitData[id][16] = findSlotValue(id, 2) - 1;
          if (findSlotValue(id, 2) > 0) {
            if (unitData[id][12] > 0) {
              unitData[id][12] =
                  (24 * unitData[id][16]) / findSlotValue(id, 2);
            }
            else if (unitData[id][12] < 0) {
              unitData[id][12] =
                  -((24 * unitData[id][16]) / findSlotValue(id, 2));
            }
            if (unitData[id][13] > 0) {
              unitData[id][13] =
                  (24 * unitData[id][16]) / findSlotValue(id, 2);
            }
            else if (unitData[id][13] < 0) {
              unitData[id][13] =
                  -((24 * unitData[id][16]) / findSlotValue(id, 2));
            }
          }
          else {
            unitData[id][12] = 0;
            unitData[id][13] = 0;
          }
        }
      }

      if (PathFinder.isPathAtEnd((byte)id)) {
        return;
      }

      if (unitData[id][7] == 0 && PathFinder.paths[id] != null) {
        unitData[id][20]++;
        unitData[id][16] = 0;
      }
      if (unitData[id][20] == 8) { //If stuck for too many times...stop
        unitData[id][16] = 0;
        unitData[id][21] = 1;
      }
    }
    else {
      unitData[id][16]--;
      if (unitData[id][12] > 0) {
        unitData[id][12] =
            (24 * unitData[id][16]) / findSlotValue(id, 2);
      }
      else if (unitData[id][12] < 0) {
        unitData[id][12] =
            -((24 * unitData[id][16]) / findSlotValue(id, 2));
      }
      if (unitData[id][13] > 0) {
        unitData[id][13] =
            (24 * unitData[id][16]) / findSlotValue(id, 2);
      }
      else if (unitData[id][13] < 0) {
        unitData[id][13] =
            -((24 * unitData[id][16]) / findSlotValue(id, 2));
      }
    }
  }
  private static void resetCounters(int id) {
    unitData[id][10] = 0;
    unitData[id][11] = 0;
  }
  /**
   * Animates a units sprite
   */
  private void advanceAnimation(int id) {
    boolean cont = false;

    if (unitData[id][7] == 2 && unitData[id][16] > 0 &&
        unitData[id][10] == 0 &&
        unitData[id][11] == 0) {
      cont = true;
    }
    if (findSlotValue(id, 23) == 0 &&
        unitData[id][7] == 2) {
      cont = true;
    }

    if (!cont) {
      int cardType = unitData[id][3];

      short sheet = unitTypes[cardType][20];
      short moveModifier = unitTypes[cardType][21];
      int delay = 0;
      if ( (delay = cardFrames[sheet].getFrameDelay(
          unitData[id][7] * 8 +
          unitData[id][6] + moveModifier * 25,
          unitData[id][10])) != 0) {
        unitData[id][11]++;

        if (delay > unitData[id][11]) {
          return;
        }
        unitData[id][11] = 0;
        unitData[id][10]++;

        if (unitData[id][10] >= cardFrames[sheet].getFrameCount(unitData[id][7] *
            8 +
            unitData[id][6] + moveModifier * 25)) {
          unitData[id][10] = 0;
        }
      }
    }
  }

  /**
   * Bit mask of free neighbours of a slot: 4 left, 8 right, 2 up, 1 down.
   */
  public static int getNeighborMask(int slotX, int slotY) {
    int direction;

    if (cellFlags != null) {
      direction = 0;
      if (slotX > 0 && (cellFlags[slotX - 1][slotY] == 1 ||
                        cellFlags[slotX - 1][slotY] == 3
          )
          
          ) {
        
        direction += 4;
      }
      if (slotX < mapWidth - 1 &&
          (cellFlags[slotX + 1][slotY] == 1 ||
           cellFlags[slotX +
           1][slotY] == 3)
          ) {
        direction += 8;
      }
      if (slotY > 0 &&
          (cellFlags[slotX][slotY - 1] == 1 ||
           cellFlags[slotX][slotY - 1] == 3)
          ) {
        direction += 2;
      }
      if (slotY < mapHeight - 1 &&
          (cellFlags[slotX][slotY + 1] == 1 ||
           cellFlags[slotX][slotY + 1] == 3)
          ) {
        direction += 1;
      }

      if (cellFlags[slotX][slotY] != 1 && cellFlags[slotX][slotY] != 3
          ) { //If a building is in...not valid
        direction = 0;
      }
    }
    else {
      direction = 4 + 8 + 2 + 1;
    }

    return direction;
  }

  public static void markRegion(int startX, int startY) {
    if (cellFlags[startX][startY] != 0 && cellFlags[startX][startY] != 2
        ) {
      for (int x = startX - 1; x <= startX + 1; x++) {
        for (int y = startY - 1; y <= startY + 1; y++) {
          if (y <= 0 || x <= 0 || y >= mapHeight || x >= mapWidth) {
            continue;
          }

          if (cellFlags[x][y] == 1) {
            cellFlags[x][y] = 3;
          }
        }
      }
      cellFlags[startX][startY] = 2;
    }
  }


  /**
   * Approximate distance in slots between two positions.
   */
  private static int estimateDistance(int startX, int startY, int destX, int destY) {
    int returnValue = 0;
    int absebsiya = Math.max(Math.abs(destX - startX),
                             Math.abs(destY - startY));
    int ordenada = Math.min(Math.abs(destX - startX),
                            Math.abs(destY - startY));
    if (ordenada == 0) {
      return absebsiya;
    }

    switch (absebsiya) {

      case 1:
      case 2:
      case 3:
      case 4:
        if (ordenada < 2) {
          returnValue = absebsiya;
        }
        else if (ordenada == 2) {
          returnValue = absebsiya + 1;
        }
        else if (ordenada > 2) {
          returnValue = absebsiya + 2;
        }
        break;

      case 5:
      case 6:
        if (ordenada < 3) {
          returnValue = absebsiya;
        }
        else if (ordenada == 3) {
          returnValue = absebsiya + 1;
        }
        else if (ordenada > 3) {
          returnValue = absebsiya + 2;
        }
        break;
      case 7:
        if (ordenada < 4) {
          returnValue = absebsiya;
        }
        else if (ordenada == 4) {
          returnValue = absebsiya + 1;
        }
        else if (ordenada > 4) {
          returnValue = absebsiya + 2;
        }
        break;
      case 8:
      case 9:

        if (ordenada < 5) {
          returnValue = absebsiya;
        }
        else if (ordenada == 5) {
          returnValue = absebsiya + 1;
        }
        else if (ordenada > 5) {
          returnValue = absebsiya + 2;
        }
        break;
    }
    if (absebsiya > 9) {
      returnValue = absebsiya;
    }
    return returnValue;
  }

}
