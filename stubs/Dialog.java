import javax.microedition.lcdui.Graphics;

/**
 * STAND-IN, not part of the game. Dialog was the phone maker's portal that the game
 * opened after both campaigns were complete (GameWorld: Dialog.available, show, draw).
 * No such portal exists here: this plain stand-in says it is not available, so the
 * game goes on to its exit (state 9). It is named in README.md (Stand-ins).
 */
public final class Dialog
{
    public static boolean available = false;

    public static void show(String title, String target) {
    }

    public static void draw(Graphics g) {
    }
}
