/**
 * Exposes one static short array shared by all code; the constructor does nothing.
 */
public final class ShortTable {
    public static short[] table;

    public ShortTable() {

    }
}
