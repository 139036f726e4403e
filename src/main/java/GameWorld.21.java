public final class GameWorld
{
    public static byte fillBytes[] = { 62, 62, 62, 62, 62, 62, 62 };
    public static int cameraTick = 0;
    public static int currentStep = 0;
    public static int frameCount = 0;
    public static boolean[] flags;
    public static Sprite backgroundSprite;
    public static Sprite fontSprites[];
    public static Sprite coinSprite;
    public static Sprite buttonSprites[];
    public static int stateIndex;
    public static Sprite footerSprite;
    public static int offsets[][];

    // Loads the resources in stages, one stage per call, then draws the loading screen.
    private static void loadStage()
	{
		offsets = new int[7][3];
		switch(++cameraTick)
		{
		case 1:
			flags = new boolean[10];
			for(int i = 0; i < flags.length; i++)
				flags[i] = false;
			GameCanvas.loadResource("/dd5");
			backgroundSprite = new Sprite();
			backgroundSprite.setImage((currentStep <= 10 ? GameCanvas.loadSprite(1) : GameCanvas.loadSprite(2)), 0);
			backgroundSprite.setBounds(0, 0, -1, -1);
			backgroundSprite.parent = null;
			GameCanvas.finishLoad();
			GameCanvas.loadResource("/dd10");
			footerSprite = new Sprite();
			footerSprite.setImage(GameCanvas.loadSprite(9), 0);
			footerSprite.setAnchor(0, -1);
			footerSprite.parent = null;
			GameCanvas.finishLoad();
			GameCanvas.clearCache();
			GameCanvas.loadResource("/g0");
			Sprite.defaultImage = GameCanvas.loadSprite(0);
			fontSprites = new Sprite[5];
			fontSprites[0] = new Sprite();
			fontSprites[0].setImage(GameCanvas.loadSprite(1), 0);
			fontSprites[0].reset();
			fontSprites[0].setBounds(0, 0, -1, -1);
			fontSprites[0].setBounds(1, 0, -1, -1);
			fontSprites[0].parent = null;
			fontSprites[1] = new Sprite();
			fontSprites[1].setImage(GameCanvas.loadSprite(2), 0);
			fontSprites[1].reset();
			fontSprites[1].setBounds(0, 0, -1, -1);
			fontSprites[1].parent = null;
			fontSprites[2] = new Sprite();
			fontSprites[2].setImage(GameCanvas.loadSprite(3), 0);
			fontSprites[2].reset();
			fontSprites[2].setBounds(0, 0, -1, -1);
			fontSprites[2].setBounds(1, 0, -1, -1);
			fontSprites[2].parent = null;
			break;
		case 2:
			fontSprites[3] = new Sprite();
			fontSprites[3].setImage(GameCanvas.loadSprite(4), 0);
			fontSprites[3].reset();
			fontSprites[3].setBounds(0, 0, -1, -1);
			fontSprites[3].parent = null;
			GameCanvas.finishLoad();
			break;
		case 3:
			GameCanvas.loadResource("/dd11");
			buttonSprites = new Sprite[9];
			buttonSprites[0] = new Sprite();
			buttonSprites[0].setImage(GameCanvas.loadSprite(0), 0);
			buttonSprites[0].setBounds(0, 0, -1, -1);
			buttonSprites[0].parent = null;
			break;
		case 4:
			buttonSprites[1] = new Sprite();
			buttonSprites[1].setImage(GameCanvas.loadSprite(1), 0);
			buttonSprites[1].setBounds(0, 0, -1, -1);
			buttonSprites[1].parent = null;
			break;
		case 5:
			buttonSprites[2] = new Sprite();
			buttonSprites[2].setImage(GameCanvas.loadSprite(2), 0);
			buttonSprites[2].setBounds(0, 0, -1, -1);
			buttonSprites[2].parent = null;
			buttonSprites[3] = new Sprite();
			buttonSprites[3].setImage(GameCanvas.loadSprite(3), 0);
			buttonSprites[3].setBounds(0, 0, -1, -1);
			buttonSprites[3].parent = null;
			break;
		case 6:
			buttonSprites[4] = new Sprite();
			buttonSprites[4].setImage(GameCanvas.loadSprite(4), 0);
			buttonSprites[4].setBounds(0, 0, -1, -1);
			buttonSprites[4].parent = null;
			coinSprite = new Sprite();
			coinSprite.setImage(GameCanvas.loadSprite(5), 0);
			coinSprite.setBounds(0, 0, -1, -1);
			coinSprite.parent = null;
			buttonSprites[6] = new Sprite();
			buttonSprites[6].setImage(GameCanvas.loadSprite(6), 0);
			buttonSprites[6].setBounds(0, 0, -1, -1);
			buttonSprites[6].parent = null;
			break;
		case 7:
			buttonSprites[7] = new Sprite();
			buttonSprites[7].setImage(GameCanvas.loadSprite(7), 0);
			buttonSprites[7].setBounds(0, 0, -1, -1);
			buttonSprites[7].parent = null;
			buttonSprites[8] = new Sprite();
			buttonSprites[8].setImage(GameCanvas.loadSprite(8), 0);
			buttonSprites[8].setBounds(0, 0, -1, -1);
			buttonSprites[8].parent = null;
			GameCanvas.finishLoad();
			GameCanvas.setCursor(GameCanvas.soundOn ? 8 : 0, 2);
			GameCanvas.loadResource("/dd8");
			GameCanvas.setView(1, 1);
			GameCanvas.finishLoad();
			GameCanvas.nextState = 5;
			break;
		default:
			break;
		}

		GameCanvas.graphics.setClip(0, 0, 176, 205);
		GameCanvas.graphics.setColor(0x000000);
		GameCanvas.graphics.fillRect(0, 0, 176, 205);
		// progress text: one character per finished stage
		GameCanvas.drawSprite(GameCanvas.graphics, fontSprites[0], 1, 58, 88, 155, 1, true);
		GameCanvas.drawSprite(GameCanvas.graphics, fontSprites[0], fillBytes, 0, cameraTick, 88, 165, 1, true);
		System.gc();
	}
}
