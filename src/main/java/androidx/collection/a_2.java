package androidx.collection;

import android.view.View;

import util.MethodCall;

/**
 * Error helpers, and the view test that asks whether a view holds the focus.
 */
public class a_2 implements MethodCall.ViewVisitor {

    /** Reports an error that the caller handles by returning no value. */
    public static void p(Throwable error) {
        error.printStackTrace();
    }

    /** Stops an operation that is not implemented; a method channel answers it with an error. */
    public static void t(String reason) {
        throw new UnsupportedOperationException("An operation is not implemented: " + reason);
    }

    @Override
    public boolean run(View view) {
        return view.hasFocus();
    }
}
