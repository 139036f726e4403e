import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the world and the canvas, shows the canvas and starts its loop
 * (the splash, GameWorld.showSplash, then the ticks). The game ends in state 9
 * (GameCanvas.updateExit), which destroys it.
 */
public final class GameMIDlet extends MIDlet
{
    private GameCanvas canvas;

    protected void startApp() {
        // startApp runs again after every pause; building only once keeps a second canvas and a
        // second loop from starting.
        if (canvas == null) {
            canvas = new GameCanvas(this, new GameWorld());
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        GameCanvas.stop();
    }
}
