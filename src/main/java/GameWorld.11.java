import javax.microedition.lcdui.Graphics;

public final class GameWorld {

	public static byte[] fillBytes = {'>', '>', '>', '>', '>', '>', '>'};

	public static int cameraTick = 0;
	public static int frameCount = 0;
	public static int gold2 = 0;
	public static int spare = 0;

	public static long elapsedTime;       // time of the last profiled frame
	public static int selected = -1;
	public static int activeState = -1;
	public static long[] frameTimings = {
		0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L
	}; // render timing breakdown array

	public static int mode;
	public static short[][] itemData;     // item data, [15]=overlay effect frame
	public static int[][] actionQueue;
	public static int phase;              // blink counter of the popup hint
	public static int[][] groupSlots;     // [0]=unit index
	public static int[] counters2;        // misc counters
	public static int idleTicks3;         // page index of the text shown in bubbles and popups
	public static int gameState;
	public static int heroCount;

	public static int activeEntry;
	public static int animPhase;
	public static int targetY;
	public static int holdCounter;

	public static int[] cursorPath;       // [0],[1]=cell, [2]=animation, [3]=frame (-1 = none)

	public static int playerSide;         // player team
	public static int focusIndex;
	public static int animFrame;          // animation frame counter
	public static int selectedGroup;
	public static Sprite tileImages;      // main tileset sprite
	public static Sprite backgroundSprite;// background/UI sprite
	public static Sprite iconSprite;      // icon/effect sprite
	public static Sprite[] fontSprites;   // array of font sprites
	public static Sprite[] effectSprites; // array of effect sprites
	public static byte[] tileTypes;
	public static byte[][] tileMap;       // tile index per cell
	public static int[][] cellGrid;       // cell contents: 4096+b=building, 8192+a=area, 16384+u=unit
	public static byte[][] cellFlags;     // per-cell flags; values above 1 mark cells to redraw
	public static short[][] unitTypes;    // [4]=vertical draw offset
	public static int[][] buildingData;   // buildings: [1]=x,[2]=y,[3]=state,[4]=team
	public static int[][] unitData;       // units: [0]=alive,[1]=x,[2]=y,[3]=type,[4]=team,[12]=drawX,[13]=drawY,[19]=curFrame,[22]=message,[23]=speech state,[25+2i]=equipment
	public static short[][] areas;        // areas: [1]=x,[2]=y,[8]=max hp,[10]=kind,[11]=hp
	public static int[][] damageNumbers;  // floating damage text entries: [age][x][y][amount][mode: 0=text,1=icon]
	public static int mapWidth;           // map width in tiles
	public static int mapHeight;          // map height in tiles
	public static int viewColumn;         // top-left tile column in viewport
	public static int bonusB;             // top-left tile row in viewport
	public static boolean profilingEnabled; // enable render timing profiler

	public static int cameraX, cameraY, cursorX, cursorY;
	public static int comboCount, comboTimer, selectedUnit, comboCount2;
	public static boolean cancelRequested;
	public static int focusUnit;
	public static int[][] extraCounts;    // popup entries: [0]=x,[1]=y,[2]=width,[3]=height,[4]=text id,[5]=text set
	public static int[][] baseCounts;     // particle effects: [0]=x (0 = inactive),[1]=y,[2]=frame
	public static int hudHidden;          // HUD hidden flag
	public static int cursor;             // vertical offset of speech bubbles
	public static int pendingAction;
	public static int dropCount;          // screen-shake offset
	public static int bonusTimer;
	public static int pendingHeal;
	public static boolean canCancel;
	public static int actionCount;
	public static int[][] bossSpawns;     // drifting objects: [0]=x,[1]=y,[2]=dx,[3]=dy,[4]=target dx,[5]=target dy

