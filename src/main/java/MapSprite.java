/*
 * Holder for one map entry's id, name and image; TileMap2 stores these as tileInfos.
 */
import javax.microedition.lcdui.Image;

public final class MapSprite {

    public byte id;

    public String name;

    public Image image;

}
