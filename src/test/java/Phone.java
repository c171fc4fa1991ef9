/*
 * Test helper: starts the real GameMIDlet once per test JVM in MicroEmulator's headless emulator
 * and presses keys on its canvas with the emulator's key codes, as its key events would.
 */
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static GameEngine start() {
        if (GameCanvas.Game == null) {
            Headless.main(new String[]{"--appclassloader", "system", "GameMIDlet"});
        }
        waitFor(() -> GameCanvas.Game != null && GameCanvas.Game.ready);
        return GameCanvas.Game;
    }

    static void press(int key) {
        hold(key, 100);
    }

    static void hold(int key, long millis) {
        GameCanvas.Game.keyPressed(key);
        sleep(millis);
        GameCanvas.Game.keyReleased(key);
        settle();
    }

    static void touch(int x, int y) {
        GameCanvas.Game.pointerPressed(x, y);
        settle();
    }

    // Waits until the loop has run a whole frame after the last input.
    static void settle() {
        int frame = GameCanvas.Game.frameCount;
        waitFor(() -> GameCanvas.Game.frameCount >= frame + 2);
    }

    // Loads a game behind the loading screen and closes the opening dialog if it shows.
    static GameEngine load(byte task) {
        GameEngine engine = start();
        engine.startLoad(task);
        waitFor(() -> engine.ready);
        while (engine.screen == GameEngine.TEXT) {
            press(FIRE);
        }
        return engine;
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
