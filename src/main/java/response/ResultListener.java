package response;

/**
 * Takes the result of a print or payment task.
 */
public interface ResultListener {
    void onMessage(Response response);
}
