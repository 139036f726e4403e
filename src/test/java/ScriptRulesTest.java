import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

/** The rules under the scripts and the heroes, on level 1's loaded world: trigger conditions of one
 *  group are AND-ed, a group met starts its action group once (after the action's delay), and the
 *  experience thresholds give the hero's level (capped by the level's limit, abilities unlocked). */
public class ScriptRulesTest {
    /**
     * Calls a private GameWorld method on the canvas's world. Every argument is passed as an int.
     */
    static Object call(String name, int... args) throws Exception {
        Field f = GameCanvas.class.getDeclaredField("world");
        f.setAccessible(true);
        Class<?>[] types = new Class<?>[args.length];
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = int.class;
            values[i] = args[i];
        }
        Method m = GameWorld.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(f.get(null), values);
    }

    /** One frame of the script: the conditions, then the action timers. */
    static void frame() throws Exception {
        call("checkTrigger");
        call("tickTimers");
    }

    @Test
    public void triggersAndExperience() throws Exception {
        GameDriver.startLevel(1);
        GameDriver.ticks(5);
        int[] slot = GameWorld.groupSlots[0];
        // group 7: gold >= 100 AND flag [8] set (type 10); once; action group 7 gives the hero 600 XP after 2 ticks
        GameWorld.triggerConditions = new int[][] {
                { 12, 0, 0, 4, 7, 0, 0, 100, 0, 7, 0, -1, 1, 0, 0 },
                { 12, 0, 0, 10, 7, 0, 0, 0, 0, 7, 0, -1, 1, 0, 0 } };
        GameWorld.events = new int[][] { { 9, 0, 0, 18, 7, 0, 1, 600, 0, 2, -1 } };
        GameWorld.gold = 150;
        frame();
        assertEquals(-1, GameWorld.events[0][10]);          // only one condition met
        // Set again before each frame, so no frame relies on what the previous one left in it.
        GameWorld.triggerConditions[1][8] = 1;
        GameWorld.gold = 50;
        frame();
        assertEquals(-1, GameWorld.events[0][10]);          // the other only
        GameWorld.triggerConditions[1][8] = 1;
        GameWorld.gold = 100;
        frame();
        assertEquals(1, GameWorld.events[0][10]);           // both: the action's timer runs
        frame();
        // One frame after the group is met, the delay of 2 is not reached yet, so XP stays at 500.
        assertEquals(500, slot[4]);
        frame();
        assertEquals(1100, slot[4]);                        // delay 2 reached: +600 XP
        assertEquals(-1, GameWorld.events[0][10]);
        GameWorld.triggerConditions[1][8] = 1;
        frame();
        frame();
        assertEquals(-1, GameWorld.events[0][10]);          // once: not again
        assertEquals(1100, slot[4]);

        // experience thresholds 0, 500, 1000, 2000 ... -> levels; this level allows level 3 at most
        int[][] xpLevel = { { 499, 0 }, { 500, 1 }, { 999, 1 }, { 1000, 2 }, { 1999, 2 }, { 2000, 3 }, { 5000, 3 } };
        for (int[] c : xpLevel) {
            // setHeroXp caps XP at 2000, e.g. 5000 gives 2000 and level 3.
            call("setHeroXp", 0, c[0]);
            assertEquals("xp " + c[0], c[1], slot[3]);
            assertEquals(Math.min(c[0], 2000), slot[4]);
        }
        assertEquals(0, slot[7]);                           // level 3: Heal besides Battle cry
        // 600 XP, level 1, is the base for the reward below.
        call("setHeroXp", 0, 600);

        // a blow of the hero gives damage * cost / hit points of the victim
        int hero = slot[0], enemy = WorldUpdateTest.spawned();
        // Falls back to the first live unit of type 31 when the spawner has sent none. The loop
        // has no bound, so such a unit must exist.
        for (int u = 0; enemy < 0; u++) {
            if (GameWorld.unitData[u][0] > 0 && GameWorld.unitData[u][3] == 31) {
                enemy = u;
            }
        }
        short[] sword = GameWorld.unitTypes[31];
        // The reward uses integer division, e.g. damage 20, cost 50 and 100 hit points give 600 +
        // 10 = 610.
        int damage = GameWorld.unitTypes[11][7] + GameWorld.unitStats[0][1] * 1;
        call("applyDamage", hero + 16384, enemy + 16384);
        assertEquals(600 + damage * sword[16] / sword[1], slot[4]);
    }
}
