import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** On level 3: 5 on the ranger, 5 again (with her archer), the cursor on an enemy swordsman, 5:
 *  they walk up, shoot arrows that take its hit points, and it dies; its cell is freed. */
public class AttackOrderTest {
    @Test
    public void rangerAndArcherShootASwordsmanDead() throws Exception {
        GameDriver.playLevel(3);
        GameDriver.ticks(10);
        // The first slot of group 1.
        int ranger = GameWorld.groupSlots[1][0], enemy = -1;
        // Walks down, so the last match kept is the lowest index.
        for (int u = GameWorld.unitData.length - 1; u >= 0; u--) {
            if (GameWorld.unitData[u][0] > 0 && GameWorld.unitData[u][3] == 31) {
                enemy = u;                                  // the first swordsman of the enemy
            }
        }
        int[] r = GameWorld.unitData[ranger], e = GameWorld.unitData[enemy];
        MoveOrderTest.cursorTo(r[1], r[2]);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.FIRE);                  // the ranger with her troops
        assertEquals(1, GameWorld.selectedGroup);
        assertEquals(1, GameWorld.selectionFilter);
        int x = e[1], y = e[2], hp = e[5];
        MoveOrderTest.cursorTo(x, y);
        GameDriver.press(GameDriver.FIRE);                  // attack
        // A unit target is held as its index plus 16384.
        assertEquals(enemy + 16384, r[9]);
        boolean arrow = false;
        // Bounded to 600 ticks, so a stalled attack fails the test instead of hanging.
        for (int t = 0; t < 600 && e[0] > 0; t++) {
            GameDriver.ticks(1);
            for (int[] shot : GameWorld.shots) {
                // Counts only shots from a unit (source at least 16384) of side 0 at this enemy.
                arrow |= shot[0] != 0 && shot[2] == enemy + 16384 && shot[3] >= 16384 && GameWorld.unitData[shot[3] - 16384][4] == 0;
            }
            assertTrue("hit points only go down", e[5] <= hp || e[0] == 0);
        }
        assertTrue("an arrow flew at it", arrow);
        assertEquals("dead", 0, e[0]);
        assertTrue(e[5] <= 0);
        assertTrue("its cell is freed", GameWorld.cellGrid[e[1]][e[2]] != enemy + 16384);
    }
}
