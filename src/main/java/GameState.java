/*
 * Holds one game state's data; the constructor shares ResourceTable's arrays, which must be set
 * first, and adds one flag per resource name.
 */
import javax.microedition.lcdui.Image;

public final class GameState {

  Image image;

  public GameState() {
    names = ResourceTable.names;
    offsets = ResourceTable.offsets;
    flags = new boolean[names.length];
  }

  Animation animation;

  AnimatedRole tileset;

  boolean[] flags;

  byte level;

  boolean paused;

  String[] names;
  short[] offsets;
  long timestamp;
  boolean loaded;

}
