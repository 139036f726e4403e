import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

/** On level 3: troops for a hero at a barracks; research once both required
 *  buildings stand, at the barracks and the headquarters; a fallen hero revived at the headquarters, refused when gold is short. */
public class TroopsResearchHeroTest {

    /**
     * [5] takes unitTypes[type][1], the value ScriptRulesTest divides by as hit points.
     */
    static void stand(int x, int y, int type) {              // a finished building on an own plot
        int[] b = GameWorld.buildingData[GameWorld.cellGrid[x][y] - 4096];
        b[3] = type;
        b[8] = 0;
        b[5] = GameWorld.unitTypes[type][1];
    }

    /**
     * Counts live units ([0] > 0) of the type whose [15] is the hero and whose [19] is 0.
     */
    static int troops(int type, int hero) {
        int n = 0;
        for (int[] u : GameWorld.unitData) {
            n += u[0] > 0 && u[3] == type && u[15] == hero && u[19] == 0 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void troopsResearchRevive() throws Exception {
        GameDriver.playLevel(3);
        stand(3, 9, 18);
        GameWorld.gold = 1000;
        int before = troops(1, 0);
        GameDriver.fireAt(3, 9);
        assertEquals(2, GameWorld.mode);
        assertEquals(0, GameWorld.slotTargets[0][0]);
        // 2 × 50 = 100, so 1000 gold leaves 900.
        GameDriver.press(GameDriver.UP, 2);                 // two swordsmen (50 each) for hero 1
        GameDriver.press(GameDriver.FIRE);
        assertEquals(900, GameWorld.gold);
        // Training takes time: up to 400 ticks for both swordsmen.
        GameDriver.until(() -> troops(1, 0) == before + 2, 400, "two swordsmen trained for the hero");

        GameDriver.fireAt(3, 9);
        GameDriver.press('0');                              // the research row: chain mail needs a farm too
        assertEquals(2, GameWorld.panelCursor[1]);
        assertEquals(1, GameWorld.bannerStates[0]);
        GameDriver.press(GameDriver.FIRE);
        // Refused while the farm is missing, so nothing is researched.
        assertEquals(0, GameWorld.researchedUpgrades[1]);
        // Type 17 on (7, 13) is the farm the research needs.
        stand(7, 13, 17);
        int gold = GameWorld.gold;
        GameDriver.fireAt(3, 9);
        GameDriver.press('0');
        GameDriver.press(GameDriver.FIRE);
        assertEquals(1, GameWorld.researchedUpgrades[1]);
        assertEquals(gold - 120, GameWorld.gold);
        GameDriver.fireAt(3, 12);                           // the headquarters' research: Manors (150)
        GameDriver.press('0');
        assertEquals(2, GameWorld.panelCursor[1]);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(1, GameWorld.researchedUpgrades[0]);
        // Both prices come off the same start: 120 + 150 = 270.
        assertEquals(gold - 270, GameWorld.gold);
        assertEquals(26, GameWorld.buildingData[GameWorld.cellGrid[7][13] - 4096][3]);   // the farm is a manor

        Field world = GameCanvas.class.getDeclaredField("world");
        world.setAccessible(true);
        Method kill = GameWorld.class.getDeclaredMethod("killUnit", int.class, int.class);
        kill.setAccessible(true);
        // A killed hero leaves -2 in his group slot, which turns >= 0 again once he is revived.
        kill.invoke(world.get(null), GameWorld.groupSlots[0][0], -1);
        assertEquals(-2, GameWorld.groupSlots[0][0]);
        GameWorld.gold = 50;                                 // the price is (180 + 20 * level 1) / 3 = 66
        GameDriver.fireAt(3, 12);
        assertEquals(5, GameWorld.mode);
        GameDriver.press(GameDriver.FIRE);
        // 50 < 66: refused, gold unchanged, and the panel stays open until the left soft key.
        assertEquals(50, GameWorld.gold);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameWorld.gold = 100;
        GameDriver.fireAt(3, 12);
        GameDriver.press(GameDriver.FIRE);
        // 100 - 66 = 34.
        assertEquals(34, GameWorld.gold);
        GameDriver.until(() -> GameWorld.groupSlots[0][0] >= 0, 100, "hero 1 back");
        assertTrue(GameWorld.unitData[GameWorld.groupSlots[0][0]][0] > 0);
    }
}
