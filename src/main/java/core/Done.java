package core;

/**
 * The value of a suspend call that ended normally with nothing to return.
 */
public enum Done {
    INSTANCE
}
