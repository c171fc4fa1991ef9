/*
 * Checks flight on the map through FIRE presses. The flying leader moves alone to the sky layer
 * with the fly sheet and hides its follower, and it cannot land on a wall. The world map uses the
 * small sheets, and the corner touch button changes with flight and the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FlyTest {

    @Test
    public void fireFliesOverTheWallAndLandsOnlyOnOpenGround() {
        GameEngine engine = Phone.load(GameEngine.NEW_GAME);
        Role leader = GameData.party[0];
        Phone.press(Phone.FIRE);
        assertTrue(leader.flying);
        // In flight the leader is alone on the sky layer, the role layer holds only the hidden
        // follower.
        assertSame(leader, engine.Player.skyLayer.sprites[0]);
        assertEquals(1, engine.Player.roleLayer.sprites.length);
        assertFalse(GameData.party[1].visible);
        assertEquals("/role/fly.ani", ((AnimatedRole) leader).getSheet().sourceName);
        // over the box at y 288..304
        while (leader.y < 296) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertTrue(leader.flying);
        while (leader.y < 330) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertFalse(leader.flying);
        // After landing the sky layer is empty again and both roles are back on the role layer.
        assertNull(engine.Player.skyLayer.sprites);
        assertEquals(2, engine.Player.roleLayer.sprites.length);
        assertTrue(GameData.party[1].visible);
        assertEquals("/role/hero.ani", ((AnimatedRole) leader).getSheet().sourceName);
    }

    @Test
    public void onTheWorldMapTheLeaderFliesAndLandsWithTheSmallBodies() {
        Phone.start();
        // Loading the revive scene with liveBackScene 2 reaches the world map, where the small
        // sheets are used.
        GameData.liveBackScene = 2;
        Phone.load(GameEngine.NEW_GAME);
        Phone.load(GameEngine.REVIVE);
        GameData.liveBackScene = 1;
        AnimatedRole leader = (AnimatedRole) GameData.party[0];
        assertEquals(2, GameData.currentScene);
        Phone.press(Phone.FIRE);
        assertEquals("/role/smallfly.ani", leader.getSheet().sourceName);
        Phone.press(Phone.FIRE);
        assertEquals("/role/small.ani", leader.getSheet().sourceName);
    }

    @Test
    public void theTouchButtonShowsOnTheMapHidesInFlightAndOpensTheFieldMenu() {
        GameEngine engine = Phone.load(GameEngine.NEW_GAME);
        // A point 13 pixels in from the corner lies inside the touch button.
        int x = GameData.screenWidth - 13;
        int y = GameData.screenHeight - 13;
        assertTrue(GameMIDlet.self.touchScreen);
        assertEquals(1, ScreenSwitcher.findButtonAt(x, y).type);
        int[] pixel = new int[1];
        Phone.waitFor(() -> {
            engine.backBuffer.getRGB(pixel, 0, 1, x, y, 1, 1);
            // Waits until the button image shows at that pixel. The FIRE below takes off and
            // removes the button, and the next FIRE lands before the touch.
            return pixel[0] == 0xFF5A5AA0;
        });
        Phone.press(Phone.FIRE);
        assertNull(ScreenSwitcher.findButtonAt(x, y));
        Phone.press(Phone.FIRE);
        Phone.touch(x, y);
        assertEquals(GameEngine.MENU, engine.screen);
        // The menu shows the type 2 button, whose touch goes back to the map.
        assertEquals(2, ScreenSwitcher.findButtonAt(x, y).type);
        Phone.touch(x, y);
        assertEquals(GameEngine.MAP, engine.screen);
    }
}
