package unnamed;

/**
 * A message that carries one flag (tag 129 of PaxMessageCodec variant 0).
 */
public final class FlagMessage {
    public final Boolean value;

    public FlagMessage(Boolean value) {
        this.value = value;
    }
}
