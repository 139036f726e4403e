import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the real GameMIDlet in MicroEmulator with no window (its Headless device, classes
 * from the test's own class path), stops the canvas's own thread once the menu is up, and
 * then drives the game tick by tick: keys in through the canvas, state out of the classes.
 * Each test class runs in a JVM of its own (surefire), so the game starts fresh.
 */
public final class GameDriver {
    /**
     * The negative codes name keys for press(); the soft keys go to the canvas as they are, the
     * others become the emulator's game-action codes. STAR and POUND are plain character codes.
     */
    public static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = '*', POUND = '#';

    public static MIDlet midlet;
    public static GameCanvas canvas;

    /** Starts the game and waits for the first menu (the sound question, menu 8, or the main menu). */
    public static void start() throws Exception {
        // Runs once per JVM. Later calls return at once, so every test in a class shares the one
        // running game.
        if (canvas != null) {
            return;
        }
        org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "GameMIDlet" });
        // Waits at most 200 x 100 ms, about 20 seconds, for the first menu.
        for (int i = 0; i < 200 && GameCanvas.state != 5; i++) {
            Thread.sleep(100);
        }
        if (GameCanvas.state != 5) {
            throw new IllegalStateException("no menu after the start, state " + GameCanvas.state);
        }
        // Without its own thread the canvas moves only on the test's tick() calls, so the tests
        // decide every frame. The sleep gives the thread time to end.
        GameCanvas.stop();
        Thread.sleep(300);
        midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
        canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
        GameCanvas.soundOn = false;
    }

    /** The key code MicroEmulator gives a game action (UP, DOWN, LEFT, RIGHT, FIRE). */
    public static int action(int gameAction) {
        return canvas.getKeyCode(gameAction);
    }

    public static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            GameCanvas.tick();
        }
    }

    /** One press: down for a tick, up for a tick. Codes below 0 other than the soft keys are game actions. */
    public static void press(int code) {
        // Only the five game actions are mapped; soft keys, digits, '*' and '#' go to the canvas
        // unchanged.
        int key = code == FIRE ? action(Canvas.FIRE) : code == UP ? action(Canvas.UP) : code == DOWN ? action(Canvas.DOWN)
                : code == LEFT ? action(Canvas.LEFT) : code == RIGHT ? action(Canvas.RIGHT) : code;
        // Down and up fall in separate ticks, so one press costs two ticks.
        canvas.keyPressed(key);
        GameCanvas.tick();
        canvas.keyReleased(key);
        GameCanvas.tick();
    }

    public static void press(int code, int times) {
        for (int i = 0; i < times; i++) {
            press(code);
        }
    }

    public interface Condition {
        boolean holds();
    }

    /** Ticks until the condition holds; fails after the given number of ticks. */
    public static void until(Condition c, int maxTicks, String what) {
        // The condition is checked before each tick, so one that already holds costs no tick. At
        // most maxTicks ticks run, with a last check after them.
        for (int i = 0; i < maxTicks; i++) {
            if (c.holds()) {
                return;
            }
            GameCanvas.tick();
        }
        if (!c.holds()) {
            throw new AssertionError("not reached in " + maxTicks + " ticks: " + what);
        }
    }

    /** From the start: answers the sound question (No), and the main menu is up. */
    public static void toMainMenu() throws Exception {
        start();
        // Menu 8 is the sound question: DOWN moves to No, FIRE takes it.
        if (GameCanvas.menuId == 8) {
            press(DOWN);
            press(FIRE);
        }
        until(() -> GameCanvas.state == 5 && GameCanvas.menuId == 0, 50, "main menu");
    }

    /** From the main menu: starts level `level` of campaign 1 (1..10 when unlocked) and plays past its briefing. */
    public static void startLevel(int level) throws Exception {
        toMainMenu();
        press(FIRE);                                    // Campaign 1: the level list, last unlocked chosen
        until(() -> GameCanvas.menuId == 1, 20, "level list");
        // For level 3: the first DOWN wraps to level 1, two more reach level 3.
        press(DOWN, level);                             // from the last unlocked level round to the first, then down
        press(FIRE);
        until(() -> GameCanvas.state == 10, 400, "briefing of level " + level);
        ticks(5);
        press(FIRE);
        until(() -> GameCanvas.state == 2, 50, "play");
    }

    /** From the start: unlocks both campaigns (in memory), starts `level` (1..20) and plays past its briefing. */
    public static void playLevel(int level) throws Exception {
        toMainMenu();
        // Only the fields change here, so nothing is written to the record store.
        GameWorld.campaign1Progress = 10;
        GameWorld.campaign2Progress = 10;
        GameCanvas.openMenu(0, 2);                      // the main menu again, now with Campaign 2
        // Levels 11..20 belong to campaign 2, one item below Campaign 1.
        press(DOWN, level > 10 ? 1 : 0);
        press(FIRE);
        until(() -> GameCanvas.menuId == 1, 20, "level list");
        // Level 13: 1 + 12 % 10 = 3 presses, the third entry of campaign 2's list.
        press(DOWN, 1 + (level - 1) % 10);              // from the last level round to the first, then down
        press(FIRE);
        until(() -> GameCanvas.state == 10, 400, "briefing of level " + level);
        ticks(5);
        press(FIRE);
        until(() -> GameCanvas.state == 2, 50, "play");
        ticks(5);                                       // play reads the keys from its fifth frame on
    }

    /** In play: wins the level through the pause menu's cheat list (* 7 1 3 9 #, then 0 = INSTANT WIN); the end is up. */
    public static void winLevel() {
        ticks(5);
        press(RIGHT_SOFT);
        until(() -> GameCanvas.state == 6, 20, "pause menu");
        for (int key : new int[] { STAR, '7', '1', '3', '9', POUND }) {
            press(key);
        }
        press('0');
        until(() -> GameCanvas.state == 4, 20, "level won");
        ticks(2);
    }

    /** In play: the cursor put on a cell, as the cursor keys leave it, then fire. */
    public static void fireAt(int x, int y) {
        GameWorld.cursorX = x;
        GameWorld.cursorY = y;
        // With -1 the fire acts on the cell, not on a unit picked earlier.
        GameWorld.selectedUnit = -1;                     // as a cursor key does
        ticks(2);
        press(FIRE);
    }

    /** In the level list: the chosen level's briefing, play, and the level won. */
    public static void winChosenLevel() {
        press(FIRE);
        until(() -> GameCanvas.state == 10, 400, "briefing");
        ticks(5);
        press(FIRE);
        until(() -> GameCanvas.state == 2, 50, "play");
        winLevel();
    }
}
