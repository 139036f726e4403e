/*
 * Selects the hero on level 1 by key presses, orders him to cell (14,8), and then follows his
 * position one tick at a time. Other tests reuse the helpers closePopups and cursorTo. The test
 * checks that each step goes to a neighbouring land cell, that some step lands on x = 10, that
 * each cell takes at least four ticks, and where the hero ends up in cellGrid.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** On level 1: 5 on the hero, the cursor to a cell across the river, 5: the hero walks round the
 *  water over a bridge, cell by cell with several ticks per cell, and stands on the target. */
public class MoveOrderTest {
    /**
     * Presses fire while gameState is 6, at most 40 times, so a popup that stays open cannot hang
     * the test.
     */
    static void closePopups() {
        for (int i = 0; i < 40 && GameWorld.gameState == 6; i++) {
            GameDriver.press(GameDriver.FIRE);
        }
    }

    /**
     * Moves the cursor along x first, then y, one press per cell; the loop only ends if each press
     * moves the cursor toward the target.
     */
    static void cursorTo(int x, int y) {
        while (GameWorld.cursorX != x) {
            GameDriver.press(GameWorld.cursorX < x ? GameDriver.RIGHT : GameDriver.LEFT);
        }
        while (GameWorld.cursorY != y) {
            GameDriver.press(GameWorld.cursorY < y ? GameDriver.DOWN : GameDriver.UP);
        }
    }

    @Test
    public void heroWalksRoundTheRiver() throws Exception {
        GameDriver.startLevel(1);
        GameDriver.ticks(10);
        int hero = GameWorld.groupSlots[0][0];
        int[] h = GameWorld.unitData[hero];
        cursorTo(h[1], h[2]);
        GameDriver.press(GameDriver.FIRE);                  // the hero is selected
        closePopups();
        assertEquals(0, GameWorld.selectedGroup);
        cursorTo(14, 8);
        closePopups();
        GameDriver.press(GameDriver.FIRE);                  // go there
        // h is the hero's own row in unitData, so h[1] and h[2] show his position after each tick.
        int lastX = h[1], lastY = h[2], cells = 0, ticks = 0;
        boolean bridge = false;
        // Stops at the target or after 300 ticks; the asserts below catch a run that timed out.
        while ((h[1] != 14 || h[2] != 8) && ticks++ < 300) {
            GameDriver.ticks(1);
            closePopups();
            if (h[1] != lastX || h[2] != lastY) {
                assertTrue("one cell a step", Math.abs(h[1] - lastX) <= 1 && Math.abs(h[2] - lastY) <= 1);
                assertEquals("no step onto water or rock", 0, GameWorld.tileTypes[GameWorld.tileMap[h[1]][h[2]] & 0xff]);
                bridge |= h[1] == 10;
                lastX = h[1];
                lastY = h[2];
                cells++;
            }
        }
        assertEquals(14, h[1]);
        assertEquals(8, h[2]);
        assertTrue("crossed on a bridge", bridge);
        // For example, 8 cells need at least 32 ticks.
        assertTrue("walks, not jumps: " + ticks + " ticks for " + cells + " cells", ticks >= 4 * cells);
        // A unit shows in cellGrid as 16384 plus its index.
        assertEquals(hero + 16384, GameWorld.cellGrid[14][8]);
        assertEquals(0, GameWorld.cellGrid[6][12]);
    }
}
