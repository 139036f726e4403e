import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * Level 10 won shows campaign 1's closing text, is saved at once, and goes on to campaign 2's next level;
 * level 20 won then shows campaign 2's closing text, then that of both, and the game goes on to its exit
 * (state 9, the Dialog stand-in being unavailable); the ending is saved.
 */
public class CampaignEndTest {
    /**
     * Waits for the briefing, dismisses it, waits for play and wins the level.
     */
    private static void playLoaded() {
        GameDriver.until(() -> GameCanvas.state == 10, 400, "briefing");
        GameDriver.ticks(5);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.until(() -> GameCanvas.state == 2, 50, "play");
        GameDriver.winLevel();
    }

    @Test
    public void bothCampaignsWon() throws Exception {
        // loadRecords is private; it is called by reflection to read the record store back as a
        // new start would.
        Method load = GameCanvas.class.getDeclaredMethod("loadRecords");
        load.setAccessible(true);
        GameWorld.campaign1Progress = 10;                               // progress as the record store would hold it
        GameWorld.campaign2Progress = 10;
        GameDriver.toMainMenu();
        GameDriver.press(GameDriver.FIRE);                  // Campaign 1: its last open level is chosen
        GameDriver.press(GameDriver.FIRE);
        playLoaded();
        assertEquals(11, GameWorld.campaign1Progress);                  // board "You have won the Kingdom campaign!"
        // Reset in memory, so the reload below shows the value was saved and not merely held.
        GameWorld.campaign1Progress = 10;
        load.invoke(null);                                  // what a new start reads back
        assertEquals(11, GameWorld.campaign1Progress);
        GameDriver.press(GameDriver.FIRE);                  // straight on to campaign 2's next level
        playLoaded();
        assertEquals(20, GameWorld.currentLevel);
        assertEquals(11, GameWorld.campaign2Progress);             // board "You have won the Horde campaign!"
        assertEquals(0, GameWorld.allCampaignsWon);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(1, GameWorld.allCampaignsWon);           // board "You have won both campaigns."
        GameDriver.ticks(2);
        // The key goes straight to the canvas; only the single tick below follows it.
        GameDriver.canvas.keyPressed(GameDriver.action(javax.microedition.lcdui.Canvas.FIRE));
        GameDriver.ticks(1);                                // (no tick after this one: the MIDlet is then destroyed)
        assertEquals(9, GameCanvas.state);
        // Zeroed, so reloading proves both campaigns' progress was saved at the ending.
        GameWorld.campaign1Progress = GameWorld.campaign2Progress = 0;
        load.invoke(null);
        assertEquals(11, GameWorld.campaign1Progress);
        assertEquals(11, GameWorld.campaign2Progress);
    }
}
