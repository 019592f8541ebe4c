package storage;

import okio.Path;

/**
 * A file-system path, held as an okio Path.
 */
public final class FilePath {
    public final Path path;

    public FilePath(Path path) {
        this.path = path;
    }

    /** The last segment. */
    public String getName() {
        return path.name();
    }
}
