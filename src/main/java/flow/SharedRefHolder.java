/*
 * A FlowSlot with one AtomicReference, initially null, for atomic reads and updates.
 */
package flow;

import fusion.FlowSlot;

import java.util.concurrent.atomic.AtomicReference;

public final class SharedRefHolder extends FlowSlot {

    public final AtomicReference ref = new AtomicReference(null);
}
