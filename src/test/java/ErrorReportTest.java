import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

/** An exception in a tick is kept by ErrorReporter and drawn over the frame with the version; the game goes on. */
public class ErrorReportTest {
    /**
     * Paints the canvas into a fresh 176 x 208 image and counts the pure red pixels in the top 30
     * rows.
     */
    private static int redPixels() {
        Image screen = Image.createImage(176, 208);
        GameDriver.canvas.paint(screen.getGraphics());
        int[] rgb = new int[176 * 30];
        screen.getRGB(rgb, 0, 176, 0, 0, 176, 30);      // the version line and the message line
        int red = 0;
        for (int p : rgb) {
            // The mask drops the alpha byte, so only an exact 0xFF0000 colour counts.
            if ((p & 0xFFFFFF) == 0xFF0000) {
                ++red;
            }
        }
        return red;
    }

    @org.junit.Test
    public void exceptionInTickIsShown() throws Exception {
        GameDriver.toMainMenu();
        GameDriver.ticks(2);
        // Nothing red is drawn before the error, so any red found later comes from the report.
        assertEquals(0, redPixels());
        GameWorld.buttonSprites[7] = null;              // the credits draw their back key with it
        GameDriver.press(GameDriver.DOWN, 3);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.ticks(2);
        java.lang.reflect.Field message = ErrorReporter.class.getDeclaredField("firstErrorMessage");
        message.setAccessible(true);
        assertEquals("state 14", message.get(null));
        assertTrue(redPixels() > 20);
        assertEquals("1.0", GameCanvas.version);
        GameDriver.press(GameDriver.RIGHT_SOFT);        // the ticks go on
        assertEquals(5, GameCanvas.state);
    }
}
