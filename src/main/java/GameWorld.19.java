import javax.microedition.lcdui.Graphics;

public final class GameWorld
{
    public static final int GRID_SIZE = 24;
    public static final int oN = 4096;
    public static final int uN = 16384;

    public static boolean paused = false;
    public static int frameCount = 0;
    public static int[] stateFlags;
    public static boolean autoAttack;
    public static int[] bulletCounts;
    public static int condition;
    public static int measureIndex;
    public static int selectedIndex;
    public static int ModePack;
    public static int[] itemCounts;
    public static int targetX;
    public static int targetY;
    public static int playerSide;
    public static int animFrame;
    public static int scrollOffset;
    public static int pageIndex;
    public static Sprite floatTextSprite;
    public static Sprite iIcon;
    public static Sprite[] p_IMGFACTIONTYPE_SPR;
    public static Sprite[] p_IMGFACTION;
    public static Sprite[] effectSprites;
    public static int[][] cellGrid;
    public static byte[][] cellFlags;
    public static short[][] unitTypes;
    public static int[][] buildingData;
    public static int[][] unitData;
    public static int[][] projectiles;
    public static int bonusC;
    public static int activeCount;
    public static int gold;
    public static int cameraX;
    public static int cameraY;
    public static int cursorX;
    public static int cursorY;
    public static int[][] floatTextList;
    public static int pendingAction;
    public static int animPhase2;
    public static int lightLevel;
    public static int idleTicks;
    public static int flashTimer;

    private static void drawFloatText()
    {
        int moveY = 0;
        int pos_yOld = -1;
        for (int list = 0; list < floatTextList.length; list++)
            if (floatTextList[list][0] > 0)
            {
                int frame = 0;
                if (floatTextList[list][4] == 1)
                {
                    switch(floatTextList[list][3])
                    {
                        case 0:
                        frame = 44;
                        break;
                        case 1:
                        frame = 46;
                        break;
                        case 2:
                        frame = 50;
                        break;
                        case 3:
                        frame = 52;
                        break;
                    }
                }
                else
                {
                    switch(floatTextList[list][3])
                    {
                        case 0:
                        frame = 45;
                        break;
                        case 1:
                        frame = 47;
                        break;
                        case 2:
                        frame = 51;
                        break;
                        case 3:
                        frame = 53;
                        break;
                    }
                }
                switch(floatTextList[list][3])
                {
                    case 4:
                        frame = 12;
                        break;
                    case 5:
                        frame = 48;
                        break;
                    case 6:
                        frame = 49;
                        break;
                    case 7:
                        frame = 13;
                        break;
                    case 8:
                        frame = 162;
                        break;
                    case 9:
                        frame = 164;
                        break;
                    case 10:
                        frame = 34 + floatTextList[list][5];
                        break;
                    case 11:
                        frame = 14 + floatTextList[list][5];
                        break;
                    case 12:
                        frame = 24 + floatTextList[list][5];
                        break;
                }
                GameCanvas.measure(p_IMGFACTIONTYPE_SPR, floatTextSprite, 2, frame, 0, 100, 50, 0);
                int img_w = GameCanvas.measuredWidths[0];
                int img_h = GameCanvas.measuredHeights[measureIndex];
                // 向目标位置滑动
                floatTextList[list][1] += (10 - floatTextList[list][1] / 2);
                floatTextList[list][2] += (moveY + 40 - floatTextList[list][2]) / 2;
                moveY += 32;
                int x = floatTextList[list][1];
                int y = floatTextList[list][2];
                if (ModePack == 2 && floatTextList[list][0] > 17)
                    floatTextList[list][0] = 17;
                if(floatTextList[list][0] < 17)
                    x -= (17 - floatTextList[list][0]) * 10;
                GameCanvas.screen.clipRect(50, 157, 125, 35); //裁切
                if (floatTextList[list][4] > 1 && floatTextList[list][3] < 4)
                    GameCanvas.applyTint(0, floatTextList[list][4]);
                GameCanvas.drawFrame(GameCanvas.screen, p_IMGFACTIONTYPE_SPR, floatTextSprite, 2, frame,
                        0, 49 + x,
                        135 + y + 10 - img_h / 2 - 13, img_w, 50, 0, 4);
                floatTextList[list][0]--;
                if (x >= 10)
                    iIcon.draw(GameCanvas.screen, 62, 52, 135 + y - 13, 0, 0, 0);
                // 上一条与当前条重叠时将其移出显示区
                if (pos_yOld != -1 && floatTextList[list][2] < moveY + 40 - 32 - 5 && floatTextList[pos_yOld][1] < - 80 - 8)
                    floatTextList[pos_yOld][1] = -80 * 4 - 32;
                pos_yOld = list;
                GameCanvas.screen.setClip(0, 0, 176, 205);
            }
    }

