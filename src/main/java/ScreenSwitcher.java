/*
 * Keeps the on-screen touch buttons in a static Vector and rebuilds it by mode. setButtonMode
 * clears the set and adds at most one button, and findButtonAt tests a touch point against every
 * stored button. Each method returns at once on a device without a touch screen, so there buttons
 * stays null and findButtonAt returns null.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ScreenSwitcher {

    // 按钮集合
    private static Vector buttons;

    // 按钮模式
    public static byte buttonMode;

    public static Image buttonImageOne;

    public static Image buttonImageTwo;

    public static Image buttonImageThree;

    // 按钮模式设置方法
    public static void setButtonMode(int mode) {
        if (!GameMIDlet.self.touchScreen)
            return;

        // 模式0，按钮全部隐藏
        if (mode == 0) {
            // Mode 0 leaves no buttons. Values outside 0 to 3 change nothing, not even buttonMode.
            clearButtons();

            buttonMode = 0;
        } else if (mode == 1) {
            clearButtons();

            // Modes 1, 2 and 3 each place one 26x26 button in the bottom-right corner; they differ
            // only in type, which is 1, 3 and 2.
            TouchButton button = new TouchButton();
            button.type = 1;
            // The array holds x, y, width and height; a 240x320 screen gives (214, 294, 26, 26).
            button.bounds = new short[]{
                    // 位图左上角的坐标值
                    (short) (GameData.screenWidth - 26), (short) (GameData.screenHeight - 26),
                    26, 26
            };

            addButton(button);
            buttonMode = 1;
        } else if (mode == 2) {
            clearButtons();

            TouchButton button = new TouchButton();
            button.type = 3;
            button.bounds = new short[]{
                    // 位图左上角的坐标值
                    (short) (GameData.screenWidth - 26),
                    (short) (GameData.screenHeight - 26),
                    // 分别为位图的宽度和高度
                    26, 26
            };

            // 将按钮添加到数组中
            addButton(button);

            // 设置按钮模式标志
            buttonMode = 2;
        } else if (mode == 3) {
            clearButtons();

            TouchButton button = new TouchButton();
            button.type = 2;
            button.bounds = new short[]{
                    (short) (GameData.screenWidth - 26),
                    (short) (GameData.screenHeight - 26),
                    26, 26};

            addButton(button);
            buttonMode = 3;
        }
    }

    // 向集合中添加按钮
    private static void addButton(TouchButton button) {
        if (!GameMIDlet.self.touchScreen)
            return;

        // The Vector is created here on demand, because clearButtons sets it to null.
        if (buttons == null)
            buttons = new Vector(1, 1);

        buttons.addElement(button);
    }

    // 根据当前用户点击的坐标，判断在那个按钮上
    public static TouchButton findButtonAt(int x, int y) {
        if (!GameMIDlet.self.touchScreen)
            return null;

        TouchButton button = null;

        int i = 0;
        // Every button is scanned and the last one hit wins. If buttons is null, nothing matches.
        for (; buttons != null && i < buttons.size(); i++) {

            // The touch point is passed as a zero-sized rectangle at x and y.
            short[] bounds = ((TouchButton) buttons.elementAt(i)).bounds;

            // 判断当前坐标，是否点击了某个按钮
            if (GameUtils.rectsIntersect(bounds[0], bounds[1], bounds[2], bounds[3], x, y, 0, 0))
                button = (TouchButton) buttons.elementAt(i);
        }

        return button;
    }

    // 清空按钮
    private static void clearButtons() {
        if (!GameMIDlet.self.touchScreen)
            return;

        // The reference is dropped rather than emptied, and addButton creates a new Vector on its
        // next call.
        buttons = null;
    }

}
