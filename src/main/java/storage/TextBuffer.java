package storage;

import okio.Buffer;

/**
 * A byte buffer that text is written into as UTF-8, held as an okio Buffer.
 */
public final class TextBuffer {
    public final Buffer buffer = new Buffer();

    public TextBuffer writeText(String text) {
        buffer.writeUtf8(text);
        return this;
    }
}
