package model;

/**
 * A name with a status (tag 131 of PaxMessageCodec variant 1).
 */
public final class NamedStatus {
    public final String name;
    public final StatusCode status;

    public NamedStatus(String name, StatusCode status) {
        this.name = name;
        this.status = status;
    }
}
