/*
 * Loads a map description through MapLoader and splits it into one TileMap chunk for each entry of
 * tiles. load must run first, because buildChunks reads the sizes, regions, tileInfos and tiles
 * that load copies in. When cutMapImg is on, the first chunk cuts the images and every later chunk
 * reuses its arrays.
 */
import javax.microedition.lcdui.Image;

public final class TileMap2 {

    public short width;

    public short height;

    private byte tileWidth;

    private byte tileHeight;

    public MapSprite[] tileInfos;

    private MapObjectDef[] regions;

    private MapCell[][] tiles;

    public CollisionBox[][] rects;

    public byte[] attributes;

    public TileMap[] chunks;

    public final void load(String path) {
        TileMap2 tileMap = this;

        MapLoader loader = new MapLoader();
        loader.setResourcePath(path);

        // The loader steps run in this fixed order, and its fields are copied only after all five
        // have run.
        loader.loadHeader();

        loader.loadEntries();

        loader.loadCells();

        loader.loadActionPoints();

        loader.loadBoxes();

        tileMap.width = loader.width;
        tileMap.height = loader.height;
        // The fields are copied as the code shows: columns and rows become tileWidth and
        // tileHeight, cells become regions, and points become tiles.
        tileMap.tileWidth = loader.columns;
        tileMap.tileHeight = loader.rows;
        tileMap.tileInfos = loader.entries;
        tileMap.regions = loader.cells;
        tileMap.tiles = loader.points;
        tileMap.rects = loader.boxes;
        tileMap.attributes = loader.extraBytes;
    }

    public final void buildChunks() {
        if (tiles != null && tiles.length > 0) {
            Image[] imgs = null;
            short[] idxs = null;
            int i = 0;
            // Each tiles[i] lists the cells placed into chunk i.
            chunks = new TileMap[tiles.length];

            // 对地图进行整个分区切割
            for (; tiles != null && i < tiles.length; i++) {

                // 计算行列的真实大小
                int m = 0, n = 0;
                // Ceiling division: width 100 with tileWidth 16 leaves 4 and so gives 7 columns,
                // while width 96 gives 6. A tileWidth of 0 throws ArithmeticException.
                if ((m = width % tileWidth) > 0)
                    m = width / tileWidth + 1;
                else
                    m = width / tileWidth;

                n = 0;
                // Same rounding for rows: height 50 with tileHeight 16 gives 4.
                if ((n = height % tileHeight) > 0)
                    n = height / tileHeight + 1;
                else
                    n = height / tileHeight;

                // 根据地图信息，对地图进行切割
                chunks[i] = new TileMap(regions, tileInfos, m, n, tileWidth,
                        tileHeight, tiles[i].length);

                // 生成每个分区的地图
                for (int j = 0; tiles[i] != null && j < tiles[i].length; j++)
                    chunks[i].setCell(tiles[i][j].first, tiles[i][j].second, (short) tiles[i][j].third);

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
