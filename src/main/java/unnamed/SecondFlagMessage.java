package unnamed;

/**
 * A message that carries one flag (tag 130 of PaxMessageCodec variant 0).
 */
public final class SecondFlagMessage {
    public final Boolean value;

    public SecondFlagMessage(Boolean value) {
        this.value = value;
    }
}
