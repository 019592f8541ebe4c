package buffer;

/**
 * The receiving side of a channel.
 */
public interface ChannelSource {
    ChannelBuffer iterator();

    /**
     * The receiver is done: buffered values are dropped and senders fail with
     * CancellationException.
     */
    void cancel();
}
