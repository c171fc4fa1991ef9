/*
 * Reads a whole resource into memory and turns it into an Image. The constructor buffers the
 * stream into data. toImage restores every eighth byte, puts a fixed 16-byte header in front and
 * passes the result to Image.createImage. readByte, readShort and skip move one shared position
 * cursor; only skip checks it against length.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class SecureImageLoader {

    byte[] data;

    private int length;

    int position;

    private static final byte[] PNG_HEADER = {-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82};

    public SecureImageLoader() {
        position = 0;
        length = 0;
    }

    // 读取文件流
    public SecureImageLoader(String fileName) {
        String path = null;
        try {
            // A missing leading slash is added so the lookup starts at the resource root, e.g.
            // "a.ps" becomes "/a.ps".
            if (!fileName.startsWith("/"))
                path = "/" + fileName;
            else
                path = fileName;
            InputStream inputStream = this.getClass().getResourceAsStream(path);

            // 缓存文件流
            ByteArrayOutputStream outStream = new ByteArrayOutputStream(256);
            byte[] buffer = new byte[256];

            while ((length = inputStream.read(buffer)) != -1)
                outStream.write(buffer, 0, length);

            data = outStream.toByteArray();

            inputStream.close();
            outStream.close();

            // length doubled as the read count and ends the loop at -1, so it is reset here to the
            // real buffer size.
            length = data.length;
            position = 0;

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("读取文件：" + path + "出错");
        }
    }

    public final void reset() {
        data = null;
        length = 0;
        position = 0;
    }

    // 读取一个字节
    public final byte readByte() {
        return data[position++];
    }

    // 读取两个字节组成的short，高位在前
    public final short readShort() {
        // Big-endian order: the bytes 0x12 then 0x34 give 0x1234. The mask keeps a negative byte
        // from spreading sign bits.
        int h = (data[position++] & 0xff) << 8;
        int l = (data[position++] & 0xff);

        return (short) (h + l);
    }

    public final void skip(int n) {
        position += n;
        // Reaching or passing the end wraps the cursor back to 0 instead of stopping at the end.
        if (position >= length)
            position = 0;
    }

    public final Image toImage() {
        // 取得缓存数据的长度
        length = data.length;

        // 调整读取位置到开头
        position = 0;

        // 每隔8个字节的数据加5进行还原
        for (int i = 7; i < length; i += 8)
            data[i] += 5;

        // 重构图片
        length = 16 + data.length;

        // 100 buffered bytes give a 116-byte array.
        byte[] array = new byte[length];

        // 将数据复制到文件头之后
        for (int i = 16; i < length; i++) {
            // readByte starts from position 0, so array[16] receives data[0], array[17] receives
            // data[1], and so on.
            array[i] = readByte();
        }

        // 把原始图片头赋值进来
        for (int i = 0; i < 16; i++) {
            array[i] = PNG_HEADER[i];
        }

        data = array;

        // 根据字节数组初始化图片对象
        return Image.createImage(data, 0, length);
    }

}
