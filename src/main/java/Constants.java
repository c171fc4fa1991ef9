/*
 * Turns raw key codes into Canvas game actions or number-key codes. The configurable key bytes are
 * checked first, then the spare digit bytes, then the standard number pad; any code left unmatched
 * returns 0. The checks run from top to bottom and the first match wins, so the configurable
 * fields take priority over the switch.
 */
import javax.microedition.lcdui.Canvas;

public final class Constants {
    // 各键值
    public static byte keyUp;
    public static byte keyDown;
    public static byte keyLeft;
    public static byte keyRight;
    public static byte keyOk;
    public static byte keyLeftSoft;
    public static byte keyRightSoft;

    // 备用键值
    public static byte key0 = '0';
    public static byte key1 = '1';
    public static byte key3 = '3';
    public static byte key7 = '7';
    public static byte key9 = '9';

    // 逻辑按键转换
    public static int mapKeyCode(int keyCode) {

        // 方向动作键
        if (keyCode == keyUp)
            return Canvas.UP;
        if (keyCode == keyDown)
            return Canvas.DOWN;
        if (keyCode == keyLeft)
            return Canvas.LEFT;
        if (keyCode == keyRight)
            return Canvas.RIGHT;
        if (keyCode == keyOk)
            return Canvas.FIRE;
        // The soft keys return their configured byte itself, not a Canvas constant.
        if (keyCode == keyLeftSoft)
            return keyLeftSoft;
        if (keyCode == keyRightSoft)
            return keyRightSoft;

        // 备用数字键
        if (keyCode == key1)
            return Canvas.KEY_NUM1;
        // The spare bytes hold digit characters; key1 is '1', which equals Canvas.KEY_NUM1
        // (49), so the key keeps its own code.
        if (keyCode == key3)
            return Canvas.KEY_NUM3;
        if (keyCode == key7)
            return Canvas.KEY_NUM7;
        if (keyCode == key9)
            return Canvas.KEY_NUM9;
        if (keyCode == key0)
            return Canvas.KEY_NUM0;

        // 其他按键
        return switch (keyCode) {
            // On the standard pad, pound and star act as the left and right soft keys, and 0 and the
            // odd digits keep their own codes.
            case Canvas.KEY_POUND -> keyLeftSoft;
            case Canvas.KEY_STAR -> keyRightSoft;
            case Canvas.KEY_NUM0 -> Canvas.KEY_NUM0;
            case Canvas.KEY_NUM1 -> Canvas.KEY_NUM1;
            // 2, 4, 6 and 8 become UP, LEFT, RIGHT and DOWN, and 5 becomes FIRE; for example
            // KEY_NUM4 (52) returns Canvas.LEFT.
            case Canvas.KEY_NUM2 -> Canvas.UP;
            case Canvas.KEY_NUM3 -> Canvas.KEY_NUM3;
            case Canvas.KEY_NUM4 -> Canvas.LEFT;
            case Canvas.KEY_NUM5 -> Canvas.FIRE;
            case Canvas.KEY_NUM6 -> Canvas.RIGHT;
            case Canvas.KEY_NUM7 -> Canvas.KEY_NUM7;
            case Canvas.KEY_NUM8 -> Canvas.DOWN;
            case Canvas.KEY_NUM9 -> Canvas.KEY_NUM9;
            default -> 0;
        };
    }

}
