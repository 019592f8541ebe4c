/*
 * An Emitter that fails every emit by throwing its stored Throwable unchanged, checked or not, so
 * emit never returns normally.
 */
package flow;

import coroutine.Continuation;

public final class ThrowingCollector implements Emitter {

    public final Throwable error;

    public ThrowingCollector(Throwable error) {
        this.error = error;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        throw sneakyThrow(this.error);
    }

    // rethrows the stored error without declaring it as checked
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable itself is thrown; the
        // RuntimeException return type only lets callers write "throw".
        throw (T) thrown;
    }
}
