/*
 * Checks the battle flow by walking the leader on the map with Phone key holds and presses. An
 * encounter comes after about a hundred steps, and victory returns to the same spot with the map
 * music. Defeat cuts the money, refills HP and MP, and reloads the revive scene. alowDebug stops
 * encounters.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleTest {

    // Walks left and right until a battle opens and returns the number of steps taken.
    private static int walkToBattle(GameEngine engine, long holdMillis) {
        Role leader = GameData.party[0];
        int steps = 0;
        for (int turn = 0; engine.screen == GameEngine.MAP && turn < 40; turn++) {
            int x = leader.x;
            Phone.hold(turn % 2 == 0 ? Phone.LEFT : Phone.RIGHT, holdMillis);
            steps += Math.abs(leader.x - x) / leader.moveStep;
        }
        return steps;
    }

    @Test
    public void walkingOneHundredOddStepsOpensTheBattleAndVictoryReturnsToTheSameSpot() {
        GameEngine engine = Phone.load(GameEngine.NEW_GAME);
        // Turned on so that entering battle drops the map, as the assertNull checks. It is turned
        // off before the victory press, and the final wait shows the map reloading.
        GameMIDlet.self.unloadBeforeBattle = true;
        int steps = walkToBattle(engine, 1000);
        assertTrue("steps " + steps, steps >= 100 && steps <= 152);
        assertEquals(GameEngine.BATTLE, engine.screen);
        assertNotEquals(2, engine.Player.mode);
        assertNull(engine.Player.map);
        assertEquals(GameData.battleMusic, engine.music.fileName);
        Role leader = GameData.party[0];
        int x = leader.x;
        int y = leader.y;
        Phone.press(Phone.FIRE);
        GameMIDlet.self.unloadBeforeBattle = false;
        assertEquals(GameEngine.MAP, engine.screen);
        assertEquals(2, engine.Player.mode);
        assertEquals(x, leader.x);
        assertEquals(y, leader.y);
        assertEquals(GameData.currentMusic, engine.music.fileName);
        Phone.waitFor(() -> engine.Player.map != null);
    }

    @Test
    public void defeatHalvesTheMoneyRestoresTheTeamAndReloadsTheReviveScene() {
        GameEngine engine = Phone.load(GameEngine.NEW_GAME);
        Role leader = GameData.party[0];
        // With HP 1 and a countdown of 1, the first step opens a battle. The revive scene is set
        // to 2 so the reload can be told apart, then set back to 1.
        leader.stats[3] = 1;
        leader.battleCountdown = 1;
        GameData.liveBackScene = 2;
        walkToBattle(engine, 200);
        // DOWN moves the cursor to the defeat choice.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> engine.ready && engine.screen == GameEngine.MAP);
        GameData.liveBackScene = 1;
        // Money of 250 and HP and MP equal to their maxima are the penalty's visible effects.
        assertEquals(250, GameData.money);
        assertEquals(leader.stats[4], leader.stats[3]);
        assertEquals(leader.stats[6], leader.stats[5]);
        assertEquals(2, GameData.currentScene);
    }

    @Test
    public void alowDebugKeepsEncountersOff() {
        GameEngine engine = Phone.load(GameEngine.NEW_GAME);
        GameMIDlet.self.alowDebug = true;
        GameData.party[0].battleCountdown = 1;
        Phone.hold(Phone.LEFT, 300);
        GameMIDlet.self.alowDebug = false;
        assertEquals(GameEngine.MAP, engine.screen);
    }
}
