/*
 * A GameObject that draws a tile grid whose cells hold tile ids, each resolved through a
 * MapObjectDef to a region of a sprite sheet. The constructor picks a dense cols×rows matrix, or a
 * list of (col, row, id) triples when queueSize*3 is smaller than cols*rows; setCell fills
 * whichever was chosen. Before loadImages succeeds, paint cuts each tile from its sheet with
 * drawRegion. After it succeeds, paint draws pre-cut images and the sheets are dropped. Cells are
 * skipped when outside the clip's row and column range, while tiles larger than a cell are tested
 * by rectangle overlap.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap extends GameObject
{

    /**
     * 瓦片宽度（像素）。
     */
    private byte tileWidth;

    /**
     * 瓦片高度（像素）。
     */
    private byte tileHeight;

    /**
     * 地图单元格数据（二维数组）。
     * mode 0（矩阵）: cells[col][row] = tileId
     * mode 1（队列）: cells[i][0] = col, cells[i][1] = row, cells[i][2] = tileId
     */
    private byte[][] cells;

    /**
     * 地图列数。
     */
    private byte cols;

    /**
     * 地图行数。
     */
    private byte rows;

    /**
     * 瓦片定义数组。
     */
    private MapObjectDef[] tiles;

    /**
     * 精灵表源信息数组。
     */
    private MapSprite[] sheets;

    /**
     * 预加载的瓦片图像数组。
     */
    public Image[] images;

    /**
     * 地图是否已加载。
     */
    private boolean loaded;

    /**
     * 瓦片 ID 到图像索引的映射数组。
     */
    public short[] imageIndexes;

    /**
     * 地图存储模式：0=矩阵（分配cols*rows），1=队列。
     */
    private byte mode;

    /**
     * 队列存储预分配大小（mode=1时有效）。
     */
    private short queueSize;

    /**
     * 队列存储当前已填充数量（mode=1时有效）。
     */
    private int queueCount = 0;

    /**
     * 每次 paint() 中实际绘制的图块数量。
     */
    private int drawCount;

    /**
     * 瓦片查找表：tileId -> tiles[] 索引（查找优化用）。
     */
    private short[] tileLookup;

    /**
     * 精灵表查找表：sheetId -> sheets[] 索引（查找优化用）。
     */
    private short[] sheetLookup;

    public TileMap(MapObjectDef[] tiles, MapSprite[] sheets, int cols, int rows, int tileWidth, int tileHeight, int queueSize)
    {
        this.cols = (byte) cols;
        this.rows = (byte) rows;
        this.width = (short) (cols * tileWidth);
        this.height = (short) (rows * tileHeight);
        this.tiles = tiles;
        this.sheets = sheets;
        this.tileWidth = (byte) tileWidth;
        this.tileHeight = (byte) tileHeight;
        this.queueSize = (short) queueSize;

        // Counts and tile sizes are stored as bytes. For example, 100×50 cells = 5000 against
        // queueSize 1000 × 3 = 3000 chooses queue storage.
        if (this.queueSize * 3 < this.cols * this.rows)
        {
        	this.cells = new byte[this.queueSize][3];
        	mode = 1;
    		System.out.println("QUEUE数组，使用" + this.queueSize + "*" + 3 + "=" + (this.queueSize*3));
        }
        else
        {
        	this.cells = new byte[this.cols][this.rows];
        	mode = 0;
    		System.out.println("MATRIX数组，使用" + this.cols + "*" + this.rows + "=" + (this.cols*this.rows));
        }
		loaded = false;
		queueCount = 0;
    }

    public final void loadImages()
    {
		// Runs its work only once; a collection and a 400 ms pause come before the allocation.
		if (images == null)
		{
	    	System.gc();
		    try
		    {
		    	Thread.sleep(400);
		    }
		    catch (InterruptedException e)
		    {
		        e.printStackTrace();
		    }

			try
			{
				images = new Image[tiles.length];
				// Sized by the last tile's id and indexed by id - 1, so tiles must be ordered with
				// the largest id last.
				imageIndexes = new short[tiles[tiles.length-1].id];
				for (int i = 0; tiles != null && i < tiles.length; ++i)
				{
					
					short srcX = tiles[i].srcX;
					short srcY = tiles[i].srcY;
					short w = tiles[i].width;
					short h = tiles[i].height;
					byte transform = GameUtils.encodeBitPair(tiles[i].flipX, tiles[i].flipY);
		            MapSprite sheet = getSheet(tiles[i].sheetId);
		    		Image imgSrc = sheet.image;
		    		
		            // The flip flags are baked into each pre-cut image, so the loaded paint path
		            // passes no transform.
		            Image image = Image.createImage(imgSrc, srcX, srcY, w, h, transform);

		            images[i] = image;
		            imageIndexes[tiles[i].id - 1] = (short)i;
				}
			}
			catch (Exception e)
			{
				System.out.println(e.getMessage());
				// On any failure images stays null and loaded stays false, so paint keeps cutting
				// from the sheets.
				images = null;
				return;
			}
		}
		loaded = true;
		// Sheets are released here because once loaded is true, paint only uses images.
		sheets = null;
    	System.gc();
    }

    /**
     * 查找瓦片ID对应的图像索引
     * 
     * @param tileId 瓦片ID
     * @return 图像数组索引，未找到返回-1
     */
    private short lookupImage(int tileId)
    {
    	if(tileId > 0) {
    		return imageIndexes[tileId - 1];
    	}
    	else {
    		return -1;
    	}
    }

	public final void paint(Graphics g) {
		if (!visible) return;
		
		this.drawCount = 0;
		
		short gClipX = (short)g.getClipX();     // x
        short gClipY = (short)g.getClipY();     // y
        short gClipW = (short)g.getClipWidth();    // width
        short gClipH = (short)g.getClipHeight();    // height

		short tStartCol = 0;
		short tStartRow = 0;
		short tEndCol = cols;
		short tEndRow = rows;
		
		// 设置视窗起始列
	    if (x < gClipX) {
        	tStartCol = (short)((gClipX - x) / tileWidth);
	    }
	    // 设置视窗起始行
	    if (y < gClipY) {
        	tStartRow = (short)((gClipY - y) / tileHeight);
	    }
	    
	    // 设置可视区域结束列
	    if (x + width > gClipX + gClipW) {
        	tEndCol = (short)((gClipX + gClipW - x) / tileWidth + 1);
	    }
	    // 设置可视区域结束行
	    if (y + height > gClipY + gClipH) {
        	tEndRow = (short)((gClipY + gClipH - y) / tileHeight + 1);
	    }
	    
		
	    // Matrix mode visits every cell. Queue mode visits all preallocated rows; the unfilled
	    // ones hold id 0 and drawCell skips them.
	    if (this.mode == 0) {
	    	for (short i = 0; i < cols; ++i) {
	    		for (short j = 0; j < rows; ++j) {
					this.drawCell(g, gClipX, gClipY, gClipW, gClipH, 
					        tStartCol, tEndCol, tStartRow, tEndRow,
					        i, j, this.cells[i][j]);
	    		}
			}
	    } else if (this.mode == 1) {
	    	for (int i = 0; this.cells != null && i < this.cells.length; ++i) {
				this.drawCell(g, gClipX, gClipY, gClipW, gClipH, 
				        tStartCol, tEndCol, tStartRow, tEndRow,
				        this.cells[i][0], this.cells[i][1], this.cells[i][2]);
			}
	    }
	    
	}
	
	/**
	 * 绘制单个单元格的瓦片；大于单元格尺寸的瓦片按裁剪区域相交判断，
	 * 其余瓦片按可视行列范围判断。
	 */
	private void drawCell(Graphics g, short gClipX, short gClipY, short gClipW, short gClipH, 
			short tStartCol, short tEndCol, short tStartRow, short tEndRow,  
			short i, short j, short nTileIndex)
	{
		// 瓦片索引（0表示空瓦片）
		int index = nTileIndex;
		// Cells are signed bytes, so ids 128..255 come back negative; masking restores them, e.g.
		// -1 becomes 255. Id 0 means an empty cell.
		index = index < 0 ? (index & 0xff) : index;
		if (index == 0) {
			return;
		}
		short t = (short)index;
	
	    if (loaded) {
            MapObjectDef tile = getTile(t);
            
            short w = tile.width;
            short h = tile.height;
	
			// An oversized tile can reach into view from a cell outside the range, so it is tested
			// by the overlap of its full size from the cell origin.
			if (w > this.tileWidth || h > this.tileHeight) {
			
	            short px = (short)(x + i * this.tileWidth);
	            short py = (short)(y + j * this.tileHeight);
							
				if (!GameUtils.rectsIntersect(px, py, tile.width, tile.height, gClipX, gClipY, gClipW, gClipH)) return;
                short imageIndex = lookupImage(t);
                if (imageIndex < 0) {
                    System.out.println("图块" + t + "未找到");
                    return;
                }
				else {
                    if(images == null) {
                        return;
                    }
					g.drawImage(images[imageIndex], px, py, Graphics.TOP | Graphics.LEFT);
					
					++this.drawCount;
				}
				
			} else {
	            if (t != 0 && i >= tStartCol && i < tEndCol && j >= tStartRow && j < tEndRow) {
                    short imageIndex = lookupImage(t);
                    if (imageIndex < 0) {
                        System.out.println("图块" + t + "未找到");
                    } else {
                        if(images == null) {
                            return;
                        }
                        
					    g.drawImage(images[imageIndex], x + i * this.tileWidth, y + j * this.tileHeight, Graphics.TOP | Graphics.LEFT);
					
					    ++this.drawCount;
                    }
			    }
            }
       }
       else
       {
	            // Before loading, each tile is cut from its sheet on every paint, with the flips
	            // applied as a transform.
	            MapObjectDef tile = getTile(t);
	            short srcX = tile.srcX;
	            short srcY = tile.srcY;
	            short w = tile.width;
	            short h = tile.height;
	            byte flipX = tile.flipX;
	            byte flipY = tile.flipY;
	
				if (w > this.tileWidth || h > this.tileHeight) {
				
		            short px = (short)(x + i * this.tileWidth);
		            short py = (short)(y + j * this.tileHeight);
								
					if (GameUtils.rectsIntersect(px, py, w, h, gClipX, gClipY, gClipW, gClipH)) {
	                    byte transform = GameUtils.encodeBitPair(flipX, flipY);
	                    MapSprite sheet = getSheet(tile.sheetId);
	                    if(sheet == null) {
	                        return;
	                    }
	                    Image image = sheet.image;
	                    if(image == null) {
	                        return;
	                    }
				
						g.drawRegion(image, srcX, srcY, w, h, transform, px, py, Graphics.TOP | Graphics.LEFT);
						
						++this.drawCount;
					}
					
				} else {
		            if (t != 0 && i >= tStartCol && i < tEndCol && j >= tStartRow && j < tEndRow) {
	                    byte transform = GameUtils.encodeBitPair(flipX, flipY);
						MapSprite sheet = getSheet(tile.sheetId);
			            Image image = sheet.image;
	
						g.drawRegion(image, srcX, srcY, w, h, transform, x + i * this.tileWidth, y + j * this.tileHeight, Graphics.TOP | Graphics.LEFT);
						
						++this.drawCount;
				    }
	            }
			
		}
	}
	
    /**
     * Builds tileLookup on first use from tiles, under the same ordering rule as imageIndexes; it
     * maps id - 1 to a position in tiles.
     */
    private MapObjectDef getTile(int tileId)
    {
    	if(tileId <= 0) {
    		return null;
    	}
    	
	    if(tileLookup == null) {
            tileLookup = new short[tiles[tiles.length-1].id];
			for (int i = 0; tiles != null && i < tiles.length; ++i) {
	            tileLookup[tiles[i].id - 1] = (short)i;
			}
    		return tiles[tileLookup[tileId - 1]];
	    }
	    else {
    		return tiles[tileLookup[tileId - 1]];
	    }
    }
    
    /**
     * Builds sheetLookup on first use, mapping sheet id - 1 to a position in sheets; ids of 0 or
     * below give null.
     */
    private MapSprite getSheet(int sheetId)
    {
    	if(sheetId <= 0) {
    		return null;
    	}
    	
	    if(sheetLookup == null) {
            sheetLookup = new short[sheets[sheets.length-1].id];
			for (int i = 0; tiles != null && i < sheets.length; ++i) {
	            sheetLookup[sheets[i].id - 1] = (short)i;
			}
    		return sheets[sheetLookup[sheetId - 1]];
	    }
	    else {
    		return sheets[sheetLookup[sheetId - 1]];
	    }
    }
    
	public final short[] getBounds() {
		return null;
	}
	
    /**
     * In matrix mode this writes the cell directly. In queue mode it appends a triple at
     * queueCount, so the map holds at most queueSize calls, and a repeated cell adds an entry
     * drawn later on top. res is narrowed to a byte, and drawCell reads it back as 0..255.
     */
    public final void setCell (byte col, byte row, short res)
    {
    	if(this.mode == 0) {
    		this.cells[col][row] = (byte)res;
    	}
    	else if(this.mode == 1) {
    		this.cells[queueCount][0] = col;
    		this.cells[queueCount][1] = row;
    		this.cells[queueCount][2] = (byte)res;
    		
    		this.queueCount++;
    	}
    }
}
