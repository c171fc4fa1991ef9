/*
 * Holder for one map entry's type, name and image; TileMap2 stores these as tileInfos.
 */
import javax.microedition.lcdui.Image;

public final class MapSprite {

    public byte type;

    public String name;

    public Image image;

}
