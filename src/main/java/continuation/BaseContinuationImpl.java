package continuation;

import coroutine.Continuation;
import suspension.SuspendState;

/**
 * The saved state of a suspend call. invokeSuspend runs the call on from where it stopped;
 * resumeWith does that and, unless the call suspended again, resumes the completion (the caller's
 * saved state) with the call's value or exception.
 */
public abstract class BaseContinuationImpl implements Continuation {
    public final Continuation completion;

    public BaseContinuationImpl(Continuation completion) {
        this.completion = completion;
    }

    public abstract Object invokeSuspend(Object result);

    @Override
    public final void resumeWith(Object result) {
        Object outcome;
        try {
            outcome = invokeSuspend(result);
            if (outcome == SuspendState.COROUTINE_SUSPENDED) {
                return;
            }
        } catch (Throwable e) {
            outcome = Continuation.failure(e);
        }
        // A call started on its own (a channel's producer) has no caller to resume.
        if (completion != null) {
            completion.resumeWith(outcome);
        }
    }
}
