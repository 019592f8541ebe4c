package buffer;

import coroutine.Continuation;

/**
 * The sending side of a channel, which a producer fills.
 */
public interface ProducerHandle {
    /**
     * Sends a value; suspends while the channel has no room for it and its policy is SUSPEND.
     */
    Object send(Object value, Continuation continuation);

    /**
     * No more values: the receiver ends after the buffered ones, with cause thrown if not null. A
     * second close does nothing.
     */
    void close(Throwable cause);
}
