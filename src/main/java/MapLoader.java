/*
 * Reads a map resource into one byte array and decodes its sections, each found by a 0xFF byte
 * followed by a marker: 1 header, 12 attributes, 2 sheets, 3 tiles, 7 layers, 11 collision boxes.
 * setResourcePath must come first; each load method reads the resource on first use and then
 * reuses the cached bytes, so the loads can run in any order. A missing marker leaves that
 * section's fields as they were and still returns true; false comes only from an unset path or an
 * IOException.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class MapLoader {

	public MapSprite[] sheets;
	public MapObjectDef[] tiles;
	public MapCell[][] layers;
	public CollisionBox[][] boxes;
	
	private byte[] data;
	public short width;
	public short height;
	public byte tileWidth;
	public byte tileHeight;
	public byte[] attributes;
	
	private String resourcePath;

	public final void setResourcePath(String path) {
		resourcePath = path;
		// Clears the cached bytes so the next load reads the new path.
		data = null;
	}
	
	private byte[] readResource(String path) {
		byte[] result = null;
		try {
			InputStream is = getClass().getResourceAsStream(path);
			// available() can report 0 for resource streams, so that case copies the stream in
			// 1024-byte chunks until end of stream; otherwise it reads exactly the reported size.
			int size = is.available();
			if (size <= 0) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len = 0;

				while ((len = is.read(buf)) != -1) {
					bos.write(buf, 0, len);
				}
				result = bos.toByteArray();
			} else {
				result = new byte[size];
				new DataInputStream(is).readFully(result);
			}
			is.close();
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			System.out.println(path + "文件不存在");
		}
		return result;
	}

	// 查找 0xFF 后紧跟 marker 的位置
	private int findMarker(int marker) {
		// Slides a two-byte window over the data and returns the index of the marker byte in the
		// first 0xFF, marker pair from the start: for bytes 5, 0xFF, 3 and marker 3 it returns 2,
		// and reading starts at 3. Returns -1 when data is null or no pair exists.
		int pos = -1;
		byte[] tmp = new byte[2];
		int initCount = 0;

		for (int i = 0; data != null && i < data.length; i++) {
			byte b = data[i];
			if (initCount <= 1) {
				tmp[initCount] = b;
				initCount++;
			} else {
				tmp[0] = tmp[1];
				tmp[1] = b;
			}
			if (tmp[0] == -1 && tmp[1] == marker) {
				pos = i;
				break;
			}
		}
		return pos;
	}

	public final boolean loadHeader() {
		if (resourcePath == null) {
			return false;
		}
		try {
			if (data == null) {
				data = readResource(resourcePath);
			}
			int pos = findMarker(1);
			int attributePos = findMarker(12);
			ByteArrayInputStream bais = null;
			DataInputStream dataIn = null;

			if (pos > -1) {
				bais = new ByteArrayInputStream(data, pos + 1, data.length
						- pos - 1);
				dataIn = new DataInputStream(bais);
				// Width and height are signed shorts, tile width and height signed bytes.
				width = dataIn.readShort();
				height = dataIn.readShort();
				tileWidth = dataIn.readByte();
				tileHeight = dataIn.readByte();

				dataIn.close();
				bais.close();
			}
			if (attributePos > -1) {
				bais = new ByteArrayInputStream(data, attributePos + 1, data.length
						- attributePos - 1);
				dataIn = new DataInputStream(bais);
				// The count is unsigned, up to 255; a count of 0 keeps any earlier attributes
				// array.
				int count = dataIn.readByte() & 0xFF;

				if (count > 0) {
					attributes = new byte[count];
					for (int i = 0; i < count; i++) {
						attributes[i] = dataIn.readByte();
					}
				}
				dataIn.close();
				bais.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public final boolean loadSheets() {
		if (resourcePath == null) {
			return false;
		}
		try {
			if (data == null) {
				data = readResource(resourcePath);
			}
			int pos = findMarker(2);
			ByteArrayInputStream bais = null;
			DataInputStream dataIn = null;

			if (pos > -1) {
				bais = new ByteArrayInputStream(data, pos + 1, data.length
						- pos - 1);
				dataIn = new DataInputStream(bais);
				int count = dataIn.readByte() & 0xFF;

				// With a count of 0 the previous sheets array stays and the loop is skipped.
				if (count > 0) {
					sheets = new MapSprite[count];
				}
				for (int i = 0; i < count; i++) {
					sheets[i] = new MapSprite();
					sheets[i].id = dataIn.readByte();
					sheets[i].name = dataIn.readUTF();
				}
				dataIn.close();
				bais.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public final boolean loadTiles() {
		if (resourcePath == null) {
			return false;
		}
		try {
			if (data == null) {
				data = readResource(resourcePath);
			}
			int pos = findMarker(3);
			ByteArrayInputStream bais = null;
			DataInputStream dataIn = null;

			if (pos > -1) {
				bais = new ByteArrayInputStream(data, pos + 1, data.length
						- pos - 1);
				dataIn = new DataInputStream(bais);
				int count = dataIn.readByte() & 0xFF;

				if (count > 0) {
					tiles = new MapObjectDef[count];
				}
				for (int i = 0; i < count; i++) {
					tiles[i] = new MapObjectDef();
					// Tile id is read unsigned, 0..255, while sheetId and both flip values stay
					// signed bytes.
					tiles[i].id = (short) (dataIn.readByte() & 0xFF);
					tiles[i].sheetId = dataIn.readByte();
					tiles[i].srcX = dataIn.readShort();
					tiles[i].srcY = dataIn.readShort();
					tiles[i].width = dataIn.readShort();
					tiles[i].height = dataIn.readShort();
					tiles[i].flipX = dataIn.readByte();
					tiles[i].flipY = dataIn.readByte();
				}
				dataIn.close();
				bais.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public final boolean loadLayers() {
		if (resourcePath == null) {
			return false;
		}
		try {
			if (data == null) {
				data = readResource(resourcePath);
			}
			int pos = findMarker(7);
			ByteArrayInputStream bais = null;
			DataInputStream dataIn = null;

			if (pos > -1) {
				bais = new ByteArrayInputStream(data, pos + 1, data.length
						- pos - 1);
				dataIn = new DataInputStream(bais);

				int layerCount = dataIn.readByte() & 0xFF;
				// Unlike sheets and tiles, layers is replaced whenever the marker is found, even
				// with zero layers.
				layers = new MapCell[layerCount][];
				for (int layer = 0; layer < layerCount; layer++) {
					// Each cell is three signed bytes, column, row and tile, so values above 127
					// read as negative.
					short cellCount = dataIn.readShort();
					layers[layer] = new MapCell[cellCount];
					for (int cell = 0; cell < cellCount; cell++) {
						layers[layer][cell] = new MapCell();
						layers[layer][cell].col = dataIn.readByte();
						layers[layer][cell].row = dataIn.readByte();
						layers[layer][cell].tile = dataIn.readByte();
					}
				}
				dataIn.close();
				bais.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public final boolean loadBoxes() {
		if (resourcePath == null) {
			return false;
		}
		try {
			if (data == null) {
				data = readResource(resourcePath);
			}
			int pos = findMarker(11);
			ByteArrayInputStream bais = null;
			DataInputStream dataIn = null;

			if (pos > -1) {
				bais = new ByteArrayInputStream(data, pos + 1, data.length
						- pos - 1);
				dataIn = new DataInputStream(bais);

				int groupCount = dataIn.readByte() & 0xFF;
				// Each group has a short count of boxes, each box four shorts plus one trailing
				// byte.
				boxes = new CollisionBox[groupCount][];
				for (int g = 0; g < groupCount; g++) {
					short groupSize = dataIn.readShort();
					boxes[g] = new CollisionBox[groupSize];
					for (int j = 0; j < groupSize; j++) {
						boxes[g][j] = new CollisionBox();
						boxes[g][j].x = dataIn.readShort();
						boxes[g][j].y = dataIn.readShort();
						boxes[g][j].width = dataIn.readShort();
						boxes[g][j].height = dataIn.readShort();
						dataIn.readByte(); // 跳过一个字节
					}
				}
				dataIn.close();
				bais.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
