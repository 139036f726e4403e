import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

/** Damage and death on level 3, through GameWorld.applyDamage (a blow or a landed missile): damage by the
 *  target's class less its armour, death at 0 hit points frees the cell, a building falls to a plot,
 *  and with the no-damage cheat (flag 1) the player's units take none. */
public class DamageRulesTest {
    /**
     * The world comes from the canvas's private static field, since applyDamage is an instance
     * method.
     */
    static Object world;
    static Method hit;

    static void hit(int attacker, int target) throws Exception {
        hit.invoke(world, attacker, target);
    }

    static int find(int type) {
        for (int u = 0; u < GameWorld.unitData.length; u++) {
            if (GameWorld.unitData[u][0] > 0 && GameWorld.unitData[u][3] == type) {
                return u;
            }
        }
        throw new AssertionError("no unit of type " + type);
    }

    @Test
    public void damageDeathBuildingAndNoDamageCheat() throws Exception {
        GameDriver.playLevel(3);
        Field f = GameCanvas.class.getDeclaredField("world");
        f.setAccessible(true);
        world = f.get(null);
        hit = GameWorld.class.getDeclaredMethod("applyDamage", int.class, int.class);
        hit.setAccessible(true);
        int[][] u = GameWorld.unitData;
        short[][] types = GameWorld.unitTypes;
        // Type 1 is the player's unit, 31 the swordsman and 32 the archer.
        int own = find(1), swordsman = find(31), archer = find(32);
        assertTrue(types[31][28] > 0 && types[32][28] == 0);    // armour: the swordsman has some

        int hp = u[swordsman][5];
        hit(own + 16384, swordsman + 16384);                    // class 0 (foot), armour
        // Armour is a percentage taken off with integer division: a blow of 20 against armour 25
        // loses 5 and deals 15.
        assertEquals(hp - (types[1][7] - types[1][7] * types[31][28] / 100), u[swordsman][5]);
        hp = u[archer][5];
        hit(own + 16384, archer + 16384);                       // class 1 (ranged), no armour
        // Ranged targets take types[1][8], with no armour here.
        assertEquals(hp - types[1][8], u[archer][5]);

        GameWorld.flags[1] = true;                              // no damage to the player's units
        hp = u[own][5];
        hit(swordsman + 16384, own + 16384);
        assertEquals(hp, u[own][5]);
        hp = u[swordsman][5];
        hit(own + 16384, swordsman + 16384);
        // The cheat protects only the player's side; its blows still hurt.
        assertTrue(u[swordsman][5] < hp);
        GameWorld.flags[1] = false;
        hp = u[own][5];
        hit(swordsman + 16384, own + 16384);
        assertTrue(u[own][5] < hp);

        int x = u[swordsman][1], y = u[swordsman][2];
        // Sets the attacker's target so the test can check that a kill clears it.
        u[own][8] = swordsman + 16384;
        u[own][7] = 2;
        // One hit point, so any blow kills.
        u[swordsman][5] = 1;
        hit(own + 16384, swordsman + 16384);
        assertEquals("dead", 0, u[swordsman][0]);
        assertEquals("its cell is free", 0, GameWorld.cellGrid[x][y]);
        assertEquals("the attacker drops it", 0, u[own][8]);

        int hq = -1;
        for (int b = 0; b < GameWorld.buildingData.length; b++) {
            if (GameWorld.buildingData[b][0] > 0 && GameWorld.buildingData[b][3] == 46) {
                hq = b;
            }
        }
        int[] b = GameWorld.buildingData[hq];
        // A building target is held as its index plus 4096.
        u[own][9] = hq + 4096;
        b[5] = 1;
        hit(own + 16384, hq + 4096);
        assertEquals("the headquarters falls to a plot", 0, b[3]);
        assertEquals(-1000, b[8]);                              // still the enemy's, fully held
        // The plot keeps occupying the building's cell.
        assertEquals(hq + 4096, GameWorld.cellGrid[b[1]][b[2]]);
        assertEquals(0, u[own][9]);
    }
}
