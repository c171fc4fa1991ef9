/*
 * Sprite drawn as a 16x16 cell from the top row of a strip image, anchored at its bottom centre on
 * x and y. The hit box matches that cell.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameAnimation extends GameObject {

    private Image image;

    public short frameCount;

    private byte state;

    public byte frame;

    public short speed;

    public byte[] frameData;

    public byte[] collisionData;

    public byte flags;

    public FrameAnimation(Image image, int maxFrames, int width) {
        this.image = image;
        this.width = 16;
        this.height = 16;
    }

    public FrameAnimation(int width, int totalFrames) {
        this.width = 16;
        this.height = 16;
    }

    public final void resetState() {
        state = 0;
    }

    public final short[] getBounds() {
        // The box ends at y and is centred on x: with x=50 and y=80 it is (42, 64, 16, 16).
        return new short[]{(short) (x - width / 2), (short) (y - height), width,
                height};
    }

    public final void paint(Graphics g) {
        if (visible && image != null) {
            // Frame n is read from x = n*16 on row 0; only the image constructor assigns image.
            g.drawRegion(image, frame * width, 0, width,
                    height, 0, x, y, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

}