	public final void render2() {
		GameCanvas.drawMap(tileMap, tileImages, cameraX, cameraY);
		if (dropCount > 0) {
			--dropCount;
		}

		GameCanvas.blitBuffer(GameCanvas.backBuffer, cameraX + dropCount % 2, cameraY + dropCount % 2, 0, 0, false);
		GameCanvas.backBuffer.setClip(0, 0, 176, 188);
		this.drawWorld();
		GameWorld.updateProjectiles();
		if (gameState != 1) {
			drawSpeechBubbles();

			int animOffset;
			for (animOffset = 0; animOffset < damageNumbers.length; ++animOffset) {
				if (damageNumbers[animOffset][0] > 0) {
					if (damageNumbers[animOffset][4] == 0) {
						fontSprites[2].drawText(GameCanvas.backBuffer, "+" + damageNumbers[animOffset][3], damageNumbers[animOffset][1] - cameraX, damageNumbers[animOffset][2] - cameraY, 1);
					} else if (damageNumbers[animOffset][4] == 1) {
						int u = groupSlots[damageNumbers[animOffset][3]][0];
						int drawX = unitData[u][1] * 24 + unitData[u][12];
						int drawY = unitData[u][2] * 24 + unitData[u][13];
						effectSprites[2].drawFrame(GameCanvas.backBuffer, 18, 20 - damageNumbers[animOffset][0], drawX - cameraX, drawY - cameraY, 0, 0, 0);
						GameCanvas.drawSprite(GameCanvas.backBuffer, fontSprites[0], 2, 2, drawX + 12 - cameraX, drawY - cameraY + damageNumbers[animOffset][2], 1, true);
					}

					--damageNumbers[animOffset][0];
					--damageNumbers[animOffset][2];
				}
			}

			if (profilingEnabled) {
				frameTimings[9] = System.currentTimeMillis() - elapsedTime;
				elapsedTime = System.currentTimeMillis();
			}

			animOffset = viewColumn;
			int col = bonusB;
			int endCol = animOffset + GameCanvas.screenWidth / 24 + 1;

			int endRow;
			for (endRow = col + GameCanvas.screenHeight / 24 + 2; animOffset < endCol; ++animOffset) {
				for (int endRow2 = col; endRow2 < endRow; ++endRow2) {
					if (animOffset > 0 && animOffset < mapWidth && endRow2 > 0 && endRow2 < mapHeight && cellFlags[animOffset][endRow2] > 1) {
						cellFlags[animOffset][endRow2] -= 2;
						GameCanvas.redrawCell(tileMap, tileImages, animOffset, endRow2);
					}
				}
			}

			// off-screen cursor: draw an arrow at the screen edge
			if ((cursorX + 1) * 24 <= cameraX) {
				backgroundSprite.drawFrame(GameCanvas.backBuffer, 33, 5, 102, 0, 0, 0);
			} else if (cursorX * 24 >= cameraX + 176) {
				backgroundSprite.drawFrame(GameCanvas.backBuffer, 34, 161, 102, 0, 0, 0);
			} else if ((cursorY + 1) * 24 <= cameraY) {
				backgroundSprite.drawFrame(GameCanvas.backBuffer, 31, 88, 3, 0, 0, 0);
			} else if (cursorY * 24 >= cameraY + 205) {
				backgroundSprite.drawFrame(GameCanvas.backBuffer, 32, 88, 190, 0, 0, 0);
			} else {
				int spriteId = 0;
				if (cellGrid[cursorX][cursorY] >= 16384 && cellFlags[cursorX][cursorY] == 0) {
					selectedUnit = cellGrid[cursorX][cursorY] - 16384;
				}

				if (selectedUnit >= 0) {
					cursorX = unitData[selectedUnit][1];
					cursorY = unitData[selectedUnit][2];
					comboCount = cursorX * 24 + unitData[selectedUnit][12];
					comboTimer = cursorY * 24 + unitData[selectedUnit][13];
				} else {
					comboCount += (cursorX * 24 - comboCount) / 2;
					comboTimer += (cursorY * 24 - comboTimer) / 2;
				}

				if (selected >= 0) {
					spriteId = 8;
				} else {
					if (cellGrid[cursorX][cursorY] >= 16384 && cellFlags[cursorX][cursorY] == 0) {
						spriteId = unitData[cellGrid[cursorX][cursorY] - 16384][4] == playerSide ? 3 : (unitData[cellGrid[cursorX][cursorY] - 16384][4] == 3 ? 0 : 1);
					}

					if (cellFlags[cursorX][cursorY] == 0 && (tileTypes[tileMap[cursorX][cursorY] & 255] == 1 || tileTypes[tileMap[cursorX][cursorY] & 255] == 2)) {
						spriteId = 2;
					}

					if (cellGrid[cursorX][cursorY] >= 4096 && cellGrid[cursorX][cursorY] < 8192) {
						spriteId = buildingData[cellGrid[cursorX][cursorY] - 4096][4] == playerSide ? (buildingData[cellGrid[cursorX][cursorY] - 4096][3] == 0 ? 4 : 5) : ((buildingData[cellGrid[cursorX][cursorY] - 4096][4] != playerSide && buildingData[cellGrid[cursorX][cursorY] - 4096][3] != 0 && buildingData[cellGrid[cursorX][cursorY] - 4096][4] != 3) ? 6 : 18);
					} else if (cellGrid[cursorX][cursorY] >= 8192 && cellGrid[cursorX][cursorY] < 16384) {
						spriteId = areas[cellGrid[cursorX][cursorY] - 8192][11] > 0 ? -1 : 2;
						if (areas[cellGrid[cursorX][cursorY] - 8192][10] == 4) {
							spriteId = 25;
						} else if (areas[cellGrid[cursorX][cursorY] - 8192][10] == 5) {
							spriteId = 32;
						}
					}

					if (cellFlags[cursorX][cursorY] == 1) {
						spriteId = 0;
					}
				}

				if (selectedGroup < 0 && spriteId != 5) {
					spriteId = 3;
				}

				if (gameState != 2 && hudHidden == 0 && (cursorPath[3] < 0 || cursorPath[0] != cursorX || cursorPath[1] != cursorY)) {
					if (spriteId == -1) {
						drawBuildingHealth(cellGrid[cursorX][cursorY] - 8192);
					} else {
						if (spriteId != 4 && spriteId != 5 && spriteId != 6 && spriteId != 18) {
							iconSprite.drawFrame(GameCanvas.backBuffer, spriteId, animFrame % 8, comboCount - cameraX, comboTimer - cameraY, 0, 0, 0);
						} else {
							int drawX = cursorX;
							int drawY = cursorY;
							int mergeDirection = getMergeDirection();
							if (mergeDirection == 1) {
								--drawX;
							} else if (mergeDirection == 2) {
								--drawY;
							} else if (mergeDirection == 3) {
								--drawX;
								--drawY;
							}

							iconSprite.drawFrame(GameCanvas.backBuffer, spriteId, animFrame % 8, drawX * 24 - cameraX, drawY * 24 - cameraY, 0, 0, 0);
						}
					}
				}
			}

			if (cursorPath[3] >= 0) {
				int x = cursorPath[0];
				int y = cursorPath[1];
				if (cellGrid[cursorPath[0]][cursorPath[1]] >= 4096 && cellGrid[cursorPath[0]][cursorPath[1]] < 8192) {
					x = buildingData[cellGrid[cursorPath[0]][cursorPath[1]] - 4096][1];
					y = buildingData[cellGrid[cursorPath[0]][cursorPath[1]] - 4096][2];
				}

				iconSprite.drawFrame(GameCanvas.backBuffer, cursorPath[2], cursorPath[3], x * 24 - cameraX, y * 24 - cameraY, 0, 0, 0);
				++cursorPath[3];
				if (cursorPath[3] >= iconSprite.getFrameCount(cursorPath[2])) {
					cursorPath[3] = -1;
				}
			}
		}

		if (pendingAction != 0 && GameCanvas.gameMode != 9) {
			drawClock();
		}

		if (gameState == 0 && comboCount2 != 2 && hudHidden == 0) {
			updateFloatTexts();
		}

		if (hudHidden == 0) {
			updateEncounters();
		}

	}

