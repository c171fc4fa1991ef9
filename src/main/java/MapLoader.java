import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class MapLoader {

	public MapSprite[] entries;
	public MapObjectDef[] cells;
	public MapCell[][] points;
	public CollisionBox[][] boxes;
	
	private byte[] data;
	public short width;
	public short height;
	public byte columns;
	public byte rows;
	public byte[] extraBytes;
	
	private String resourcePath;

	public final void setResourcePath(String path) {
		resourcePath = path;
		data = null;
	}
	
	private byte[] readResource(String path) {
		byte[] result = null;
		try {
			InputStream is = getClass().getResourceAsStream(path);
			int size = 0;

			size = is.available();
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
			int objectPos = findMarker(12);
			ByteArrayInputStream bais = null;
			DataInputStream dataIn = null;

			if (pos > -1) {
				bais = new ByteArrayInputStream(data, pos + 1, data.length
						- pos - 1);
				dataIn = new DataInputStream(bais);
				width = dataIn.readShort();
				height = dataIn.readShort();
				columns = dataIn.readByte();
				rows = dataIn.readByte();

				dataIn.close();
				bais.close();
			}
			if (objectPos > -1) {
				bais = new ByteArrayInputStream(data, objectPos + 1, data.length
						- objectPos - 1);
				dataIn = new DataInputStream(bais);
				int count = dataIn.readByte() & 0xFF;

				if (count > 0) {
					extraBytes = new byte[count];
					for (int i = 0; i < count; i++) {
						extraBytes[i] = dataIn.readByte();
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

	public final boolean loadEntries() {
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

				if (count > 0) {
					entries = new MapSprite[count];
				}
				for (int i = 0; i < count; i++) {
					entries[i] = new MapSprite();
					entries[i].id = dataIn.readByte();
					entries[i].name = dataIn.readUTF();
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

	public final boolean loadCells() {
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
					cells = new MapObjectDef[count];
				}
				for (int i = 0; i < count; i++) {
					cells[i] = new MapObjectDef();
					cells[i].id = (short) (dataIn.readByte() & 0xFF);
					cells[i].sheetId = dataIn.readByte();
					cells[i].srcX = dataIn.readShort();
					cells[i].srcY = dataIn.readShort();
					cells[i].width = dataIn.readShort();
					cells[i].height = dataIn.readShort();
					cells[i].flipX = dataIn.readByte();
					cells[i].flipY = dataIn.readByte();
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

	public final boolean loadActionPoints() {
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

				int groupCount = dataIn.readByte() & 0xFF;
				points = new MapCell[groupCount][];
				for (int groupId = 0; groupId < groupCount; groupId++) {
					short rowCount = dataIn.readShort();
					points[groupId] = new MapCell[rowCount];
					for (int rowId = 0; rowId < rowCount; rowId++) {
						points[groupId][rowId] = new MapCell();
						points[groupId][rowId].first = dataIn.readByte();
						points[groupId][rowId].second = dataIn.readByte();
						points[groupId][rowId].third = dataIn.readByte();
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
