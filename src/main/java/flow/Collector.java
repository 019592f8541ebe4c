/*
 * Declares collect, which sends values to an Emitter under a continuation.
 */
package flow;

import coroutine.Continuation;

public interface Collector {
    Object collect(Emitter emitter, Continuation continuation);
}
