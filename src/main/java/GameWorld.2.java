import javax.microedition.lcdui.Graphics;

public final class GameWorld {

	public static int   cameraTick = 0;       public static int frameCount = 0;
	public static boolean[] flags = null;
	public static int cheatIndex = 0;
	public static final int[] bitMasks = {
		262144, 128, 2, 8, 512, 524288
	};
	public static int forcedIndex;



	public static int phase;		public static int condition;		public static int animFrame;
	public static Sprite[] fontSprites;
	public static Sprite[] buttonSprites;
	public static Sprite introAnimation;
	public static int[][] coins;
	public static int introStep;
	
	//-- Intro animation
	private static void drawIntro() {
		if (introStep == 0) {
			Engine.openResource("/dd12");
			
			introAnimation = new Sprite();
			introAnimation.load(Engine.getResourceData(0), 0);
			introAnimation.setRegion(0, 0, -1, -1);
			introAnimation.rawData = null;
			Engine.closeResource();
		}
	
		introStep++;
		Engine.graphics.setColor(0);
		Engine.graphics.fillRect(0, 0, 176, 205);
		
		if (introStep == 35) {
			introAnimation.drawFrame(Engine.graphics, 1, 0, 135, 75, 0, 0, 0);
			introAnimation.drawFrame(Engine.graphics, 1, 0, 40, 75, 0, 0, 0);
			introAnimation.draw(Engine.graphics, 1, 40, 92, 0, 0, 0);
		} else if (introStep >= 40) {
			introAnimation.draw(Engine.graphics, 1, 40, 92, 0, 0, 0);
			if (introStep < 48)
				introAnimation.drawFrame(Engine.graphics, 5, introStep - 40, 40, 92, 0, 0, 0);
		} else if (introStep >= 36) {
			introAnimation.draw(Engine.graphics, 1, 40, 92, 0, 0, 0);
			introAnimation.drawFrame(Engine.graphics, 3, introStep - 36, 135, 75, 0, 0, 0);
			introAnimation.drawFrame(Engine.graphics, 4, introStep - 36, 40, 75, 0, 0, 0);
		} else if (introStep > 25) {
			int delta;
			int off = ((delta = introStep - 24) * delta) / 2;

			Engine.graphics.setClip(40, 82, 47 - off, 40);
			introAnimation.draw(Engine.graphics, 0, 40, 92, 0, 0, 0);
			Engine.graphics.setClip(87 + off, 82, 47 - off, 40);
			introAnimation.draw(Engine.graphics, 0, 40, 92, 0, 0, 0);
			Engine.graphics.setClip(87 - off, 82, off * 2, 40);
			introAnimation.draw(Engine.graphics, 1, 40, 92, 0, 0, 0);
			Engine.graphics.setClip(0, 0, 176, 205);

			introAnimation.drawFrame(Engine.graphics, 0, introStep % introAnimation.frameCounts[0], 87 - off, 75, 0, 0, 0);
			introAnimation.drawFrame(Engine.graphics, 2, introStep % introAnimation.frameCounts[2], 87 + off, 75, 0, 0, 0);
			
			if (off >= 37)
				introStep = 34;
		} else{
			introAnimation.draw(Engine.graphics, 0, 40, 92, 0, 0, 0);
		}
		
		if (introStep > 50) {
			introAnimation = null;
			Engine.setLoading(false);
			System.gc();
			cameraTick = 0;
			Engine.gameState = 0;
		}
	}
	

	
	
	private static void drawDebugScreen() {
		phase++;
		if (Engine.gameState == 5) {
			if ((Engine.subState == 2)||(Engine.subState == 5)||(Engine.subState == 1)||(Engine.subState == 12)) {
				Engine.drawPartial(fontSprites[0], Engine.bufferGraphics);
			}else{
				Engine.graphics.setClip(0, 0, 176, 205);
				Engine.drawFull(fontSprites[0], Engine.bufferGraphics);
			}
			
			if (!Engine.hudHidden) {
				Engine.drawOverlay(Engine.graphics, 0, 0, 0, 0, true);
			}
		}
		Engine.graphics.setClip(0, 0, 176, 205);
		if (Engine.gameState == 6) {
			Engine.drawFull(fontSprites[0], Engine.graphics);
		}
		Engine.graphics.setClip(0, 0, 176, 205);
		if ((Engine.gameState == 6) && (cheatIndex == bitMasks.length)) {
			Engine.graphics.setColor(0);
			Engine.graphics.fillRect(0, 0, 176, 205);
			
			Engine.graphics.setColor(0xFFFFFF);
			
			Engine.graphics.drawString("0- INSTANT WIN " + flags[0], 20, 10, 0);
			Engine.graphics.drawString("1- GOD MODE " + flags[1], 20, 30, 0);
			Engine.graphics.drawString("2- SHOWQUESTS " + flags[2], 20, 50, 0);
			Engine.graphics.drawString("3- CLEARFOG " + flags[3], 20, 70, 0);
			Engine.graphics.drawString("4- MILLIONARY " + flags[4], 20, 90, 0);
			Engine.graphics.drawString("5- QUICKCREATION " + flags[5], 20, 110, 0);
			Engine.graphics.drawString("6- TECHSUNLOCKED " + flags[6], 20, 130, 0);
			Engine.graphics.drawString("7- NOT YET " + flags[7], 20, 150, 0);
			Engine.graphics.drawString("8- UNLOCK LEVELS " + flags[8], 20, 170, 0);
			Engine.graphics.drawString("9- DEBUG MODE " + flags[9], 20, 190, 0);
		}
	}
	
	public static void paintMenu() {
			animFrame++;
			if (animFrame == 1) {
				buttonSprites[6].drawFrame(Engine.bufferGraphics, 0, 88, 102, 0, 0, 0);
				buttonSprites[8].drawFrame(Engine.bufferGraphics, 0, 88, 102, 0, 0, 0);
			}
			if (phase > 1) {
				Engine.drawBackground();
			}
			Engine.drawOverlay(Engine.graphics, 0, 0, 0, 0, true);
			
			// blinking line above the bottom text
			if (animFrame % 4 < 2) {
				Engine.drawFontText(Engine.graphics, fontSprites, fontSprites[0], 1, 57, 0, 0, 185, 176, 100, 0, 17);
			}
			Engine.drawFontText(Engine.graphics, fontSprites, fontSprites[0], 0, 0, 0, 0, 195, 176, 100, 0, 17);
			Engine.graphics.setClip(0, 0, 176, 205);
	} 
	
	private static void updateMenu() {
		animFrame++;
		Engine.drawBackground();
		Engine.drawPanel(fontSprites[0]);

		Engine.drawOverlay(Engine.graphics, 0, 0, 0, 0, true);
		
		Engine.graphics.setClip(0, 0, 176, 205);
	}
	
	// Stores an entry of type 11 in the first free of the 20 slots
	private static void addEvent(int displayID, int x, int y, int width, int height, int pathIdx, int initialMode) {
		int slot = 0;
		for (; slot < 20; slot++) {
			if (coins[slot][0] == 0) {
				break;
			}
		}
		if (slot < 20) {
			coins[slot][0] = 11;
			coins[slot][1] = pathIdx;
			coins[slot][2] = initialMode;
			coins[slot][3] = 1;
			coins[slot][4] = x;
			coins[slot][5] = y;
			coins[slot][6] = width;
			coins[slot][7] = height;
			coins[slot][8] = displayID;
		}
	}
}
