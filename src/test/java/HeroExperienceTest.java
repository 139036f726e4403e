import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** On level 1 the hero's experience passes 1000 and he is level 2 (with the level-up mark);
 *  the level is won at the flag, "Next level" loads level 2, which would start him at level 1,
 *  and he is level 2 there with the experience he had. */
public class HeroExperienceTest {
    @Test
    public void levelUpAndKeepItInTheNextLevel() throws Exception {
        GameDriver.startLevel(1);
        GameDriver.ticks(60);
        assertEquals(1, GameWorld.groupSlots[0][3]);
        // 1100 is past the 1000 needed, so the hero moves from level 1 to level 2 at once.
        ScriptRulesTest.call("setHeroXp", 0, 1100);   // what a blow adds (see ScriptRulesTest)
        assertEquals(2, GameWorld.groupSlots[0][3]);
        assertEquals(1, GameWorld.damageNumbers[9][4]);    // the level-up mark over the hero
        int[] h = GameWorld.unitData[GameWorld.groupSlots[0][0]];
        MoveOrderTest.cursorTo(h[1], h[2]);
        GameDriver.press(GameDriver.FIRE);
        MoveOrderTest.closePopups();
        // The hero is sent here; the wait below stops only at the victory menu (state 4, menu 9).
        MoveOrderTest.cursorTo(8, 7);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.until(() -> GameCanvas.state == 4 && GameCanvas.menuId == 9, 300, "victory");
        // Index 0 is level 1's slot, and it holds the experience at the win.
        assertEquals(1100, GameWorld.savedHeroXp[0][0]);
        GameDriver.press(GameDriver.FIRE);                  // Next level
        GameDriver.until(() -> GameCanvas.state == 10, 400, "briefing of level 2");
        assertEquals(2, GameWorld.currentLevel);
        // Level 2 on its own would start the hero at level 1, so level 2 here comes from the saved
        // experience.
        assertEquals(2, GameWorld.groupSlots[0][3]);
        assertEquals(1100, GameWorld.groupSlots[0][4]);
    }
}
