import javax.microedition.lcdui.Graphics;

public final class GameWorld {
  public static int playerSide;
  public static int[][] unitData;
  public static short[][] unitTypes;
  public static int[][] groupSlots;
  public static short[][] unitStats;
  public static byte[][] cellFlags;
  public static int[][] coins;
  public static int[][] buildingData;
  public static int[][] dropItems;

  public static Sprite tileImages;
  public static Sprite iconSprite;
  public static Sprite[] fontSprites;
  public static Sprite[] buildingSprites;
  public static Sprite[] unitSprites;
  public static Sprite[] bgSprites;
  public static Sprite[] effectSprites;

  public static byte[][] tileMap;
  public static int[][] cellGrid;
  public static int[][] cellIds;
  public static short[][] areas;

  public static int mapWidth;

  public static int mapHeight;

  public static int viewX;

  public static int bonusB;

  public static int frameCount;

  public static int animFrame;

  public static int cameraX;
  public static int cameraY;
  public static int cursorX;
  public static int cursorY;
  public static int selected = -1;

  public static int[] altSlotStates;

  public static int focusIndex = 0;
  public static int mode;

  public static int selectedGroup;

  public static int highlightColor;

  public static int targetX;
  public static int[] buildingFlags;

  private void drawUnitStatus(int unitIndex) {
    int visible = 0;

    if (unitVisibility(unitIndex) > 0)
      visible = 1;
    else if ((unitData[unitIndex][1] == cursorX) && (unitData[unitIndex][2] == cursorY)) {
      if (cellFlags[unitData[unitIndex][1]][unitData[unitIndex][2]] == 0)
        visible = 1;
    }

    if (visible == 0)
      return;

    int hp = unitData[unitIndex][5];
    int maxHp = unitTypes[unitData[unitIndex][3]][1];
    int barWidth = 0;
    int barHeight = 0;

    GameScreen.graphics.setColor(0);

    if (unitData[unitIndex][14] >= 0) {
      maxHp += unitStats[unitData[unitIndex][14]][7] * groupSlots[unitData[unitIndex][14]][3];

      int baseX = unitData[unitIndex][1] * 24 + unitData[unitIndex][12] - cameraX + 12;
      int baseY = unitData[unitIndex][2] * 24 + unitData[unitIndex][13] - cameraY - 15;

      switch (unitData[unitIndex][4]) {
        case 0:
          iconSprite.draw(GameScreen.graphics, 71, baseX, baseY, 0, 0, 1);
          break;
        case 1:
          iconSprite.draw(GameScreen.graphics, 73, baseX, baseY, 0, 0, 1);
          break;
        case 2:
        case 3:
          iconSprite.draw(GameScreen.graphics, 75, baseX, baseY, 0, 0, 1);
          break;
      }

      int statusColor;
      int slotHp = groupSlots[unitData[unitIndex][14]][2];
      int slotMaxHp = groupSlots[unitData[unitIndex][14]][1];
      int slotWidth = groupSlots[unitData[unitIndex][14]][5];

      barWidth = hp * 13 / maxHp;
      barHeight = slotHp * 13 / slotMaxHp;
      int slotWidthDraw = slotWidth * 13 / 1000;

      if (barWidth > 6)
        statusColor = 65280;
      else if (barWidth > 3)
        statusColor = 16776960;
      else
        statusColor = 16711680;

      GameScreen.graphics.setColor(statusColor);

      if (unitData[unitIndex][14] == selectedGroup)
        GameScreen.graphics.setColor(highlightColor);

      GameScreen.graphics.fillRect(baseX - 6, baseY - 13, barWidth, 2);
      GameScreen.graphics.setColor(6482421);
      GameScreen.graphics.fillRect(baseX - 6, baseY - 10, barHeight, 1);

      GameScreen.graphics.clipRect(baseX - 6, baseY - 10, slotWidthDraw, 20);

      switch (unitData[unitIndex][4]) {
        case 0:
          iconSprite.draw(GameScreen.graphics, 72, baseX, baseY, 0, 0, 1);
          break;
        case 1:
          iconSprite.draw(GameScreen.graphics, 74, baseX, baseY, 0, 0, 1);
          break;
      }

      GameScreen.graphics.setClip(0, 0, 176, 188);
      return;
    }

    int barW = hp * 10 / maxHp;

    GameScreen.graphics
        .drawRect(unitData[unitIndex][1] * 24 - cameraX + unitData[unitIndex][12] + 6,
            unitData[unitIndex][2] * 24 - cameraY + unitData[unitIndex][13] - 3 - 1 -
                unitTypes[unitData[unitIndex][3]][4], 11, 3);
    GameScreen.graphics.setColor(8947848);
    GameScreen.graphics.fillRect(unitData[unitIndex][1] * 24 - cameraX + unitData[unitIndex][12] + 7,
        unitData[unitIndex][2] * 24 - cameraY + unitData[unitIndex][13] - 3 -
            unitTypes[unitData[unitIndex][3]][4], 10, 2);

    if (barW > 5)
      GameScreen.graphics.setColor(65280);
    else if (barW > 2)
      GameScreen.graphics.setColor(16776960);
    else
      GameScreen.graphics.setColor(16711680);

    GameScreen.graphics.fillRect(unitData[unitIndex][1] * 24 - cameraX + unitData[unitIndex][12] + 7,
        unitData[unitIndex][2] * 24 - cameraY + unitData[unitIndex][13] - 3 -
            unitTypes[unitData[unitIndex][3]][4], barW, 2);

    GameScreen.graphics.setColor(0);
  }