	public static void drawBackdrop() {
		GameCanvas.backBuffer.setClip(0, 0, 176, 205);
		GameCanvas.backBuffer.setColor(0);
		GameCanvas.backBuffer.fillRect(0, 0, 176, 205);
		GameCanvas.drawSprite(GameCanvas.backBuffer, fontSprites[0], 1, 58, 88, 102, 1, true);
	}

	private static void updateProjectiles() {
		int u;
		for (u = 0; u < bossSpawns.length; ++u) {
			if (bossSpawns[u][2] != 0 || bossSpawns[u][3] != 0) {
				int dx = bossSpawns[u][2];
				int dy = bossSpawns[u][3];
				if (gameState == 0) {
					bossSpawns[u][0] += dx;
					bossSpawns[u][1] += dy;
				}

				int dir = 0;
				if (dx > 0 && dy / 2 == 0) {
					dir = 4;
				} else if (dx < 0 && dy / 2 == 0) {
					dir = 3;
				} else if (dx / 2 == 0 && dy < 0) {
					dir = 2;
				} else if (dx / 2 == 0 && dy > 0) {
					dir = 5;
				} else if (dx > 0 && dy > 0) {
					dir = 7;
				} else if (dx < 0 && dy > 0) {
					dir = 6;
				} else if (dx > 0 && dy < 0) {
					dir = 1;
				}

				// animate only when moving fast enough
				int frame = 0;
				if (bossSpawns[u][2] > 3 || bossSpawns[u][3] > 3 || bossSpawns[u][2] < -3 || bossSpawns[u][3] < -3) {
					frame = animFrame % effectSprites[6].frameLengths[dir];
				}

				if (bossSpawns[u][0] >= 0 && bossSpawns[u][0] < mapWidth * 24 && bossSpawns[u][1] >= 0 && bossSpawns[u][1] < mapHeight * 24 && cellFlags[bossSpawns[u][0] / 24][bossSpawns[u][1] / 24] == 0) {
					effectSprites[6].drawFrame(GameCanvas.backBuffer, dir, frame, bossSpawns[u][0] - cameraX, bossSpawns[u][1] - cameraY, 0, 0, 0);
					effectSprites[8].drawFrame(GameCanvas.backBuffer, 1, bossSpawns[u][0] - cameraX, bossSpawns[u][1] - cameraY, 0, 0, 0);
				}

				if (gameState == 0) {
					bossSpawns[u][2] += (bossSpawns[u][4] - bossSpawns[u][2]) / 3;
					bossSpawns[u][3] += (bossSpawns[u][5] - bossSpawns[u][3]) / 3;
					if (bossSpawns[u][2] == 0 && bossSpawns[u][3] == 0) {
						bossSpawns[u][2] = 1;
						--bossSpawns[u][3];
					}

					if (bossSpawns[u][0] > mapWidth * 24 || bossSpawns[u][1] > mapHeight * 24 || bossSpawns[u][0] < 0 || bossSpawns[u][1] < 0) {
						bossSpawns[u][2] = 0;
						bossSpawns[u][3] = 0;
					}

					if (GameCanvas.nextRandom() % 10 == 0) {
						bossSpawns[u][4] = GameCanvas.nextRandom() % 10 - GameCanvas.nextRandom() % 10;
					}

					if (GameCanvas.nextRandom() % 10 == 0) {
						bossSpawns[u][5] = GameCanvas.nextRandom() % 10 - GameCanvas.nextRandom() % 10;
					}
				}
			}
		}

	}

