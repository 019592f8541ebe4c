package androidx.collection;

import android.view.View;

import util.MethodCall;

/**
 * Error helpers, and the view test that asks whether a view holds the focus.
 */
public class FocusAndErrorHelpers implements MethodCall.ViewVisitor {

    /** Reports an error that the caller handles by returning no value. */
    public static void printError(Throwable error) {
        error.printStackTrace();
    }

    /** Stops an operation that is not implemented; a method channel answers it with an error. */
    public static void notImplemented(String reason) {
        throw new UnsupportedOperationException("An operation is not implemented: " + reason);
    }

    @Override
    public boolean run(View view) {
        return view.hasFocus();
    }
}
