/**
 * Touch button record: a type code and bounds as x, y, width and height, built by ScreenSwitcher.
 */
public final class TouchButton {

    public byte type;
    public short[] bounds;

}
