/*
 * Level 3's camera, minimap and cursor rules are checked on the frame image and the world fields.
 * Name-ascending order runs the scroll test before the edge test. The level is started once, and
 * the edge test begins from wherever the first test left the cursor. Screen positions come from a
 * cell index times 24 pixels minus the camera offset.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The map view and the camera rule: the cursor moves and the map scrolls after it, the minimap shows the view, # centres on the base. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapViewTest {
    @Before
    public void play() throws Exception {
        if (GameCanvas.state != 2) {
            GameDriver.playLevel(3);
        }
    }

    static int pixel(int x, int y) throws Exception {
        java.lang.reflect.Field f = GameCanvas.class.getDeclaredField("frameImage");
        f.setAccessible(true);
        // A single pixel is read. Masking with 0xFFFFFF drops alpha, so colours compare as plain
        // RGB.
        int[] rgb = new int[1];
        ((Image) f.get(null)).getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void cursorScrollsMinimapFollowsPoundCentresOnBase() throws Exception {
        int x = GameWorld.cursorX, y = GameWorld.cursorY, camX = GameWorld.cameraX, camY = GameWorld.cameraY;
        GameDriver.press(GameDriver.RIGHT, 6);
        GameDriver.press(GameDriver.UP, 6);
        // The camera follows the cursor over several ticks, so these ticks let it settle before
        // the check.
        GameDriver.ticks(20);
        assertEquals(x + 6, GameWorld.cursorX);
        assertEquals(y - 6, GameWorld.cursorY);
        assertTrue(GameWorld.cameraX > camX && GameWorld.cameraY < camY);
        int sx = GameWorld.cursorX * 24 - GameWorld.cameraX, sy = GameWorld.cursorY * 24 - GameWorld.cameraY;
        // 152 is 176 minus one 24-pixel cell, so the whole cursor cell is inside the
        // 176-pixel-wide view.
        assertTrue("cursor on screen " + sx + "," + sy, sx >= 0 && sx <= 152 && sy >= 0 && sy <= 164);
        // the minimap's view frame (white) at the view's top-left cell
        assertEquals(0xFFFFFF, pixel(5 + GameWorld.minimapOffsetX + GameWorld.cameraX / 24, 160 + GameWorld.minimapOffsetY + GameWorld.cameraY / 24));
        GameDriver.press(GameDriver.POUND);
        // A cell holding 4096 plus a building index marks a building; # leaves the cursor on the
        // headquarters cell.
        int[] hq = GameWorld.buildingData[GameWorld.cellGrid[GameWorld.cursorX][GameWorld.cursorY] - 4096];
        assertEquals(16, hq[3]);
        assertEquals(GameWorld.playerSide, hq[4]);
        sx = hq[1] * 24 - GameWorld.cameraX;
        sy = hq[2] * 24 - GameWorld.cameraY;
        assertTrue("base on screen " + sx + "," + sy, sx >= 0 && sx <= 128 && sy >= 0 && sy <= 140);
    }

    @Test
    public void edgesHoldCameraAndCursorInsideTheMap() {
        // Thirty presses go past any edge, so the clamp decides the final cursor cell.
        GameDriver.press(GameDriver.RIGHT, 30);
        GameDriver.press(GameDriver.DOWN, 30);
        GameDriver.ticks(30);
        assertEquals(GameWorld.mapWidth - 3, GameWorld.cursorX);
        assertEquals(GameWorld.mapHeight - 3, GameWorld.cursorY);
        // The camera stops where the view ends two cells inside the map; a 20-cell-wide map gives
        // 24 * 18 - 176 = 256.
        assertEquals(24 * (GameWorld.mapWidth - 2) - 176, GameWorld.cameraX);
        assertEquals(24 * (GameWorld.mapHeight - 2) - 190, GameWorld.cameraY);
        GameDriver.press(GameDriver.LEFT, 30);
        GameDriver.press(GameDriver.UP, 30);
        GameDriver.ticks(30);
        assertEquals(2, GameWorld.cursorX);
        assertEquals(2, GameWorld.cursorY);
        // 48 is two cells of 24 pixels, the same margin the cursor keeps from the top-left edge.
        assertEquals(48, GameWorld.cameraX);
        assertEquals(48, GameWorld.cameraY);
    }
}
