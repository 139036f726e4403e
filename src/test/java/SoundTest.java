import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Sound on or off, asked at the start and switched in the main menu. This emulator has no
 * audio line, so a music the game really tries to play shows as its "music N:" failure line (or as
 * a player where a line exists); with the sound off the game only remembers what it would play.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest {
    /**
     * Collects System.out while a test redirects it, so the "music N:" failure lines can be
     * searched.
     */
    private static ByteArrayOutputStream out = new ByteArrayOutputStream();

    private static int musicAsked() throws Exception {
        java.lang.reflect.Field f = GameCanvas.class.getDeclaredField("musicId");
        f.setAccessible(true);
        return f.getInt(null);
    }

    /**
     * Flushes first so buffered lines count. True when the music is playing or its failure line
     * was printed.
     */
    private static boolean musicTried(int id) {
        System.out.flush();
        return GameCanvas.currentMusic() == id || out.toString().contains("music " + id + ":");
    }

    @Test
    public void a_soundQuestionAndMenuSwitch() throws Exception {
        GameDriver.start();
        assertEquals(8, GameCanvas.menuId);
        PrintStream old = System.out;
        // Autoflush sends each line to the buffer at once. The finally block restores the console
        // for later tests.
        System.setOut(new PrintStream(out, true));
        try {
            GameDriver.press(GameDriver.DOWN);
            GameDriver.press(GameDriver.FIRE);              // No
            GameDriver.ticks(3);
            assertEquals(0, GameCanvas.menuId);
            assertFalse(GameCanvas.soundOn);
            assertEquals(2, GameCanvas.soundLevel);         // no effects
            assertEquals(1, musicAsked());                  // the menu music is asked for ...
            assertFalse(musicTried(1));                     // ... and not played
            GameDriver.press(GameDriver.DOWN, 2);           // Campaign 1, Help, Sound
            GameDriver.press(GameDriver.FIRE);
            assertTrue(GameCanvas.soundOn);
            assertEquals(0, GameCanvas.soundLevel);
            assertTrue(musicTried(1));                      // switched on: the menu music plays
            // Cleared so the check below sees only lines printed after the switch off.
            out.reset();
            GameDriver.press(GameDriver.FIRE);
            GameDriver.ticks(3);
            assertFalse(GameCanvas.soundOn);
            assertEquals(-1, GameCanvas.currentMusic());
            assertFalse(musicTried(1));
        }
        finally {
            System.setOut(old);
        }
    }

    /** Rule: the setting is saved in the record store and read back by the next start. */
    @Test
    public void b_settingKeptAcrossNewStart() throws Exception {
        // Runs after a, by name order, which left the sound off in the record store.
        GameDriver.start();
        assertFalse(GameCanvas.soundOn);
        GameCanvas.soundOn = true;
        // A new canvas reads the record store back, overwriting the true set just above.
        new GameCanvas(GameDriver.midlet, new GameWorld());
        assertFalse(GameCanvas.soundOn);
        assertEquals(2, GameCanvas.soundLevel);
    }
}
