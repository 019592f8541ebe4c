package response;

/**
 * A reply to the Dart side; its text (toString) is what the channel sends back.
 */
public interface Response {
}
