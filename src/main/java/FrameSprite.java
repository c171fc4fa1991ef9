/*
 * Draws one cell of a horizontal strip image chosen by frameIndex, anchored bottom-centre at x, y.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 动画精灵（帧动画）
 */
public final class FrameSprite extends GameObject {

	public static byte STATE_IDLE = 0;
	public static byte STATE_ACTIVE = 1;

	private Image image;
	public short offsetX;
	public byte frameIndex;
	public short offsetY;
	private byte cellWidth;
	private byte cellHeight;

	{
		cellWidth = 32;
		cellHeight = 16;
	}

	public FrameSprite(Image img) {
		image = img;
	}
	
	/**
	 * Cells are cellWidth / 2 = 16 wide, so the box spans x - 8 to x + 8 and y - 16 to y, matching
	 * the drawn cell; frame 2 reads source x 32.
	 */
	public final short[] getBounds() {
		return new short[] { (short) (x - cellWidth / 4), (short) (y - cellHeight), (short) (cellWidth / 2), cellHeight };
	}

	@Override
	public final void paint(Graphics g) {
		if (visible && image != null) {
			g.drawRegion(image, frameIndex * (cellWidth / 2), 0, cellWidth / 2, cellHeight, 0, x, y,
					Graphics.BOTTOM | Graphics.HCENTER);
		}
	}
}
