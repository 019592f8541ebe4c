package androidx.collection;

/**
 * Error helpers.
 */
public class a_2 {

    /** Reports an error that the caller handles by returning no value. */
    public static void p(Throwable error) {
        error.printStackTrace();
    }

    /** Marks a call that is not implemented: always throws, with the given reason. */
    public static void t(String reason) {
        throw new UnsupportedOperationException(reason);
    }
}
