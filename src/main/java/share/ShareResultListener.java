/*
 * Listens for activity results and, for the share request code, sends the value of
 * SharePlusPendingIntent.a to a waiting callback.
 */
package share;

import android.content.Intent;

import dev.fluttercommunity.plus.share.SharePlusPendingIntent;

import plugin.ResponseSender;

import plugin.ActivityResultHandler;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ShareResultListener implements ActivityResultHandler 
{

    /**
     * Both completed and callback must be assigned before a result arrives; completed is
     * dereferenced without a null check.
     */
    public AtomicBoolean completed;
    public ResponseSender callback;

    public ShareResultListener() {}

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // 22643 is the request code of the share activity; its result is reported only once
        if (requestCode == 22643) {
            String shareResult = SharePlusPendingIntent.a;
            // compareAndSet lets only the first caller through, even when several threads deliver
            // results at once.
            if (completed.compareAndSet(false, true)) {
                if (callback != null) {
                    callback.send(shareResult);
                    // Clearing the field drops the reference, so the callback is never called
                    // again.
                    callback = null;
                }
            }
            // Returns true for this request code even when the result was already reported, so the
            // event is still claimed.
            return true;
        } else {
            return false;
        }
    }

}
