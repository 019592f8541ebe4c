package internal;

import storage.FilePath;
import storage.TextBuffer;

/**
 * The root of the resource file system.
 */
public final class ResourceRoot {
    public static final FilePath basePath = PathParser.parse(new TextBuffer().writeText("/"), false);

    private ResourceRoot() {
    }
}
