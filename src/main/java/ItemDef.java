/**
 * Plain record of an item's type, values, pixels, buffer, start point and flag.
 */
public final class ItemDef {

    public byte type;

    public int[] values;

    public byte[] pixels;

    public byte[] buffer;

    public short startX;

    public short startY;

    public byte flag;

}
