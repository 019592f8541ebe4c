package connection;

/**
 * Checked exception with a fixed message and no cause.
 */
public final class MultipleHostException extends Exception {
    public MultipleHostException() {
        super("Multiple Host Found");
    }
}
