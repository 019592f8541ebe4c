package app.pos;

import com.pax.renvanix.BatchRequest;
import com.pax.renvanix.BatchResponse;
import com.pax.renvanix.ProcessTransResult;
import com.pax.renvanix.RenvaNix;

import app.payment.json.TransactionResult;
import task.BackgroundTask;

/**
 * Closes the batch through the library, off the main thread; the listener gets a
 * TransactionResult: code 0 when the terminal closed it, with the counts and totals as data.
 */
public final class BatchTransactionTask extends BackgroundTask {
    public final RenvaNix renvaNix;
    public final BatchRequest request;
    public TransactionResult result;

    public BatchTransactionTask(RenvaNix renvaNix, BatchRequest request) {
        this.renvaNix = renvaNix;
        this.request = request;
    }

    @Override
    public void run() {
        renvaNix.BatchRequest = request;
        ProcessTransResult outcome = renvaNix.ProcessTrans();
        BatchResponse response = renvaNix.BatchResponse;
        if (outcome.Code == ProcessTransResult.ProcessTransResultCode.OK) {
            result = new TransactionResult(response.ResultTxt, "000000".equals(response.ResultCode) ? 0 : 1, response);
        } else {
            result = new TransactionResult(outcome.Msg, 1, null);
        }
    }

    @Override
    public void onComplete() {
        if (listener != null) {
            listener.onMessage(result);
        }
    }
}
