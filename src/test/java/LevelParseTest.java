import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Level parsing (importLevel through loadStep) of the first level of each campaign: the hero, his troops,
 * both headquarters, the enemies, the spawner, the trigger, action and objective records, each where the level
 * pack puts it (tools/make_levels.py: level 1 and level 11 share the layout, the sides swapped).
 */
public class LevelParseTest {
    static int[] row(int[] r, int... columns) {
        int[] out = new int[columns.length];
        for (int i = 0; i < columns.length; i++) {
            out[i] = r[columns[i]];
        }
        return out;
    }

    static void check(int side) {
        // Side 1's unit types are side 0's plus 30. For example, the hero type 11 becomes 41.
        int foe = 1 - side, o = 30 * side, fo = 30 * foe;
        GameDriver.ticks(20);
        assertEquals(side, GameWorld.playerSide);
        assertEquals(20, GameWorld.mapWidth);
        assertEquals(18, GameWorld.mapHeight);
        // The hero is unit 0. For side 0 he sits in group slot 0, for side 1 in slot 5.
        assertEquals(0, GameWorld.groupSlots[5 * side][0]);                         // units in record order, standing still
        // Columns: 1 and 2 the cell, 3 the type, 4 the side, 14 the group the hero leads (-1 for
        // troops), 15 the group a troop follows (-1 for the hero, 20 for the enemies).
        assertArrayEquals(new int[] { 6, 12, 11 + o, side, 5 * side, -1 }, row(GameWorld.unitData[0], 1, 2, 3, 4, 14, 15));
        assertArrayEquals(new int[] { 5, 14, 1 + o, side, -1, 5 * side }, row(GameWorld.unitData[1], 1, 2, 3, 4, 14, 15));
        assertArrayEquals(new int[] { 6, 15, 1 + o, side, -1, 5 * side }, row(GameWorld.unitData[2], 1, 2, 3, 4, 14, 15));
        assertArrayEquals(new int[] { 13, 6, 1 + fo, foe, -1, 20 }, row(GameWorld.unitData[3], 1, 2, 3, 4, 14, 15));
        assertArrayEquals(new int[] { 16, 5, 1 + fo, foe, -1, 20 }, row(GameWorld.unitData[4], 1, 2, 3, 4, 14, 15));
        // An empty sixth record means the level has exactly five units.
        assertEquals(0, GameWorld.unitData[5][0]);
        assertArrayEquals(new int[] { 3, 12, 16 + o, side }, row(GameWorld.buildingData[0], 1, 2, 3, 4));
        // Building cells hold 4096 + the building index. Both 14,3 and 15,4 lead to the same
        // building, so it covers more than one cell.
        int base = GameWorld.cellGrid[14][3] - 4096;
        assertArrayEquals(new int[] { 14, 3, 16 + fo, foe }, row(GameWorld.buildingData[base], 1, 2, 3, 4));
        assertEquals(base, GameWorld.cellGrid[15][4] - 4096);
        assertEquals(1, GameWorld.spawnPoints.length);                                  // spawner at the enemy base
        assertArrayEquals(new int[] { 14, 3, 305, 1 + fo, 21, 2 }, row(GameWorld.spawnPoints[0], 1, 2, 3, 4, 5, 6));
        assertEquals(3, GameWorld.triggerConditions.length);                               // triggers
        assertArrayEquals(new int[] { 7, 6, 5, 3, 4, 4, 0, 5 * side, 2 },
                row(GameWorld.triggerConditions[2], 1, 2, 3, 4, 5, 6, 7, 8, 9));         // the hero next to the first flag
        assertEquals(2, GameWorld.events.length);                                    // actions
        assertEquals(2, GameWorld.objectiveRows.length);                                // objectives
    }

    @Test
    public void levelsElevenAndOneInPlace() throws Exception {
        GameDriver.playLevel(11);
        check(1);
        // RIGHT_SOFT opens the pause menu, and UP from its first item wraps to the last, Main
        // menu.
        GameDriver.press(GameDriver.RIGHT_SOFT);                                     // pause menu: last item, main menu
        GameDriver.until(() -> GameCanvas.menuId == 3, 20, "pause menu");
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE);
        // start() returns at once here, so level 1 loads in the same game after level 11.
        GameDriver.playLevel(1);
        check(0);
    }
}
