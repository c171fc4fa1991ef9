/*
 * Holder for one tile sheet's id, file name and image; TileMap2 stores these as sheets.
 */
import javax.microedition.lcdui.Image;

public final class MapSprite {

    public byte id;

    public String name;

    public Image image;

}
