/*
 * Declares emit, which takes one value under a continuation.
 */
package flow;

import coroutine.Continuation;

public interface Emitter {
    Object emit(Object value, Continuation continuation);
}
