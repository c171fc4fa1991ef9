/*
 * Loads a binary sprite sheet into index tables and draws or queries its frames. An animation
 * index picks a start and length in frameSequence, each sequence byte names a part, and a part's
 * range in partOffsets and partCutIndex lists positioned tiles, each a six-value cut rectangle
 * into one source image. The same part index also selects point rectangles for getRects. Parsing
 * runs in the constructor or loadFile, loadImages must run before drawing, and createImages
 * optionally pre-cuts the tiles and releases the source images.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Animation {
	private SecureImageLoader reader;
	private short[] cutRects; // 切割矩形数据: [图片索引, x, y, w, h, transform]
	private short[] partStart; // 组件起始索引
	private short[] partCount; // 组件数量
	private short[] partOffsets; // 组件偏移: [x0, y0, x1, y1, ...]
	private byte[] partCutIndex; // 组件对应的切割索引
	private byte[] pointCounts; // 每帧的碰撞/特效点数量
	private short[] pointStart; // 碰撞/特效点起始索引
	private short[] pointRects; // 碰撞/特效矩形: [x, y, w, h] * N
	private byte[] rectCounts; // 每个矩形附带的字节
	private byte[] frameSequence; // 帧序列: 存储组件索引序列
	short[] frameCounts; // 动画帧数量
	short[] frameStarts; // 动画在 frameSequence 中的起始位置

	private Image[] cutImages; // 原始图片
	private String[] imageNames; // 图片文件名列表
	private byte imageCount; // 图片总数
	public String sourceName; // 精灵图标识
	private Image[] frameImages; // 预处理后的单帧图片 (由 createImages 生成)
	private boolean ready; // 是否已完成预切割

	// 从精灵图标识加载
	public Animation(String sheetId) {
		reader = new SecureImageLoader(sheetId);
		parseSections();
		sourceName = sheetId;
	}

	public Animation() {
	}

	public final void loadFile(String sheetId) {
		reader = new SecureImageLoader(sheetId);
		parseSections();
		sourceName = sheetId;
	}

	/**
	 * Sections are a type byte and a short length; the 161 to 163 parsers read their data directly
	 * and ignore the length, so their reads must consume exactly the section for the next header
	 * to line up.
	 */
	private void parseSections() {
		byte sectionCount = reader.readByte();

		for (byte i = 0; i < sectionCount; i++) {
			byte sectionType = reader.readByte();
			short sectionLength = reader.readShort();

			switch (sectionType) {
			// Case labels are cast to byte because readByte is signed, so type 160 arrives as -96.
			case (byte) 160: // 图片文件名列表
				// Names are parsed from a separate stream over the same bytes, then the main
				// reader skips the whole section; a parse error is only printed.
				ByteArrayInputStream byteInput = new ByteArrayInputStream(reader.data, reader.position, sectionLength);
				DataInputStream dataInput = new DataInputStream(byteInput);
				try {
					imageCount = dataInput.readByte();
					imageNames = new String[imageCount];
					cutImages = new Image[imageCount];
					for (byte k = 0; k < imageCount; k++) {
						imageNames[k] = dataInput.readUTF();
					}
					byteInput.close();
					dataInput.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				reader.skip(sectionLength);
				continue;

			case (byte) 161: // 切割矩形数据
				parseCutRects();
				continue;

			case (byte) 162: // 组件定义
				parseParts();
				continue;

			case (byte) 163: // 帧序列定义
				parseFrames();
				continue;

			default:
				reader.skip(sectionLength);
				continue;
			}
		}

		reader.reset(); // 清理资源
		reader = null;
	}

	private void parseCutRects() {
		// Six values per rectangle, so 2 rectangles allocate 12 slots; slots 1 and 2 (x, y) are
		// signed shorts when the flag is 1, and every other slot is an unsigned byte, limiting
		// image index, width, height and transform to 0..255.
		int rectCount = reader.readShort() * 6;
		byte useShort = reader.readByte(); // 为1时 x、y 以 short 读取

		cutRects = new short[rectCount];
		for (short i = 0; i < rectCount; i++) {
			if (i % 6 == 1 || i % 6 == 2) {

				if (useShort == 1) {
					cutRects[i] = reader.readShort();
				} else {
					cutRects[i] = (short) (reader.readByte() & 0xFF);
				}
			} else {
				cutRects[i] = (short) (reader.readByte() & 0xFF);
			}
		}
	}

	private void parseParts() {
		// Per part: offset start as a short, offset count as an unsigned byte, point start as a
		// short and point count as a signed byte; then the shared offset pairs with their cut
		// index, then point rectangles with unsigned-byte width and height plus one extra byte
		// each.
		short partCountTotal = reader.readShort();

		partStart = new short[partCountTotal];
		partCount = new short[partCountTotal];
		pointStart = new short[partCountTotal];
		pointCounts = new byte[partCountTotal];

		for (int i = 0; i < partCountTotal; i++) {
			partStart[i] = reader.readShort();
			partCount[i] = (short) (reader.readByte() & 0xFF);
			pointStart[i] = reader.readShort();
			pointCounts[i] = reader.readByte();
		}

		short offsetPairCount = reader.readShort();
		partOffsets = new short[offsetPairCount << 1]; // 偏移点数量
		partCutIndex = new byte[offsetPairCount];

		for (int i = 0; i < offsetPairCount; i++) {
			partOffsets[i << 1] = reader.readShort();
			partOffsets[(i << 1) + 1] = reader.readShort();
			partCutIndex[i] = reader.readByte();
		}

		short rectPointCount = reader.readShort();

		pointRects = new short[rectPointCount << 2]; // 矩形点数量
		rectCounts = new byte[rectPointCount];

		for (int i = 0; i < rectPointCount; i++) {
			pointRects[i << 2] = reader.readShort();
			pointRects[(i << 2) + 1] = reader.readShort();
			pointRects[(i << 2) + 2] = (short) (reader.readByte() & 0xFF);
			pointRects[(i << 2) + 3] = (short) (reader.readByte() & 0xFF);
			rectCounts[i] = reader.readByte();
		}
	}

	private void parseFrames() {
		// Per animation a start into frameSequence and a frame count; sequence bytes are part
		// indexes, read back as unsigned when used.
		short frameCountTotal = reader.readShort();
		frameStarts = new short[frameCountTotal];
		frameCounts = new short[frameCountTotal];

		for (int i = 0; i < frameCountTotal; i++) {
			frameStarts[i] = reader.readShort();
			frameCounts[i] = reader.readShort();
		}

		short sequenceLength = reader.readShort();
		frameSequence = new byte[sequenceLength];

		for (int i = 0; i < sequenceLength; i++) {
			frameSequence[i] = reader.readByte();
		}
	}

	public final void loadImages(String imagePrefix) {
		// Needs imageCount and imageNames from parsing; each image is loaded from the prefix plus
		// its stored name.
		for (byte j = 0; j < imageCount; j++) {
			cutImages[j] = GameUtils.loadImage(imagePrefix + imageNames[j]);
		}
	}

	public final void createImages(boolean fast) {
		System.out.println("切割精灵图片:" + sourceName);
		// A tile that fails to cut is logged and left null; the flag's transform is baked into
		// each stored tile, since drawFrame draws pre-cut tiles without a transform.
		int spriteCount = cutRects.length / 6;
		System.gc();

		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		frameImages = new Image[spriteCount];
		for (short j = 0; j < spriteCount; j++) {

			int index = j * 6;
			try {

				if (fast) {
					frameImages[j] = Image.createImage(cutImages[cutRects[index]], cutRects[index + 1],
							cutRects[index + 2], cutRects[index + 3], cutRects[index + 4], cutRects[index + 5] ^ 2);// 水平镜像
				} else {
					frameImages[j] = Image.createImage(cutImages[cutRects[index]], cutRects[index + 1],
							cutRects[index + 2], cutRects[index + 3], cutRects[index + 4], cutRects[index + 5]);
				}
			} catch (Exception e) {
				System.out.println("动画预切割图块出错，出错动画文件：" + sourceName);
				System.out.println("图块文件名：" + imageNames[cutRects[index]]);
				System.out.println("错误切割范围：x=" + cutRects[index + 1] + ",y=" + cutRects[index + 2] + ",w="
						+ cutRects[index + 3] + ",h=" + cutRects[index + 4]);
			}
		}
		// From here drawFrame takes the frameImages path and can no longer use drawRegion on
		// source images.
		cutImages = null;
		ready = true;
	}

	/**
	 * Returns frameIndex + 1 while it is below the animation's frame count, else -1: with a count
	 * of 4, frame 2 returns 3 and frame 3 returns -1. A position past frameSequence returns 0
	 * without drawing, and any exception, such as images not yet loaded, prints the last recorded
	 * cut region and returns -1.
	 */
	public final int drawFrame(Graphics g, int frameSetIndex, int frameIndex, int x, int y, boolean flipX) {
		short x1 = 0;
		short y1 = 0;
		short w = 0;
		short h = 0;
		String name = "";

		try {
			// 边界检查
			if (frameSetIndex >= frameStarts.length) {
				return -1; // 帧集索引越界
			}

			int seqBase = frameStarts[frameSetIndex];
			if (seqBase + frameIndex >= frameSequence.length) {
				return 0; // 帧索引越界，返回第一帧
			}

			int partIdx = frameSequence[seqBase + frameIndex] & 0xFF;
			int endPart = partCount[partIdx];
			int partStartIdx = partStart[partIdx];
			int drawX, drawY;
			// 组件绘制
			for (int t = 0; t < endPart; t++) {
				int offsetIdx = partStartIdx + t;
				// When flipped the part's x offset is negated and the tile anchored at its right
				// edge, so a part 10 pixels right of the origin ends with its right edge 10 pixels
				// left of x.
				if (flipX) {
					drawX = -partOffsets[offsetIdx << 1] + x;
					drawY = partOffsets[(offsetIdx << 1) + 1] + y;
				} else {
					drawX = partOffsets[offsetIdx << 1] + x;
					drawY = partOffsets[(offsetIdx << 1) + 1] + y;
				}
				if (ready) {
					int cutIndex = partCutIndex[offsetIdx] & 0xFF;
					if (flipX) {
						g.drawImage(frameImages[cutIndex], drawX, drawY, Graphics.TOP | Graphics.RIGHT);
					} else {
						g.drawImage(frameImages[cutIndex], drawX, drawY, Graphics.TOP | Graphics.LEFT);
					}
				} else { // 未预切割时直接按区域绘制

					int rectIndex = (partCutIndex[offsetIdx] & 0xFF) * 6;
					name = imageNames[cutRects[rectIndex]];
					x1 = cutRects[rectIndex + 1];
					y1 = cutRects[rectIndex + 2];
					w = cutRects[rectIndex + 3];
					h = cutRects[rectIndex + 4];
					if (flipX) {
						g.drawRegion(cutImages[cutRects[rectIndex]], cutRects[rectIndex + 1], cutRects[rectIndex + 2],
								cutRects[rectIndex + 3], cutRects[rectIndex + 4], cutRects[rectIndex + 5] ^ 2, drawX,
								drawY, Graphics.TOP | Graphics.RIGHT);// 水平镜像
					} else {
						g.drawRegion(cutImages[cutRects[rectIndex]], cutRects[rectIndex + 1], cutRects[rectIndex + 2],
								cutRects[rectIndex + 3], cutRects[rectIndex + 4], cutRects[rectIndex + 5], drawX, drawY,
								Graphics.TOP | Graphics.LEFT);
					}
				}

			}

			// 返回下一帧索引，最后一帧之后返回 -1
			int nextFrame = frameIndex + 1;
			if (nextFrame < frameCounts[frameSetIndex]) {
				return nextFrame;
			}
			return -1; // 帧序列结束

		} catch (Exception e) {
			System.out.println("第" + frameIndex + "帧错误");
			System.out.println("第" + frameIndex + "帧切割错误图片名=" + name);
			System.out.println("第" + frameIndex + "帧错误切割范围x=" + x1 + ",y=" + y1 + ",w=" + w + ",h=" + h);
			return -1; // 错误退出
		}
	}

	/**
	 * Collects the frame's point rectangles as consecutive x, y, w, h groups, growing the array by
	 * 4 per rectangle, so a part with 2 points yields 8 values. Returns null for an out-of-range
	 * animation or sequence position, or when the part has no points.
	 */
	public final short[] getRects(int animIndex, int frameIndex, int x, int y, int flags) {
		short[] rects = null;

		if (animIndex < frameStarts.length) {
			if (frameStarts[animIndex] + frameIndex > frameSequence.length - 1) {
				return null;
			}

			int i = (frameSequence[frameStarts[animIndex] + frameIndex] & 255);

			if (pointCounts[i] > 0) {
				for (int j = pointStart[i]; j < pointStart[i] + pointCounts[i]; j++) {
					// 每个矩形追加 4 个值
					if (rects == null) {
						rects = new short[4];
					} else {
						short[] newArr = new short[rects.length + 4];

						System.arraycopy(rects, 0, newArr, 0, rects.length);
						rects = newArr;
					}

					rects[rects.length - 4] = pointRects[j << 2];
					rects[rects.length - 3] = pointRects[(j << 2) + 1];
					rects[rects.length - 2] = pointRects[(j << 2) + 2];
					rects[rects.length - 1] = pointRects[(j << 2) + 3];
				}
			}
		}
		return rects;
	}

}
