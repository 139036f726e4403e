import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

/** A level lost shows menu 10: Retry loads the same level again, Main menu goes back to the main menu. */
public class LevelLostTest {
    /** The hero dies and the HQ falls, through the game's own death and destruction; the end is up. */
    private static void lose() throws Exception {
        Field world = GameCanvas.class.getDeclaredField("world");
        world.setAccessible(true);
        Method hurt = GameWorld.class.getDeclaredMethod("changeHitPoints", int.class, int.class);
        Method hq = GameWorld.class.getDeclaredMethod("findNearestTower", int.class, int.class);
        Method fall = GameWorld.class.getDeclaredMethod("destroyBuilding", int.class);
        hurt.setAccessible(true);
        hq.setAccessible(true);
        fall.setAccessible(true);
        // All ten group slots are scanned, and only heroes on the player's side lose hit points.
        for (int slot = 0; slot < 10; ++slot) {
            int unit = GameWorld.groupSlots[slot][0];
            if (unit >= 0 && GameWorld.unitData[unit][4] == GameWorld.playerSide) {
                hurt.invoke(world.get(null), unit, -100000);
            }
        }
        // Destroys whatever building findNearestTower(0, 0) returns until it returns a negative
        // index.
        for (int b; (b = (Integer) hq.invoke(world.get(null), 0, 0)) >= 0; ) {
            fall.invoke(world.get(null), b);
        }
        // The loss comes from the game's own end check, not from setting the state.
        GameDriver.until(() -> GameCanvas.state == 4, 30, "level lost");
        GameDriver.ticks(2);
        assertEquals(10, GameCanvas.menuId);                // Level failed: Retry, Main menu
        assertEquals(0, GameWorld.levelWon);
    }

    @Test
    public void mainMenuThenRetry() throws Exception {
        GameDriver.startLevel(1);
        lose();
        // Retry is the first item, so DOWN reaches Main menu.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);                  // Main menu
        GameDriver.until(() -> GameCanvas.state == 5 && GameCanvas.menuId == 0, 20, "main menu");
        GameDriver.startLevel(1);
        assertTrue(GameWorld.groupSlots[0][0] >= 0);        // the hero is back
        lose();
        GameDriver.press(GameDriver.FIRE);                  // Retry: level 1 loads again
        // State 1 straight after FIRE means the reload has begun.
        assertEquals(1, GameCanvas.state);
        assertEquals(1, GameWorld.currentLevel);
        // A lost level leaves the campaign progress where it was.
        assertEquals(1, GameWorld.campaign1Progress);
    }
}
