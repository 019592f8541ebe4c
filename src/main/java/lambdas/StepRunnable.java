package lambdas;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.RenvaNixCallbackHandler;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler;

/**
 * Runs the step handler of a state with the state's JSON and the app's listener. Kind 0 starts
 * the state (after onStateChanged), kind 1 runs a scheduled step.
 */
public final class StepRunnable implements Runnable {
    public final RenvaNixCallbackHandler handler;
    public final StepHandler.StepResult state;
    public final String json;
    public final int kind;

    public StepRunnable(RenvaNixCallbackHandler handler, StepHandler.StepResult state, String json, int kind) {
        this.handler = handler;
        this.state = state;
        this.json = json;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        if (kind == 0) {
            handler.onStateChanged(state.getState());
        }
        StepHandler step = handler.stepMap != null ? (StepHandler) handler.stepMap.get(state.getState()) : null;
        if (step == null) {
            CommLog.v("no step for " + state.getState());
            return;
        }
        step.handle(json, handler.getCallbackProvider());
    }
}
