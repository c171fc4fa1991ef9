/*
 * Abstract base for drawable game objects: position and size are stored as shorts, and setPosition
 * and move narrow their int results to short on every change.
 */
import javax.microedition.lcdui.Graphics;

public abstract class GameObject {
   public short x;
   public short y;
   public short width;
   public short height;
   public boolean visible = true;
   public byte collisionType;
   public byte roleId;

   public final void setPosition(int x, int y) {
      this.x = (short)x;
      this.y = (short)y;
   }

   public final void move(int dx, int dy) {
      this.x += dx;
      this.y += dy;
   }

   public abstract void paint(Graphics graphics);

   public abstract short[] getBounds();
}
