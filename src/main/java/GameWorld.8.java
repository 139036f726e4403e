public final class GameWorld {
	
	public static boolean started = false;
	public static boolean inputLocked;
	public static boolean flags[];
	public static int pendingCount2;
	public static int frameCount;
	public static int hintRight;
	public static int phase;
	public static int selectedGroup;
	public static int bonusFlag;
	public static int cursorX;
	public static int cursorY;
	public static int mode;
	public static int[] counters2;
	public static int selected = -1;
	public static int mGridSize;
	public static short[][] unitTypes;
	public static short[][] edgeData;
	public static short[][] itemData;
	public static int[][] groupSlots;
	public static int[][] buildingData;
	public static int[][] unitData;
	public static int gold2;
	public static int gold;
	public static int[] bestTimes;
	public static int bonusC;
	public static int activeCount;
	public static int activeEntry;
	public static int targetX;
	public static int targetY;
	public static int playerSide;
	public static int focusIndex;
	public static int activeSlot;
	public static int[][] cellGrid;
	public static int[] actionArgs;
	public static int comboCount2;
	public static int gameState;
	public static int bonusTimer;
	public static int[] buildingFlags;
	public static int[] itemCounts;
	public static int[] slotStates;
	public static int[] altSlotStates;
	public static int[] bannerStates;
	public static int[][] slotTargets = {{-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}};

	private static final int GAME_STATE_TOWER = 1;
	private static final int GAME_STATE_GOLE = 6;

	private void processInput(int input) {
		if (gameState == GAME_STATE_GOLE || bonusFlag == 1) return;
		if (inputLocked) {
			if (input == 1 && mode != 3) {
				if (mode == 2) {
					if (actionArgs[1] == 0x2) {
						if (hintRight > 0) {
							phase = 0;
							actionArgs[1] = 0;
							actionArgs[0] = 0;
						}
					} else if (actionArgs[1] == 0 && gold2 > 0) {
						phase = 0;
						actionArgs[1] = 0x2;
						actionArgs[0] = 0x0;
					}
				}
			} else {
				focusIndex = -1;
				phase = 0;
				activeEntry = -1;
				comboCount2 = 0;
			}
		} else if (actionArgs[1] == 0) {
			switch (actionArgs[0]) {
				default: break;
				case 0:
				case 1:
				case 2:
				case 3: {
					// 0x8000 closes the menu without acting
					if (mode == GAME_STATE_TOWER) {
						if (input == 0x8000) {
							focusIndex = -1;
							phase = 0;
							activeEntry = -1;
							comboCount2 = 0;
						} else if (slotStates[actionArgs[0]] == 0) {
							buildTower(getTroopIdForSlot(actionArgs[0] + 1));
							focusIndex = -1;
							phase = 0;
							activeEntry = -1;
							comboCount2 = 0;
						}
					} else if (mode == GAME_STATE_GOLE) {
						if (input == 0x8000) {
							focusIndex = -1;
							phase = 0;
							activeEntry = -1;
							comboCount2 = 0;
						} else if (slotStates[actionArgs[0]] == 0) {
							int buildType = 0;
							if (buildingData[focusIndex][7] == 2) {
								buildType = playerSide == 0 ? 16 : 46;
							} else if (buildingData[focusIndex][7] == 3) {
								buildType = playerSide == 0 ? 21 : 51;
							}
							if (buildType > 0) {
								buildTower(buildType);
							}
							focusIndex = -1;
							phase = 0;
							activeEntry = -1;
							comboCount2 = 0;
						}
					} else if (mode == 2) {
						if (input == 1) {
							if (actionArgs[1] == 0 && gold2 > 0) {
								phase = 0;
								actionArgs[1] = 0x2;
								actionArgs[0] = 0x0;
							} else if (actionArgs[1] == 0x2 && hintRight > 0) {
								phase = 0;
								actionArgs[1] = 0;
								actionArgs[0] = 0;
							}
						} else if (input == 0x8000 || input == 0x4020) {
							if (slotStates[0] == 2) {
								for (int i = 0; i < counters2[0]; i++) {
									switch (buildingData[activeEntry][3]) {
										default: break;
										case 0: { buildingData[activeEntry][3] = playerSide == 0 ? 16 : 46; buildingData[activeEntry][8] = 0; break; }
										case 18: { spawnTroop(1); break; }
										case 19: {
											if (bestTimes[5] == 1) { spawnTroop(3); } else { spawnTroop(2); }
											break;
										}
										case 23: { spawnTroop(4); break; }
										case 24: {
											if (bestTimes[3] == 1) { spawnTroop(6); } else { spawnTroop(5); }
											break;
										}
										case 25: { spawnTroop(7); break; }
										case 48: { spawnTroop(31); break; }
										case 49: {
											if (bestTimes[13] == 1) { spawnTroop(33); } else { spawnTroop(32); }
											break;
										}
										case 53: { spawnTroop(34); break; }
										case 54: {
											if (bestTimes[11] == 1) { spawnTroop(36); } else { spawnTroop(35); }
											break;
										}
										case 55: { spawnTroop(37); break; }
									}
								}
							} else {
								for (int i = 0; i < 4; i++) {
									if (counters2[i] > 0) {
										int newType = 0;
										switch (buildingData[activeEntry][3]) {
											default: break;
											case 18: { newType = 1; break; }
											case 19: { newType = 3; break; }
											case 23: { newType = 4; break; }
											case 24: { newType = 6; break; }
											case 25: { newType = 7; break; }
											case 48: { newType = 31; break; }
											case 49: { newType = 32; break; }
											case 53: { newType = 34; break; }
											case 54: { newType = 35; break; }
											case 55: { newType = 37; break; }
										}
										// at most 9 troops of the same category per target
										int ec = 0;
										for (int s = 0; s < unitData.length; s++) {
											if (unitData[s][0] > 0 && unitData[s][4] == playerSide && unitData[s][15] == slotTargets[i][0]) {
												int c1 = classifyTroop(newType);
												int c2 = classifyTroop(unitData[s][3]);
												if (c1 == c2) ec++;
											}
										}
										ec = 9 - ec;
										if (counters2[i] > ec) counters2[i] = ec;
									}
									for (int j = 0; j < counters2[i]; j++) {
										int batch = -1;
										switch (buildingData[activeEntry][3]) {
											default: break;
											case 18: { batch = spawnTroop(1); break; }
											case 19: {
												if (bestTimes[5] == 1) { batch = spawnTroop(3); } else { batch = spawnTroop(2); }
												break;
											}
											case 24: {
												if (bestTimes[3] == 1) { batch = spawnTroop(6); } else { batch = spawnTroop(5); }
												break;
											}
											case 49: {
												if (bestTimes[13] == 1) { batch = spawnTroop(33); } else { batch = spawnTroop(32); }
												break;
											}
											case 54: {
												if (bestTimes[11] == 1) { batch = spawnTroop(36); } else { batch = spawnTroop(35); }
												break;
											}
											case 23: { batch = spawnTroop(4); break; }
											case 25: { batch = spawnTroop(7); break; }
											case 48: { batch = spawnTroop(31); break; }
											case 53: { batch = spawnTroop(34); break; }
											case 55: { batch = spawnTroop(37); break; }
										}
										if (batch > -1) {
											unitData[batch][15] = slotTargets[i][0];
											itemCounts[slotTargets[i][0]]++;
										}
									}
								}
							}
							new StringBuffer().append("BUILDINGIN ").append(activeEntry).toString();
							focusIndex = -1;
							phase = 0;
							activeEntry = -1;
							comboCount2 = 0;
						}
					} else if (mode == 3) {
						if (input == 0x8000 || input == 1) {
							focusIndex = -1;
							phase = 0;
							activeEntry = -1;
							comboCount2 = 0;
						} else {
							int curr2 = groupSlots[selectedGroup][0];
							if (groupSlots[selectedGroup][1] == groupSlots[selectedGroup][2]) {
								if (groupSlots[selectedGroup][6] >= 0) {
									selectAction(unitData[curr2][14], itemData[groupSlots[selectedGroup][6 + (actionArgs[0])]][0]);
									comboCount2 = 0;
									focusIndex = -1;
									phase = 0;
									activeEntry = -1;
								}
							}
						}
					} else if (mode == 4) {
						if (input == 0x8000) {
							focusIndex = -1;
							phase = 0;
							activeEntry = -1;
							comboCount2 = 0;
						} else {
							if (slotStates[actionArgs[0]] == 0) {
								int heroPosX = unitData[groupSlots[slotTargets[actionArgs[0]][0]][0]][1];
								int heroPosY = unitData[groupSlots[slotTargets[actionArgs[0]][0]][0]][2];
								// cell values from 16384 up refer to units
								int c2 = classifyTroop(unitData[cellGrid[cursorX][cursorY] - 16384][3]);
								moveHero(1, cellGrid[cursorX][cursorY] - 16384, heroPosX, heroPosY);
								unitData[cellGrid[cursorX][cursorY] - 16384][15] = slotTargets[actionArgs[0]][0];
								itemCounts[slotTargets[actionArgs[0]][0]]++;
								activeSlot = 2 + c2;
							}
							comboCount2 = 0;
							focusIndex = -1;
							phase = 0;
							activeEntry = -1;
						}
					} else if (mode == 5) {
						if (input == 0x8000) {
							focusIndex = -1;
							phase = 0;
							activeEntry = -1;
							comboCount2 = 0;
						} else if (slotStates[actionArgs[0]] == 0) {
							spawnUnit(slotTargets[actionArgs[0]][0], activeEntry);
							focusIndex = -1;
							phase = 0;
							activeEntry = -1;
							comboCount2 = 0;
						}
					}
					break;
				}
			}
		} else if (actionArgs[1] == 0x1) {
			switch (actionArgs[0]) {
				default: break;
				case 0:
				case 1:
				case 2:
				case 3: {
					if (mode == GAME_STATE_TOWER) {
						if (input == 0x8000) {
							focusIndex = -1;
							phase = 0;
							activeEntry = -1;
							comboCount2 = 0;
						} else if (altSlotStates[actionArgs[0]] == 0) {
							buildTower(getTroopIdForSlot(actionArgs[0] + 5));
							focusIndex = -1;
							phase = 0;
							activeEntry = -1;
							comboCount2 = 0;
						}
					}
					break;
				}
			}
		} else if (actionArgs[1] == 2) {
			if (input == 1) {
				if (actionArgs[1] == 0 && gold2 > 0) {
					phase = 0;
					actionArgs[1] = 0x2;
				} else if (actionArgs[1] == 0x2 && hintRight > 0) {
					phase = 0;
					actionArgs[1] = 0;
				}
			} else {
				if (input != 0x8000) {
					if (bannerStates[actionArgs[0]] == 0) {
						short newSlot = unitTypes[buildingData[activeEntry][3]][25 + actionArgs[0]];
						if (newSlot >= 0) {
							bestTimes[newSlot] = 1;
							gold -= edgeData[newSlot][9];
							// the upgrade replaces every building or troop of the old type
							switch (newSlot) {
								default: break;
								case 0: case 7: case 15: {
									for (int i = 0; i < buildingData.length; i++) {
										if (buildingData[i][3] == edgeData[newSlot][4]) {
											buildingData[i][3] = edgeData[newSlot][2];
											buildingData[i][8] = 20;
										}
									}
									break;
								}
								case 3: case 5: case 11: case 13: {
									for (int i = 0; i < unitData.length; i++) {
										if (unitData[i][3] == edgeData[newSlot][4]) {
											unitData[i][3] = edgeData[newSlot][2];
										}
									}
									break;
								}
							}
						}
					}
				}
				focusIndex = -1;
				phase = 0;
				activeEntry = -1;
				comboCount2 = 0;
			}
		}
		if (comboCount2 == 0) {
			gameState = 0;
			bonusTimer = 0;
		}
	}

	private static int getTroopIdForSlot(int slotIndex) {
		int slot = -1;
		if (playerSide == 0) {
			switch (slotIndex) {
				default: break;
				case 1: {
					slot = bestTimes[0] == 1 ? 26 : 17;
					break;
				}
				case 2: { slot = 18; break; }
				case 3: { slot = 20; break; }
				case 4: { slot = 24; break; }
				case 5: { slot = 19; break; }
				case 6: {
					slot = bestTimes[7] == 1 ? 22 : 21;
					break;
				}
				case 7: { slot = 23; break; }
				case 8: { slot = 25; break; }
			}
		} else {
			switch (slotIndex) {
				default: break;
				case 1: { slot = 47; break; }
				case 2: { slot = 48; break; }
				case 3: { slot = 50; break; }
				case 4:
					slot = 54;
					break;
				case 5: { slot = 49; break; }
				case 6: {
					slot = bestTimes[15] == 1 ? 52 : 51;
					break;
				}
				case 7: { slot = 53; break; }
				case 8: { slot = 55; break; }
			}
		}
		return slot;
	}

	private static int getTroopCategory(int troopType) {
		switch (troopType) {
			default: {
				return -1;
			}
			case 17:
			case 26:
			case 47:
				return 0;
			case 18:
			case 48:
				return 1;
			case 19:
			case 49:
				return 4;
			case 20:
			case 50:
				return 2;
			case 21:
			case 22:
			case 51:
			case 52:
				return 5;
			case 23:
			case 53:
				return 6;
			case 24:
			case 54:
				return 3;
			case 25:
			case 55:
				return 7;
		}
	}

	private int spawnTroop(int type) {
		StringBuffer sb = new StringBuffer().append("NEW TROOP CALLED OF ").append(type);
		int foundEmpty = -1;
		// lowest free unit slot
		for (int svcount3 = 99; svcount3 >= 0; svcount3--) {
			if (unitData[svcount3][0] != 0) continue;
			foundEmpty = svcount3;
		}
		if (gold < unitTypes[type][16]) {
			return foundEmpty;
		}
		if (bonusC + unitTypes[type][15] > activeCount) {
			return foundEmpty;
		}
		if (activeEntry < 0) {
			return foundEmpty;
		}
		int bx = buildingData[activeEntry][1];
		int by = buildingData[activeEntry][2];
		if (buildingData[activeEntry][10] >= 9) {
			return foundEmpty;
		}
		StringBuffer sb2 = new StringBuffer().append("EmptySlot ").append(foundEmpty).append(" MyHero ").append(0);
		if (foundEmpty >= 0) {
			StringBuffer sb3 = new StringBuffer().append("TROOPPOS ").append(targetX).append(" ").append(targetY);
			unitData[foundEmpty][1] = bx;
			unitData[foundEmpty][2] = by + 1;
			unitData[foundEmpty][0] = 3;
			unitData[foundEmpty][3] = type;
			unitData[foundEmpty][4] = playerSide;
			unitData[foundEmpty][5] = unitTypes[type][1];
			unitData[foundEmpty][6] = 0;
			unitData[foundEmpty][7] = 0;
			unitData[foundEmpty][8] = 0;
			unitData[foundEmpty][9] = 0;
			unitData[foundEmpty][10] = 0;
			unitData[foundEmpty][11] = 0;
			unitData[foundEmpty][12] = 0;
			unitData[foundEmpty][13] = 0;
			unitData[foundEmpty][14] = -1;
			searchTargetTiles(unitData[foundEmpty][1], unitData[foundEmpty][2], unitTypes[type][23], 10, unitData[foundEmpty][4], 0, 4);
			unitData[foundEmpty][15] = -1;
			gold -= unitTypes[type][16];
			bonusC += unitTypes[type][15];
			unitData[foundEmpty][19] = unitTypes[type][22];
			if (flags[5]) {
				unitData[foundEmpty][19] = 1;
			}
			buildingData[activeEntry][11 + buildingData[activeEntry][10]] = foundEmpty;
			int n = activeEntry;
			buildingData[n][10] = buildingData[n][10] + 1;
		}
		return foundEmpty;
	}
}
