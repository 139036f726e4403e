import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Played in this order: pause menu in level 1, credits, help, exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayMenusTest {
    /**
     * Reads ErrorReporter's private static firstError, which these tests expect to stay null.
     */
    private static Object error() throws Exception {
        java.lang.reflect.Field f = ErrorReporter.class.getDeclaredField("firstError");
        f.setAccessible(true);
        return f.get(null);
    }

    /** The right soft key pauses; continue, back, help and back, sound, main menu. */
    @Test
    public void a_pauseMenu() throws Exception {
        // The tests share one running game and rely on NAME_ASCENDING order: a ends in the main
        // menu where b starts, and c and z start from the menu the one before left.
        GameDriver.startLevel(1);
        GameDriver.ticks(20);
        GameDriver.press(GameDriver.POUND);                 // the cursor on the headquarters
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(6, GameCanvas.state);
        assertEquals(3, GameCanvas.menuId);
        GameDriver.press(GameDriver.FIRE);                  // Continue: play, and fire's release opens no panel there
        GameDriver.ticks(2);
        assertEquals(2, GameCanvas.state);
        assertEquals(0, GameWorld.panelState);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.press(GameDriver.RIGHT_SOFT);            // Back: play, and the key's release does not pause it again
        GameDriver.ticks(2);
        assertEquals(2, GameCanvas.state);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);                  // Help: the topics
        assertEquals(13, GameCanvas.menuId);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(12, GameCanvas.state);
        GameDriver.press(GameDriver.RIGHT_SOFT);            // back to the topics, then to the pause menu
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(6, GameCanvas.state);
        assertEquals(3, GameCanvas.menuId);
        GameDriver.press(GameDriver.DOWN, 2);
        GameDriver.press(GameDriver.FIRE);                  // Sound
        assertTrue(GameCanvas.soundOn);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);                  // Main menu: the level is freed
        GameDriver.ticks(3);
        assertEquals(5, GameCanvas.state);
        assertEquals(0, GameCanvas.menuId);
        // A null tilesetSprite shows the level's graphics were released.
        assertNull(GameWorld.tilesetSprite);
    }

    /** Credits, after a level was played: the rows scroll by without an error, and back. */
    @Test
    public void b_creditsAfterLevel() throws Exception {
        GameDriver.press(GameDriver.DOWN, 3);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(14, GameCanvas.state);
        // 250 ticks let the credits scroll on to at least row 2.
        GameDriver.ticks(250);
        assertNull(error());
        assertTrue("row " + GameWorld.selectedRow, GameWorld.selectedRow >= 2);
        // Odd text ids 1 to 13 are measured; each must be at most 156 wide (176 - 20).
        for (int id = 1; id < 14; id += 2) {                // each body line fits beside its margin
            GameCanvas.measureTextBox(GameWorld.fontSprites, null, 3, id, 0, 1000, 1000, 0);
            assertTrue("credits text " + id, GameCanvas.textWidths[0] <= 176 - 20);
        }
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(5, GameCanvas.state);
    }

    /** Help: topic 0 from the main menu, scrolled down and up, and back. */
    @Test
    public void c_help() throws Exception {
        GameDriver.press(GameDriver.UP, 2);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(13, GameCanvas.menuId);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(12, GameCanvas.state);
        assertEquals(0, GameWorld.helpTopic);
        int start = GameWorld.helpScrollTarget;
        GameDriver.press(GameDriver.DOWN, 5);
        int down = GameWorld.helpScrollTarget;
        // Five downs must move the scroll target by more than 10.
        assertTrue(down > start + 10);
        GameDriver.press(GameDriver.UP, 2);
        assertTrue(GameWorld.helpScrollTarget < down);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(5, GameCanvas.state);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(0, GameCanvas.menuId);
        assertNull(error());
    }

    /** Exit ends the game (state 9) and the emulator destroys the MIDlet. The tick that
     *  ends it never returns here (the emulator's repaint waits for a display that is gone). */
    @Test
    public void z_exit() throws Exception {
        GameDriver.press(GameDriver.DOWN, 4);
        assertNotNull(org.microemu.MIDletBridge.getMIDletContext(GameDriver.midlet));
        // Fire runs on a daemon thread because the ending tick never returns. join gives up after
        // 3 seconds, and the daemon flag lets the JVM exit with that thread still blocked.
        Thread t = new Thread(() -> GameDriver.press(GameDriver.FIRE));
        t.setDaemon(true);
        t.start();
        t.join(3000);
        assertEquals(9, GameCanvas.state);
        // A null context shows the emulator destroyed the MIDlet.
        assertNull(org.microemu.MIDletBridge.getMIDletContext(GameDriver.midlet));
    }
}
