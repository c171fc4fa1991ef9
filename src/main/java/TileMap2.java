/*
 * Loads a map description through MapLoader and splits it into one TileMap chunk for each entry of
 * layers. load must run first, because buildChunks reads the sizes, tiles, sheets and layers
 * that load copies in. When cutMapImg is on, the first chunk cuts the images and every later chunk
 * reuses its arrays.
 */
import javax.microedition.lcdui.Image;

public final class TileMap2 {

    public short width;

    public short height;

    private byte tileWidth;

    private byte tileHeight;

    public MapSprite[] sheets;

    private MapObjectDef[] tiles;

    private MapCell[][] layers;

    public CollisionBox[][] rects;

    public byte[] attributes;

    public TileMap[] chunks;

    public final void load(String path) {
        MapLoader loader = new MapLoader();
        loader.setResourcePath(path);

        // The loader steps run in this fixed order, and its fields are copied only after all five
        // have run.
        loader.loadHeader();

        loader.loadSheets();

        loader.loadTiles();

        loader.loadLayers();

        loader.loadBoxes();

        width = loader.width;
        height = loader.height;
        tileWidth = loader.tileWidth;
        tileHeight = loader.tileHeight;
        sheets = loader.sheets;
        tiles = loader.tiles;
        layers = loader.layers;
        rects = loader.boxes;
        attributes = loader.attributes;
    }

    public final void buildChunks() {
        if (layers != null && layers.length > 0) {
            Image[] imgs = null;
            short[] idxs = null;
            int i = 0;
            // Each layers[i] lists the cells placed into chunk i.
            chunks = new TileMap[layers.length];

            // 对地图进行整个分区切割
            for (; layers != null && i < layers.length; i++) {

                // 计算行列的真实大小
                int cols, rows;
                // Ceiling division: width 100 with tileWidth 16 leaves 4 and so gives 7 columns,
                // while width 96 gives 6. A tileWidth of 0 throws ArithmeticException.
                if (width % tileWidth > 0)
                    cols = width / tileWidth + 1;
                else
                    cols = width / tileWidth;

                // Same rounding for rows: height 50 with tileHeight 16 gives 4.
                if (height % tileHeight > 0)
                    rows = height / tileHeight + 1;
                else
                    rows = height / tileHeight;

                // 根据地图信息，对地图进行切割
                chunks[i] = new TileMap(tiles, sheets, cols, rows, tileWidth,
                        tileHeight, layers[i].length);

                // 生成每个分区的地图
                for (int j = 0; layers[i] != null && j < layers[i].length; j++)
                    chunks[i].setCell(layers[i][j].col, layers[i][j].row, layers[i][j].tile);

                // 如果进行切割图片
                if (GameMIDlet.self.cutMapImg) {

                    // 处理第一次切割的图片和索引
                    if (imgs == null) {
                        // The first chunk cuts the images itself, and its image and index arrays
                        // are kept for reuse.
                        chunks[i].loadImages();
                        imgs = chunks[i].images;
                        idxs = chunks[i].imageIndexes;
                        System.out.println("第一次切割,取得切割图" + imgs);
                    }

                    // 使用第一次切割好的图片和索引数据
                    else {
                        // Later chunks receive the kept arrays before loadImages runs, so all
                        // chunks share the same image arrays.
                        chunks[i].images = imgs;
                        chunks[i].imageIndexes = idxs;
                        chunks[i].loadImages();
                        System.out.println("沿用第一次切割的图" + imgs);
                    }
                }
            }
        }
    }

}
