package model;

/**
 * A status sent as its code (tag 129 of PaxMessageCodec variant 1).
 */
public enum StatusCode {
    OK(0),
    FAILED(1);

    public final int code;

    StatusCode(int code) {
        this.code = code;
    }
}
