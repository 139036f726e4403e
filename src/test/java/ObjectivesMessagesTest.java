import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** On level 5: * shows the objectives and 5 goes back; the spawner sends swordsmen; at tick 700
 *  the scripted wave marches on the base with a message that holds the game until 5. */
public class ObjectivesMessagesTest {
    @Test
    public void objectivesSpawnsWaveAndMessage() throws Exception {
        GameDriver.playLevel(5);
        GameDriver.press(GameDriver.POUND);                 // the cursor on the headquarters
        GameDriver.press(GameDriver.STAR);
        // STAR opens state 8, which fire leaves for state 2.
        assertEquals(8, GameCanvas.state);
        assertEquals(2, GameWorld.objectiveRows.length);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(2, GameCanvas.state);
        GameDriver.ticks(2);
        assertEquals(0, GameWorld.panelState);             // fire's release opened no panel
        GameDriver.press(GameDriver.DOWN);                  // the cursor off it, for the message's fire
        GameDriver.until(() -> WorldUpdateTest.spawned() >= 0, 400, "a swordsman from the spawner");
        // messageTable[0][3] is -1 while the message is up. The 700-tick bound covers the scripted
        // wave at tick 700.
        GameDriver.until(() -> GameWorld.messageTable[0][3] == -1, 700, "the message");
        assertEquals(3, GameWorld.messageTable[0][2]);        // text 3 of the level
        GameDriver.ticks(3);
        // animFrame standing still over 10 ticks shows the world itself stops, not only the input.
        int frame = GameWorld.animFrame;
        GameDriver.ticks(10);
        assertEquals(2, GameWorld.gameState);               // the world waits
        assertEquals(frame, GameWorld.animFrame);
        int[] swordsman = GameWorld.unitData[WorldUpdateTest.spawned()];
        GameDriver.press(GameDriver.FIRE);
        assertEquals(0, GameWorld.gameState);
        assertEquals(0, GameWorld.messageTable[0][3]);
        assertTrue(swordsman[17] < 8 && swordsman[18] > 10);  // the wave's target: next to the player's base
    }
}
