import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** On level 3: 5 on the ranger, 0 opens her abilities, 5 takes Strike, the cursor on an enemy
 *  swordsman (out of reach), 5: she walks up and casts; it loses hit points every 10 ticks, and the
 *  effect runs out after its duration, with the power bar emptied. */
public class HeroAbilityTest {
    @Test
    public void aimStrikeWalkCastAndRunOut() throws Exception {
        GameDriver.playLevel(3);
        int ranger = GameWorld.groupSlots[1][0], enemy = -1;
        // Walks down from the end, so enemy ends on the lowest-index live swordsman.
        for (int u = GameWorld.unitData.length - 1; u >= 0; u--) {
            if (GameWorld.unitData[u][0] > 0 && GameWorld.unitData[u][3] == 31) {
                enemy = u;
            }
        }
        int[] r = GameWorld.unitData[ranger], e = GameWorld.unitData[enemy];
        MoveOrderTest.cursorTo(r[1], r[2]);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(1, GameWorld.selectedGroup);
        GameDriver.press('0');                              // the ability panel slides in
        // The panel needs these ticks to slide in before the mode is 3.
        GameDriver.ticks(8);
        assertEquals(3, GameWorld.mode);
        GameDriver.press(GameDriver.FIRE);                  // Strike (an enemy unit): now aim
        assertEquals(5, GameWorld.selected);
        MoveOrderTest.cursorTo(e[1], e[2]);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.until(() -> slot(5) >= 0, 200, "strike cast on arrival");
        // Column 4 of the action slot holds the target unit.
        assertEquals(enemy, GameWorld.actionQueue[slot(5)][4]);
        assertEquals(0, GameWorld.groupSlots[1][2]);        // power spent
        assertEquals(GameWorld.itemData[5][12], GameWorld.groupSlots[1][1]);
        int hp = e[5];
        GameDriver.until(() -> slot(5) < 0, 60, "strike runs out");
        // The enemy may die before the effect ends; e[0] is 0 then.
        assertTrue("strike hits " + hp + " -> " + e[5], e[5] <= hp + 3 * GameWorld.itemData[5][7] || e[0] == 0);
        assertEquals(-1, GameWorld.selected);
    }

    /** The action slot holding ability a, or -1. */
    static int slot(int a) {
        for (int i = 0; i < GameWorld.actionQueue.length; i++) {
            if (GameWorld.actionQueue[i][0] == a) {
                return i;
            }
        }
        return -1;
    }
}
