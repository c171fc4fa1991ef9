/*
 * Caches a group of game objects in an off-screen image: redraw repaints every child into the
 * buffer and paint copies that buffer to the screen, so redraw must run before paint shows
 * anything.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CompositeLayer {

  private short offsetX;
  private short offsetY;

  public short x;
  public short y;
  public short width;
  public short height;

  public Image buffer;
  private Graphics bufferGraphics;

  public GameObject[] children;

  public CompositeLayer(int w, int h) {
    width = (short) w;
    height = (short) h;
  }

  public final void setOffset(int offsetX, int offsetY) {
    this.offsetX = (short) offsetX;
    this.offsetY = (short) offsetY;
  }

  public final int getOffsetX() {
    return offsetX;
  }

  public final int getOffsetY() {
    return offsetY;
  }

  // 将所有子对象绘制到缓冲图
  public final void redraw() {

    // The buffer is made once at the width and height of that moment; later size changes don't
    // resize it.
    if (buffer == null) {
      buffer = Image.createImage(width, height);
      bufferGraphics = buffer.getGraphics();
    }
if (GameMIDlet.self.debug) System.out.println("重绘");
    bufferGraphics.setClip(0, 0, width, height);

    bufferGraphics.setColor(0); // 黑色 0x000000
    bufferGraphics.fillRect(0, 0, width, height);
    for (int i = 0; children != null && i < children.length; i++) {
      bufferGraphics.translate(children[i].x - offsetX,
                               children[i].y - offsetY);

      children[i].paint(bufferGraphics);
      // Undoing each translation keeps every child placed relative to the buffer origin rather
      // than to the previous child.
      bufferGraphics.translate( -(children[i].x - offsetX),
                               -(children[i].y - offsetY));

    }
  }

  public final void paint(Graphics g, int dx, int dy) {

    if (buffer != null) {
      // Shifting by the layer's own position and back again leaves the caller's translation
      // unchanged afterwards.
      g.translate( -x, -y);
      g.drawImage(buffer, offsetX + dx, offsetY + dy, Graphics.TOP | Graphics.LEFT);
      g.translate(x, y);
    }
  }

}
