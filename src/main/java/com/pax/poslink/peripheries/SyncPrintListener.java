/*
 * Relays print outcomes to the owning SyncPrintTask's listener, if any, and then counts down the
 * latch. A thread waiting on it therefore resumes only after the forwarded callback returns, and
 * it resumes even when no listener is set.
 */
package com.pax.poslink.peripheries;

import java.util.concurrent.CountDownLatch;

public final class SyncPrintListener implements RenvaNixPrinter.PrintListener {
    public final SyncPrintTask owner;
    public final CountDownLatch latch;

    public SyncPrintListener(SyncPrintTask owner, CountDownLatch latch) {
        this.owner = owner;
        this.latch = latch;
    }

    @Override
    public final void onError(ProcessResult result) {
        RenvaNixPrinter.PrintListener printListener = owner.listener;
        if (printListener != null) {
            printListener.onError(result);
        }
        latch.countDown();
    }

    @Override
    public final void onSuccess() {
        RenvaNixPrinter.PrintListener printListener = owner.listener;
        if (printListener != null) {
            printListener.onSuccess();
        }
        latch.countDown();
    }
}
