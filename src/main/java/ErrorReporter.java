/*
 * Keeps the first exception reported during the run, with its message, for drawing in red on a
 * Graphics context. Every report, first or not, is also printed to standard output with its stack
 * trace.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Keeps the first reported error and draws it on screen.
 */
public final class ErrorReporter
{
    private static Exception firstError = null;
    private static String firstErrorMessage = null;

    public static void reportError(Exception e, String message)
	{
        // Only the first report is kept for display; later ones still reach the console below.
        if (firstError == null)
		{
            firstError = e;
            firstErrorMessage = message;
        }
        System.out.println("ERROR: " + message);
        e.printStackTrace();
    }

	public static void drawError(Graphics g)
	{
		// MIDP font constants: system face (0), bold style (1), small size (8).
		Font smolf = Font.getFont(0, 1, 8);

		g.setClip(0, 0, 176, 205);

		//draw error stuff
		if(firstErrorMessage != null || firstError != null)
		{
			g.setFont(smolf);
            g.setColor(0xFFFF0000);

			//draw the actual message
			g.drawString("v" + GameCanvas.version, 5, 5, Graphics.TOP | Graphics.LEFT);
			if (firstErrorMessage != null)
				g.drawString(firstErrorMessage, 5, 20, Graphics.TOP | Graphics.LEFT);
			g.drawString("[" + firstError + "]", 5, 35, Graphics.TOP | Graphics.LEFT);
		}
	}
}
