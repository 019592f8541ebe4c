package internal;

import okio.Path;
import storage.FilePath;
import storage.PathDefaults;
import storage.TextBuffer;

/**
 * Reads a path from the text in a buffer.
 */
public final class PathParser {
    public static final PathDefaults defaultParams = new PathDefaults();

    private PathParser() {
    }

    /** The buffer's text as a path, with "." and ".." segments resolved when normalize is set. */
    public static FilePath parse(TextBuffer text, boolean normalize) {
        return new FilePath(Path.get(text.buffer.readUtf8(), normalize));
    }
}
