package flow;

import continuation.BaseContinuationImpl;
import coroutine.Continuation;
import plugin.IniFile;

/**
 * Saved state for IniFile.collect that also keeps a Sink. Resuming saves the value and calls
 * collect again with itself.
 */
public final class SourceCont extends BaseContinuationImpl {
    public Object result;
    public int label;
    public Sink $this_conflate;
    public final IniFile this$0;

    public SourceCont(IniFile iniFile, Continuation continuation) {
        super(continuation);
        this.this$0 = iniFile;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.collect(null, this);
    }
}
