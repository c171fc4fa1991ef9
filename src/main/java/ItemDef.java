/**
 * Plain record of a saved role: its id, stats, skills, equipment, position and facing.
 */
public final class ItemDef {

    public byte roleId;

    public int[] stats;

    public byte[] skills;

    public byte[] equips;

    public short x;

    public short y;

    public byte facing;

}
