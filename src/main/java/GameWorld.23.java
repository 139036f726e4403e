public final class GameWorld {

	// static fields
	public static int pendingCount2 = 0;
	public static int frameCount = 0;
	public static int[][] slotTargets = {{-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}};
	public static int[][] gridData;
	
	public static int selected = -1;
	public static short[][] unitStats;
	public static short[][] itemData;
	public static int[] forcedSlots;
	public static int forcedIndex;
	public static int phase;
	public static int[][] groupSlots;
	public static int[] delayTable;
	public static int[][] bonusMap;
	public static int animFrame3;
	public static int delay;
	public static int coins2;
	public static int gameState;
	
	public static int[] colOffsets;
	public static int elapsed;
	public static int playerSide;
	public static int animFrame;
	public static int focusSlot;
	public static int frameNo;
	public static GameSprite tileImages;
	public static GameSprite iconSprite;
	public static GameSprite bgSprite;
	public static GameSprite[] fontSprites;
	public static GameSprite coinSprite;
	public static GameSprite[] buttonSprites;
	public static GameSprite boardSprite;
	public static GameSprite bonusSprite;
	public static GameSprite[] cardFrames;
	public static GameSprite[] buildingSprites;
	public static GameSprite[] unitSprites;
	public static GameSprite[] bgSprites;
	public static GameSprite[] effectSprites;
	public static GameSprite cursorSprite;
	public static byte[] tileTypes;
	public static byte[][] tileMap;
	public static int[][] cellGrid;
	public static byte[] flagData;
	public static byte[][] cellFlags;
	public static short[][] unitTypes;
	public static short[][] edgeData;
	public static int[][] buildingData;
	public static int[][] unitData;
	public static short[][] areas;
	public static int[][] events2;
	public static int[][] damageNumbers;
	public static int reserveCount;
	public static int bonusB;
	public static int bonusC;
	public static int activeCount;
	public static int selectedUnit;
	public static int[][] cellCounts;
	public static int[][] cellTypes;
	public static int[][] baseCounts;
	public static int[][] altCounts;
	public static boolean[] visitedFlags;
	public static boolean[] clearedFlags;
	public static int[][] cellIds;
	
	public static int cursor;
	public static int lastTile;
	public static int hoverCell;
	public static int pendingAction;
	public static int animPhase2;
	public static int[] sideBuffer;
	public static int dropCount;
	public static int bonusTimer;
	public static boolean canCancel;
	public static int autoMove;
	public static int actionCount;
	public static int[][] bossSpawns;
	public static int idleTicks;

	
	public static int flashTimer;

	public static int nextLevelFlag;

	// Marks the grid cells occupied by units and by the unit types of the empty columns
	private static void markBlockedCells() {
		gridData = new int[20][5];
		for(int iTroop=0;iTroop<unitData.length;iTroop++) {
			if(unitData[iTroop][0]>0 && unitData[iTroop][3]>=0)
				gridData[unitTypes[unitData[iTroop][3]][20]][unitTypes[unitData[iTroop][3]][21]]=1;
		}
		int index=-1;
		for(int i=0;i<colOffsets.length;i++) {
			if(colOffsets[i]==0) {
				switch(i) {
					case 1: index=(playerSide==0?1:31);
					break;
					case 3: index=(playerSide==0?5:35);
					break;
					case 4: index=(playerSide==0?2:32);
					break;
					case 6: index=(playerSide==0?4:34);
					break;
					case 7: index=(playerSide==0?7:37);
					break;
				}
				if(index>=0)
					gridData[unitTypes[index][20]][unitTypes[index][21]]=1;
			}
		}
	}

	private static int rowSum(int index) {
		return gridData[index][0]+gridData[index][1]+gridData[index][2]+gridData[index][3]+gridData[index][4];
	}

	// Builds only the cursor sprite modules needed by the player's edges
	private static void markSprites() {
		int i,j;
		int[] mIndices=new int[cursorSprite.frameModuleCounts.length];
		int[] mSprites=new int[cursorSprite.moduleCount];
		for(i=playerSide*8;i<(playerSide*8)+8;i++) {
			if(colOffsets[getTroopCategory(edgeData[i][7])]==0 &&
			   colOffsets[getTroopCategory(edgeData[i][8])]==0) {
				mIndices[i]=1;
			}
		}
		for(i=0;i<16;i++) {
			if(mIndices[i]==1) {
				int nClips=cursorSprite.frameModuleCounts[i]&0xff;
				for(j=0;j<nClips;j++) {
					int iClip=(cursorSprite.frameModuleOffsets[i]+j)<<2;
					int mSpriteIndex=cursorSprite.frameModules[iClip]&0xff;
					mSprites[mSpriteIndex]=1;
				}
			}
		}
		for(i=0;i<mSprites.length;i++) {
			if(mSprites[i]==1) {
				cursorSprite.buildImages(0,i,i,-1);
			}
		}
	}

	// Builds only the card frame modules used by the occupied grid columns
	private static void markLevelSprites(int index) {
		int i,j;
		int[] mIndices=new int[cardFrames[index].frameModuleCounts.length];
		int[] mSprites=new int[cardFrames[index].moduleCount];
		for(i=0;i<cardFrames[index].animFrameOffsets.length;i++) {
			if(gridData[index][i/25]==1) {
				int iFrame;
				for(iFrame=cardFrames[index].animFrameOffsets[i];iFrame<(cardFrames[index].animFrameOffsets[i]+cardFrames[index].animFrameCounts[i]);iFrame++) {
					//Get array index
					int jFrame=iFrame*5;
					//Get sprite index
					int iSprite=cardFrames[index].animFrames[jFrame]&0xff;
					mIndices[iSprite]=1;
				}
			}
		}
		for(i=0;i<mIndices.length;i++) {
			if(mIndices[i]==1) {
				int nClips=cardFrames[index].frameModuleCounts[i]&0xff;
				for(j=0;j<nClips;j++) {
					int iClip=(cardFrames[index].frameModuleOffsets[i]+j)<<2;
					int mSpriteIndex=cardFrames[index].frameModules[iClip]&0xff;
					mSprites[mSpriteIndex]=1;
				}
			}
		}
		for(i=0;i<mSprites.length;i++) {
			if(mSprites[i]==1)
				cardFrames[index].buildImages(0,i,i,-1);
		}
	}

	// Builds only the bonus sprite modules for the items the player's groups can use
	private static void markUnitSprites() {
		int i,j;
		int[] mIndices=new int[bonusSprite.frameModuleCounts.length];
		int[] mSprites=new int[bonusSprite.moduleCount];
		for(i=playerSide*5;i<(playerSide*5)+5;i++) {
			if(groupSlots[i][0]>=0) {
				if(unitStats[i][9]<=groupSlots[i][10] && unitStats[i][8]>=0)
					mIndices[itemData[unitStats[i][8]][14]]=1;
				if(unitStats[i][11]<=groupSlots[i][10] && unitStats[i][10]>=0)
					mIndices[itemData[unitStats[i][10]][14]]=1;
				if(unitStats[i][13]<=groupSlots[i][10] && unitStats[i][12]>=0)
					mIndices[itemData[unitStats[i][12]][14]]=1;
				if(unitStats[i][15]<=groupSlots[i][10] && unitStats[i][14]>=0)
					mIndices[itemData[unitStats[i][14]][14]]=1;
			}
		}
		for(i=0;i<mIndices.length;i++) {
			if(mIndices[i]==1) {
				int nClips=bonusSprite.frameModuleCounts[i]&0xff;
				for(j=0;j<nClips;j++) {
					int iClip=(bonusSprite.frameModuleOffsets[i]+j)<<2;
					int mSpriteIndex=bonusSprite.frameModules[iClip]&0xff;
					mSprites[mSpriteIndex]=1;
				}
			}
		}
		for(i=0;i<mSprites.length;i++) {
			if(mSprites[i]==1)
				bonusSprite.buildImages(0,i,i,-1);
		}
	}

	// Builds only the tile modules that appear on the current map
	private static void markMapSprites() {
		int i,j,nClips;
		int jTile;
		int[] mIndices=new int[tileImages.frameModuleCounts.length];
		int[] mSprites=new int[tileImages.moduleCount];
		for(i=0;i<tileMap.length;i++) {
			for(j=0;j<tileMap[0].length;j++) {
				jTile=tileMap[i][j]&0xff;
				if(jTile<0)
					jTile+=256;
				if(jTile>tileTypes.length)
					jTile=0;
				mIndices[jTile]=1;
			}
		}
		for(i=0;i<mIndices.length;i++) {
			if(mIndices[i]==1) {
				nClips=tileImages.frameModuleCounts[i]&0xff;
				for(j=0;j<nClips;j++) {
					int iClip=(tileImages.frameModuleOffsets[i]+j)<<2;
					int mSpriteIndex=tileImages.frameModules[iClip]&0xff;
					mSprites[mSpriteIndex]=1;
				}
			}
		}
		for(i=0;i<mSprites.length;i++) {
			if(mSprites[i]==1)
				tileImages.buildImages(focusSlot,i,i,-1);
		}
	}

	public static void slotTargetsReset(int index) {
		if(index==1 || index==0) {
			//Battle timer & state reset
			nextLevelFlag=0;
			flashTimer=0;
			idleTicks=0;
			coins2=0;
			delay=0;
			forcedIndex=0;
			animFrame3=-1;
			lastTile=-1;
			hoverCell=-1;
			actionCount=0;
			autoMove=0;
			canCancel=false;
			bonusTimer=0;
			dropCount=0;
			phase=0;
			bonusC=0;
			activeCount=0;
			sideBuffer=null;
			boardSprite=null;
			tileImages=null;
			frameNo=0;
			Engine.clearCache(1);
			forcedSlots=null;
			cellCounts=null;
			baseCounts=null;
			cellTypes=null;
			altCounts=null;
			cellIds=null;
			bossSpawns=null;
			if(cardFrames!=null) {
				for(int i=0;i<21;i++) {
					cardFrames[i]=null;
					bgSprites[i]=null;
					buildingSprites[i]=null;
					unitSprites[i]=null;	
				}
			}
			if(damageNumbers!=null) {
				for(int i=0;i<damageNumbers.length;i++)
					damageNumbers[i][0]=0;
			}
			cursor=0;
			cardFrames=null;
			bgSprites=null;
			buildingSprites=null;
			iconSprite=null;
			bgSprite=null;
			effectSprites=null;
			visitedFlags=null;
			clearedFlags=null;
			unitData=null;
			buildingData=null;
			areas=null;
			events2=null;
			tileTypes=null;
			tileMap=null;
			cellGrid=null;
			flagData=null;
			cellFlags=null;
			unitTypes=null;
			pendingAction=0;
			animPhase2=0;
			selectedUnit=-1;
			bonusMap=null;
			try{Thread.sleep(100);}catch(Exception x) {}
			System.gc();
		}
		if(index==2 || index==0) {
			Engine.openPack("/dd11");
			if(buttonSprites[0]==null) {
		    	buttonSprites[0]=new GameSprite();
		    	buttonSprites[0].load(Engine.readPackEntry(0),0);
		    	buttonSprites[0].buildImages(0, 0, -1, -1);
		    	buttonSprites[0].imageData=null;
			}
			if(coinSprite==null) {
		    	coinSprite=new GameSprite();
		    	coinSprite.load(Engine.readPackEntry(5),0);
		    	coinSprite.buildImages(0, 0, -1, -1);
		    	coinSprite.imageData=null;				
			}
			Engine.closePack();
		}
		if(index==3 || index==0) {
			Engine.openPack("/g0");
			if(fontSprites[3]==null) {
				fontSprites[3]=new GameSprite();
				fontSprites[3].load(Engine.readPackEntry(4),0);
				fontSprites[3].prepareModules();
				fontSprites[3].buildImages(0, 0, -1, -1);
				fontSprites[3].imageData=null;
			}
				
			Engine.closePack();
			System.gc();
			animFrame=0;
		}
	}

	private static void drawScreen(int nOffset) {
		coinSprite.paintAnimFrame(Engine.offscreenGraphics,0,frameNo-1,88,102,0,0,0);
		if(frameNo==20)
			coinSprite=null;
		Engine.fillBackground(Engine.graphics,0,0,0,0,true);
		Engine.drawPanel(Engine.graphics,fontSprites,null,4,(nOffset+0)-1,0,10,30,156,170,0,1);
	}

	public static void drawTitle() {
		buttonSprites[0].paintFrame(Engine.graphics,0,0,102,0,0,0);
		Engine.drawSpriteFrame(Engine.graphics,fontSprites[0],1,58,88,102,1,true);
	}

}
