import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** On level 3: a hero takes a neutral plot; the build panel builds on an own plot and
 *  turns a tower plot into a tower, paying the price, and refuses when gold is short. */
public class PlotBuildTest {

    @Test
    public void captureBuildUpgrade() throws Exception {
        GameDriver.playLevel(3);
        // cellGrid holds a building as its index + 4096. Here [4] is 3 before the capture and 0
        // after it.
        int plot = GameWorld.cellGrid[8][7] - 4096;
        assertEquals(3, GameWorld.buildingData[plot][4]);
        GameDriver.ticks(10);
        GameDriver.fireAt(6, 12);                                   // the hero
        assertEquals(0, GameWorld.selectedGroup);
        GameDriver.fireAt(8, 9);                                    // next to the neutral plot
        GameDriver.until(() -> GameWorld.buildingData[plot][4] == 0, 300, "plot captured");

        int own = GameWorld.cellGrid[3][9] - 4096;
        GameDriver.fireAt(3, 9);
        assertEquals(2, GameWorld.panelState);
        assertEquals(1, GameWorld.mode);
        GameDriver.press(GameDriver.RIGHT);              // the barracks, 150
        int gold = GameWorld.gold;
        GameDriver.press(GameDriver.FIRE);
        // [3] is the building's type; 18 is the barracks just bought.
        assertEquals(18, GameWorld.buildingData[own][3]);
        assertEquals(gold - 150, GameWorld.gold);

        int tower = GameWorld.cellGrid[7][13] - 4096;    // the level's tower plot
        // 150 gold is ten short of the tower's 160.
        GameWorld.gold = 150;
        GameDriver.fireAt(7, 13);
        assertEquals(6, GameWorld.mode);
        GameDriver.press(GameDriver.FIRE);               // the tower costs 160: refused, the panel stays
        assertEquals(0, GameWorld.buildingData[tower][3]);
        assertEquals(150, GameWorld.gold);
        GameDriver.press(GameDriver.LEFT_SOFT);
        assertEquals(0, GameWorld.panelState);
        GameWorld.gold = 200;
        GameDriver.fireAt(7, 13);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(21, GameWorld.buildingData[tower][3]);
        // 200 - 160 = 40.
        assertEquals(40, GameWorld.gold);
    }
}