    private static void setUnitOffset(int i, int dx, int dy)
    {
        unitData[i][22] = dx;
        unitData[i][23] = dy;
    }

    private void moveUnit(int index,int cursor_x,int cursor_y)
    {
        cellGrid[unitData[index][1]][unitData[index][2]] = 0;
        if (cellGrid[cursor_x][cursor_y] < uN || unitData[cellGrid[cursor_x][cursor_y] - uN][14] < 0)
        {
            searchTargetTiles(cursor_x, cursor_y, 5, 0, 0, 0, 4);
            unitData[index][1] = targetX;
            unitData[index][2] = targetY;
            cellGrid[targetX][targetY] = index + uN;
        }
        else
        {
            releaseSlot(unitData[cellGrid[cursor_x][cursor_y] - uN][14]);
            unitData[index][1] = cursor_x;
            unitData[index][2] = cursor_y;
            cellGrid[cursor_x][cursor_y] = index + uN;
        }
        UnitMap.setPosition(index, (short) unitData[index][1], (short) unitData[index][2]);
        for(int target = 0; target < unitData.length; target++)
            if (unitData[target][8] == index + uN)
            {
                unitData[target][8] = 0;
                unitData[target][9] = 0;
                unitData[target][7] = 0;
            }

    }

    private void paintBackground(Graphics graphics, int index)
    {
        int a = 0, b = 0, c = 0;
        int it = unitData[index][3];
        short base_id = unitTypes[it][20];
        short base_type = unitTypes[it][21];
        if (matchesFilter(index) == 1) {
            GameCanvas.screen.setColor(0x00FF00);
        } else if (matchesFilter(index) == 2) {
            GameCanvas.screen.setColor(0xFFFF00);
        }

        if (cellFlags[unitData[index][1]][unitData[index][2]] == 0) {
            effectSprites[8].draw(GameCanvas.screen, 0,
                    (unitData[index][1] * GRID_SIZE - cameraX
                            + unitData[index][12]),
                    (unitData[index][2] * GRID_SIZE - cameraY
                            + unitData[index][13]), 0, 0, 0);
        }

        if (matchesFilter(index) == 1 || matchesFilter(index) == 2) {
            GameCanvas.screen.drawArc(
                    (unitData[index][1] * GRID_SIZE - cameraX + unitData[index][12]),
                    (unitData[index][2] * GRID_SIZE - cameraY
                            + unitData[index][13] + 14),
                    GRID_SIZE, 10, 0, 360);
        }

        if (cellFlags[unitData[index][1]][unitData[index][2]] == 0)
            p_IMGFACTION[base_id].draw(graphics,
                    base_type * 25 + unitData[index][7] * 8 + unitData[index][6],
                    unitData[index][10],
                    (unitData[index][1] * GRID_SIZE - cameraX + unitData[index][12]),
                    (unitData[index][2] * GRID_SIZE - cameraY
                            + unitData[index][13]), 0, 0, 0);

        // 攻击动作最后一帧时在目标处绘制效果
        if (unitData[index][7] == 2
                && unitData[index][10] == p_IMGFACTION[base_id].getFrameCount(unitData[index][7]
                        * 8
                        + unitData[index][6]
                        + base_type
                        * 25) - 1 && unitData[index][8] >= uN) {
            int unit_xx = unitData[unitData[index][8] - uN][1] * GRID_SIZE - cameraX + GRID_SIZE / 2;
            int unit_yy = unitData[unitData[index][8] - uN][2] * GRID_SIZE - cameraY + GRID_SIZE / 2;
            effectSprites[2].draw(GameCanvas.screen, 0,
                    unitData[index][11],
                    unit_xx,
                    unit_yy, 0, 0, 0);
        }

        if (unitData[index][4] == playerSide
                && unitData[index][14] < 0 && unitData[index][15] == -1) {
            int frame;
            if (lightLevel > 0) {
                frame = 23;
                if (cursorX == unitData[index][1] && cursorY == unitData[index][2]) {
                    unitData[index][22] = -8;
                    unitData[index][23] = 1;
                }
            } else {
                frame = 24;
                if (cursorX == unitData[index][1] && cursorY == unitData[index][2]) {
                    unitData[index][22] = -9;
                    unitData[index][23] = 1;
                }
            }
            iIcon.draw(GameCanvas.screen, frame, animFrame % iIcon.frameCounts[frame],
                    unitData[index][1] * GRID_SIZE - cameraX + GRID_SIZE / 2 + unitData[index][12],
                    unitData[index][2] * GRID_SIZE - cameraY
                            - unitTypes[unitData[index][3]][4] + unitData[index][13], 0, 0, 0);
        }

        if (unitData[index][24] > 50)
        {
            if (unitData[index][24] < 75)
            {
                effectSprites[2].draw(GameCanvas.screen, 19,
                        animFrame % effectSprites[2].frameCounts[19],
                        (unitData[index][1] * GRID_SIZE - cameraX
                                + unitData[index][12]),
                        (unitData[index][2] * GRID_SIZE - cameraY
                                - unitTypes[unitData[index][3]][4] + unitData[index][13]), 0, 0, 0);
            } else if (unitData[index][24] < 100) {
                effectSprites[2].draw(GameCanvas.screen, 20,
                        animFrame % effectSprites[2].frameCounts[20],
                        (unitData[index][1] * GRID_SIZE - cameraX
                                + unitData[index][12]),
                        (unitData[index][2] * GRID_SIZE - cameraY
                                - unitTypes[unitData[index][3]][4] + unitData[index][13]), 0, 0, 0);
            } else {
                effectSprites[2].draw(GameCanvas.screen, 21,
                        animFrame % effectSprites[2].frameCounts[21],
                        (unitData[index][1] * GRID_SIZE - cameraX
                                + unitData[index][12]),
                        (unitData[index][2] * GRID_SIZE - cameraY
                                - unitTypes[unitData[index][3]][4] + unitData[index][13]), 0, 0, 0);
            }
        }
    }

