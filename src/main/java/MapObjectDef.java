/**
 * Plain record of a map object's position, size, kind, group, level and duration.
 */
public final class MapObjectDef {

    public short x;

    public byte kind;

    public short y;

    public byte group;

    public short width;

    public byte  level;

    public short height;

    public short duration;

}
