package model;

/**
 * A name with a flag (tag 130 of PaxMessageCodec variant 1).
 */
public final class NamedFlag {
    public final String name;
    public final boolean enabled;

    public NamedFlag(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }
}
