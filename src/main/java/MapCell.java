/**
 * Column, row and tile index of a map cell, each stored in one byte.
 */
public final class MapCell {

  public byte col;
  public byte row;
  public byte tile;

  public MapCell() {
  }

}
