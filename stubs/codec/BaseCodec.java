// Stand-in for the Flutter embedding's StandardMessageCodec (a host, not rebuilt): each value is a type
// byte and its little-endian body; null, booleans, ints, longs, doubles, strings, byte arrays, lists and
// maps, the values that method calls carry. Subclasses add their own types under tags above 127.
package codec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseCodec {
    private static final byte NULL = 0;
    private static final byte TRUE = 1;
    private static final byte FALSE = 2;
    private static final byte INT = 3;
    private static final byte LONG = 4;
    private static final byte DOUBLE = 6;
    private static final byte STRING = 7;
    private static final byte BYTES = 8;
    private static final byte LIST = 12;
    private static final byte MAP = 13;

    public void writeValue(ResponseData output, Object value) {
        if (value == null) {
            output.write(NULL);
        } else if (value instanceof Boolean) {
            output.write((Boolean) value ? TRUE : FALSE);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            output.write(INT);
            writeLittleEndian(output, ((Number) value).intValue(), 4);
        } else if (value instanceof Long) {
            output.write(LONG);
            writeLittleEndian(output, (Long) value, 8);
        } else if (value instanceof Double || value instanceof Float) {
            output.write(DOUBLE);
            // A double starts on a multiple of 8 within the message.
            while (output.size() % 8 != 0) {
                output.write(0);
            }
            writeLittleEndian(output, Double.doubleToLongBits(((Number) value).doubleValue()), 8);
        } else if (value instanceof String) {
            output.write(STRING);
            writeBytes(output, ((String) value).getBytes(StandardCharsets.UTF_8));
        } else if (value instanceof byte[]) {
            output.write(BYTES);
            writeBytes(output, (byte[]) value);
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            output.write(LIST);
            writeSize(output, list.size());
            for (Object item : list) {
                writeValue(output, item);
            }
        } else if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            output.write(MAP);
            writeSize(output, map.size());
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                writeValue(output, entry.getKey());
                writeValue(output, entry.getValue());
            }
        } else {
            // Flutter's StandardMessageCodec also encodes BigInteger values and int[], long[] and
            // double[] arrays. This stub throws here for them.
            throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
        }
    }

    /** Reads the type byte and then the value that follows it. */
    protected final Object readNextValue(ByteBuffer buffer) {
        if (!buffer.hasRemaining()) {
            throw new IllegalArgumentException("Message corrupted");
        }
        return readValue(buffer.get(), buffer);
    }

    public Object readValue(byte type, ByteBuffer buffer) {
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        switch (type) {
            case NULL:
                return null;
            case TRUE:
                return Boolean.TRUE;
            case FALSE:
                return Boolean.FALSE;
            case INT:
                return buffer.getInt();
            case LONG:
                return buffer.getLong();
            case DOUBLE:
                while (buffer.position() % 8 != 0) {
                    buffer.get();
                }
                return buffer.getDouble();
            case STRING:
                return new String(readBytes(buffer), StandardCharsets.UTF_8);
            case BYTES:
                return readBytes(buffer);
            case LIST: {
                int size = readSize(buffer);
                List<Object> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(readNextValue(buffer));
                }
                return list;
            }
            case MAP: {
                int size = readSize(buffer);
                Map<Object, Object> map = new HashMap<>();
                for (int i = 0; i < size; i++) {
                    map.put(readNextValue(buffer), readNextValue(buffer));
                }
                return map;
            }
            // Types 5, 9, 10 and 11 land here and throw in this stub. Flutter decodes them as a
            // BigInteger and int, long and double arrays.
            default:
                throw new IllegalArgumentException("Message corrupted: unknown type " + (type & 0xff));
        }
    }

    private static void writeLittleEndian(ResponseData output, long value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            output.write((int) (value >>> (8 * i)));
        }
    }

    // Sizes below 254 take one byte; 254 announces a 2-byte size, 255 a 4-byte one.
    private static void writeSize(ResponseData output, int size) {
        if (size < 254) {
            output.write(size);
        } else if (size <= 0xffff) {
            output.write(254);
            writeLittleEndian(output, size, 2);
        } else {
            output.write(255);
            writeLittleEndian(output, size, 4);
        }
    }

    private static void writeBytes(ResponseData output, byte[] bytes) {
        writeSize(output, bytes.length);
        output.write(bytes, 0, bytes.length);
    }

    private static int readSize(ByteBuffer buffer) {
        int size = buffer.get() & 0xff;
        if (size == 254) {
            return buffer.getChar();
        } else if (size == 255) {
            return buffer.getInt();
        }
        return size;
    }

    private static byte[] readBytes(ByteBuffer buffer) {
        byte[] bytes = new byte[readSize(buffer)];
        buffer.get(bytes);
        return bytes;
    }
}
