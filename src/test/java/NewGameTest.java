/*
 * Drives the real game through Phone to check a new game: fire on the title menu loads it and the
 * opening text plays as a movie. Dismissing the text leaves the map with the party and the current
 * music. A second new-game load then goes straight to the map. The last test wraps text at width
 * one.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void newGameShowsTheOpeningOnceThenTheMapWithTheParty() {
        GameEngine engine = Phone.start();
        Phone.press(Phone.FIRE);
        // Loading runs in the background, so wait for both ready and the text screen.
        Phone.waitFor(() -> engine.ready && engine.screen == GameEngine.TEXT);
        assertTrue(engine.Player.playingMovie);
        assertEquals("醒醒，天已经亮了。", engine.dialog.entries[0].substring(2));
        while (engine.screen == GameEngine.TEXT) {
            Phone.press(Phone.FIRE);
        }
        assertTrue(GameData.hasMovieStore());
        assertFalse(engine.Player.playingMovie);
        assertEquals(2, engine.Player.mode);
        assertEquals(GameData.defaultScene, GameData.currentScene);
        Role leader = GameData.party[0];
        assertTrue(leader instanceof AnimatedRole);
        assertFalse(GameData.party[1] instanceof AnimatedRole);
        assertEquals(2, engine.Player.roleLayer.sprites.length);
        assertEquals(engine.Player.mapWidth / 2, leader.x);
        assertEquals(GameData.currentMusic, engine.music.fileName);

        engine.startLoad(GameEngine.NEW_GAME);
        // The movie store now exists, so this load is expected to show no opening text.
        Phone.waitFor(() -> engine.ready);
        assertEquals(GameEngine.MAP, engine.screen);
    }

    @Test(timeout = 10000)
    public void aBubbleNarrowerThanOneCharacterPutsEachCharacterOnItsOwnLine() {
        Phone.start();
        assertArrayEquals(new String[]{"醒", "醒"}, GameUtils.wrapText("醒醒", 1));
    }
}