  private static int category(int level) {
    switch (level) {
      case 1:
      case 11:
      case 31:
      case 41:
        return 0;
      case 2:
      case 3:
      case 12:
      case 32:
      case 33:
      case 42:
        return 1;
      case 4:
      case 34:
        return 2;
      case 5:
      case 6:
      case 35:
      case 36:
        return 3;
      case 7:
      case 37:
      case 63:
        return 4;
    }
    return 0;
  }

  private static boolean inside(int x, int y) {
    if (cellFlags[x][y] != 0)
      return false;

    for (int yy = bonusB - 1; yy <= (bonusB + 8 + 1); ++yy) {
      for (int xx = viewX - 1; xx <= (viewX + 7 + 1); ++xx) {
        if ((y == yy) && (x == xx))
          return true;
      }
    }
    return false;
  }

  private void drawWorld() {
    // Drop items, lower layer
    for (int i = 0; i < dropItems.length; ++i) {
      int building = dropItems[i][4];
      int frame = dropItems[i][3];
      int unitType = dropItems[i][5];
      int ax = dropItems[i][1] - GameScreen.scrollX;
      int ay = dropItems[i][2] - GameScreen.scrollY;
      int cx = dropItems[i][1] / 24;
      int cy = dropItems[i][2] / 24;
      boolean show = true;
      if (cellFlags[cx][cy] == 0) {
        show = true;
      } else {
        show = false;
      }
      boolean active = dropItems[i][6] == 0;
      if (show && active) {
        if (frame == 0)
          unitSprites[building].drawFrame(GameScreen.graphics, unitType, 0, ax, ay, 0, 0, 0);
        if (frame == 1)
          unitSprites[building].drawFrame(GameScreen.graphics, unitType,
              animFrame % unitSprites[building].frameCounts[unitType], ax, ay, 0, 0, 0);
      }
    }
    // Effects, lower layer
    for (int i = 0; i < cellIds.length; ++i) {
      if ((cellIds[i][4] > 0) && (cellIds[i][6] == 0)) {
        int ex = cellIds[i][0] - cameraX;
        int ey = cellIds[i][1] - cameraY;
        int eeffect = cellIds[i][2];
        int eframe = cellIds[i][3];
        if (eeffect < 100)
          effectSprites[eeffect].drawFrame(GameScreen.graphics, eframe,
              cellIds[i][5] % effectSprites[eeffect].frameCounts[eframe], ex, ey, 0, 0, 0);
        else if (eeffect < 200) {
          eeffect -= 100;
          buildingSprites[eeffect].drawFrame(GameScreen.graphics, eframe,
              cellIds[i][5] % buildingSprites[eeffect].frameCounts[eframe], ex, ey, 0, 0, 0);
        } else if (eeffect < 300) {
          eeffect -= 200;
          unitSprites[eeffect].drawFrame(GameScreen.graphics, eframe,
              cellIds[i][5] % unitSprites[eeffect].frameCounts[eframe], ex, ey, 0, 0, 0);
        }
        --cellIds[i][4];
        ++cellIds[i][5];
      }
    }
    updateMovers();
    // Coins
    for (int i = 0; i < coins.length; ++i) {
      int frame = coins[i][5];
      int sx = coins[i][1] * 24 - GameScreen.scrollX;
      int sy = coins[i][2] * 24 - GameScreen.scrollY;
      boolean visible;
      if ((0 - 24 <= sx) && (0 - 24 <= sy)
          && ((GameScreen.canvasWidth > sx) && (GameScreen.canvasHeight > sy)))
        visible = true;
      else
        visible = false;
      if (visible) {
        if (coins[i][0] > 0) {
          if (cellFlags[coins[i][1]][coins[i][2]] == 0) {
            effectSprites[4].drawFrame(GameScreen.graphics, frame, animFrame % 8, sx, sy, 0, 0, 0);
          }
        }
      }
    }
    // Sprites loop
    for (int y = bonusB - 1; y <= (bonusB + 8 + 1); ++y) {
      // Units offset upwards are drawn before the row's cells
      for (int x = viewX - 1; x <= (viewX + 7 + 1); ++x) {
        if ((x < mapWidth) && (y < mapHeight) && (x >= 0) && (y >= 0)) {
          if (cellGrid[x][y] <= 0)
            continue;
          if (cellGrid[x][y] >= 16384) {
            int i = cellGrid[x][y] - 16384;
            if (unitData[i][13] < 0)
              drawUnit(i);
          }
        }
      }

      for (int x = viewX - 1; x <= (viewX + 7 + 1); ++x) {
        if ((x < mapWidth) && (y < mapHeight) && (x >= 0) && (y >= 0)) {
          if (cellGrid[x][y] <= 0)
            continue;
          int i;
          if (cellGrid[x][y] >= 16384) {
            i = cellGrid[x][y] - 16384;
            if (unitData[i][13] == 0)
              if (cellFlags[x][y] == 0)
                drawUnit(i);
              else if ((y > 0) && (cellFlags[x][y - 1] == 0))
                drawUnit(i);
              else if ((x > 0) && (cellFlags[x - 1][y] == 0))
                drawUnit(i);
              else if ((x < mapWidth) && (cellFlags[x + 1][y] == 0))
                drawUnit(i);
          } else if (cellGrid[x][y] >= 8192) {
            i = cellGrid[x][y] - 8192;
            if ((areas[i][5] == 1) && (cellFlags[x][y] == 0)) {
              if ((inside(x - 1, y)) && (cellGrid[x][y] == cellGrid[x - 1][y])) {
              } else if ((inside(x, y - 1)) && (cellGrid[x][y] == cellGrid[x][y - 1])) {
              } else
                buildingSprites[areas[i][3]].drawFrame(GameScreen.graphics, areas[i][4],
                    animFrame % buildingSprites[areas[i][3]].frameCounts[areas[i][4]],
                    areas[i][1] * 24 - cameraX, areas[i][2] * 24 - cameraY, 0, 0, 0);
            }
          } else if (cellGrid[x][y] >= 4096) {
            i = cellGrid[x][y] - 4096;
            int ix;
            if (buildingData[i][8] <= 0) {
              if ((buildingData[i][3] == 16) || (buildingData[i][3] == 46) || (buildingData[i][3] == 52) || (buildingData[i][3] == 51) || (buildingData[i][3] == 22) || (buildingData[i][3] == 21) || (buildingData[i][3] == 53))
                GameScreen.graphics.clipRect(x * 24 - cameraX, (y - 2) * 24 - cameraY, 24 * 2, 24 * 2 + 5);
              else
                GameScreen.graphics.clipRect(x * 24 - cameraX, (y - 1) * 24 - cameraY, 24 * 2, 24 + 5);
            } else if (buildingData[i][8] == 1) {
              for (ix = -1; ix < 3; ++ix) {
                GameScreen.drawTile(tileMap, tileImages, buildingData[i][1] + ix, buildingData[i][2]);
                GameScreen.drawTile(tileMap, tileImages, buildingData[i][1] + ix, buildingData[i][2] + 1);
                GameScreen.drawTile(tileMap, tileImages, buildingData[i][1] + ix, buildingData[i][2] + 2);
              }
            }
            if ((buildingData[i][1] == x) && (buildingData[i][2] == y)) {
              switch (buildingData[i][3]) {
                case 0:
                  if (((cellFlags[x][y] == 0) || (cellFlags[x + 1][y] == 0) || (cellFlags[x][y + 1] == 0) || (cellFlags[x + 1][y + 1] == 0))) {
                    GameScreen.graphics.setClip(0, 0, 176, 188);
                    int bx = buildingData[i][1] * 24 + 26 - cameraX;
                    int by = buildingData[i][2] * 24 - 2 - cameraY;
                    int nivel1 = Math.abs(buildingData[i][8]) * 30 / 1000;
                    int nivel2 = (1000 - buildingData[i][8]) * 30 / 1000;
                    int nivel3 = (1000 + buildingData[i][8]) * 30 / 1000;
                    GameScreen.graphics.clipRect(bx - 13, by - 20, 13 * 2, 49);
                    bgSprites[unitTypes[0][20]].draw(GameScreen.graphics, 2, bx, by + nivel1, 0, 0, 0);
                    bgSprites[unitTypes[0][20]]
                        .draw(GameScreen.graphics, 3, bx, by + nivel2, 0, 0, 0);
                    bgSprites[unitTypes[0][20]]
                        .draw(GameScreen.graphics, 1, bx, by + nivel3, 0, 0, 0);
                    GameScreen.graphics.setClip(0, 0, 176, 188);
                  }
                  break;
                default:
                  if ((cellFlags[x][y] == 0) && (cellFlags[x + 1][y] == 0)) {
                    int bx = buildingData[i][1] * 24 - cameraX;
                    int by = buildingData[i][2] * 24 - cameraY;
                    int level;
                    if (buildingData[i][8] > 0) {
                      level = buildingData[i][5] * 25 / unitTypes[buildingData[i][3]][1];
                      bgSprites[unitTypes[buildingData[i][3]][20]].drawFrame(GameScreen.graphics,
                          unitTypes[buildingData[i][3]][21] * 3, level, buildingData[i][1] * 24 - cameraX,
                          buildingData[i][2] * 24 - cameraY, 0, 0, 0);
                      GameScreen.graphics.setClip(0, 0, 176, 188);
                      level = buildingData[i][8] * 100 / unitTypes[buildingData[i][3]][1];
                      if (level > 90) {
                        String s = new StringBuffer().append("- ").append(unitTypes[buildingData[i][3]][16]).toString();
                        fontSprites[2].shadow = 1;
                        fontSprites[2]
                            .drawText(GameScreen.graphics, s, bx, by + (level - 85), Graphics.LEFT);
                        fontSprites[2].shadow = 0;
                      }
                      effectSprites[2].drawFrame(GameScreen.graphics, 12, animFrame % effectSprites[2].frameCounts[12], bx, by, 0, 0, 0);
                    } else {
                      level = 3 * (unitTypes[buildingData[i][3]][1] / 4);
                      int level1 = unitTypes[buildingData[i][3]][1] / 2;
                      int level2 = unitTypes[buildingData[i][3]][1] / 4;
                      int buildFrame = 15 + buildingData[i][5] * 10 / unitTypes[buildingData[i][3]][1];
                      bgSprites[unitTypes[buildingData[i][3]][20]].drawFrame(GameScreen.graphics,
                          unitTypes[buildingData[i][3]][21] * 3, buildFrame, bx, by, 0, 0, 0);
                      GameScreen.graphics.setClip(0, 0, 176, 188);
                      int frame = -1;
                      if ((buildingData[i][5] <= level) && (buildingData[i][5] > level1)
                          && (buildingData[i][8] <= 0)) {
                        frame = 9;
                      }
                      if ((buildingData[i][5] <= level1) && (buildingData[i][5] > level2)
                          && (buildingData[i][8] <= 0)) {
                        frame = 10;
                      }
                      if ((buildingData[i][5] <= level2) && (buildingData[i][8] <= 0)) {
                        frame = 11;
                      }
                      if (frame != -1) {
                        effectSprites[2].drawFrame(GameScreen.graphics, frame, animFrame % effectSprites[2].frameCounts[frame], bx, by, 0, 0, 0);
                      }
                    }
                    int _frc = animFrame % 80;
                    short gold = unitTypes[buildingData[i][3]][17];
                    if ((playerSide == buildingData[i][4]) && (_frc < 40) && (buildingData[i][8] == 0)
                        && (gold != 0)) {
                      fontSprites[2].drawText(GameScreen.graphics, new StringBuffer().append("+").append(gold).toString(), bx + 5, by + 40 - _frc, Graphics.LEFT);
                    }
                    if (cellGrid[cursorX][cursorY] == 4096 + i) {
                      int vida = buildingData[i][5];
                      int vidamax = unitTypes[buildingData[i][3]][1];
                      if (vidamax == 0) {
                        vidamax = 1;
                      }
                      vida = vida * 25 / vidamax;
                      int fix = 0;
                      if (buildingData[i][11] == -1) {
                        fix = 3;
                      }

                      if (buildingData[i][8] > 0) {
                        int progress = (100 - buildingData[i][8]) * 25 / 100;
                        GameScreen.graphics.setColor(0);
                        GameScreen.graphics.fillRect(bx + 8 + fix, by - 1, 27, 4);
                        GameScreen.graphics.setColor(39423);
                        GameScreen.graphics.fillRect(bx + 9 + fix, by, progress, 2);
                      } else {
                        GameScreen.graphics.setColor(0);
                        GameScreen.graphics.fillRect(bx + 8 + fix, by - 1, 27, 4);
                      }
                      GameScreen.graphics.setColor(65280);
                      GameScreen.graphics.fillRect(bx + 9 + fix, by, vida, 2);

                      int build = -1;
                      if (buildingData[i][11] != -1) {
                        build = buildingData[i][10];
                      }
                      if (build > 0) {
                        if ((buildingData[i][11] >= 0)) {
                          int a = unitData[buildingData[i][11]][3];
                          int b = unitData[buildingData[i][11]][19];
                          int c = unitTypes[a][22];
                          if (unitData[buildingData[i][11]][14] >= 0) {
                            c = unitData[buildingData[i][11]][5] / 3;
                          }
                          int d = 25 - b * 25 / c;
                          if ((b > 0) && (b < c)) {
                            GameScreen.graphics.setColor(0);
                            GameScreen.graphics.fillRect(bx + 8, by + 2, 27, 4);
                            GameScreen.graphics.fillRect(bx + 10 + 25, by - 1, 7 - 2, 7);
                            GameScreen.graphics.setColor(6482421);
                            GameScreen.graphics.fillRect(bx + 9, by + 3, d, 2);
                            fontSprites[0]
                                .drawText(GameScreen.graphics, new StringBuffer().append("").append(build).toString(), bx + 12 + 25, by - 1, Graphics.HCENTER);
                            int nivel = c - b;
                            level = 20;
                            if (by + level - nivel > by) {
                              if (unitData[buildingData[i][11]][14] >= 0) {
                                int val = unitTypes[a][1] + unitStats[unitData[buildingData[i][11]][14]][7] * groupSlots[unitData[buildingData[i][11]][14]][3];
                                val /= 3;
                                String s = new StringBuffer().append("- ").append(val).toString();
                                fontSprites[2].shadow = 1;
                                fontSprites[2].drawText(GameScreen.graphics, s, bx, by + level - nivel, Graphics.LEFT);
                                fontSprites[2].shadow = 0;
                              } else {
                                String s = new StringBuffer().append("- ").append(unitTypes[a][16]).toString();
                                fontSprites[2].shadow = 1;
                                fontSprites[2].drawText(GameScreen.graphics, s, bx, by + level - nivel, Graphics.LEFT);
                                fontSprites[2].shadow = 0;
                              }
                            }
                          }
                        }
                      }
                    } else if (buildingData[i][8] > 0) {
                      int vidamax = unitTypes[buildingData[i][3]][1];
                      int vida = vidamax - buildingData[i][8];
                      vida = vida * 25 / vidamax;
                      GameScreen.graphics.setColor(0);
                      GameScreen.graphics.fillRect(bx + 11, by - 1, 27, 4);
                      GameScreen.graphics.setColor(39423);
                      GameScreen.graphics.fillRect(bx + 12, by, vida, 2);
                    }
                  }
                  break;
              }
            }
            GameScreen.graphics.setClip(0, 0, 176, 188);
          }
        }
      }

      // Units offset downwards are drawn after the row's cells
      for (int x = viewX - 1; x <= (viewX + 7 + 1); x++) {
        if ((x < mapWidth) && (y < mapHeight) && (x >= 0) && (y >= 0)) {
          if (cellGrid[x][y] <= 0)
            continue;
          if (cellGrid[x][y] >= 16384) {
            int i = cellGrid[x][y] - 16384;
            if (unitData[i][13] > 0)
              drawUnit(i);
          }
        }
      }
    }
    // Drop items, upper layer
    for (int i = 0; i < dropItems.length; ++i) {
      int building = dropItems[i][4];
      int frame = dropItems[i][3];
      int unitType = dropItems[i][5];
      int ax = dropItems[i][1] - GameScreen.scrollX;
      int ay = dropItems[i][2] - GameScreen.scrollY;
      int cx = dropItems[i][1] / 24;
      int cy = dropItems[i][2] / 24;
      boolean show = true;
      if (cellFlags[cx][cy] == 0) {
        show = true;
      } else {
        show = false;
      }
      boolean active = dropItems[i][6] == 1;
      if (show && active) {
        if (frame == 0) {
          unitSprites[building].drawFrame(GameScreen.graphics, unitType, 0, ax, ay, 0, 0, 0);
        }
        if (frame == 1) {
          unitSprites[building].drawFrame(GameScreen.graphics, unitType,
              animFrame % unitSprites[building].frameCounts[unitType],
              ax, ay, 0, 0, 0);
        }
      }
    }
    // Effects, upper layer
    for (int i = 0; i < cellIds.length; ++i) {
      if ((cellIds[i][4] > 0) && (cellIds[i][6] == 1)) {
        int ex = cellIds[i][0] - cameraX;
        int ey = cellIds[i][1] - cameraY;
        int eeffect = cellIds[i][2];
        int eframe = cellIds[i][3];
        if (eeffect < 100) {
          effectSprites[eeffect].drawFrame(GameScreen.graphics, eframe,
              cellIds[i][5] % effectSprites[eeffect].frameCounts[eframe], ex, ey, 0, 0, 0);
        } else if (eeffect < 200) {
          eeffect -= 100;
          buildingSprites[eeffect].drawFrame(GameScreen.graphics, eframe,
              cellIds[i][5] % buildingSprites[eeffect].frameCounts[eframe], ex, ey, 0, 0, 0);
        } else if (eeffect < 300) {
          eeffect -= 200;
          unitSprites[eeffect].drawFrame(GameScreen.graphics, eframe,
              cellIds[i][5] % unitSprites[eeffect].frameCounts[eframe],
              ex, ey, 0, 0, 0);
        }
        --cellIds[i][4];
        ++cellIds[i][5];
      }
    }
  }
}
