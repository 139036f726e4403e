import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * Rules of campaign 1's progress: a level won again raises nothing; a new one raises campaign1Progress once; level 5 won the
 * first time shows the new-campaign board and opens campaign 2 (both in the record store).
 */
public class UnlockRulesTest {
    private static Method load;

    /** What a new start reads back from the record store. */
    private static void reload() throws Exception {
        // Looked up once and kept for later calls.
        if (load == null) {
            load = GameCanvas.class.getDeclaredMethod("loadRecords");
            load.setAccessible(true);
        }
        // Both are zeroed first, so the values after the call come only from the record store.
        GameWorld.campaign1Progress = GameWorld.campaign2Progress = 0;
        load.invoke(null);
    }

    @Test
    public void campaignOne() throws Exception {
        // Progress 5 makes level 5 the first choice in campaign 1's list.
        GameWorld.campaign1Progress = 5;
        GameDriver.toMainMenu();
        GameDriver.press(GameDriver.FIRE);                  // Campaign 1: level 5 chosen
        GameDriver.press(GameDriver.UP);                    // level 4, won before
        GameDriver.winChosenLevel();
        assertEquals(9, GameCanvas.menuId);
        // Level 4 was won before, so progress stays 5.
        assertEquals(5, GameWorld.campaign1Progress);
        GameDriver.winChosenLevel();                                             // Next level: 5
        assertTrue(GameCanvas.menuId != 9);                 // the board "A new campaign is open" first
        // Still 5 while the board is up. After it, reload reads 6 and campaign 2 at 1 from the
        // record store.
        assertEquals(5, GameWorld.campaign1Progress);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(9, GameCanvas.menuId);
        reload();
        assertEquals(6, GameWorld.campaign1Progress);
        assertEquals(1, GameWorld.campaign2Progress);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);                  // Main menu: the level list
        GameDriver.press(GameDriver.RIGHT_SOFT);            // the main menu, now with Campaign 2
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(1, GameCanvas.menuId);                 // the level list of campaign 2 (else: help topics)
    }
}
