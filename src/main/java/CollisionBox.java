/**
 * Plain rectangle record of x, y, width and height; TileMap2 holds these as rects.
 */
public final class CollisionBox {

    public short x;

    public short y;

    public short width;

    public short height;

}
