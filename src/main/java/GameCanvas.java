import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The engine: the screen and its loop, keys, menus, text, the map buffer, resource
 * packs, sound and the record store. Everything the game uses is static.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    public static final String version = "1.0";

    // the frame: everything visible is drawn on it, paint shows it
    public static Graphics graphics;
    // the off-screen buffer: a menu or loading picture, or the map around the camera
    public static Graphics bufferGraphics;
    public static int screenWidth = 176;
    public static int screenHeight = 205;

    // states (GameWorld.updateState): 11 intro, 0 loading, 5 menus, 1 level loading,
    // 10 briefing, 2 play, 6 pause menu, 8 objectives, 4 level end, 12 help, 14 credits, 9 exit
    public static int state = 11;
    // the state to go to at the next tick (-1: none), set when a loading screen finishes
    public static int nextState = -1;
    // set when GameWorld.enterState must run; enterState clears it
    public static boolean stateChanged;
    // the state the last tick ran in: a change of state is seen against it
    public static int gameMode = -1;

    public static int menuId;
    // frames in which the menu screen is cleared before the menu is drawn (set by openMenu)
    public static int menuStep;
    // the menu the menus come back on when the player leaves a level (1 after a won level)
    public static int returnMenuId;
    // slide of the credits curtains (buttonSprites[1])
    public static int slideOffset;
    public static int slideWidth;
    // true keeps the menu screen's buffer from being copied to the frame
    public static boolean hudHidden;

    // key bits: 0-9 digits, 10 up, 11 down, 12 left, 13 right, 14 fire,
    // 15 left soft key, 16 right soft key, 18 *, 19 #
    public static int keysHeld;
    public static int keysPressed;
    public static int keysReleased;
    // keys released since the tick began; they become keysReleased at the next tick
    public static int keysOff;
    // the MIDP code of the key held, 0 when none
    public static int keyCode;
    // fire is held
    public static boolean confirmHeld;
    // ticks since the start
    public static int frameTick;

    // the camera of the last drawMap, in world pixels
    public static int scrollX;
    public static int scrollY;
    // the first tile column the map buffer holds; -1: the buffer holds no map
    public static int originColumn = -1;

    // measureTextBox: width and height of each page
    public static int[] textWidths = new int[16];
    public static int[] textSize = new int[16];
    // language: the texts are in "/t" + digit
    public static int digit = 0;
    // 1 swaps two lines of the unit panel (on phones with little memory); 0 here
    public static int lowMemory = 0;

    // sound is on; the game asks at the start (menu 8)
    public static boolean soundOn = true;
    // effects: 0 all, 2 none
    public static int soundLevel = 0;

    // what the portal (Dialog) opens at the end of the game
    public static String dialogTarget = "";
    // a prompt is shown over the game (the game clears it when it exits by itself)
    public static boolean promptVisible;
    // a campaign is being played; cleared when the game is complete
    public static boolean gameRunning;

    // the buffer: a tile more than the screen each way, and one for the camera's shake
    private static final int BUFFER_COLUMNS = 9;
    private static final int BUFFER_ROWS = 10;
    private static final int BUFFER_WIDTH = BUFFER_COLUMNS * GameWorld.CELL;
    private static final int BUFFER_HEIGHT = BUFFER_ROWS * GameWorld.CELL;
    // ticks a second
    private static final int TICK_MILLIS = 1000 / 14;

    private static GameCanvas canvas;
    private static MIDlet midlet;
    private static GameWorld world;
    private static Image frameImage;
    private static Image bufferImage;
    private static boolean running;
    // true until the intro ends: keys are dropped
    private static boolean loading = true;
    // keys held now and pressed since the tick began, from the key events
    private static int heldKeys;
    private static int newKeys;
    // the first tile row the map buffer holds
    private static int originRow;
    // the player left the level for the menus: it is freed at the next tick
    private static boolean leaveLevel;
    // 24x24 dark veil over the cells in fog
    private static int[] fogPixels;

    // the open pack: its bytes and the start of each entry (count + 1 offsets)
    private static byte[] packData;
    private static int[] packOffsets;

    // text sets 0..7: the offsets of each text and the characters
    private static int[][] textOffsets = new int[8][];
    private static byte[][] textChars = new byte[8][];
    // the number that byte 1 of a text shows
    private static int textNumber;

    private static final int SOUND_COUNT = 32;
    private static byte[][] sounds = new byte[SOUND_COUNT][];
    private static Player[] effectPlayers = new Player[SOUND_COUNT];
    private static Player lastEffect;
    private static int effectChannels = 1;
    private static Player musicPlayer;
    // the music asked for last (played again when the sound is switched on) and its volume
    private static int musicId = -1;
    private static int musicVolume = 100;

    private static final String RECORD_STORE = "rts-progress";
    private static Random random = new Random();

    // menus: title (text of set 0), items (text set and id, action), the chosen item
    private static final int ACTION_SOUND_YES = 1;
    private static final int ACTION_SOUND_NO = 2;
    private static final int ACTION_CAMPAIGN_1 = 3;
    private static final int ACTION_CAMPAIGN_2 = 4;
    private static final int ACTION_HELP = 5;
    private static final int ACTION_SOUND = 6;
    private static final int ACTION_CREDITS = 7;
    private static final int ACTION_EXIT = 8;
    private static final int ACTION_CONTINUE = 9;
    private static final int ACTION_MAIN_MENU = 10;
    private static final int ACTION_NEXT_LEVEL = 11;
    private static final int ACTION_RETRY = 12;
    // + level 1..20
    private static final int ACTION_LEVEL = 100;
    // + help topic
    private static final int ACTION_TOPIC = 200;
    private static int menuTitle;
    private static int[] itemSets = new int[32];
    private static int[] itemIds = new int[32];
    private static int[] itemActions = new int[32];
    private static int itemCount;
    private static int menuItem;
    // the campaign the level list (menu 1) shows: 0 levels 1-10, 1 levels 11-20
    private static int campaign;

    public GameCanvas(MIDlet owner, GameWorld gameWorld) {
        setFullScreenMode(true);
        canvas = this;
        midlet = owner;
        world = gameWorld;
        // The frame is 208 high, three rows more than screenHeight; drawDialogBackground clears
        // all of it.
        frameImage = Image.createImage(176, 208);
        graphics = frameImage.getGraphics();
        bufferImage = Image.createImage(BUFFER_WIDTH, BUFFER_HEIGHT);
        bufferGraphics = bufferImage.getGraphics();
        fogPixels = new int[GameWorld.CELL * GameWorld.CELL];
        for (int i = 0; i < fogPixels.length; ++i) {
            // An alpha of 0xB0 is 176 of 255, about 69 % black. drawRGB with processAlpha true
            // blends it over the cell.
            fogPixels[i] = 0xB0000000;
        }
        try {
            // The texts come from the pack "/t" followed by the language digit.
            openResource("/t" + (char) ('0' + digit));
            for (int set = 0; set < 7; ++set) {
                // Set n is entries 2n (index) and 2n + 1 (characters).
                setTexts(set, readEntry(set * 2), readEntry(set * 2 + 1));
            }
            closeResource();
        }
        catch (Exception e) {
            ErrorReporter.reportError(e, "texts");
        }
        // The saved sound setting and progress are read before the loop starts. setSound with
        // musicId still -1 starts no music.
        loadRecords();
    }

    // Starts the loop: the splash first, then a tick 14 times a second
    public void start() {
        running = true;
        new Thread(this).start();
    }

    public static void stop() {
        // The loop ends after the current tick, while the sounds stop at once.
        running = false;
        stopSounds();
    }

    public void run() {
        try {
            GameWorld.showSplash();
        }
        catch (Exception e) {
            ErrorReporter.reportError(e, "splash");
        }
        while (running) {
            long start = System.currentTimeMillis();
            tick();
            long wait = TICK_MILLIS - (System.currentTimeMillis() - start);
            try {
                // Thread.sleep throws on a negative wait. A tick that overran its 71 ms (1000 /
                // 14) still sleeps a millisecond, which lets key and paint events run.
                Thread.sleep(wait > 1 ? wait : 1);
            }
            catch (InterruptedException e) {}
        }
    }

    // One tick: this tick's keys, the state moved on, enterState when it changed, updateState, the frame shown
    public static void tick() {
        // The key events come on another thread. The swap is done under the class lock so a press
        // is never lost between reading newKeys and clearing it.
        synchronized (GameCanvas.class) {
            keysPressed = newKeys;
            // keysReleased holds the releases gathered since the last tick began.
            keysReleased = keysOff;
            keysHeld = heldKeys;
            newKeys = 0;
            keysOff = 0;
        }
        // 0x4020 is fire (bit 14) or the 5 key (bit 5).
        confirmHeld = (keysHeld & 0x4020) != 0;
        try {
            if (leaveLevel) {
                leaveLevel = false;
                GameWorld.reset(0);
                // drawBackground also sets originColumn to -1, so the next level's map is drawn
                // anew.
                drawBackground();
            }
            if (nextState >= 0) {
                state = nextState;
                nextState = -1;
            }
            // entering play goes straight on: enterState's case 2 pauses the game, which is
            // for coming back to it (showNotify)
            if (state != gameMode) {
                if (state != 2) {
                    stateChanged = true;
                }
                // gameMode follows state even on entering play, so a later change of state is
                // still seen.
                gameMode = state;
            }
            if (stateChanged) {
                world.enterState();
            }
            world.updateState();
            // objectives: fire goes back to the state they were opened from
            if (state == 8 && (keysPressed & 0x4020) != 0) {
                // nor is fire's release play's (as on the pause menu's Continue)
                synchronized (GameCanvas.class) {
                    heldKeys &= ~0x4020;
                    keysOff &= ~0x4020;
                }
                // This change of state is seen at the next tick, against gameMode.
                state = GameWorld.returnState;
            }
        }
        catch (Exception e) {
            ErrorReporter.reportError(e, "state " + state);
        }
        ++frameTick;
        refresh();
    }

    // Shows the frame now
    public static void refresh() {
        if (canvas != null) {
            canvas.repaint();
            // serviceRepaints returns only once the pending paint has run, so the frame is on
            // screen before the next tick draws into frameImage.
            canvas.serviceRepaints();
        }
    }

    protected void paint(Graphics g) {
        g.drawImage(frameImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        ErrorReporter.drawError(g);
    }

    protected void showNotify() {
        // When the canvas is shown again, enterState runs at the next tick even without a change
        // of state. In play that pauses the game.
        stateChanged = true;
    }

    protected void keyPressed(int code) {
        int bit = keyBit(code);
        synchronized (GameCanvas.class) {
            if (loading) {
                return;
            }
            heldKeys |= bit;
            newKeys |= bit;
            // keyCode keeps the last key pressed. It goes back to 0 only when no key is held.
            keyCode = code;
        }
    }

    protected void keyRepeated(int code) {
        synchronized (GameCanvas.class) {
            // A repeat counts as a new press but changes no held key.
            if (!loading) {
                newKeys |= keyBit(code);
            }
        }
    }

    protected void keyReleased(int code) {
        int bit = keyBit(code);
        synchronized (GameCanvas.class) {
            // Only keys that were held count as released. A key pressed while loading gives no
            // release afterwards, and neither does one taken from heldKeys by Continue or the
            // objectives screen.
            keysOff |= bit & heldKeys;
            heldKeys &= ~bit;
            if (heldKeys == 0) {
                keyCode = 0;
            }
        }
    }

    // The bit of a key: digits, * and #, the soft keys (-6 left, -7 right), else its game action
    private int keyBit(int code) {
        if (code >= '0' && code <= '9') {
            // '0'..'9' take bits 0-9: '7' gives 1 << 7 = 0x80.
            return 1 << (code - '0');
        }
        switch (code) {
            case '*':
                return 0x40000;
            case '#':
                return 0x80000;
            case -6:
                return 0x8000;
            case -7:
                return 0x10000;
        }
        int action = 0;
        try {
            // getGameAction throws IllegalArgumentException for a code that is no key of the
            // phone. Such a key, and any key with no game action listed here, gives 0 and is
            // ignored.
            action = getGameAction(code);
        }
        catch (Exception e) {}
        switch (action) {
            case UP:
                return 0x400;
            case DOWN:
                return 0x800;
            case LEFT:
                return 0x1000;
            case RIGHT:
                return 0x2000;
            case FIRE:
                return 0x4000;
        }
        return 0;
    }

    // The intro ends with setLoading(false): from then on keys count
    public static void setLoading(boolean on) {
        loading = on;
    }

    // A level starts: the map buffer is drawn anew and the keys pressed while loading are dropped
    public static void beginFrame() {
        originColumn = -1;
        synchronized (GameCanvas.class) {
            newKeys = 0;
            keysOff = 0;
        }
    }

    // 2: the game has the whole screen; 1: the phone's own screen comes back (before the portal)
    public static void setDisplayMode(int mode) {
        // Any mode but 1 is full screen.
        canvas.setFullScreenMode(mode != 1);
    }

    // State 9: the game ends
    public static void updateExit() {
        stop();
        if (midlet != null) {
            midlet.notifyDestroyed();
        }
        // the display is gone: nothing is shown any more
        canvas = null;
    }

    // State 13: the screen behind the portal
    public static void drawDialogBackground() {
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
    }

    // ---------------------------------------------------------------- menus

    // Opens a menu: 8 sound question, 0 main menu, 1 level list, 13 help topics, 3 pause,
    // 9 level won, 10 level lost; step = frames in which the menu screen is cleared first
    public static void openMenu(int id, int step) {
        menuId = id;
        menuStep = step;
        menuItem = 0;
        itemCount = 0;
        switch (id) {
            case 8:
                menuTitle = 1;
                addItem(0, 2, ACTION_SOUND_YES);
                addItem(0, 3, ACTION_SOUND_NO);
                // The sound question opens on the current setting.
                menuItem = soundOn ? 0 : 1;
                break;
            case 0:
                menuTitle = 4;
                addItem(0, 5, ACTION_CAMPAIGN_1);
                // Campaign 2 is offered once one of its levels is unlocked, or with cheat flag 8.
                if (GameWorld.campaign2Progress > 0 || (GameWorld.flags != null && GameWorld.flags[8])) {
                    addItem(0, 6, ACTION_CAMPAIGN_2);
                }
                addItem(0, 7, ACTION_HELP);
                addItem(0, 8, ACTION_SOUND);
                addItem(0, 10, ACTION_CREDITS);
                addItem(0, 11, ACTION_EXIT);
                break;
            case 1: {
                // the unlocked levels of the campaign, the last one chosen
                int first = campaign * 10 + 1;
                // For example, campaign 1 with progress 3 lists levels 11-13, as texts 93-95 of
                // set 1 with actions 111-113. Progress above 10, or flag 8, lists all ten.
                int unlocked = (campaign == 0) ? GameWorld.campaign1Progress : GameWorld.campaign2Progress;
                if (unlocked > 10 || (GameWorld.flags != null && GameWorld.flags[8])) {
                    unlocked = 10;
                }
                menuTitle = 5 + campaign;
                for (int level = first; level < first + unlocked; ++level) {
                    addItem(1, 82 + level, ACTION_LEVEL + level);
                }
                // With no level unlocked the list is empty and menuItem stays 0. processMenu
                // chooses nothing while itemCount is 0.
                menuItem = (itemCount > 0) ? itemCount - 1 : 0;
                break;
            }
            case 13: {
                menuTitle = 7;
                // A set of count texts has count + 1 offsets, so it holds count topics; at most 32
                // fit the item arrays.
                int topics = (textOffsets[6] == null) ? 0 : textOffsets[6].length - 1;
                for (int topic = 0; topic < topics && topic < itemIds.length; ++topic) {
                    addItem(1, 65 + topic, ACTION_TOPIC + topic);
                }
                break;
            }
            case 3:
                // Opening the pause menu restarts the cheat sequence.
                GameWorld.cheatIndex = 0;
                menuTitle = 12;
                addItem(0, 13, ACTION_CONTINUE);
                addItem(0, 7, ACTION_HELP);
                addItem(0, 8, ACTION_SOUND);
                addItem(0, 4, ACTION_MAIN_MENU);
                break;
            case 9:
                menuTitle = 14;
                addItem(0, 15, ACTION_NEXT_LEVEL);
                addItem(0, 4, ACTION_MAIN_MENU);
                break;
            case 10:
                menuTitle = 16;
                addItem(0, 17, ACTION_RETRY);
                addItem(0, 4, ACTION_MAIN_MENU);
                break;
        }
    }

    /**
     * The item arrays have 32 slots, so a menu holds at most 32 items.
     */
    private static void addItem(int set, int id, int action) {
        itemSets[itemCount] = set;
        itemIds[itemCount] = id;
        itemActions[itemCount] = action;
        ++itemCount;
    }

    // Runs the menu each tick: up/down choose, fire or the left soft key acts, the right soft key goes back.
    // In the pause menu the keys of GameWorld.cheatKeys, in turn, open the cheat list (digits toggle, right soft key closes)
    public static void processMenu() {
        int keys = keysPressed;
        // The menu music plays on every menu but the sound question. playMusic records musicId
        // even with the sound off, so this asks only once.
        if (state == 5 && menuId != 8 && musicId != 1) {
            playMusic(1);
        }
        if (state == 6 && keys != 0) {
            if (GameWorld.cheatIndex == GameWorld.cheatKeys.length) {
                for (int d = 0; d < 10; ++d) {
                    if ((keys & (1 << d)) != 0) {
                        GameWorld.flags[d] = !GameWorld.flags[d];
                    }
                }
                // the map is drawn anew, with or without its fog (flags[3])
                originColumn = -1;
                if ((keys & 0x10000) != 0) {
                    GameWorld.cheatIndex = 0;
                }
                // While the cheat list is open the menu gets no keys. Otherwise the digits that
                // toggle flags (2, 5, 8) would move or choose items, and the right soft key that
                // closes the list would also Continue.
                return;
            }
            if ((keys & GameWorld.cheatKeys[GameWorld.cheatIndex]) != 0) {
                ++GameWorld.cheatIndex;
                if (GameWorld.cheatIndex == GameWorld.cheatKeys.length) {
                    // The key that completes the sequence goes no further, so it is not also taken
                    // as a menu move or choice.
                    return;
                }
            }
            else {
                // A wrong key restarts the sequence. If that key is itself the first cheat key, it
                // counts as step one, so pressing the first key again does not lose the start.
                GameWorld.cheatIndex = ((keys & GameWorld.cheatKeys[0]) != 0) ? 1 : 0;
            }
        }
        if (itemCount > 0) {
            // 0x404 is up or 2, and 0x900 is down or 8. Adding itemCount - 1 before the remainder
            // keeps the value non-negative and wraps the first item to the last: with 4 items, 0
            // goes to 3.
            if ((keys & 0x404) != 0) {
                menuItem = (menuItem + itemCount - 1) % itemCount;
            }
            if ((keys & 0x900) != 0) {
                menuItem = (menuItem + 1) % itemCount;
            }
        }
        // The right soft key (0x10000) goes back only from the level list, the help topics and the
        // pause menu, where it means Continue. From help it goes to the pause menu when paused,
        // else to the main menu. Other menus ignore it.
        if ((keys & 0x10000) != 0) {
            switch (menuId) {
                case 1:
                    openMenu(0, 2);
                    break;
                case 13:
                    openMenu((state == 6) ? 3 : 0, 2);
                    break;
                case 3:
                    menuAction(ACTION_CONTINUE);
                    break;
            }
        }
        else if ((keys & 0xC020) != 0 && itemCount > 0) {
            menuAction(itemActions[menuItem]);
        }
    }

    private static void menuAction(int action) {
        // Topic actions (200 up) are tested before level actions (100 up) because every topic
        // action is also at least ACTION_LEVEL. The level list gives 101-120 at most, so the two
        // ranges never meet.
        if (action >= ACTION_TOPIC) {
            GameWorld.helpTopic = action - ACTION_TOPIC;
            state = 12;
            return;
        }
        if (action >= ACTION_LEVEL) {
            GameWorld.currentLevel = action - ACTION_LEVEL;
            GameWorld.pendingCount = 0;
            GameWorld.gameState = 0;
            returnMenuId = 0;
            gameRunning = true;
            state = 1;
            return;
        }
        switch (action) {
            case ACTION_SOUND_YES:
            case ACTION_SOUND_NO:
                setSound(action == ACTION_SOUND_YES);
                saveRecords(true);
                openMenu(0, 2);
                break;
            case ACTION_CAMPAIGN_1:
            case ACTION_CAMPAIGN_2:
                campaign = action - ACTION_CAMPAIGN_1;
                openMenu(1, 2);
                break;
            case ACTION_HELP:
                openMenu(13, 2);
                break;
            case ACTION_SOUND:
                setSound(!soundOn);
                saveRecords(true);
                break;
            case ACTION_CREDITS:
                state = 14;
                break;
            case ACTION_EXIT:
                state = 9;
                break;
            case ACTION_CONTINUE:
                // the release of the key that continues is not play's: play pauses or acts on it
                synchronized (GameCanvas.class) {
                    // 0x1C020 is fire, 5 and both soft keys. These are the keys that choose (fire,
                    // 5, left soft) and the one that backs out of the pause menu (right soft).
                    heldKeys &= ~0x1C020;
                    keysOff &= ~0x1C020;
                }
                GameWorld.gameState = 0;
                state = 2;
                break;
            case ACTION_NEXT_LEVEL:
            case ACTION_RETRY:
                // updateLevelEnd loads the level again (retry) or the next one (won)
                GameWorld.pendingCount = 1;
                returnMenuId = 0;
                break;
            case ACTION_MAIN_MENU:
                // the menus come back on returnMenuId; the level is freed at the next tick,
                // once the game has finished this one
                campaign = (GameWorld.currentLevel > 10) ? 1 : 0;
                openMenu(returnMenuId, 2);
                leaveLevel = true;
                state = 5;
                break;
        }
    }

    // Draws the current menu; on the menu screen (state 5) the screen is cleared first while menuStep > 0
    public static void drawMenu(Sprite font, Graphics g) {
        if (state == 5 && menuStep > 0) {
            g.setClip(0, 0, 176, 205);
            g.setColor(0);
            g.fillRect(0, 0, 176, 205);
            // The screen is cleared for the next step draws. After that only the panel is redrawn
            // over what is there.
            --menuStep;
        }
        drawPartial(font, g);
    }

    // Draws the menu panel only: the title, the items (as many as fit, around the chosen one),
    // the chosen one highlighted, and the back key's sign for menus that have a way back
    public static void drawPartial(Sprite font, Graphics g) {
        int lineHeight = font.lineHeight() + 2;
        int step = lineHeight + 4;
        int top = 20 + lineHeight + 8;
        // For example, a font line of 10 makes lineHeight 12, step 16 and top 40, so (186 - 40) /
        // 16 = 9 items show.
        int visible = (186 - top) / step;
        int first = menuItem - visible / 2;
        // The window is centred on the chosen item, then pulled back to end at the last item, then
        // to start at 0. The lower bound comes last, so a menu shorter than the window starts at
        // its first item.
        if (first > itemCount - visible) {
            first = itemCount - visible;
        }
        if (first < 0) {
            first = 0;
        }
        g.setClip(0, 0, 176, 205);
        g.setColor(0);
        g.fillRect(8, 14, 160, 176);
        g.setColor(0x808080);
        g.drawRect(8, 14, 159, 175);
        drawText(g, font, 0, menuTitle, 88, 20, Graphics.HCENTER, true);
        g.setColor(0x808080);
        g.drawLine(16, 20 + lineHeight + 2, 159, 20 + lineHeight + 2);
        for (int i = first; i < itemCount && i < first + visible; ++i) {
            int y = top + (i - first) * step;
            if (i == menuItem) {
                g.setColor(0x30508C);
                g.fillRect(12, y - 2, 152, lineHeight + 3);
            }
            int id = itemIds[i];
            // The sound item shows text 9 instead of its own while the sound is off.
            if (itemActions[i] == ACTION_SOUND && !soundOn) {
                id = 9;
            }
            drawText(g, font, itemSets[i], id, 88, y, Graphics.HCENTER, true);
        }
        // Only the level list and the help topics show the back sign.
        if ((menuId == 1 || menuId == 13) && GameWorld.buttonSprites != null && GameWorld.buttonSprites[7] != null) {
            GameWorld.buttonSprites[7].drawFrame(g, 6, 176, 205, 0, 0, 0);
        }
    }

    // State 7: the menu panel into the buffer
    public static void drawPanel(Sprite font) {
        drawPartial(font, bufferGraphics);
    }

    // Clears the menu screen in the buffer (the map in it is gone)
    public static void drawBackground() {
        originColumn = -1;
        bufferGraphics.setClip(0, 0, BUFFER_WIDTH, BUFFER_HEIGHT);
        bufferGraphics.setColor(0);
        // Only the screen's 176x205 is cleared. originColumn -1 makes the next drawMap redraw
        // every cell.
        bufferGraphics.fillRect(0, 0, 176, 205);
    }

    // ---------------------------------------------------------------- map buffer

    // Copies the buffer to g. still: the buffer holds a picture, (srcX, srcY) of it goes to (dstX, dstY),
    // and the map must be drawn anew afterwards. Otherwise (srcX, srcY) is the camera in world pixels.
    public static void drawBackground(Graphics g, int srcX, int srcY, int dstX, int dstY, boolean still) {
        if (still) {
            // The buffer now holds the picture, not the map, so the next drawMap must redraw every
            // cell.
            originColumn = -1;
            g.drawImage(bufferImage, dstX - srcX, dstY - srcY, Graphics.TOP | Graphics.LEFT);
        }
        else {
            // The buffer's corner is at world (originColumn * CELL, originRow * CELL), so the
            // image shifts by the camera's offset inside its tile. A camera at x 100 in a tile
            // starting at 96 puts it at dstX - 4.
            g.drawImage(bufferImage, dstX - (srcX - originColumn * GameWorld.CELL), dstY - (srcY - originRow * GameWorld.CELL), Graphics.TOP | Graphics.LEFT);
        }
    }

    // Brings the map buffer to the camera: when the camera's tile changes, the tiles around it are drawn anew
    public static void drawMap(byte[][] tileMap, Sprite tiles, int cameraX, int cameraY) {
        scrollX = cameraX;
        scrollY = cameraY;
        int column = cameraX / GameWorld.CELL;
        int row = cameraY / GameWorld.CELL;
        // originColumn -1 never equals the column of a camera at or right of 0, so it forces the
        // full redraw. Otherwise cells are drawn only when the camera crosses into another tile.
        if (column != originColumn || row != originRow) {
            originColumn = column;
            originRow = row;
            for (int x = 0; x < BUFFER_COLUMNS; ++x) {
                for (int y = 0; y < BUFFER_ROWS; ++y) {
                    drawCell(tileMap, tiles, column + x, row + y);
                }
            }
        }
    }

    // Draws one map cell into the buffer again, if the buffer holds it
    public static void redrawTile(byte[][] tileMap, Sprite tiles, int cellX, int cellY) {
        if (originColumn >= 0) {
            drawCell(tileMap, tiles, cellX, cellY);
        }
    }

    // Tile frame tileMap[x][y] & 255; dark when the cell is in fog (GameWorld.cellFlags bit 0); black off the map
    private static void drawCell(byte[][] tileMap, Sprite tiles, int cellX, int cellY) {
        int x = (cellX - originColumn) * GameWorld.CELL;
        int y = (cellY - originRow) * GameWorld.CELL;
        // Cells outside the buffer are skipped, so callers may pass any cell.
        if (x < 0 || y < 0 || x >= BUFFER_WIDTH || y >= BUFFER_HEIGHT) {
            return;
        }
        // The clip keeps the tile, the building frame and the fog to this cell. Black goes first,
        // so a cell off the map leaves no old pixels.
        bufferGraphics.setClip(x, y, GameWorld.CELL, GameWorld.CELL);
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(x, y, GameWorld.CELL, GameWorld.CELL);
        if (cellX >= 0 && cellY >= 0 && cellX < tileMap.length && cellY < tileMap[0].length) {
            tiles.drawFrame(bufferGraphics, tileMap[cellX][cellY] & 255, x, y, 0, 0, 0);
            // a finished building (or one in its last tick of work, when GameWorld redraws its cells) belongs to the
            // ground of its cells; the sprite loop draws only what stands above them
            int cell = (GameWorld.cellGrid != null && cellX < GameWorld.cellGrid.length && cellY < GameWorld.cellGrid[0].length) ? GameWorld.cellGrid[cellX][cellY] : 0;
            if (cell >= GameWorld.BUILDING_ID_BASE && cell < 8192 && (GameWorld.cellFlags[cellX][cellY] & 1) == 0) {
                int[] building = GameWorld.buildingData[cell - GameWorld.BUILDING_ID_BASE];
                if (building[3] != 0 && building[8] <= 1) {
                    short[] type = GameWorld.unitTypes[building[3]];
                    // The building frame is placed at the building's own cell (building[1],
                    // building[2]), and the clip cuts out the part over this cell. Each cell of
                    // the building thus draws its own piece.
                    GameWorld.buildingSheets[type[20]].drawAnimFrame(bufferGraphics, type[21] * 3, 15 + building[5] * 10 / type[1],
                            (building[1] - originColumn) * GameWorld.CELL, (building[2] - originRow) * GameWorld.CELL, 0, 0, 0);
                }
            }
            // The fog is laid over the tile and the building; flag 3 turns it off.
            if (GameWorld.cellFlags != null && (GameWorld.cellFlags[cellX][cellY] & 1) != 0 && !GameWorld.flags[3]) {
                bufferGraphics.drawRGB(fogPixels, 0, GameWorld.CELL, x, y, GameWorld.CELL, GameWorld.CELL, true);
            }
        }
        // The clip goes back to the whole buffer for drawSprite and drawPanel.
        bufferGraphics.setClip(0, 0, BUFFER_WIDTH, BUFFER_HEIGHT);
    }

    // Stamps a frame into the map buffer at world pixels (it stays until the cells are drawn again)
    public static void drawSprite(Sprite sprite, int frame, int flags, int worldX, int worldY) {
        // Nothing is stamped while the buffer holds no map, and a stamp is overwritten when its
        // cells are redrawn.
        if (originColumn >= 0) {
            sprite.drawFrame(bufferGraphics, frame, worldX - originColumn * GameWorld.CELL, worldY - originRow * GameWorld.CELL, flags, 0, 0);
        }
    }

    // The map of a level: entry 0 = u16 width, u16 height; entry 1 = the tiles row by row; result [x][y]
    public static byte[][] loadTiles(byte[] header, byte[] cells) {
        // Both sizes are big-endian u16.
        int width = ((header[0] & 0xff) << 8) | (header[1] & 0xff);
        int height = ((header[2] & 0xff) << 8) | (header[3] & 0xff);
        byte[][] tiles = new byte[width][height];
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                // The file runs row by row, the array column first. With width 3, tile (2, 1) is
                // byte 1 * 3 + 2 = 5.
                tiles[x][y] = cells[y * width + x];
            }
        }
        return tiles;
    }

    // ---------------------------------------------------------------- resources

    // Opens a pack of the jar: u16 count, count x u32 length, the entries
    public static void openResource(String name) {
        try {
            DataInputStream data = new DataInputStream(GameCanvas.class.getResourceAsStream(name));
            int count = data.readUnsignedShort();
            packOffsets = new int[count + 1];
            for (int i = 0; i < count; ++i) {
                // The offsets are running sums: lengths 10 and 4 give 0, 10, 14, and packData
                // holds 14 bytes.
                packOffsets[i + 1] = packOffsets[i] + data.readInt();
            }
            packData = new byte[packOffsets[count]];
            data.readFully(packData);
            data.close();
        }
        catch (Exception e) {
            // After a failure no pack is open. readEntry needs a pack opened without error.
            packData = null;
            packOffsets = null;
            ErrorReporter.reportError(e, "pack " + name);
        }
    }

    // Entry i of the open pack, as a new array
    public static byte[] readEntry(int index) {
        // Entry i spans packOffsets[i] up to packOffsets[i + 1]. The copy lets closeResource drop
        // packData.
        byte[] entry = new byte[packOffsets[index + 1] - packOffsets[index]];
        System.arraycopy(packData, packOffsets[index], entry, 0, entry.length);
        return entry;
    }

    public static void closeResource() {
        packData = null;
        packOffsets = null;
    }

    // Frees the picture Sprite keeps while it builds images
    public static void clearCache() {
        Sprite.cache = null;
        // The cache reference is dropped before System.gc so its picture can be collected.
        System.gc();
    }

    // 1: a level is freed: its texts (set 7) and its map in the buffer go too
    public static void clearCache(int level) {
        if (level == 1) {
            // Set 7 holds the level's texts; the constructor loads only sets 0-6.
            textOffsets[7] = null;
            textChars[7] = null;
            originColumn = -1;
        }
        clearCache();
    }

    // ---------------------------------------------------------------- text

    // Text set: index = u16 count, count + 1 x u16 offsets into chars (ISO-8859-1)
    public static void setTexts(int set, byte[] index, byte[] chars) {
        int count = ((index[0] & 0xff) << 8) | (index[1] & 0xff);
        int[] offsets = new int[count + 1];
        for (int i = 0; i <= count; ++i) {
            // Text i spans offsets[i] up to offsets[i + 1]. Count 2 with offsets 0, 5, 9 gives
            // texts of 5 and 4 characters.
            offsets[i] = ((index[2 + i * 2] & 0xff) << 8) | (index[3 + i * 2] & 0xff);
        }
        textOffsets[set] = offsets;
        textChars[set] = chars;
    }

    // The number the next text shows (byte 1); index is its place, 0 (texts hold one number)
    public static void setTextNumber(int index, int value) {
        textNumber = value;
    }

    // Text id of a set: byte 10 breaks the line, byte 1 is the number; "" when there is none
    private static String text(int set, int id) {
        // The last offset only ends the last text, so valid ids run from 0 to length - 2.
        if (set < 0 || set >= textOffsets.length || textOffsets[set] == null || id < 0 || id >= textOffsets[set].length - 1) {
            return "";
        }
        return text(textChars[set], textOffsets[set][id], textOffsets[set][id + 1] - textOffsets[set][id]);
    }

    private static String text(byte[] chars, int offset, int length) {
        StringBuffer s = new StringBuffer();
        for (int i = offset; i < offset + length; ++i) {
            // Byte 1 becomes textNumber in decimal, the value last given to setTextNumber.
            if (chars[i] == 1) {
                s.append(textNumber);
            }
            else {
                // & 255 reads the byte as unsigned, so bytes 128-255 map to the same code points,
                // as in ISO-8859-1.
                s.append((char) (chars[i] & 0xff));
            }
        }
        return s.toString();
    }

    // The lines of a text: broken at byte 10 and, between words, to fit width
    private static Vector wrap(Sprite font, String s, int width) {
        Vector lines = new Vector();
        int start = 0;
        while (true) {
            // Byte 10 is '\n' here. Each paragraph is wrapped alone and gives at least one line,
            // "" when it is empty.
            int end = s.indexOf('\n', start);
            String paragraph = (end < 0) ? s.substring(start) : s.substring(start, end);
            String line = null;
            int p = 0;
            while (p < paragraph.length()) {
                // Two spaces in a row give an empty word, which stays as an extra space.
                int q = paragraph.indexOf(' ', p);
                if (q < 0) {
                    q = paragraph.length();
                }
                String word = paragraph.substring(p, q);
                if (line == null) {
                    line = word;
                }
                else if (font.stringWidth(line + " " + word) <= width) {
                    line = line + " " + word;
                }
                else {
                    lines.addElement(line);
                    line = word;
                }
                p = q + 1;
            }
            lines.addElement((line == null) ? "" : line);
            if (end < 0) {
                return lines;
            }
            start = end + 1;
        }
    }

    // Lines at (x, y) down, each placed by the anchor's LEFT / HCENTER / RIGHT; returns their height
    private static int drawLines(Graphics g, Sprite font, String s, int x, int y, int anchor, boolean draw) {
        // With Integer.MAX_VALUE every paragraph fits one line, so lines break only at byte 10.
        Vector lines = wrap(font, s, Integer.MAX_VALUE);
        int lineHeight = font.lineHeight() + 2;
        if (draw) {
            int h = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
            for (int i = 0; i < lines.size(); ++i) {
                // No horizontal bit in the anchor means LEFT, and the vertical bits are replaced
                // by TOP.
                font.drawText(g, (String) lines.elementAt(i), x, y + i * lineHeight, ((h == 0) ? Graphics.LEFT : h) | Graphics.TOP);
            }
        }
        // The height is returned whether or not it draws; that is how draw false measures.
        return lines.size() * lineHeight;
    }

    // A text in one font; draw false only measures. Returns its height
    public static int drawText(Graphics g, Sprite font, int set, int id, int x, int y, int anchor, boolean draw) {
        return drawLines(g, font, text(set, id), x, y, anchor, draw);
    }

    // The same for length characters of chars from offset
    public static int drawText(Graphics g, Sprite font, byte[] chars, int offset, int length, int x, int y, int anchor, boolean draw) {
        return drawLines(g, font, text(chars, offset, length), x, y, anchor, draw);
    }

    // A text in the box (x, y, w, h) with fonts[fontIndex]: word-wrapped to w, in pages of h; draws page,
    // each line placed in the box by the anchor's LEFT / HCENTER / RIGHT. True when page is the last.
    public static boolean drawTextBox(Graphics g, Sprite[] fonts, Sprite icons, int set, int id, int fontIndex, int x, int y, int w, int h, int page, int anchor) {
        Sprite font = fonts[fontIndex];
        Vector lines = wrap(font, text(set, id), w);
        int lineHeight = font.lineHeight() + 2;
        // A box lower than one line still shows one line per page.
        int perPage = (h / lineHeight > 0) ? h / lineHeight : 1;
        int lineX = x;
        int lineAnchor = Graphics.LEFT | Graphics.TOP;
        if ((anchor & Graphics.HCENTER) != 0) {
            lineX = x + w / 2;
            lineAnchor = Graphics.HCENTER | Graphics.TOP;
        }
        else if ((anchor & Graphics.RIGHT) != 0) {
            lineX = x + w;
            lineAnchor = Graphics.RIGHT | Graphics.TOP;
        }
        for (int i = page * perPage; i < lines.size() && i < (page + 1) * perPage; ++i) {
            font.drawText(g, (String) lines.elementAt(i), lineX, y + (i - page * perPage) * lineHeight, lineAnchor);
        }
        return (page + 1) * perPage >= lines.size();
    }

    // Lays the text out as drawTextBox does, without drawing: textWidths[p] / textSize[p] = width / height of page p
    public static void measureTextBox(Sprite[] fonts, Sprite icons, int set, int id, int fontIndex, int w, int h, int page) {
        Sprite font = fonts[fontIndex];
        Vector lines = wrap(font, text(set, id), w);
        int lineHeight = font.lineHeight() + 2;
        int perPage = (h / lineHeight > 0) ? h / lineHeight : 1;
        // All 16 pages are filled on each call. Pages past the text get 0 and 0, and lines past
        // page 15 are not measured.
        for (int p = 0; p < textWidths.length; ++p) {
            textWidths[p] = 0;
            textSize[p] = 0;
            for (int i = p * perPage; i < lines.size() && i < (p + 1) * perPage; ++i) {
                int width = font.stringWidth((String) lines.elementAt(i));
                if (width > textWidths[p]) {
                    textWidths[p] = width;
                }
                textSize[p] += lineHeight;
            }
        }
    }

    // ---------------------------------------------------------------- sound

    // channels: effects that may sound at once besides the music (1: a new effect stops the one before)
    public static void initSound(int channels) {
        effectChannels = channels;
    }

    // Sound id = entry of the open pack (a WAV)
    public static void loadSound(int soundId, int entry) {
        sounds[soundId] = readEntry(entry);
        if (effectPlayers[soundId] != null) {
            // The cached player was built from the old data, so it is closed and the next
            // playSound builds a new one.
            closePlayer(effectPlayers[soundId]);
            effectPlayers[soundId] = null;
        }
    }

    // A one-shot effect; silent when the sound is off
    public static void playSound(int soundId) {
        if (!soundOn || soundLevel == 2 || soundId < 0 || soundId >= SOUND_COUNT || sounds[soundId] == null) {
            return;
        }
        Player player = null;
        try {
            // With one channel, a different effect cuts the one before. The same effect is rewound
            // and restarted below instead.
            if (effectChannels == 1 && lastEffect != null && lastEffect != effectPlayers[soundId]) {
                lastEffect.stop();
            }
            player = effectPlayers[soundId];
            if (player == null) {
                // Each effect keeps one realized, prefetched player, so later plays only rewind
                // it.
                player = Manager.createPlayer(new ByteArrayInputStream(sounds[soundId]), "audio/x-wav");
                player.realize();
                player.prefetch();
                effectPlayers[soundId] = player;
            }
            else {
                player.stop();
                player.setMediaTime(0);
            }
            player.start();
            lastEffect = player;
        }
        catch (Throwable e) {
            System.out.println("sound " + soundId + ": " + e);
            // A player that failed before it was cached is closed; a cached one stays for the next
            // try.
            if (player != null && player != effectPlayers[soundId]) {
                closePlayer(player);
            }
        }
    }

    public static void playMusic(int soundId) {
        playMusicAt(soundId, 100);
    }

    // Music soundId, looping, at volume (0-100); the one asked for before stops
    public static void playMusicAt(int soundId, int volume) {
        // The id and volume are kept even with the sound off, so setSound(true) can start this
        // music.
        musicId = soundId;
        musicVolume = volume;
        if (musicPlayer != null) {
            closePlayer(musicPlayer);
            musicPlayer = null;
        }
        if (!soundOn || soundId < 0 || soundId >= SOUND_COUNT || sounds[soundId] == null) {
            return;
        }
        Player player = null;
        try {
            player = Manager.createPlayer(new ByteArrayInputStream(sounds[soundId]), "audio/x-wav");
            player.realize();
            // A loop count of -1 loops until the player is stopped.
            player.setLoopCount(-1);
            // A device may offer no VolumeControl; the music then plays at its own level.
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(volume);
            }
            player.start();
            musicPlayer = player;
        }
        catch (Throwable e) {
            System.out.println("music " + soundId + ": " + e);
            if (player != null) {
                closePlayer(player);
            }
        }
    }

    // The music playing, -1 when none
    public static int currentMusic() {
        // With the sound off this is -1, although musicId is kept.
        return (musicPlayer != null) ? musicId : -1;
    }

    // Sound on or off (effects and music); the music asked for last plays when it comes on
    private static void setSound(boolean on) {
        soundOn = on;
        // soundLevel follows soundOn: 0 when on, 2 when off.
        soundLevel = on ? 0 : 2;
        if (on) {
            if (musicId >= 0) {
                playMusicAt(musicId, musicVolume);
            }
        }
        else {
            stopSounds();
        }
    }

    private static void stopSounds() {
        if (musicPlayer != null) {
            closePlayer(musicPlayer);
            musicPlayer = null;
        }
        for (int i = 0; i < SOUND_COUNT; ++i) {
            if (effectPlayers[i] != null) {
                closePlayer(effectPlayers[i]);
                effectPlayers[i] = null;
            }
        }
        // The closed players are gone, so the next effects build new players and lastEffect has
        // nothing to stop.
        lastEffect = null;
    }

    private static void closePlayer(Player player) {
        try {
            // A failure here is only logged, so one bad player does not keep the others from
            // closing.
            player.stop();
            player.close();
        }
        catch (Throwable e) {
            System.out.println("sound: " + e);
        }
    }

    // ---------------------------------------------------------------- record store

    // Writes the sound setting and the progress (GameWorld.campaign1Progress, campaign2Progress, savedHeroXp)
    public static void saveRecords(boolean progress) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The layout is a boolean byte, two ints, then 20 x 5 ints of hero XP: 1 + 8 + 400 =
            // 409 bytes. loadRecords reads in the same order.
            out.writeBoolean(soundOn);
            out.writeInt(GameWorld.campaign1Progress);
            out.writeInt(GameWorld.campaign2Progress);
            for (int level = 0; level < 20; ++level) {
                for (int hero = 0; hero < 5; ++hero) {
                    out.writeInt(GameWorld.savedHeroXp[level][hero]);
                }
            }
            byte[] record = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(RECORD_STORE, true);
            try {
                // The first record of a new store gets id 1, the id setRecord and getRecord use.
                if (store.getNumRecords() == 0) {
                    store.addRecord(record, 0, record.length);
                }
                else {
                    store.setRecord(1, record, 0, record.length);
                }
            }
            finally {
                // The store is closed even when the write fails.
                store.closeRecordStore();
            }
        }
        catch (Exception e) {
            ErrorReporter.reportError(e, "save");
        }
    }

    // Reads back what saveRecords wrote
    private static void loadRecords() {
        try {
            RecordStore store = RecordStore.openRecordStore(RECORD_STORE, true);
            // An empty store keeps the defaults.
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                // This goes through setSound, so soundLevel follows the loaded setting.
                setSound(in.readBoolean());
                GameWorld.campaign1Progress = in.readInt();
                GameWorld.campaign2Progress = in.readInt();
                for (int level = 0; level < 20; ++level) {
                    for (int hero = 0; hero < 5; ++hero) {
                        GameWorld.savedHeroXp[level][hero] = in.readInt();
                    }
                }
            }
            store.closeRecordStore();
        }
        catch (Exception e) {
            ErrorReporter.reportError(e, "load");
        }
    }

    // A random number, never negative
    public static int nextRandom() {
        // The unsigned shift clears the sign bit, giving 0 to 2^31 - 1, so a remainder of it is
        // never negative.
        return random.nextInt() >>> 1;
    }
}
