/*
 * Draws an Animation's current frame at the role's position and keeps the animation and frame
 * indexes that every stepping method reads and writes. Frame steps either wrap, stop at the last
 * frame, or, in endTurn, replay the animation loopCount times before deactivating the role.
 */
import javax.microedition.lcdui.Graphics;

final class AnimatedRole extends Role {
	private Animation sheet;
	private byte animIndex;
	private short frameIndex;
	/**
	 * Number of passes endTurn plays: 3 restarts twice and deactivates at the end of the third
	 * pass, while 1 or less deactivates at the first end.
	 */
	public int loopCount;

	public AnimatedRole() {
		super(0, 0);
		resetState();
	}

	@Override
	public final void paint(Graphics g) {
		if (sheet != null) {
			sheet.drawFrame(g, animIndex, frameIndex, x, y, false);
		}
	}

	@Override
	public final void resetBox(boolean flip) {
		if (sheet != null) {
			// getRects returns every point rectangle of the frame as x, y, w, h groups and only
			// the first group sets the box; a frame with none, or an out-of-range index, gets a
			// fixed 14 by 14 box at offsets -7, -14.
			short[] bounds = sheet.getRects(animIndex, frameIndex, 0, 0, 0);

			short offsetX = 0;
			short offsetY = 0;
			short width = 0;
			short height = 0;
			if (bounds != null) {
				offsetX = bounds[0];
				offsetY = bounds[1];
				width = bounds[2];
				height = bounds[3];
				setBox(offsetX, offsetY, width, height);
			} else {
				offsetX = -7;
				offsetY = -14;
				width = 14;
				height = 14;
				setBox(offsetX, offsetY, width, height);
			}
			this.width = width;
			this.height = height;
		}
	}

	public final int getFrameCount(int animIndex) {
		return sheet.frameCounts[animIndex];
	}

	public final byte getAnimCount() {
		return (byte) sheet.frameStarts.length;
	}

	/**
	 * Indexes 0 to 3 set animIndex and direction to the same value; any other index changes
	 * neither, and the frame index is left as it was.
	 */
	public final void setAnimation(int index) {

		if (index == 1) {
			this.animIndex = 1;
			this.direction = 1;
			return;
		}
		if (index == 2) {
			this.animIndex = 2;
			this.direction = 2;
			return;
		}
		if (index == 3) {
			this.animIndex = 3;
			this.direction = 3;
			return;
		}
		if (index == 0) {
			this.animIndex = 0;
			this.direction = 0;

		}
	}

	public final void setDirection(int index) {

		setAnimation(index);
	}

	public final void initFrames(int index) {
		if (index <= getAnimCount() - 1) {
			this.animIndex = (byte) index;
		}
	}

	public final void nextAnimation() {
		if (this.animIndex < getAnimCount() - 1) {
			this.animIndex++;
		} else {
			this.animIndex = 0;
		}
		this.frameIndex = 0;
	}

	public final void cycleFrame() {
		if (this.frameIndex < getFrameCount(this.animIndex) - 1) {
			this.frameIndex++;
		} else {
			this.frameIndex = 0;
		}
	}

	public final void advanceFrame() {
		if (this.frameIndex < getFrameCount(this.animIndex) - 1) {
			this.frameIndex++;
		}
	}

	public final void idle(int frameIndex) {
		if (0 <= getFrameCount(this.animIndex) - 1) {
			this.frameIndex = 0;
		} else {
			System.out.println("动画" + this.sheet.sourceName + "帧越界");
		}
	}

	public final Animation getSheet() {
		return sheet;
	}

	public final void setSheet(Animation sheet) {
		this.sheet = sheet;
	}

	public final byte getAnimIndex() {
		return animIndex;
	}

	public final short getFrameIndex() {
		return frameIndex;
	}

	public final void endTurn() {
		if (this.frameIndex < getFrameCount(this.animIndex) - 1) {
			advanceFrame();
		} else if (this.loopCount <= 1) {
			this.active = false;
			GameCanvas.Game.Player.inAction = false;
		} else {
			this.loopCount--;
			this.frameIndex = 0;
		}
	}
}
