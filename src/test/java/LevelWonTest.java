import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 20: a level won shows the end menu (9), its progress is in the record store, Next level loads the next one. */
public class LevelWonTest {
    @Test
    public void wonSavedThenNextLevel() throws Exception {
        GameDriver.startLevel(1);
        GameDriver.winLevel();
        assertEquals(9, GameCanvas.menuId);                 // Level complete: Next level, Main menu
        assertEquals(2, GameWorld.speed);
        int xp = GameWorld.groupSlots[0][4];
        assertEquals(xp, GameWorld.savedRows[0][0]);
        GameWorld.speed = 1;                                // a new start reads the record store back
        GameWorld.savedRows[0][0] = -1;
        java.lang.reflect.Method load = GameCanvas.class.getDeclaredMethod("loadRecords");
        load.setAccessible(true);
        load.invoke(null);
        assertEquals(2, GameWorld.speed);
        assertEquals(xp, GameWorld.savedRows[0][0]);
        GameDriver.press(GameDriver.FIRE);                  // Next level: level 2 loads
        assertEquals(1, GameCanvas.state);
        assertEquals(2, GameWorld.elapsed);
    }
}
