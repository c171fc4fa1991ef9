/**
 * Plain record of a map tile: its id, the sheet it is cut from, the source position and size, and
 * the horizontal and vertical flip flags.
 */
public final class MapObjectDef {

    public short srcX;

    public byte sheetId;

    public short srcY;

    public byte flipX;

    public short width;

    public byte flipY;

    public short height;

    public short id;

}
