import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Test;

/** A level chosen in the level list loads with its progress bar, shows its briefing, then play begins. */
public class LevelStartTest {
    /** Pixels of the frame in the rectangle that the test counts. */
    static int count(int x0, int y0, int w, int h, boolean bar) throws Exception {
        java.lang.reflect.Field f = GameCanvas.class.getDeclaredField("frameImage");
        f.setAccessible(true);
        int[] rgb = new int[w * h];
        ((Image) f.get(null)).getRGB(rgb, 0, w, x0, y0, w, h);
        int n = 0;
        for (int c : rgb) {
            int r = (c >> 16) & 255, g = (c >> 8) & 255, b = c & 255;
            // The bar's colour has strong red, fairly strong green and little blue; text counts as
            // near-white pixels.
            if (bar ? r > 0xE0 && g > 0xB0 && b < 0x80 : r > 0xC0 && g > 0xC0 && b > 0xC0) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void levelLoadsWithBarThenBriefingThenPlay() throws Exception {
        GameDriver.toMainMenu();
        // The 20 ids, 83..102, are one per level of both campaigns. A second-line size of 0 means
        // the name fits on one line.
        for (int id = 83; id <= 102; id++) {                    // each level's name fits the title's one line
            GameCanvas.measureTextBox(GameWorld.fontSprites, null, 1, id, 3, 176, 30, 0);
            assertEquals("level name " + id, 0, GameCanvas.textSize[1]);
        }
        GameDriver.press(GameDriver.FIRE);                       // Campaign 1
        GameDriver.until(() -> GameCanvas.menuId == 1, 20, "level list");
        GameDriver.press(GameDriver.DOWN);                       // from the last unlocked level round to level 1
        GameDriver.press(GameDriver.FIRE);
        int firstBar = -1, lastBar = -1, loadingTicks = 0;
        // Samples the bar on every loading tick (state 1), for at most 400 ticks.
        for (int i = 0; i < 400 && GameCanvas.state != 10; i++) {
            if (GameCanvas.state == 1) {
                loadingTicks++;
                // Row 102, x from 16 to 159: 144 pixels across.
                lastBar = count(16, 102, 144, 1, true);         // the bar's blocks in its middle row
                if (firstBar < 0) {
                    firstBar = lastBar;
                }
            }
            GameCanvas.tick();
        }
        assertEquals(10, GameCanvas.state);
        assertTrue("loading ticks " + loadingTicks, loadingTicks >= 15);
        // Under 20 of the 144 pixels at first and over 100 at the end shows that the bar grew.
        assertTrue("bar " + firstBar + " -> " + lastBar, firstBar < 20 && lastBar > 100);
        GameDriver.ticks(5);
        assertTrue("briefing text", count(10, 30, 156, 70, false) > 300);
        assertTrue("prompt", count(0, 190, 176, 18, false) > 30);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.until(() -> GameCanvas.state == 2, 50, "play");
        assertEquals(1, GameWorld.currentLevel);
        assertEquals(0, GameWorld.gameState);
    }
}
