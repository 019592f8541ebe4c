package buffer;

/**
 * What a channel does with a value sent while its buffer is full.
 */
public enum OverflowPolicy {
    /** The sender waits until there is room. */
    SUSPEND,
    /** The oldest buffered value is dropped. */
    DROP_OLDEST
}
