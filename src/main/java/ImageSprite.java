/*
 * Draws its image with the bottom centre at x and y.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite extends GameObject {

    public short type;

    private Image image;

    public byte variant;

    public ImageSprite(Image image) {
        this.image = image;
    }

    public final short[] getBounds() {
        // The box is a fixed 16x32, bottom-centred on x and y, whatever the image's size.
        return new short[]{(short) (x - 8), (short) (y - 32), 16, 32};
    }

    public final void paint(Graphics graphics) {
        if (visible && image != null) {
            graphics.drawImage(image, x, y, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }
}
