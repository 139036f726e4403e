import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The cheat list of the pause menu and the cheats the game acts on, in level 1. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CheatTest {
    /**
     * The tests run in name order and share state: b uses the list a opens, c starts on the won
     * level b leaves.
     */
    private static final int[] SEQUENCE = { GameDriver.STAR, '7', '1', '3', '9', GameDriver.POUND };

    /**
     * Calls a private GameWorld method on the canvas's static world instance.
     */
    private static Object call(String name, int a, int b) throws Exception {
        java.lang.reflect.Field w = GameCanvas.class.getDeclaredField("world");
        w.setAccessible(true);
        Method m = GameWorld.class.getDeclaredMethod(name, int.class, int.class);
        m.setAccessible(true);
        return m.invoke(w.get(null), a, b);
    }

    /**
     * First slot of the side that is alive and has hit points left.
     */
    private static int unitOf(int side) {
        for (int i = 0; i < GameWorld.unitData.length; ++i) {
            if (GameWorld.unitData[i][0] != 0 && GameWorld.unitData[i][5] > 0 && GameWorld.unitData[i][4] == side) {
                return i;
            }
        }
        throw new AssertionError("no unit of side " + side);
    }

    /** Rule: the keys of GameWorld.cheatKeys in turn open the list; a wrong key starts over, '*' starts it again. */
    @Test
    public void a_sequence() throws Exception {
        GameDriver.startLevel(1);
        GameDriver.ticks(20);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(6, GameCanvas.state);
        GameDriver.press(SEQUENCE[0]);
        GameDriver.press(SEQUENCE[1]);
        // A wrong key sets the index back to 0.
        GameDriver.press('6');
        assertEquals(0, GameWorld.cheatIndex);
        // '*' after a reset, or pressed again, leaves the index at 1.
        GameDriver.press(SEQUENCE[0]);
        GameDriver.press(SEQUENCE[0]);
        assertEquals(1, GameWorld.cheatIndex);
        for (int i = 1; i < SEQUENCE.length; ++i) {
            GameDriver.press(SEQUENCE[i]);
        }
        assertEquals(6, GameWorld.cheatIndex);              // the list is up
    }

    /** The digits toggle the cheats; gold, no damage, quick training, the profiler (9 in play), instant win. */
    @Test
    public void b_cheats() throws Exception {
        // '2' is pressed twice, so its flag toggles back off.
        for (int d : new int[] { '1', '4', '5', '9', '2', '2' }) {
            GameDriver.press(d);
        }
        assertTrue(GameWorld.flags[1] && GameWorld.flags[4] && GameWorld.flags[5] && GameWorld.flags[9]);
        assertFalse(GameWorld.flags[2]);
        GameDriver.press(GameDriver.RIGHT_SOFT);            // closes the list: the pause menu again
        assertEquals(0, GameWorld.cheatIndex);
        assertEquals(6, GameCanvas.state);
        GameDriver.press(GameDriver.FIRE);                  // Continue
        assertEquals(2, GameCanvas.state);
        assertEquals(9999, GameWorld.gold);
        int own = unitOf(GameWorld.playerSide), enemy = unitOf(1 - GameWorld.playerSide);
        int hp = GameWorld.unitData[own][5];
        // Units are passed as index plus 16384; with flag 1 set the enemy's blow leaves the
        // player's hit points unchanged.
        call("applyDamage", 16384 + enemy, 16384 + own);
        assertEquals(hp, GameWorld.unitData[own][5]);
        // The test expects spawnUnit to fill the first free unit slot.
        int free = 0;
        while (GameWorld.unitData[free][0] != 0) {
            ++free;
        }
        call("spawnUnit", 0, 0);                            // hero 0 trained at building 0: one tick
        assertEquals(1, GameWorld.unitData[free][19]);
        // In play, '9' toggles the profiler each time it is pressed.
        GameDriver.press('9');
        assertTrue(GameWorld.profilingEnabled);
        GameDriver.press('9');
        assertFalse(GameWorld.profilingEnabled);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        // The list is reopened with the full sequence before '0'.
        GameDriver.press(SEQUENCE[0]);
        for (int i = 1; i < SEQUENCE.length; ++i) {
            GameDriver.press(SEQUENCE[i]);
        }
        GameDriver.press('0');                              // wins at once
        assertEquals(4, GameCanvas.state);                  // the level is won
        assertEquals(1, GameWorld.levelWon);
    }

    /**
     * Reads a private static int field of the canvas.
     */
    private static int canvas(String name) throws Exception {
        java.lang.reflect.Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return (Integer) f.get(null);
    }

    /** Brightness of the frame at the middle of the cell. */
    private static int light(int x, int y) throws Exception {
        java.lang.reflect.Field f = GameCanvas.class.getDeclaredField("frameImage");
        f.setAccessible(true);
        int[] c = new int[1];
        ((javax.microedition.lcdui.Image) f.get(null)).getRGB(c, 0, 1, x * 24 + 12 - GameCanvas.scrollX, y * 24 + 12 - GameCanvas.scrollY, 1, 1);
        // The sum of red, green and blue, 0..765.
        return (c[0] >> 16 & 255) + (c[0] >> 8 & 255) + (c[0] & 255);
    }

    /** The next level's pause opens on its menu; 3 (CLEARFOG) lifts the veil; 8 (UNLOCK LEVELS) lists every level. */
    @Test
    public void c_clearFogUnlockLevels() throws Exception {
        GameDriver.press(GameDriver.FIRE);                  // Next level: level 2
        GameDriver.until(() -> GameCanvas.state == 10, 400, "briefing of level 2");
        GameDriver.ticks(5);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.until(() -> GameCanvas.state == 2, 50, "play");
        GameDriver.ticks(10);
        int x = 0, y = 0;                                   // a cell in fog on the screen
        // Row-major scan for a cell with fog bit 1 clear that lies fully inside the 176 x 180
        // view.
        while ((GameWorld.cellFlags[x][y] & 1) == 0 || x * 24 < GameCanvas.scrollX || x * 24 + 24 > GameCanvas.scrollX + 176
                || y * 24 < GameCanvas.scrollY || y * 24 + 24 > GameCanvas.scrollY + 180) {
            x = (x + 1) % GameWorld.cellFlags.length;
            y += (x == 0) ? 1 : 0;
        }
        int veiled = light(x, y);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        // A new level starts with the list closed.
        assertEquals(0, GameWorld.cheatIndex);              // the pause menu, not the list
        for (int key : SEQUENCE) {
            GameDriver.press(key);
        }
        // Toggles the two cheats, closes the list and presses Continue.
        for (int key : new int[] { '3', '8', GameDriver.RIGHT_SOFT, GameDriver.FIRE }) {
            GameDriver.press(key);
        }
        GameDriver.ticks(2);
        assertEquals(1, GameWorld.cellFlags[x][y] & 1);
        // The veiled cell must more than double in brightness.
        assertTrue(veiled + " -> " + light(x, y), light(x, y) > veiled * 2);

        GameDriver.press(GameDriver.RIGHT_SOFT);
        // Main menu is the fourth item of the pause menu.
        GameDriver.press(GameDriver.DOWN, 3);
        GameDriver.press(GameDriver.FIRE);                  // Main menu
        GameDriver.until(() -> GameCanvas.state == 5 && GameCanvas.menuId == 0, 20, "main menu");
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);                  // Campaign 2, not yet unlocked
        assertEquals(1, canvas("campaign"));
        // Items count from 0, so 9 is the tenth level, level 20.
        assertEquals(9, canvas("menuItem"));                // ten levels, the last one chosen
        GameDriver.press(GameDriver.FIRE);
        GameDriver.until(() -> GameCanvas.state == 10, 400, "briefing of level 20");
        assertEquals(20, GameWorld.currentLevel);
    }
}