    /**
     * 触发游戏功能
     */
    private void checkTrigger()
    {
        idleTicks++;
        boolean flag = true;
        int Tevemt = projectiles[0][4];
        for(int list = 0; list < projectiles.length; list++)
        {
            if (flag)
            {
                checkTrigger(list);
                if (projectiles[list][14] == 0)
                    flag = false;
            }
            if (list == projectiles.length - 1 || projectiles[list + 1][4] != Tevemt)
            {
                if (flag)
                {
                    condition = projectiles[list][4];
                    if (projectiles[list][12] > 0)
                        projectiles[list][13]++;
                    if (projectiles[list][12] == projectiles[list][13])
                        setCurrentPlayer(projectiles[list][(projectiles[list][12] > 1 && projectiles[list][11] >= 0) ? 11:  9]);
                }
                flag = true;
                if(list < projectiles.length - 1)
                    Tevemt = projectiles[list + 1][4];
            }
            projectiles[list][14] = 0;
        }
        if(flashTimer == 1)
        {
            flashTimer = idleTicks = 0;
        }
    }
    /**
     * 触发检测
     */
    private static void checkTrigger(int count)
    {
        if (count < 0)
            return;
        boolean b = false;
        switch (projectiles[count][3])
        {
        case 0:
            for (int column = 0; column < projectiles[count][5]; column++)
            {
                for (int row = 0; row < projectiles[count][6]; row++)
                {
                    if (cursorX == projectiles[count][1] + column && cursorY == projectiles[count][2] + row
                            && (projectiles[count][7] > 0 || (autoAttack && idleTicks > 10)))
                    {
                        flashTimer = 1;
                        b = true;
                    }
                }
            }
            break;
        case 1:
        case 2:
            b = (projectiles[count][5] != -3 && projectiles[count][7] <= projectiles[count][8])
                    || (projectiles[count][5] == -3 && projectiles[count][8] > 0);
            if (b)
                projectiles[count][8] = 0;
            break;
        case 3: // 物品条件
            b = projectiles[count][5] >= 0 && itemCounts[projectiles[count][5]] >= projectiles[count][6];
            break;
        case 4:
            boolean aa = false;
            switch (projectiles[count][5])
            {
                case 0:
                    aa = gold >= projectiles[count][7];
                    break;
                case 1:
                    aa = activeCount - bonusC >= projectiles[count][7];
                    break;
                case 2:
                    aa = projectiles[count][8] == 0 ? animFrame == projectiles[count][7]
                            : animFrame % projectiles[count][7] == 0;
                    break;
                case 3:
                    aa = animPhase2 / 14 == projectiles[count][7] && pendingAction != 0;
                    break;
            }
            b = aa;
            break;
        case 5:
        case 9:
            for (int x = projectiles[count][1]; x < projectiles[count][1] + projectiles[count][5]; x++)
            {
                for (int y = projectiles[count][2]; y < projectiles[count][2] + projectiles[count][6]; y++)
                    if (cellGrid[x][y] >= uN)
                    {
                        if (projectiles[count][7] == 0)
                        {
                            if (unitData[cellGrid[x][y] - uN][14] == projectiles[count][8])
                            {
                                if (projectiles[count][3] == 5)
                                {
                                    b = true;
                                    break;
                                }
                                int unitX0 = unitData[cellGrid[x][y] - uN][1];
                                int unitY0 = unitData[cellGrid[x][y] - uN][2];
                                switch (unitData[cellGrid[x][y] - uN][6])
                                {
                                    case 0:
                                    case 1:
                                    case 7:
                                        unitY0++;
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                        unitY0--;
                                        break;
                                }
                                switch (unitData[cellGrid[x][y] - uN][6])
                                {
                                    case 1:
                                    case 2:
                                    case 3:
                                        unitX0--;
                                        break;
                                    case 5:
                                    case 6:
                                    case 7:
                                        unitX0++;
                                        break;
                                }
                                if((projectiles[count][1]) >= unitX0
                                        && (projectiles[count][2]) >= unitY0
                                        && projectiles[count][1]
                                                + projectiles[count][5] <= unitX0
                                        && projectiles[count][2]
                                                + projectiles[count][6] <= unitY0)
                                    if (unitData[cellGrid[x][y] - uN][12] == GRID_SIZE
                                            || unitData[cellGrid[x][y] - uN][13] == GRID_SIZE
                                            || unitData[cellGrid[x][y] - uN][12] == -GRID_SIZE
                                            || unitData[cellGrid[x][y] - uN][13] == -GRID_SIZE)
                                    {
                                        b = true;
                                        break;
                                    }
                            }
                        }
                        else if (projectiles[count][7] == 1)
                        {
                            if (unitData[cellGrid[x][y] - uN][15] == projectiles[count][8])
                            {
                                if (projectiles[count][3] == 5)
                                {
                                    b = true;
                                    break;
                                }
                                int unitX0 = unitData[cellGrid[x][y] - uN][1];
                                int unitY0 = unitData[cellGrid[x][y] - uN][2];
                                switch (unitData[cellGrid[x][y] - uN][6])
                                {
                                    case 0:
                                    case 1:
                                    case 7:
                                        unitY0++;
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                        unitY0--;
                                        break;
                                }
                                switch (unitData[cellGrid[x][y] - uN][6])
                                {
                                    case 1:
                                    case 2:
                                    case 3:
                                        unitX0--;
                                        break;
                                    case 5:
                                    case 6:
                                    case 7:
                                        unitX0++;
                                        break;
                                }
                                if((projectiles[count][1]) >= unitX0
                                        && (projectiles[count][2]) >= unitY0
                                        && projectiles[count][1]
                                                + projectiles[count][5] <= unitX0
                                        && projectiles[count][2]
                                                + projectiles[count][6] <= unitY0)
                                    if (unitData[cellGrid[x][y] - uN][12] == GRID_SIZE
                                            || unitData[cellGrid[x][y] - uN][13] == GRID_SIZE
                                            || unitData[cellGrid[x][y] - uN][12] == -GRID_SIZE
                                            || unitData[cellGrid[x][y] - uN][13] == -GRID_SIZE)
                                    {
                                        b = true;
                                        break;
                                    }
                            }
                        }
                        else if (projectiles[count][7] == 2)
                        {
                            if (unitData[cellGrid[x][y] - uN][4] == projectiles[count][8])
                            {
                                if (projectiles[count][3] == 5)
                                {
                                    b = true;
                                    break;
                                }
                                int unitX0 = unitData[cellGrid[x][y] - uN][1];
                                int unitY0 = unitData[cellGrid[x][y] - uN][2];
                                switch (unitData[cellGrid[x][y] - uN][6])
                                {
                                    case 0:
                                    case 1:
                                    case 7:
                                        unitY0++;
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                        unitY0--;
                                        break;
                                }
                                switch (unitData[cellGrid[x][y] - uN][6])
                                {
                                    case 1:
                                    case 2:
                                    case 3:
                                        unitX0--;
                                        break;
                                    case 5:
                                    case 6:
                                    case 7:
                                        unitX0++;
                                        break;
                                }
                                if((projectiles[count][1]) >= unitX0
                                        && (projectiles[count][2]) >= unitY0
                                        && projectiles[count][1]
                                                + projectiles[count][5] <= unitX0
                                        && projectiles[count][2]
                                                + projectiles[count][6] <= unitY0)
                                    if (unitData[cellGrid[x][y] - uN][12] == GRID_SIZE
                                            || unitData[cellGrid[x][y] - uN][13] == GRID_SIZE
                                            || unitData[cellGrid[x][y] - uN][12] == -GRID_SIZE
                                            || unitData[cellGrid[x][y] - uN][13] == -GRID_SIZE)
                                    {
                                        b = true;
                                        break;
                                    }
                            }
                        }
                        else if (projectiles[count][7] == 3 && (unitData[cellGrid[x][y] - uN][3] == projectiles[count][8] || projectiles[count][8] == -1))
                        {
                            if (projectiles[count][3] == 5)
                            {
                                b = true;
                                break;
                            }
                            int unitX0 = unitData[cellGrid[x][y] - uN][1];
                            int unitY0 = unitData[cellGrid[x][y] - uN][2];
                            switch (unitData[cellGrid[x][y] - uN][6])
                            {
                                case 0:
                                case 1:
                                case 7:
                                    unitY0++;
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                    unitY0--;
                                    break;
                            }
                            switch (unitData[cellGrid[x][y] - uN][6])
                            {
                                case 1:
                                case 2:
                                case 3:
                                    unitX0--;
                                    break;
                                case 5:
                                case 6:
                                case 7:
                                    unitX0++;
                                    break;
                            }
                            if((projectiles[count][1]) >= unitX0
                                    && (projectiles[count][2]) >= unitY0
                                    && projectiles[count][1]
                                            + projectiles[count][5] <= unitX0
                                    && projectiles[count][2]
                                            + projectiles[count][6] <= unitY0)
                                if (unitData[cellGrid[x][y] - uN][12] == GRID_SIZE
                                        || unitData[cellGrid[x][y] - uN][13] == GRID_SIZE
                                        || unitData[cellGrid[x][y] - uN][12] == -GRID_SIZE
                                        || unitData[cellGrid[x][y] - uN][13] == -GRID_SIZE)
                                {
                                    b = true;
                                    break;
                                }
                        }
                    }
            }
            break;
        case 6:
            b = (projectiles[count][6] <= projectiles[count][8]);
            if (b)
                projectiles[count][8] = 0;
            break;
        case 7:
            b = animFrame == 1;
            break;
        case 8: // 开关
            if(projectiles[count][5] == 0)
            {
                b = !((projectiles[count][6] >= 0 && bulletCounts[projectiles[count][6]] <= 0)
                    || (projectiles[count][7] >= 0 && bulletCounts[projectiles[count][7]] <= 0) || (projectiles[count][8] >= 0 && bulletCounts[projectiles[count][8]] <= 0));
            }
            else
            {
                b = !((projectiles[count][6] >= 0 && bulletCounts[projectiles[count][6]] <= 0)
                    && (projectiles[count][7] >= 0 && bulletCounts[projectiles[count][7]] <= 0)
                    && (projectiles[count][8] >= 0 && bulletCounts[projectiles[count][8]] <= 0));
            }
            break;
        case 10:
            b = projectiles[count][8] == 1;
            if (b)
                projectiles[count][8] = 0;
            break;
        case 11: // 指定单位
            int v = cellGrid[projectiles[count][1]][projectiles[count][2]];
            if (v >= uN)
            {
                if (projectiles[count][5] == unitData[v - uN][3])
                    b = (projectiles[count][6] == 0
                            || (projectiles[count][6] == 1 && projectiles[count][7] == unitData[v
                                    - uN][4]));
            }
            else if (v >= oN && v < 8192 && projectiles[count][5] == buildingData[v - oN][3] && (buildingData[v - oN][8] == 0 || buildingData[v - oN][3] == 0))
            {
                b = (projectiles[count][6] == 0
                        || (projectiles[count][6] == 1 && projectiles[count][7] == buildingData[v
                                - oN][4]));
            }
            break;
        case 12:
            b = projectiles[count][8] > 0;
            if (b)
                projectiles[count][8] = 0;
            break;
        case 13:
            b = projectiles[count][7] <= projectiles[count][8] && projectiles[count][8] > 0;
            if (b)
                projectiles[count][8] = 0;
            break;
        }
        // 条件取反
        if (projectiles[count][10] > 0)
            b = !b;
        if (b)
            projectiles[count][14] = 1;
    }

}