	private void drawUnit(int unitIndex) {
		if (unitData[unitIndex][0] > 0) {
			short effectId = -1;
			if (unitData[unitIndex][19] == 0) {
				this.drawUnitSprite(GameCanvas.backBuffer, unitIndex);
				if (hudHidden == 0 && gameState != 2) {
					drawUnitStatus(unitIndex);
				}

				drawUnitEffects(unitIndex);
			}
			for (int i = 0; i < 3; ++i) {
				if (unitData[unitIndex][25 + i * 2] != -1) {
					effectId = itemData[actionQueue[unitData[unitIndex][25 + i * 2]][0]][15];
				}
			}

			if (effectId >= 0) {
				effectSprites[5].drawFrame(GameCanvas.backBuffer, effectId, animFrame % effectSprites[5].frameLengths[effectId], unitData[unitIndex][1] * 24 - cameraX + unitData[unitIndex][12], unitData[unitIndex][2] * 24 - cameraY + unitData[unitIndex][13], 0, 0, 0);
			}

		}
	}

	private static void drawSpeechBubbles() {
		for (int i = viewColumn; i <= viewColumn + 7; i++) {
			for (int j = bonusB; j <= bonusB + 8; j++) {
				if (cellGrid[i][j] >= 0x4000) {
					int u = cellGrid[i][j] - 0x4000;
					if (unitData[u][23] > 0 || unitData[u][23] == -1) {
						if (cancelRequested == true && unitData[u][23] == -1) {
							cancelRequested = false;
							unitData[u][23] = 0;
						} else {
							int bubbleType = 7;
							int msgID = unitData[u][22];
							int drawY = (unitData[u][2] * 24 - cameraY) + unitData[u][13] - unitTypes[unitData[u][3]][4] - 26 - cursor;
							if (drawY > 50 || unitData[u][23] > 0) {
								drawY = 50;
							}
							if (msgID < 0) {
								bubbleType = 2;
								msgID = msgID * -1;
							}
							boolean done = false;
							GameCanvas.drawBubble(fontSprites, backgroundSprite, bubbleType, msgID, 1, 120, drawY, idleTicks3);
							int popWidth = GameCanvas.textWidths[idleTicks3] + 6;
							if (popWidth < 25) {
								popWidth = 25;
							}
							int popHeight = GameCanvas.textHeights[idleTicks3] + 10;
							int drawX = (unitData[u][1] * 24 - cameraX) + unitData[u][12] - (popWidth - 24) / 2;
							int curve = 0;
							drawY = (unitData[u][2] * 24 - cameraY) + unitData[u][13] - popHeight - unitTypes[unitData[u][3]][4];
							if (drawX < 5) {
								if (5 - drawX > popWidth / 2 - 5) {
									drawX += popWidth / 2 - 5;
								} else {
									drawX = 5;
								}
							}
							if (drawX + popWidth > 171) {
								if (drawX - (176 - popWidth - 5) > popWidth / 2 - 15) {
									drawX += popWidth / 2 + 15;
									curve = popWidth;
								} else {
									drawX = 176 - popWidth; curve = 5;
								}

								drawX -= curve;
							}
							GameCanvas.backBuffer.clipRect(drawX, drawY, popWidth + 1, popHeight + 1);
							GameCanvas.backBuffer.setColor(0xFFFFFF);
							GameCanvas.backBuffer.fillRoundRect(drawX, drawY, popWidth, popHeight, 10, 10);
							GameCanvas.backBuffer.setColor(0);
							GameCanvas.backBuffer.drawRoundRect(drawX, drawY, popWidth, popHeight, 10, 10);
							GameCanvas.backBuffer.setClip(0, 0, 176, 188);
							if (msgID > -1) {
								done = GameCanvas.drawBubbleText(GameCanvas.backBuffer, fontSprites, backgroundSprite, bubbleType, msgID, 1, drawX + 3, drawY + 5, 120, 50, idleTicks3, 4);
							}
							iconSprite.drawFrame(GameCanvas.backBuffer, 57, unitData[u][1] * 24 - cameraX + unitData[u][12] + 17, drawY + popHeight, 0, 0, 1);
							if (unitData[u][23] == -1) {
								gameState = 2;
								if (GameCanvas.gameKeys != 0 || GameCanvas.keyPressed != 0) {
									if ((GameCanvas.keyPressed & 0x4020) != 0) {
										if (done == true) {
											gameState = 0;
											unitData[u][23] = 0;
											idleTicks3 = 0;
											focusUnit = -1;
										} else {
											idleTicks3++;
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private static void drawBuildingHealth(int index) {
		int width = 0;
		int height = 0;
		short areaX = areas[index][1];
		short areaY = areas[index][2];

		int x;
		for (x = areaX; x < mapWidth && cellGrid[x][areaY] == index + 8192; ++x) {
			++width;
		}

		for (x = areaY; x < mapHeight && cellGrid[areaX][x] == index + 8192; ++x) {
			++height;
		}

		width *= 24;
		height *= 24;
		iconSprite.drawFrame(GameCanvas.backBuffer, 10, animFrame % 8, areaX * 24 - cameraX, areaY * 24 - cameraY, 0, 0, 0);
		iconSprite.drawFrame(GameCanvas.backBuffer, 11, animFrame % 8, areaX * 24 - cameraX + width, areaY * 24 - cameraY, 0, 0, 0);
		iconSprite.drawFrame(GameCanvas.backBuffer, 12, animFrame % 8, areaX * 24 - cameraX, areaY * 24 - cameraY + height, 0, 0, 0);
		iconSprite.drawFrame(GameCanvas.backBuffer, 13, animFrame % 8, areaX * 24 - cameraX + width, areaY * 24 - cameraY + height, 0, 0, 0);
		int barX = areaX * 24 + width / 2 - 10;
		int barY = areaY * 24 + 5;
		int barWidth = areas[index][11] * 20 / areas[index][8];
		GameCanvas.backBuffer.setColor(8947848);
		GameCanvas.backBuffer.fillRect(barX - cameraX, barY - cameraY, 20, 4);
		GameCanvas.backBuffer.setColor(65280);
		GameCanvas.backBuffer.fillRect(barX - cameraX, barY - cameraY, barWidth, 4);
		GameCanvas.backBuffer.setColor(0);
		GameCanvas.backBuffer.drawRect(barX - cameraX, barY - cameraY, 20, 4);
	}


	private static void updateParticles() {
		for (int i = 0; i < baseCounts.length; ++i) {
			if (baseCounts[i][0] != 0) {
				effectSprites[2].drawFrame(GameCanvas.backBuffer, 4, baseCounts[i][2], baseCounts[i][0], baseCounts[i][1], 0, 0, 0);
				baseCounts[i][0] += (64 - baseCounts[i][0]) / 4;
				baseCounts[i][1] += (220 - baseCounts[i][1]) / 4;
				int[] entry;
				if (baseCounts[i][0] < 64) {
					entry = baseCounts[i];
					entry[0] += 1;
				} else {
					entry = baseCounts[i];
					entry[0] -= 1;
				}

				if (baseCounts[i][1] < 220) {
					entry = baseCounts[i];
					entry[1] += 1;
				} else {
					entry = baseCounts[i];
					entry[1] -= 1;
				}

				if (baseCounts[i][2] < 15) {
					entry = baseCounts[i];
					entry[2] += 1;
				} else {
					baseCounts[i][2] = 0;
				}

				if (baseCounts[i][1] == 220) {
					baseCounts[i][0] = 0;
				}
			}
		}

	}

	private static int addPopup(int x, int y, int width, int height, int textSet, int textId) {
		for (int i = 0; i < extraCounts.length; ++i) {
			if (extraCounts[i][2] == 0) {
				extraCounts[i][0] = x;
				extraCounts[i][1] = y;
				extraCounts[i][2] = width;
				extraCounts[i][3] = height;
				extraCounts[i][4] = textId;
				extraCounts[i][5] = textSet;
				return i;
			}
		}

		return -1;
	}

	private static int showPopup(int index) {
		if (extraCounts[index][2] <= 0) {
			return 0;
		} else if (cancelRequested == true) {
			cancelRequested = false;
			canCancel = false;
			extraCounts[index][2] = 0;
			pendingHeal = 0;
			phase = -1;
			idleTicks3 = 0;
			gameState = actionCount;
			bonusTimer = 0;
			return 1;
		} else {
			if (gameState != 6) {
				actionCount = gameState;
				gameState = 6;
			}

			int expand = 0;
			int direction = 1;
			int width = extraCounts[index][2];
			int height = extraCounts[index][3];
			int popX = extraCounts[index][0];
			int popY = extraCounts[index][1];
			int offsetX = 0;
			int offsetY = 0;
			int tailFrame = 0;
			// pop-in bounce over the first frames
			if (pendingHeal == 0) {
				expand = -3;
			} else if (pendingHeal == 2) {
				expand = 2;
			} else if (pendingHeal == 4) {
				expand = -1;
			}

			++pendingHeal;
			bonusTimer = 1;
			canCancel = true;
			if (popX > 44 && popX < 132 && popY > 51 && popY < 153) {
				offsetX = -(width / 2);
				offsetY = -height - 9;
				tailFrame = 160;
			} else if (popX <= 88) {
				if (popY <= 102) {
					offsetX = -2;
					offsetY = 9;
					direction = -1;
					tailFrame = 161;
				} else if (popY > 102) {
					offsetX = -2;
					offsetY = -height - 9;
					tailFrame = 160;
				}
			} else if (popX > 88) {
				if (popY <= 102) {
					direction = -1;
					offsetX = -width + 2;
					offsetY = 9;
					tailFrame = 163;
				} else if (popY > 102) {
					offsetX = -width + 2;
					offsetY = -height - 9;
					tailFrame = 162;
				}
			}

			++phase;
			GameCanvas.backBuffer.setClip(0, 0, 176, 205);
			GameCanvas.backBuffer.setColor(0);
			GameCanvas.backBuffer.fillRoundRect(popX + offsetX + 2 - expand, popY + offsetY + 2 - expand, width + expand * 2, height + expand * 2, 6, 6);
			GameCanvas.backBuffer.setColor(16777079);
			GameCanvas.backBuffer.fillRoundRect(popX + offsetX - expand, popY + offsetY - expand, width + expand * 2, height + expand * 2, 6, 6);
			GameCanvas.backBuffer.setColor(16755217);
			GameCanvas.backBuffer.drawRoundRect(popX + offsetX - expand, popY + offsetY - expand, width + expand * 2, height + expand * 2, 6, 6);
			canCancel = GameCanvas.drawBubbleText(GameCanvas.backBuffer, fontSprites, backgroundSprite, extraCounts[index][5], extraCounts[index][4], 1, popX + offsetX + 5, popY + offsetY + 5, width - 15, height - 10, idleTicks3, 4);
			iconSprite.drawFrame(GameCanvas.backBuffer, tailFrame, popX, popY + expand * direction, 0, 0, 0);
			if (phase % 8 < 4 && pendingHeal > 3) {
				if (canCancel) {
					iconSprite.drawFrame(GameCanvas.backBuffer, 165, popX + offsetX + width + expand - 9, popY + offsetY + height + expand - 13, 0, 0, 1);
				} else {
					iconSprite.drawFrame(GameCanvas.backBuffer, 164, popX + offsetX + width + expand - 8, popY + offsetY + height + expand - 13, 0, 0, 1);
				}
			}

			if ((GameCanvas.gameKeys != 0 || GameCanvas.keyPressed != 0) && pendingHeal > 1) {
				if ((GameCanvas.keyPressed & 0x4020) != 0) {
					if (canCancel == true) {
						cancelRequested = true;
					} else {
						idleTicks3++;
					}
				}
			}

			if (pendingHeal == 1 || pendingHeal == 3 || pendingHeal == 4 || pendingHeal == 5) {
				phase = -1;
			}

			return 1;
		}
	}
}
