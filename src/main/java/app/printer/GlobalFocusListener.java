/*
 * Forwards every global focus change to a delegate as a focus-change event on one wrapped Flutter
 * view. The reported state is whether any child of that view holds focus. The mode set by the
 * constructor decides whether the stored FrameLayout is treated as a FlutterMutatorView or a
 * PlatformViewWrapper.
 */
package app.printer;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.mutatorsstack.FlutterMutatorView;
import io.flutter.plugin.platform.PlatformViewWrapper;

import util.MethodCall;

public final class GlobalFocusListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    /**
     * The mutator-view constructor sets 0 and the wrapper constructor sets 1. Only 0 is tested;
     * any other value takes the wrapper cast.
     */
    public final int mode;
    public final FrameLayout view;
    public final View.OnFocusChangeListener delegate;

    public GlobalFocusListener(View.OnFocusChangeListener delegate, FlutterMutatorView view) {
        this.mode = 0;
        this.delegate = delegate;
        this.view = view;
    }

    public GlobalFocusListener(PlatformViewWrapper view, View.OnFocusChangeListener delegate) {
        this.mode = 1;
        this.view = view;
        this.delegate = delegate;
    }

    @Override
    public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
        switch (this.mode) {
            case 0:
                FlutterMutatorView mutatorView = (FlutterMutatorView) this.view;
                boolean hasFocus = MethodCall.childHasFocus(mutatorView, new androidx.collection.FocusAndErrorHelpers());
                this.delegate.onFocusChange(mutatorView, hasFocus);
                return;
            default:
                PlatformViewWrapper wrapperView = (PlatformViewWrapper) this.view;
                boolean wrapperHasFocus = MethodCall.childHasFocus(wrapperView, new androidx.collection.FocusAndErrorHelpers());
                this.delegate.onFocusChange(wrapperView, wrapperHasFocus);
                return;
        }
    }

}
