package storage;

/**
 * The path parser's companion: the one object that its defaults hang on.
 */
public final class PathDefaults {
}
