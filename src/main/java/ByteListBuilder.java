/*
 * Gathers ints in a Vector and packs them into a byte array when asked.
 */
import java.util.Vector;

public final class ByteListBuilder {

    private Vector values = new Vector();

    // 添加整数
    public final void add(int value) {
        values.addElement(new Integer(value));
    }

    // 转换为字节数组，没有数据时返回null
    public final byte[] toByteArray() {
        if (values.size() > 0) {
            byte[] bytes = new byte[values.size()];
            for (int i = 0; i < bytes.length; i++)
                bytes[i] = ((Integer) values.elementAt(i)).byteValue();

            return bytes;
        }
        return null;
    }

}
