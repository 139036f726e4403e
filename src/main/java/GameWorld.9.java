public final class GameWorld {

    /** GameWorld.inputLocked - Quando ativo, a selecao nao e exibida */
    public static boolean inputLocked = false;

    public static int pendingCount2 = 0;

    public static int frameCount = 0;

    /** GameWorld.slotTargets - Grupo associado a cada slot (campo 0) */
    public static int[][] slotTargets = {{-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}};

    public static int gold2 = 0;

    public static int hintRight = 0;

    /** GameWorld.unitStats - Stats por grupo (campo 7 = ganho de HP por nivel) */
    public static short[][] unitStats;

    /** GameWorld.slotStates - Estados dos 4 slots da linha superior */
    public static int[] slotStates;

    /** GameWorld.altSlotStates - Estados dos 4 slots da linha inferior */
    public static int[] altSlotStates;

    /** GameWorld.bannerStates - Estados das 3 melhorias */
    public static int[] bannerStates;

    /** GameWorld.mode - Modo do painel (0 = nenhum painel) */
    public static int mode;

    public static int[] bestTimes;

    /** GameWorld.itemData - Dados de ITEM [index][campo] */
    public static short[][] itemData;

    /** GameWorld.forcedSlots - Slots destacados com efeito (null = nenhum) */
    public static int[] forcedSlots;

    /** GameWorld.forcedIndex - Indice em forcedSlots */
    public static int forcedIndex;

    public static int phase;

    /** GameWorld.groupSlots - Dados de grupo [index][campo] */
    public static int[][] groupSlots;

    public static int[] counters2;

    public static int coins2;

    public static int gameState;

    public static int elapsed;

    /** GameWorld.activeEntry - Indice da construcao ativa em buildingData */
    public static int activeEntry;

    /** GameWorld.playerSide - Lado do jogador (0 ou 1) */
    public static int playerSide;

    /** GameWorld.focusIndex - Indice do elemento em foco (-1 = nenhum) */
    public static int focusIndex;

    /** GameWorld.selectedGroup - Indice do grupo selecionado */
    public static int selectedGroup;

    public static Sprite tileImages;

    public static Sprite backgroundSprite;

    public static Sprite iconSprite;

    public static Sprite bgSprite;

    public static Sprite[] fontSprites;

    public static Sprite[] buttonSprites;

    public static Sprite bonusSprite;

    public static Sprite[] cardFrames;

    public static Sprite[] bgSprites;

    public static Sprite[] effectSprites;

    public static Sprite cursorSprite;

    /** GameWorld.tileMap - Indices de tile do fundo do painel */
    public static byte[][] tileMap;

    /**
     * GameWorld.unitTypes - Tipos de unidade [tipo][campo]
     * Campos usados aqui: 1=HP base, 15 e 16 = valores exibidos (16 = custo),
     *         20=folha de sprites, 21=quadro, 25-27=melhorias (indices em edgeData)
     */
    public static short[][] unitTypes;

    /** GameWorld.edgeData - Dados das melhorias (7 e 8 = tipos exigidos, 9 = custo) */
    public static short[][] edgeData;

    /** GameWorld.buildingData - Construcoes [index][campo] (campo 3 = tipo) */
    public static int[][] buildingData;

    public static int[][] unitData;

    public static int gold;

    /** GameWorld.actionArgs - Selecao atual: [0] = coluna, [1] = linha */
    public static int[] actionArgs;

    public static int comboCount2;

    public static int enemyIndex;

    /** GameWorld.levelThresholds - Limiares de experiencia por nivel */
    public static int[] levelThresholds;

    public static int bonusTimer;

    public static int bonusFlag;

    /** drawBattleScreen - Desenha o painel de informacoes conforme o modo */
    private void drawBattleScreen() {
        int color;
        int color2;
        if (mode != 3 || selectedGroup >= 0) {
            if (playerSide == 0) {
                color = 1316807;
                color2 = 1316707;
            } else {
                color = 10486792;
                color2 = 4722190;
            }
            int darkColor = color2;
            int yPeople = -1;
            int spacing = 150;
            int yStart = 6;
            if (mode == 1) {
                spacing = 100;
            }
            if (mode == 2) {
                spacing -= 9;
            }
            if (mode != 1) {
                int numSlots = 0;
                for (int slot = 0; slot < 4; slot++) {
                    if (slotStates[slot] >= 0) {
                        numSlots++;
                    }
                }
                switch (numSlots) {
                    case 1:
                        yStart = 60;
                        break;
                    case 2:
                        yStart = 43;
                        break;
                    case 3:
                        yStart = 24;
                        break;
                }
                if (mode == 2 && actionArgs[1] == 0) {
                    yStart -= 15;
                }
            } else {
                spacing += 10;
            }
            if (mode > 0) {
                int unitIdx = 0;
                switch (mode) {
                    case 1:
                    case 6:
                        if (buildingData[focusIndex][7] == 2) {
                            unitIdx = playerSide == 0 ? 16 : 46;
                        } else if (buildingData[focusIndex][7] == 3) {
                            unitIdx = playerSide == 0 ? 21 : 51;
                        }
                        GameScreen.graphics.setColor(color);
                        GameScreen.graphics.fillRect(5, 32, 164, 144);
                        GameScreen.graphics.setClip(0, 0, 176, 95);
                        for (int col = 0; col <= 1; col++) {
                            for (int row = 0; row <= 2; row++) {
                                tileImages.draw(GameScreen.graphics, tileMap[col][row % 2] & 255, (col * 24) + 5, 32 + (row * 24), 0, 0, 0);
                                tileImages.draw(GameScreen.graphics, tileMap[col][row % 2] & 255, (col * 24) + 53, 32 + (row * 24), 0, 0, 0);
                                tileImages.draw(GameScreen.graphics, tileMap[col][row % 2] & 255, (col * 24) + 101, 32 + (row * 24), 0, 0, 0);
                            }
                        }
                        tileImages.draw(GameScreen.graphics, tileMap[0][0] & 255, 149, 32, 0, 0, 0);
                        tileImages.draw(GameScreen.graphics, tileMap[0][1] & 255, 149, 56, 0, 0, 0);
                        tileImages.draw(GameScreen.graphics, tileMap[0][0] & 255, 149, 80, 0, 0, 0);
                        GameScreen.graphics.setClip(0, 0, 176, 188);
                        backgroundSprite.draw(GameScreen.graphics, 23, 88, 110, 0, 0, 0);
                        break;
                    case 2:
                        GameScreen.graphics.setClip(0, 0, 176, 188);
                        GameScreen.graphics.setColor(darkColor);
                        GameScreen.graphics.fillRect(5, 30, 164, 104);
                        GameScreen.graphics.setColor(color);
                        GameScreen.graphics.fillRect(5, 30, 164, 29);
                        GameScreen.graphics.fillRect(5, 55, 164, 104);
                        GameScreen.graphics.setColor(12281344);
                        GameScreen.graphics.fillRect(5, 32, 164, 15);
                        backgroundSprite.draw(GameScreen.graphics, 24, 88, 0, 0, 0, 0);
                        if (actionArgs[1] == 2) {
                            backgroundSprite.draw(GameScreen.graphics, 22, 88, 96, 0, 0, 0);
                        } else {
                            GameScreen.graphics.setClip(0, 0, 176, 110);
                            for (int col = 0; col <= 1; col++) {
                                for (int row = 0; row <= 1; row++) {
                                    tileImages.draw(GameScreen.graphics, tileMap[col][row] & 255, (col * 24) + 5, (69 + (row * 24)) - 14, 0, 0, 0);
                                    tileImages.draw(GameScreen.graphics, tileMap[col][row] & 255, (col * 24) + 53, (69 + (row * 24)) - 14, 0, 0, 0);
                                    tileImages.draw(GameScreen.graphics, tileMap[col][row] & 255, (col * 24) + 101, (69 + (row * 24)) - 14, 0, 0, 0);
                                }
                            }
                            tileImages.draw(GameScreen.graphics, tileMap[0][0] & 255, 149, 55, 0, 0, 0);
                            tileImages.draw(GameScreen.graphics, tileMap[0][1] & 255, 149, 79, 0, 0, 0);
                            GameScreen.graphics.setClip(0, 0, 176, 188);
                            backgroundSprite.draw(GameScreen.graphics, 22, 88, 96, 0, 0, 0);
                            switch (buildingData[activeEntry][3]) {
                                case 18:
                                    yPeople = 1;
                                    break;
                                case 19:
                                    yPeople = bestTimes[5] == 1 ? 3 : 2;
                                    break;
                                case 23:
                                    yPeople = 4;
                                    break;
                                case 24:
                                    yPeople = bestTimes[3] == 1 ? 6 : 5;
                                    break;
                                case 25:
                                    yPeople = 7;
                                    break;
                                case 48:
                                    yPeople = 31;
                                    break;
                                case 49:
                                    yPeople = bestTimes[13] == 1 ? 32 : 32;
                                    break;
                                case 53:
                                    yPeople = 34;
                                    break;
                                case 54:
                                    yPeople = bestTimes[11] == 1 ? 36 : 35;
                                    break;
                                case 55:
                                    yPeople = 37;
                                    break;
                            }
                            if (yPeople >= 0) {
                                GameScreen.graphics.setClip(8, 57, 176, 188);
                                cardFrames[unitTypes[yPeople][20]].drawFrame(GameScreen.graphics, 4 + (unitTypes[yPeople][21] * 25), (phase % 10) / 5, 15, 80, 0, 0, 0);
                                GameScreen.graphics.setClip(0, 0, 176, 188);
                                break;
                            }
                        }
                        break;
                    case 3:
                        int xpWidth = 0;
                        GameScreen.graphics.setColor(darkColor);
                        GameScreen.graphics.fillRect(5, 32, 164, 144);
                        GameScreen.graphics.setColor(color);
                        GameScreen.graphics.fillRect(46, 62, 122, 9);
                        backgroundSprite.draw(GameScreen.graphics, 23, 88, 110, 0, 0, 0);
                        if (groupSlots[selectedGroup][3] < levelThresholds.length - 1) {
                            xpWidth = ((groupSlots[selectedGroup][4] - levelThresholds[groupSlots[selectedGroup][3]]) * 96) / (levelThresholds[groupSlots[selectedGroup][3] + 1] - levelThresholds[groupSlots[selectedGroup][3]]);
                        }
                        GameScreen.graphics.setColor(16745472);
                        GameScreen.graphics.fillRect(46, 47, xpWidth, 5);
                        backgroundSprite.draw(GameScreen.graphics, 26, 88, 10, 0, 0, 0);
                        bgSprite.draw(GameScreen.graphics, selectedGroup - (playerSide * 5), 10, 46, 0, 0, 0);
                        fontSprites[2].drawString(GameScreen.graphics, new StringBuffer().append("").append(groupSlots[selectedGroup][3]).toString(), 12, 46, 4);
                        int hp = unitData[groupSlots[selectedGroup][0]][5];
                        short baseHp = unitTypes[unitData[groupSlots[selectedGroup][0]][3]][1];
                        GameScreen.graphics.setColor(0);
                        int maxHp = baseHp + (unitStats[unitData[groupSlots[selectedGroup][0]][14]][7] * groupSlots[unitData[groupSlots[selectedGroup][0]][14]][3]);
                        int secondValue = groupSlots[unitData[groupSlots[selectedGroup][0]][14]][2];
                        int secondMax = groupSlots[unitData[groupSlots[selectedGroup][0]][14]][1];
                        int hpBarWidth = (hp * 16) / maxHp;
                        int secondBarWidth = (secondValue * 16) / secondMax;
                        GameScreen.graphics.setColor(8947848);
                        GameScreen.graphics.fillRect(20, 72, 17, 7);
                        GameScreen.graphics.setColor(0);
                        GameScreen.graphics.drawRect(20, 72, 17, 3);
                        GameScreen.graphics.drawRect(20, 75, 17, 3);
                        if (hpBarWidth > 6) {
                            GameScreen.graphics.setColor(65280);
                        } else if (hpBarWidth > 3) {
                            GameScreen.graphics.setColor(16776960);
                        } else {
                            GameScreen.graphics.setColor(16711680);
                        }
                        GameScreen.graphics.fillRect(21, 73, hpBarWidth, 2);
                        GameScreen.graphics.setColor(6482421);
                        GameScreen.graphics.fillRect(21, 76, secondBarWidth, 2);
                        break;
                    case 4:
                        GameScreen.graphics.setColor(color);
                        GameScreen.graphics.fillRect(5, 32, 164, 144);
                        GameScreen.graphics.setClip(0, 0, 176, 95);
                        for (int col = 0; col <= 1; col++) {
                            for (int row = 0; row <= 2; row++) {
                                tileImages.draw(GameScreen.graphics, tileMap[col][row % 2] & 255, (col * 24) + 5, 32 + (row * 24), 0, 0, 0);
                                tileImages.draw(GameScreen.graphics, tileMap[col][row % 2] & 255, (col * 24) + 53, 32 + (row * 24), 0, 0, 0);
                                tileImages.draw(GameScreen.graphics, tileMap[col][row % 2] & 255, (col * 24) + 101, 32 + (row * 24), 0, 0, 0);
                            }
                        }
                        tileImages.draw(GameScreen.graphics, tileMap[0][0] & 255, 149, 32, 0, 0, 0);
                        tileImages.draw(GameScreen.graphics, tileMap[0][1] & 255, 149, 56, 0, 0, 0);
                        tileImages.draw(GameScreen.graphics, tileMap[0][0] & 255, 149, 80, 0, 0, 0);
                        GameScreen.graphics.setClip(0, 0, 176, 188);
                        backgroundSprite.draw(GameScreen.graphics, 23, 88, 110, 0, 0, 0);
                        GameScreen.graphics.setClip(5, 33, 176, 188);
                        cardFrames[unitTypes[unitData[enemyIndex][3]][20]].drawFrame(GameScreen.graphics, 4 + (unitTypes[unitData[enemyIndex][3]][21] * 25), (phase % 10) / 5, 13, 60, 0, 0, 0);
                        GameScreen.graphics.setClip(0, 0, 176, 188);
                        break;
                    case 5:
                        GameScreen.graphics.setColor(darkColor);
                        GameScreen.graphics.fillRect(5, 69, 164, 104);
                        GameScreen.graphics.setColor(12281344);
                        if (gold2 != 0 && hintRight != 0) {
                            if (actionArgs[1] == 2) {
                                GameScreen.graphics.fillRect(5, 46, 164, 15);
                            } else {
                                GameScreen.graphics.fillRect(5, 32, 164, 15);
                            }
                        } else {
                            GameScreen.graphics.fillRect(5, 30, 164, 15);
                        }
                        backgroundSprite.draw(GameScreen.graphics, 24, 88, 0, 0, 0, 0);
                        backgroundSprite.draw(GameScreen.graphics, 22, 88, 110, 0, 0, 0);
                        break;
                }
                GameScreen.graphics.setColor(color);
                GameScreen.graphics.fillRect(5, 2, 95, 19);
                backgroundSprite.draw(GameScreen.graphics, 21, 88, 0, 0, 0, 0);
                for (int slot = 0; slot < 4; slot++) {
                    if (slotStates[slot] >= 0 && actionArgs[1] < 2) {
                        if (mode == 2) {
                            backgroundSprite.draw(GameScreen.graphics, 35, (yStart - 2) + (47 * slot) + 28, spacing, 0, 0, 0);
                            backgroundSprite.draw(GameScreen.graphics, 0, yStart + (47 * slot), spacing, 0, 0, 0);
                        } else {
                            backgroundSprite.draw(GameScreen.graphics, 0, yStart + (37 * slot), spacing, 0, 0, 0);
                        }
                        if (actionArgs[1] == 0 && actionArgs[0] == slot && !inputLocked) {
                            if (mode == 2) {
                                backgroundSprite.draw(GameScreen.graphics, 13, yStart + (47 * slot), spacing, 0, 0, 0);
                                backgroundSprite.draw(GameScreen.graphics, 31, (yStart + 33) + (47 * slot), spacing + 2, 0, 0, 0);
                                backgroundSprite.draw(GameScreen.graphics, 32, (yStart + 33) + (47 * slot), spacing + 23, 0, 0, 0);
                            } else {
                                backgroundSprite.draw(GameScreen.graphics, 13, yStart + (37 * slot), spacing, 0, 0, 0);
                            }
                        }
                        if (mode == 2 || mode == 4 || mode == 5) {
                            if (slotStates[slot] < 2) {
                                if (mode == 2) {
                                    bgSprite.draw(GameScreen.graphics, slotTargets[slot][0] - (playerSide * 5), yStart + (47 * slot), spacing + 3, 0, 0, 0);
                                } else {
                                    bgSprite.draw(GameScreen.graphics, slotTargets[slot][0] - (playerSide * 5), yStart + (37 * slot), spacing + 3, 0, 0, 0);
                                }
                            } else {
                                GameScreen.graphics.setClip(yStart + 6 + (40 * slot), spacing + 5, 24, 25);
                                if (playerSide == 0) {
                                    bgSprites[unitTypes[16][20]].drawFrame(GameScreen.graphics, 1 + (unitTypes[16][21] * 3), 0, (yStart - 5) + (40 * slot), spacing, 0, 0, 0);
                                } else {
                                    bgSprites[unitTypes[46][20]].drawFrame(GameScreen.graphics, 1 + (unitTypes[46][21] * 3), 0, (yStart - 5) + (40 * slot), spacing, 0, 0, 0);
                                }
                                GameScreen.graphics.setClip(0, 0, 176, 188);
                            }
                            if (mode == 2) {
                                fontSprites[2].drawString(GameScreen.graphics, new StringBuffer().append("").append(counters2[slot]).toString(), (yStart + 44) + (47 * slot), spacing + 12, 8);
                            }
                        } else if (mode == 1) {
                            GameScreen.graphics.setClip(yStart + 6 + (37 * slot), spacing + 5, 24, 25);
                            bgSprites[unitTypes[getTroopIdForSlot(slot + 1)][20]].drawFrame(GameScreen.graphics, 1 + (unitTypes[getTroopIdForSlot(slot + 1)][21] * 3), 0, (yStart - 5) + (37 * slot) + 5, spacing, 0, 0, 0);
                            GameScreen.graphics.setClip(0, 0, 176, 188);
                            if (forcedSlots != null && forcedIndex < forcedSlots.length && slot == forcedSlots[forcedIndex]) {
                                effectSprites[4].drawFrame(GameScreen.graphics, 4, phase % 8, 5 + (37 * slot) + 5, spacing, 0, 0, 0);
                            }
                        } else if (mode == 6) {
                            GameScreen.graphics.setClip(yStart + 6 + (37 * slot), spacing + 5, 24, 25);
                            bgSprites[unitTypes[unitIdx][20]].drawFrame(GameScreen.graphics, 1 + (unitTypes[unitIdx][21] * 3), 0, (yStart - 5) + (37 * slot), spacing, 0, 0, 0);
                            GameScreen.graphics.setClip(0, 0, 176, 188);
                        } else if (mode == 3 && slotStates[slot] < 2) {
                            bonusSprite.draw(GameScreen.graphics, itemData[groupSlots[selectedGroup][6 + slot]][14], yStart + (37 * slot) + 6, spacing + 5, 0, 0, 0);
                        }
                        if (slotStates[slot] == 1 || (mode == 1 && slotStates[slot] > 0)) {
                            if (mode == 2) {
                                GameScreen.graphics.setClip(yStart + 6 + (47 * slot), spacing + 5, 24, 25);
                            } else {
                                GameScreen.graphics.setClip(yStart + 6 + (37 * slot), spacing + 5, 24, 25);
                            }
                            drawToggleButton(false);
                            GameScreen.graphics.setClip(0, 0, 176, 188);
                        }
                    }
                    if (altSlotStates[slot] >= 0) {
                        backgroundSprite.draw(GameScreen.graphics, 0, yStart + (37 * slot), spacing + 42, 0, 0, 0);
                        if (actionArgs[1] == 1 && actionArgs[0] == slot && !inputLocked) {
                            backgroundSprite.draw(GameScreen.graphics, 13, yStart + (37 * slot), spacing + 42, 0, 0, 0);
                        }
                        GameScreen.graphics.setClip(yStart + 6 + (37 * slot), spacing + 47, 24, 25);
                        bgSprites[unitTypes[getTroopIdForSlot(slot + 5)][20]].drawFrame(GameScreen.graphics, 1 + (unitTypes[getTroopIdForSlot(slot + 5)][21] * 3), 0, (yStart - 5) + (37 * slot), spacing + 42, 0, 0, 0);
                        if (altSlotStates[slot] > 0) {
                            drawToggleButton(false);
                        }
                        GameScreen.graphics.setClip(0, 0, 176, 188);
                        if (forcedSlots != null && forcedIndex < forcedSlots.length && slot + 4 == forcedSlots[forcedIndex]) {
                            effectSprites[4].drawFrame(GameScreen.graphics, 4, phase % 8, 5 + (37 * slot), spacing + 12, 0, 0, 0);
                        }
                    }
                }
                if (mode == 1) {
                    for (int slot = 0; slot < 4; slot++) {
                        int iconBase = 106;
                        if (playerSide == 1) {
                            iconBase = 114;
                        }
                        if (slotStates[slot] >= 0 && actionArgs[1] < 2) {
                            iconSprite.draw(GameScreen.graphics, iconBase + slot, 88, 150, 0, 0, 0);
                        }
                        if (altSlotStates[slot] >= 0 && actionArgs[1] < 2) {
                            iconSprite.draw(GameScreen.graphics, iconBase + 4 + slot, 88, 150, 0, 0, 0);
                        }
                    }
                }
                for (int slot = 0; slot < 3; slot++) {
                    if (bannerStates[slot] >= 0 && actionArgs[1] == 2) {
                        backgroundSprite.draw(GameScreen.graphics, 0, 35 + (37 * slot), spacing, 0, 0, 0);
                        if (actionArgs[1] == 2 && actionArgs[0] == slot && !inputLocked) {
                            backgroundSprite.draw(GameScreen.graphics, 13, 35 + (37 * slot), spacing, 0, 0, 0);
                        }
                        cursorSprite.draw(GameScreen.graphics, unitTypes[buildingData[activeEntry][3]][25 + slot], 35 + (37 * slot) + 6, spacing + 5, 0, 0, 0);
                        if (bannerStates[slot] == 1) {
                            GameScreen.graphics.setClip(41 + (37 * slot), spacing + 5, 24, 25);
                            drawToggleButton(false);
                            GameScreen.graphics.setClip(0, 0, 176, 188);
                        }
                    }
                }
                if (inputLocked) {
                    buttonSprites[7].draw(GameScreen.graphics, 10, 179, spacing + 24, 0, 0, 0);
                } else {
                    buttonSprites[7].draw(GameScreen.graphics, 9, 179, spacing + 24, 0, 0, 0);
                }
                switch (mode) {
                    case 1:
                        GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 5, 0, 0, 10, 10, 80, 12, 0, 4);
                        if (!inputLocked) {
                            GameScreen.graphics.setClip(10, 33, 57, 44);
                            bgSprites[unitTypes[getTroopIdForSlot(actionArgs[0] + (actionArgs[1] * 4) + 1)][20]].drawFrame(GameScreen.graphics, 1 + (unitTypes[getTroopIdForSlot(actionArgs[0] + (actionArgs[1] * 4) + 1)][21] * 3), 0, 10, 35, 0, 0, 0);
                            GameScreen.graphics.setClip(0, 0, 176, 188);
                            if (GameScreen.lowMemory == 1) {
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 102, 0, 74, 45, 130, 62, 0, 4);
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 5, 0 + getTroopIdForSlot(actionArgs[0] + (actionArgs[1] * 4) + 1), 0, 74, 35, 130, 62, 0, 4);
                            } else {
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 102, 0, 74, 35, 130, 62, 0, 4);
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 5, 0 + getTroopIdForSlot(actionArgs[0] + (actionArgs[1] * 4) + 1), 0, 74, 45, 130, 62, 0, 4);
                            }
                            GameScreen.drawNumber(0, unitTypes[getTroopIdForSlot(actionArgs[0] + (actionArgs[1] * 4) + 1)][16]);
                            if (gold >= unitTypes[getTroopIdForSlot(actionArgs[0] + (actionArgs[1] * 4) + 1)][16]) {
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 3, 2, 50, 55, 90, 72, 0, 8);
                            } else {
                                fontSprites[2].mirrored = 1;
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 3, 2, 50, 55, 90, 72, 0, 8);
                                fontSprites[2].mirrored = 0;
                            }
                            GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 103 + actionArgs[0] + (actionArgs[1] * 4) + (playerSide * 8), 0, 10, 75, 156, 62, 0, 1);
                            if (gold >= unitTypes[getTroopIdForSlot(actionArgs[0] + (actionArgs[1] * 4) + 1)][16]) {
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 123, 0, 10, 97, 156, 62, 0, 1);
                            } else {
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 12, 0, 10, 97, 156, 62, 0, 1);
                            }
                        }
                        if (elapsed == 2) {
                            bonusFlag = 1;
                            int popup = 0;
                            while (popup < 5 && showPopup(popup) != 1) {
                                popup++;
                            }
                            if (popup == 5) {
                                bonusFlag = 0;
                                break;
                            }
                        }
                        break;
                    case 2:
                        if (actionArgs[1] == 0 && gold2 > 0) {
                            GameScreen.graphics.setColor(12281344);
                            GameScreen.graphics.fillRect(5, 170, 164, 15);
                            GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 173, 0, 0, 173, 176, 12, 0, 1);
                            backgroundSprite.draw(GameScreen.graphics, 24, 88, 138, 0, 0, 0);
                        }
                        int entryType = buildingData[activeEntry][3];
                        GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 5, 0 + entryType, 0, 10, 10, 80, 12, 0, 4);
                        if (actionArgs[1] == 2) {
                            GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 121, 0, 0, 35, 176, 12, 0, 1);
                        } else {
                            GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 120, 0, 10, 35, 156, 20, 0, 1);
                        }
                        if (!inputLocked && actionArgs[1] == 0 && yPeople >= 0) {
                            GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 5, 0 + yPeople, 0, 40, 71, 130, 62, 0, 4);
                            GameScreen.drawNumber(0, unitTypes[yPeople][16]);
                            GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 3, 2, 50, 81, 90, 72, 0, 8);
                            GameScreen.drawNumber(0, unitTypes[yPeople][15]);
                            GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 4, 2, 80, 81, 99, 82, 0, 8);
                            if (slotStates[actionArgs[0]] == 1) {
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 99, 0, 40, 101, 130, 62, 0, 4);
                            } else if (slotStates[0] == 2) {
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 1, 0, 40, 61, 130, 62, 0, 4);
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 124, 0, 10, 101, 156, 62, 0, 1);
                            } else {
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 0, 0, 40, 61, 130, 62, 0, 4);
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, backgroundSprite, 2, 122, 0, 5, 101, 166, 62, 0, 1);
                            }
                        }
                        if (elapsed == 2) {
                            bonusFlag = 1;
                            int popup = 5;
                            while (popup < 8 && showPopup(popup) != 1) {
                                popup++;
                            }
                            if (popup == 8) {
                                bonusFlag = 0;
                                break;
                            }
                        }
                        break;
                    case 3:
                        GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 5, 0 + unitData[groupSlots[selectedGroup][0]][3], 0, 10, 10, 80, 12, 0, 4);
                        GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 163, 0, 48, 46, 117, 12, 0, 1);
                        if (!inputLocked) {
                            int labelId = 0;
                            switch (itemData[groupSlots[selectedGroup][6 + actionArgs[0]]][1]) {
                                case 0:
                                    labelId = 94;
                                    break;
                                case 1:
                                    labelId = 92;
                                    break;
                                case 2:
                                    labelId = 90;
                                    break;
                                case 3:
                                case 5:
                                    labelId = 91;
                                    break;
                                case 4:
                                    labelId = 93;
                                    break;
                            }
                            GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, labelId, 0, 26, 128, 80, 12, 0, 4);
                            if (slotStates[actionArgs[0]] == 1) {
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 96, 0, 48, 63, 120, 42, 0, 4);
                            } else if (slotStates[actionArgs[0]] == 0) {
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 95, 0, 10, 114, 156, 22, 0, 1);
                                int nameLabel = itemData[groupSlots[selectedGroup][6 + actionArgs[0]]][0] + 73;
                                int descLabel = itemData[groupSlots[selectedGroup][6 + actionArgs[0]]][0] + 56;
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, nameLabel, 0, 48, 63, 117, 12, 0, 1);
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, descLabel, 0, 10, 83, 156, 52, 0, 1);
                            }
                            int statValue;
                            if ((statValue = itemData[groupSlots[selectedGroup][6 + actionArgs[0]]][3] / 10) == 0) {
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 7, 0, 88, 128, 80, 12, 0, 4);
                            } else {
                                fontSprites[2].drawString(GameScreen.graphics, new StringBuffer().append("").append(statValue).toString(), 90, 126, 4);
                            }
                            iconSprite.draw(GameScreen.graphics, 105, 6, 124, 0, 0, 0);
                            iconSprite.draw(GameScreen.graphics, 104, 73, 124, 0, 0, 0);
                            iconSprite.draw(GameScreen.graphics, 56, 137, 124, 0, 0, 0);
                            fontSprites[2].drawString(GameScreen.graphics, new StringBuffer().append("").append(itemData[groupSlots[selectedGroup][6 + actionArgs[0]]][12]).toString(), 151, 126, 4);
                        }
                        if (elapsed == 2 && groupSlots[selectedGroup][3] == 1) {
                            bonusFlag = 1;
                            int popup = 11;
                            while (popup < 19 && showPopup(popup) != 1) {
                                popup++;
                            }
                            if (popup == 19) {
                                bonusFlag = 0;
                                break;
                            }
                        }
                        break;
                    case 4:
                        GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 97, 0, 10, 10, 80, 12, 0, 4);
                        if (!inputLocked && actionArgs[1] == 0) {
                            GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 5, 0 + unitData[enemyIndex][3], 0, 40, 85, 130, 62, 0, 4);
                            if (slotStates[actionArgs[0]] == 1) {
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 99, 0, 10, 115, 156, 62, 0, 1);
                            } else {
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 0, 0, 10, 75, 156, 62, 0, 1);
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 125, 0, 10, 115, 156, 62, 0, 1);
                            }
                        }
                        break;
                    case 5:
                        GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 5, 0 + buildingData[activeEntry][3], 0, 10, 10, 80, 12, 0, 4);
                        if (gold2 == 0) {
                            GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 100, 0, 0, 35, 156, 12, 0, 1);
                        } else if (hintRight > 0) {
                            GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 100, 0, 0, 35, 156, 12, 0, 1);
                        }
                        if (!inputLocked) {
                            if (hintRight == 0) {
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 121, 0, 0, 42, 156, 12, 0, 1);
                            } else if (gold2 > 0) {
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 121, 0, 0, 49, 156, 12, 0, 1);
                            }
                            if (actionArgs[1] == 0) {
                                int troopId = slotTargets[actionArgs[0]][0] + (slotTargets[actionArgs[0]][0] < 5 ? 11 : 36);
                                int price = (unitTypes[troopId][1] + (unitStats[slotTargets[actionArgs[0]][0]][7] * groupSlots[slotTargets[actionArgs[0]][0]][3])) / 3;
                                if (slotStates[actionArgs[0]] == 1) {
                                    if (groupSlots[slotTargets[actionArgs[0]][0]][0] != -2) {
                                        GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 101, 0, 0, 85, 156, 62, 0, 1);
                                    } else {
                                        GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 100, 0, 0, 75, 156, 62, 0, 1);
                                        GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 5, 0 + troopId, 0, 0, 85, 156, 62, 0, 1);
                                        GameScreen.drawNumber(0, price);
                                        fontSprites[2].mirrored = 1;
                                        GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 3, 2, 50, 105, 90, 72, 0, 4);
                                        fontSprites[2].mirrored = 0;
                                    }
                                } else {
                                    GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 100, 0, 55, 75, 130, 62, 0, 4);
                                    GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 5, 11 + slotTargets[actionArgs[0]][0] + (playerSide * 30), 0, 55, 85, 130, 62, 0, 4);
                                    GameScreen.drawNumber(0, price);
                                    GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 3, 2, 50, 105, 90, 72, 0, 4);
                                    break;
                                }
                            }
                        }
                        break;
                    case 6:
                        GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 5, 0, 0, 10, 10, 80, 12, 0, 4);
                        if (!inputLocked) {
                            GameScreen.graphics.setClip(10, 33, 57, 44);
                            bgSprites[unitTypes[unitIdx][20]].drawFrame(GameScreen.graphics, 1 + (unitTypes[unitIdx][21] * 3), 0, 10, 35, 0, 0, 0);
                            GameScreen.graphics.setClip(0, 0, 176, 188);
                            if (GameScreen.lowMemory == 1) {
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 102, 0, 90, 45, 130, 62, 0, 4);
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 5, 0 + unitIdx, 0, 90, 35, 130, 62, 0, 4);
                            } else {
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 102, 0, 90, 35, 130, 62, 0, 4);
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 5, 0 + unitIdx, 0, 90, 45, 130, 62, 0, 4);
                            }
                            GameScreen.drawNumber(0, unitTypes[unitIdx][16]);
                            if (gold >= unitTypes[unitIdx][16]) {
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 3, 2, 50, 55, 90, 72, 0, 8);
                            } else {
                                fontSprites[2].mirrored = 1;
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 3, 2, 50, 55, 90, 72, 0, 8);
                                fontSprites[2].mirrored = 0;
                            }
                            if (getTroopCategory(unitIdx) >= 0) {
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 103 + getTroopCategory(unitIdx) + (playerSide << 3), 0, 0, 75, 176, 62, 0, 1);
                            } else {
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 168, 0, 0, 75, 176, 62, 0, 1);
                            }
                            if (gold >= unitTypes[unitIdx][16]) {
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 123, 0, 5, 97, 166, 62, 0, 1);
                            } else {
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 12, 0, 5, 97, 166, 62, 0, 1);
                            }
                        }
                        break;
                }
                if (actionArgs[1] == 2) {
                    if (!inputLocked && actionArgs[1] == 2) {
                        short cost = edgeData[unitTypes[buildingData[activeEntry][3]][25 + actionArgs[0]]][9];
                        short requiredType1 = edgeData[unitTypes[buildingData[activeEntry][3]][25 + actionArgs[0]]][7];
                        short requiredType2 = edgeData[unitTypes[buildingData[activeEntry][3]][25 + actionArgs[0]]][8];
                        GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 128 + (unitTypes[buildingData[activeEntry][3]][25 + actionArgs[0]] << 1), 0, 20, 61, 130, 62, 0, 4);
                        if (bannerStates[actionArgs[0]] == 1) {
                            GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 128 + (unitTypes[buildingData[activeEntry][3]][25 + actionArgs[0]] << 1) + 1, 0, 10, 84, 156, 62, 0, 4);
                            boolean hasFirst = false;
                            boolean hasSecond = false;
                            // verifica se as construcoes exigidas ja existem
                            for (int entry = 0; entry < buildingData.length; entry++) {
                                if (buildingData[entry][0] > 0) {
                                    if (buildingData[entry][3] == requiredType1) {
                                        hasFirst = true;
                                    }
                                    if (buildingData[entry][3] == requiredType2) {
                                        hasSecond = true;
                                    }
                                }
                            }
                            if (bestTimes[unitTypes[buildingData[activeEntry][3]][25 + actionArgs[0]]] == 1) {
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 160, 0, 10, 124, 156, 62, 0, 1);
                            } else if (!hasFirst || !hasSecond) {
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 119, 0, 20, 114, 130, 62, 0, 4);
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 5, 0 + requiredType1, 0, 80, 114, 80, 12, 0, 4);
                                GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 5, 0 + requiredType2, 0, 80, 124, 80, 12, 0, 4);
                                if (gold < cost) {
                                    GameScreen.drawNumber(0, cost);
                                    fontSprites[2].mirrored = 1;
                                    GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 3, 2, 20, 71, 90, 72, 0, 4);
                                    fontSprites[2].mirrored = 0;
                                } else {
                                    GameScreen.drawNumber(0, cost);
                                    GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 3, 2, 20, 71, 90, 72, 0, 4);
                                }
                            } else {
                                if (gold < cost) {
                                    GameScreen.drawNumber(0, cost);
                                    fontSprites[2].mirrored = 1;
                                    GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 3, 2, 20, 71, 90, 72, 0, 4);
                                    fontSprites[2].mirrored = 0;
                                }
                            }
                        } else {
                            GameScreen.drawNumber(0, cost);
                            GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 3, 2, 20, 71, 90, 72, 0, 4);
                            GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 128 + (unitTypes[buildingData[activeEntry][3]][25 + actionArgs[0]] << 1) + 1, 0, 15, 84, 150, 62, 0, 4);
                            GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 126, 0, 5, 124, 166, 62, 0, 1);
                        }
                    }
                    if (hintRight > 0) {
                        GameScreen.graphics.setColor(12281344);
                        GameScreen.graphics.fillRect(5, 170, 164, 15);
                        GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 2, 172, 0, 0, 173, 156, 12, 0, 1);
                        backgroundSprite.draw(GameScreen.graphics, 24, 88, 138, 0, 0, 0);
                    }
                }
                if (inputLocked) {
                    GameScreen.drawSprite(GameScreen.graphics, fontSprites, iconSprite, 1, 40, 0, 5, 98, 166, 62, 0, 1);
                }
                GameScreen.graphics.setClip(0, 0, 176, 205);
                if (mode == 2) {
                    backgroundSprite.draw(GameScreen.graphics, 20, 0, 205, 0, 0, 0);
                    buttonSprites[7].draw(GameScreen.graphics, 3, 0, 205, 0, 0, 0);
                } else {
                    backgroundSprite.draw(GameScreen.graphics, 27, 0, 205, 0, 0, 0);
                    buttonSprites[7].draw(GameScreen.graphics, 5, 0, 205, 0, 0, 0);
                }
                GameScreen.graphics.setClip(0, 0, 176, 188);
            }
            return;
        }
        comboCount2 = 0;
        activeEntry = -1;
        phase = 0;
        focusIndex = -1;
        gameState = 0;
        bonusTimer = 0;
    }
}
