/*
 * Draws one frame of a sprite, either from a horizontal strip image cut into equal frames or from
 * an Animation with numbered sequences. The constructor picks the mode, setSequence and setFrame
 * choose what paint draws, and frameCount bounds which frames setFrame accepts.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite {

  private short frameWidth;
  private short frameHeight;
  private Image image;
  public boolean mirrored;

  public short frameCount;
  public Animation anim;
  private boolean animated;
  private short frame;
  private byte sequence;

  public AnimatedSprite(Image i, int fw, int fh) {
    if (i == null) {
      return;
    }
    image = i;
    frameWidth = (short) fw;
    frameHeight = (short) fh;
    // Frames sit side by side, so a 100-pixel-wide strip with fw 16 gives 6 frames and the
    // leftover pixels are dropped.
    frameCount = (short) (image.getWidth() / fw);

    animated = false;

  }

  public AnimatedSprite(Animation a) {
    if (a == null) {
      return;
    }
    anim = a;
    sequence = 0;
    frame = 0;
    // Elements 2 and 3 of the returned rectangle serve as this frame's width and height.
    short[] rect = anim.getRects(sequence, frame, 0, 0, 0);
    if (rect != null) {
      frameWidth = rect[2];
      frameHeight = rect[3];
    }

    frameCount = getFrameCount(sequence);

    animated = true;
  }

  private short getFrameCount(int sequence) {

    return anim.frameCounts[sequence];

  }

  public final void setSequence(int seq) {
    if (anim != null) {
      if (seq <= anim.frameStarts.length - 1) {
        sequence = (byte) seq;
        frameCount = getFrameCount(sequence);
      }
    }
  }

  public final void setFrame(int value) {
    // Out-of-range values are ignored and the current frame is kept.
    if (value >= 0 && value < frameCount) {
      frame = (short) value;
      if (animated) {
        short[] rect = anim.getRects(sequence, frame, 0, 0, 0);
        if (rect != null) {
          frameWidth = rect[2];
          frameHeight = rect[3];
        }

      }
    }
  }

  public final void paint(Graphics g, int x, int y) {
    if (animated) {
      if (anim != null) {
        anim.drawFrame(g, sequence, frame, x, y, mirrored);
      }

    } else {
      if (image != null) {
        // Source x is frame times width, so frame 2 of 16-wide frames starts at 32; the anchor
        // puts (x, y) at the frame's bottom centre.
        g.drawRegion(image, frame * frameWidth, 0, frameWidth, frameHeight,
                     0, x, y, Graphics.HCENTER | Graphics.BOTTOM);

      }
    }
  }

}
