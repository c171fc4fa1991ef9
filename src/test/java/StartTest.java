/*
 * Checks that Phone.start reaches the title screen: the sword images are loaded, and the dialog
 * offers the single new-game choice. It also checks that Constants.mapKeyCode turns
 * MicroEmulator's key codes into Canvas and soft-key constants.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsBehindTheSwordBarAndReachesTheTitleMenu() {
        GameEngine engine = Phone.start();
        assertNotNull(engine.swordImage);
        assertNotNull(engine.swordRedImage);
        assertEquals(GameEngine.TITLE, engine.screen);
        assertEquals(DialogBox.MODE_CHOICE, engine.dialog.mode);
        assertArrayEquals(new String[]{"新游戏"}, engine.dialog.choices);
        // keyset.txt gives MicroEmulator's arrow and soft key codes
        assertEquals(Canvas.UP, Constants.mapKeyCode(Phone.UP));
        assertEquals(Constants.keyLeftSoft, Constants.mapKeyCode(Phone.LEFT_SOFT));
    }
}
