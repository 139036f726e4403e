import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

/** The gold rules on level 3: income every 80 ticks from the owned buildings, the bounty for an enemy
 *  killed by an own unit (cost / 10, none without a killer), the treasure a unit walks onto. */
public class GoldRulesTest {
    @Test
    public void incomeBountyTreasure() throws Exception {
        GameDriver.playLevel(3);
        int income = 0;
        for (int[] b : GameWorld.buildingData) {
            // Adds column 17 of the building's type for each live building (b[0] > 0) on the
            // player's side.
            income += b[0] > 0 && b[4] == GameWorld.playerSide ? GameWorld.unitTypes[b[3]][17] : 0;
        }
        assertEquals(8 + 3 * 2, income);                    // the headquarters and three own plots
        // This stops one tick after an income tick. The next 79 ticks leave the gold alone, and
        // the 80th adds the income.
        GameDriver.until(() -> GameWorld.animFrame % 80 == 1, 90, "a tick after the income");
        int gold = GameWorld.gold;
        GameDriver.ticks(79);
        assertEquals(gold, GameWorld.gold);
        GameDriver.ticks(1);
        assertEquals(gold + income, GameWorld.gold);

        Field world = GameCanvas.class.getDeclaredField("world");
        world.setAccessible(true);
        Method kill = GameWorld.class.getDeclaredMethod("killUnit", int.class, int.class);
        kill.setAccessible(true);
        int hero = GameWorld.groupSlots[0][0], enemy = -1, other = -1;
        // Ends with enemy on the last live swordsman (type 31) and other on the one before it.
        for (int u = 0; u < GameWorld.unitData.length; u++) {
            if (GameWorld.unitData[u][0] > 0 && GameWorld.unitData[u][3] == 31) {
                other = enemy;
                enemy = u;
            }
        }
        gold = GameWorld.gold;
        // The killer is passed as unit + 16384. The second kill passes -1 and must add no gold.
        kill.invoke(world.get(null), enemy, hero + 16384);   // a swordsman: 50 / 10
        assertEquals(gold + 5, GameWorld.gold);
        kill.invoke(world.get(null), other, -1);
        assertEquals(gold + 5, GameWorld.gold);

        int[] coin = GameWorld.coins[0];
        assertEquals(160, coin[6]);
        GameWorld.cursorX = 6;
        GameWorld.cursorY = 12;
        GameWorld.selectedUnit = -1;
        GameDriver.ticks(2);
        GameDriver.press(GameDriver.FIRE);                  // the hero, sent onto the treasure
        GameWorld.cursorX = coin[1];
        GameWorld.cursorY = coin[2];
        GameWorld.selectedUnit = -1;
        GameDriver.ticks(2);
        GameDriver.press(GameDriver.FIRE);
        // Gold is read before each tick, so after the loop it holds the value from just before the
        // pickup tick.
        for (int i = 0; i < 300 && coin[0] > 0; i++) {
            gold = GameWorld.gold;
            GameDriver.ticks(1);
        }
        assertEquals(0, coin[0]);
        assertEquals(gold + 160, GameWorld.gold);
    }
}
