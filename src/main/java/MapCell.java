public final class MapCell {

  public byte first;
  public byte second;
  public byte third;

  public MapCell() {
  }

}
