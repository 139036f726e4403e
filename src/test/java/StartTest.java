import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The start goes by itself from the logo through loading to the sound question, then the main menu. */
public class StartTest {
    @Test
    public void logoLoadingSoundQuestionMainMenu() throws Exception {
        GameDriver.start();
        assertEquals(5, GameCanvas.state);
        assertEquals(8, GameCanvas.menuId);
        GameDriver.press(GameDriver.FIRE);              // Yes
        // Menu 8 is the sound question. Up to 20 ticks may pass before menu 0, while the state
        // stays 5.
        GameDriver.until(() -> GameCanvas.menuId == 0, 20, "main menu");
        assertEquals(5, GameCanvas.state);
    }
}
