import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * In campaign 2 (open as after level 5), a level won shows the end menu (9) and raises campaign2Progress once;
 * the progress and the heroes' experience are in the record store; Next level loads the next one.
 */
public class LevelWonTest {
    @Test
    public void wonSavedThenNextLevel() throws Exception {
        // Set in memory before the menus come up, so Campaign 2 is offered.
        GameWorld.campaign2Progress = 1;
        GameDriver.toMainMenu();
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);                  // Campaign 2: level 11
        GameDriver.winChosenLevel();
        assertEquals(9, GameCanvas.menuId);                 // Level complete: Next level, Main menu
        assertEquals(2, GameWorld.campaign2Progress);
        assertEquals(1, GameWorld.campaign1Progress);
        // Group slot 5 is campaign 2's first hero. savedHeroXp is indexed by level - 1, so level
        // 11 uses index 10.
        int xp = GameWorld.groupSlots[5][4];                // campaign 2's first hero
        assertEquals(xp, GameWorld.savedHeroXp[10][0]);
        // Both values are cleared in memory, so the load below can only get them back from the
        // record store.
        GameWorld.campaign2Progress = 0;                           // a new start reads the record store back
        GameWorld.savedHeroXp[10][0] = -1;
        java.lang.reflect.Method load = GameCanvas.class.getDeclaredMethod("loadRecords");
        load.setAccessible(true);
        load.invoke(null);
        assertEquals(2, GameWorld.campaign2Progress);
        assertEquals(xp, GameWorld.savedHeroXp[10][0]);
        GameDriver.press(GameDriver.FIRE);                  // Next level: level 12 loads
        // State 1 means level 12 is loading right after the press.
        assertEquals(1, GameCanvas.state);
        assertEquals(12, GameWorld.currentLevel);
    }
}
