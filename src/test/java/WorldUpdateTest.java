import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** On level 1: the scripted trigger of the first frame makes the hero speak,
 *  the tutorial hints come up when he is selected, his Battle cry runs out after its 150 ticks, the
 *  enemy headquarters' spawner sends a swordsman, and the hero next to the flag wins the level. */
public class WorldUpdateTest {
    @Test
    public void triggerHintsAbilitySpawnerAndVictory() throws Exception {
        GameDriver.startLevel(1);
        GameDriver.ticks(5);
        int hero = GameWorld.groupSlots[0][0];
        int[] h = GameWorld.unitData[hero];
        assertEquals(1, GameWorld.triggerConditions[0][13]);      // trigger group 1 fired once ...
        assertEquals(2, h[22]);                             // ... and its action: the hero says text 2
        MoveOrderTest.cursorTo(h[1], h[2]);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(6, GameWorld.gameState);               // a tutorial hint holds the game
        MoveOrderTest.closePopups();
        assertEquals(0, GameWorld.gameState);
        GameDriver.press('0');
        GameDriver.ticks(8);
        GameDriver.press(GameDriver.FIRE);                  // Battle cry: the hero and his troops
        GameDriver.ticks(1);
        int cry = HeroAbilityTest.slot(4);
        assertTrue(cry >= 0 && h[25] >= 0);
        int start = GameWorld.animFrame;
        GameDriver.until(() -> HeroAbilityTest.slot(4) < 0, 200, "battle cry runs out");
        // The cry lasted at least itemData[4][3] frames.
        assertTrue(GameWorld.animFrame - start >= GameWorld.itemData[4][3]);
        // [25] goes back to -1 once the cry ends, after being >= 0 while it ran.
        assertEquals(-1, h[25]);
        GameDriver.until(() -> spawned() >= 0, 400, "a swordsman from the spawner");
        assertEquals(31, GameWorld.unitData[spawned()][3]);
        MoveOrderTest.cursorTo(8, 7);
        GameDriver.press(GameDriver.FIRE);
        // State 4 with menu 9 is the board after a won level, as UnlockRulesTest also sees.
        GameDriver.until(() -> GameCanvas.state == 4 && GameCanvas.menuId == 9, 300, "victory");
    }

    /**
     * Returns the first live unit whose [15] equals spawnPoints[0][5], or -1 when there is none.
     */
    static int spawned() {
        for (int u = 0; u < GameWorld.unitData.length; u++) {
            if (GameWorld.unitData[u][0] > 0 && GameWorld.unitData[u][15] == GameWorld.spawnPoints[0][5]) {
                return u;
            }
        }
        return -1;
    }
}
