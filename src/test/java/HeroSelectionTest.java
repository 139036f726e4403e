/*
 * Selection rules checked in level 7, which has three heroes. The @Before hook starts the level
 * only when play is not already up, so both tests share one running game and the selection left by
 * the previous test. fireOn walks the cursor onto a unit with real key presses and presses fire
 * there. The tests check the selected group, the selection filter and the picked troop after each
 * press.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** Hero selection and the selection rule, in level 7 (three heroes, each with troops). */
public class HeroSelectionTest {
    @Before
    public void play() throws Exception {
        if (GameCanvas.state != 2) {
            GameDriver.playLevel(7);
        }
    }

    /** Moves the cursor onto unit u and presses 5 there. */
    static void fireOn(int u) {
        // Each press moves the cursor one cell. Each axis gets at most 30 presses, so a unit that
        // cannot be reached ends the loop instead of hanging the test.
        for (int i = 0; i < 30 && GameWorld.cursorX != GameWorld.unitData[u][1]; i++) {
            GameDriver.press(GameWorld.cursorX < GameWorld.unitData[u][1] ? GameDriver.RIGHT : GameDriver.LEFT);
        }
        for (int i = 0; i < 30 && GameWorld.cursorY != GameWorld.unitData[u][2]; i++) {
            GameDriver.press(GameWorld.cursorY < GameWorld.unitData[u][2] ? GameDriver.DOWN : GameDriver.UP);
        }
        // Packs x and y into one number so a single assertion reports both coordinates; x 6, y 12
        // gives 612.
        assertEquals(GameWorld.unitData[u][1] * 100 + GameWorld.unitData[u][2], GameWorld.cursorX * 100 + GameWorld.cursorY);
        GameDriver.press(GameDriver.FIRE);
    }

    @Test
    public void fiveSelectsAHeroSoftKeyCyclesTheHeroes() {
        fireOn(GameWorld.groupSlots[1][0]);
        assertEquals(1, GameWorld.selectedGroup);
        assertEquals(0, GameWorld.selectionFilter);                   // the hero and his troops
        GameDriver.press(GameDriver.LEFT_SOFT);
        assertEquals(2, GameWorld.selectedGroup);
        GameDriver.press(GameDriver.LEFT_SOFT);
        assertEquals(0, GameWorld.selectedGroup);
        GameDriver.press(GameDriver.LEFT_SOFT);
        assertEquals(1, GameWorld.selectedGroup);
    }

    @Test
    public void heroThenHeroOnlyThenTroopKindThenOneTroop() {
        int hero = GameWorld.groupSlots[0][0];
        int troop = -1;
        // Column 15 holds the unit's group slot, so the first live unit in group 0 is one of the
        // first hero's troops.
        for (int u = 0; u < 100 && troop < 0; u++) {
            if (GameWorld.unitData[u][0] > 0 && GameWorld.unitData[u][15] == 0) {
                troop = u;
            }
        }
        fireOn(hero);
        assertEquals(0, GameWorld.selectedGroup);
        assertEquals(0, GameWorld.selectionFilter);
        // Firing on the selected hero again toggles between the hero with his troops (filter 0)
        // and the hero alone (filter 1).
        fireOn(hero);
        assertEquals(1, GameWorld.selectionFilter);                   // the hero alone
        fireOn(hero);
        assertEquals(0, GameWorld.selectionFilter);
        fireOn(troop);                                           // a footman of the hero: all his footmen (kind 0)
        assertEquals(0, GameWorld.selectedGroup);
        assertEquals(2, GameWorld.selectionFilter);
        fireOn(troop);                                           // again: that footman alone
        assertEquals(7, GameWorld.selectionFilter);
        assertEquals(troop, GameWorld.pickedTroop);
        fireOn(GameWorld.groupSlots[2][0]);                      // another hero
        assertEquals(2, GameWorld.selectedGroup);
        assertEquals(0, GameWorld.selectionFilter);
    }
}
