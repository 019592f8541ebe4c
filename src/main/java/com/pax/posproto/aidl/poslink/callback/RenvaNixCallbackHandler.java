/*
 * Matches step events from the callback channel to the callbacks waiting for them. start records a
 * new step on the stack and in pendingStates and posts it to the main-thread poster, while
 * scheduleStep posts a follow-up event. onForward ends a step: it delivers the result to the
 * registered callback or, if none is registered yet, caches it until registerCallback asks for
 * that step. init must run before start or scheduleStep because it creates the poster and the step
 * map; release stops the poster and clears everything.
 */
package com.pax.posproto.aidl.poslink.callback;

import android.os.Handler;

import androidx.annotation.RestrictTo;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler.MainThreadPoster;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler.StepResult;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler.StepStates;
import com.pax.posproto.aidl.poslink.callback.utils.InputAreaUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Stack;

import lambdas.StepRunnable;

import org.json.JSONObject;

public abstract class RenvaNixCallbackHandler {
    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public static volatile Stack<StepResult> stateStack = new Stack<>();
    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public HashMap<String, CurrentStepCallback> callbacks = new HashMap<>();
    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public CurrentStepCallback currentCallback;
    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public InputAreaController inputAreaController;
    public HashMap stepMap;
    public MainThreadPoster mainThreadPoster;
    /**
     * Results that arrived for pending steps before any callback was registered, keyed by step
     * name.
     */
    public final HashMap cachedResponses = new HashMap();
    /**
     * Names of started steps whose result has not yet been delivered.
     */
    public final LinkedList pendingStates = new LinkedList();
    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public Handler.Callback handlerCallback;

    /**
     * Looks only at the top state. Returns false if the stack is empty, no inputAreaController is set, or
     * the state cannot be sent back.
     */
    public boolean handleTopStepFailure() {
        if (!stateStack.isEmpty()) {
            StepResult state = stateStack.peek();
            // The top state is not popped; the controller receives its name and an area built with
            // code -3.
            if (this.inputAreaController != null && state.isCanSendBack()) {
                this.inputAreaController.onStepResult(state.getState(), InputAreaUtils.toArea(new InputAreaUtils.Info(-3, null)));
                return true;
            }
        }

        return false;
    }

    public final void onStepUpdate(String result) {
        // Reaches only the most recently registered callback.
        StepStates.notifyCodeAndMessage(result, this.mainThreadPoster, this.getCurrentCallback());
    }

    public final void onForward(String result) {

        if (!stateStack.empty()) {
            // A forward ends the most recent step, so the top state is popped whatever name the
            // result carries.
            stateStack.pop();
        }

        try {
            String state = (new JSONObject(result)).optString("state");
            CommLog.v("onForward, state=" + state);

            if (this.callbacks.containsKey(state)) {
                StepStates.notifySuccess(result, mainThreadPoster, this.callbacks.get(state));
                this.callbacks.remove(state);

                pendingStates.remove(state);
            } else if (pendingStates.contains(state)) {
                this.cachedResponses.put(state, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void scheduleStep(String result) {
        StepResult state = StepStates.parseState(result);
        CommLog.v(state.toString());
        // Unlike start, this pushes nothing and adds no pending state, and the runnable gets 1 as
        // its last argument instead of 0.
        mainThreadPoster.post(new StepRunnable(this, state, result, 1));
    }

    public final void release() {
        if(mainThreadPoster!=null){
            mainThreadPoster.stop();
            mainThreadPoster = null;
        }
        if(stepMap!=null) {
            stepMap.clear();
            stepMap = null;
        }
        handlerCallback = null;
        // After release the poster is null, so init must run again before start or scheduleStep.
        reset();
    }

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public void reset() {
        stateStack.clear();
        cachedResponses.clear();
        pendingStates.clear();
        currentCallback = null;
        callbacks.clear();
        inputAreaController = null;
    }

    public void init(Handler.Callback callback) {
        this.handlerCallback = callback;
        this.mainThreadPoster = new MainThreadPoster();
        this.mainThreadPoster.start();
        // reset runs after createSteps, so state left from an earlier use is cleared before new
        // steps arrive.
        this.stepMap = this.createSteps();
        reset();
    }

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public void registerCallback(String step, CurrentStepCallback callback) {
        this.currentCallback = callback;

        // Whichever comes first, the forwarded result or the registration, the other completes
        // delivery. A cached result is delivered at once and removed; otherwise the callback waits
        // in callbacks.
        if (this.cachedResponses.containsKey(step)) {
            StepStates.notifySuccess((String) this.cachedResponses.remove(step), mainThreadPoster, this.currentCallback);
            pendingStates.remove(step);
        } else {
            this.callbacks.put(step, this.currentCallback);
        }
    }

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public void onStateChanged(String state) {

    }

    public final void start(String message, InputAreaController inputAreaController) {
        this.inputAreaController = inputAreaController;
        StepResult responseState = StepStates.parseState(message);
        stateStack.push(responseState);
        pendingStates.add(responseState.getState());
        CommLog.v(responseState.toString());
        mainThreadPoster.post(new StepRunnable(this, responseState, message, 0));
    }

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public CurrentStepCallback getCurrentCallback() {
        return this.currentCallback;
    }

    /**
     *
     * HOOK FUNCTION
     */

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public abstract BaseCallback getCallbackProvider();

    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    public abstract HashMap<String, StepHandler> createSteps();
}
