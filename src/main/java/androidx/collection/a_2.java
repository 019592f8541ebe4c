package androidx.collection;

/**
 * Error helpers.
 */
public class a_2 {

    /** Reports an error that the caller handles by returning no value. */
    public static void p(Throwable error) {
        error.printStackTrace();
    }
}
