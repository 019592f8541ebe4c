package unnamed;

/**
 * A message that carries one flag (tag 130 of PaxMessageCodec variant 0).
 */
public final class CallbackHandler {
    public final Boolean value;

    public CallbackHandler(Boolean value) {
        this.value = value;
    }
}
