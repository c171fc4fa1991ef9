/**
 * Static holder for resource names, offsets and base path, read by GameState.
 */
public final class ResourceTable {

  public static String[] names;
  public static short[] offsets;
  public static String basePath;

  public ResourceTable() {
  }

}
