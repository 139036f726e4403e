import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** Path finding on level 1's map (a river at x = 10 with bridges at y = 5 and 12), with the level's own
 *  PathFinder: a path round the water, walked to its last step, no path onto a blocked cell but the
 *  nearest reachable one. */
public class PathRulesTest {
    static final int ID = 99;                              // a unit slot no level uses

    /**
     * Clears PathFinder's static search state, then calls findPath while it returns -1, at most
     * 500 times. Returns the step count, or 0 when there is no path.
     */
    static int search(PathFinder board, int fromX, int fromY, int toX, int toY) {
        PathFinder.pathSteps = null;
        PathFinder.searchState = 0;
        PathFinder.setPosition(ID, fromX, fromY);
        int result = -1;
        for (int i = 0; i < 500 && result == -1; i++) {
            result = board.findPath(ID, toX, toY, 0);
        }
        return result;
    }

    @Test
    public void pathRoundTheRiverAndNearestCellToABlockedTarget() throws Exception {
        GameDriver.startLevel(1);
        // world is a private static of GameCanvas, so reflection reaches its PathFinder.
        Field world = GameCanvas.class.getDeclaredField("world");
        world.setAccessible(true);
        PathFinder board = ((GameWorld) world.get(null)).board;

        int steps = search(board, 7, 8, 13, 8);
        assertTrue("a path", steps > 0);
        byte[] path = PathFinder.paths[ID];
        // paths[ID] holds x, y byte pairs with the start cell first, e.g. 9 steps give 18 bytes.
        assertEquals(2 * steps, path.length);
        assertEquals(7, path[0]);
        assertEquals(8, path[1]);
        assertEquals(13, path[path.length - 2]);
        assertEquals(8, path[path.length - 1]);
        boolean crossed = false;
        for (int i = 2; i < path.length; i += 2) {
            assertTrue("neighbouring cells", Math.abs(path[i] - path[i - 2]) <= 1 && Math.abs(path[i + 1] - path[i - 1]) <= 1);
            assertEquals("a free cell", 0, GameWorld.cellGrid[path[i]][path[i + 1]]);
            crossed |= path[i] == 10 && (path[i + 1] == 5 || path[i + 1] == 12);
        }
        assertTrue("over a bridge", crossed);
        // steps - 1 calls to nextStep move from the first pair to the last.
        for (int i = 1; i < steps; i++) {
            assertTrue("not at the end before the last step", !PathFinder.isPathAtEnd(ID));
            board.nextStep(ID, 0);
        }
        assertTrue("at the last step", PathFinder.isPathAtEnd(ID));

        assertTrue(GameWorld.cellGrid[10][8] > 0 && GameWorld.cellGrid[10][8] < 4096);   // water
        // A blocked target gives 0 steps and no path, yet closestX and closestY still name a free
        // cell one step from (10, 8).
        assertEquals("no path onto water", 0, search(board, 7, 8, 10, 8));
        assertEquals(null, PathFinder.paths[ID]);
        assertEquals("the nearest reachable cell", 1,
                Math.abs(PathFinder.closestX - 10) + Math.abs(PathFinder.closestY - 8));
        assertEquals(0, GameWorld.cellGrid[PathFinder.closestX][PathFinder.closestY]);
    }
}
