/*
 * Draws one 16x32 frame from a horizontal strip image, anchored at its bottom centre, with a hit
 * box of the same size.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite2 extends GameObject {

    private Image image;

    public byte frame;

    public short speed;

    public static byte STATE_IDLE = 0;

    public static byte STATE_ACTIVE = 1;

    private byte frameWidth = 32;
    private byte frameHeight = 32;

    public AnimatedSprite2(Image image) {
        this.image = image;

        // The width is half of the 32-pixel frame field, which gives 16.
        width = (short) (frameWidth / 2);
        height = (short) frameHeight;
    }

    public final short[] getBounds() {
        // The box is centred on x and ends at y: with x=100 and y=200 it is (92, 168, 16, 32).
        return new short[]{(short) (x - frameWidth / 4), (short) (y - frameHeight), (short) (frameWidth / 2),
                (short) frameHeight};
    }

    public final void paint(Graphics g) {
        if (visible && image != null) {
            // The source x is frame times 16, so frame 3 starts at pixel 48.
            g.drawRegion(image, frame * frameWidth / 2, 0,
                    frameWidth / 2, frameHeight, 0, x, y, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

}
