/**
 * Plain record of a dialog box's position, size, text, state flags, line table and target Role.
 */
public final class DialogItem {

    public short x;

    public short y;

    public short width;

    public short height;

    public short step;

    public String text;

    public boolean visible;

    public boolean enabled;

    public String[][] lines;

    public Role target;

    public boolean active;

}
