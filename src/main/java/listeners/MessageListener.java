/*
 * Forwards a response to a ResponseSender as its toString text, with the expected response type
 * chosen by kind. Kind 0 casts to TransactionResult, and every other kind casts to
 * PaymentResultJson.
 */
package listeners;

import app.payment.json.PaymentResultJson;
import app.payment.json.TransactionResult;
import plugin.ResponseSender;
import response.Response;
import response.ResultListener;

public final class MessageListener implements ResultListener {

    public final int kind;

    public final ResponseSender sender;

    public MessageListener(ResponseSender sender, int kind) {
        this.kind = kind;
        this.sender = sender;
    }

    @Override
    public final void onMessage(Response response) {
        switch (kind) {
            case 0: {
                // A response of the wrong type throws ClassCastException here, before the sender
                // is checked for null.
                TransactionResult result = (TransactionResult) response;
                // A null sender drops the response without any error.
                if (sender != null) {
                    sender.send(result.toString());
                }
                return;
            }
            case 1: {
                // Kinds 1 and 2 and the default branch all run the same cast-and-send steps.
                PaymentResultJson result = (PaymentResultJson) response;
                if (sender != null) {
                    sender.send(result.toString());
                }
                return;
            }
            case 2: {
                PaymentResultJson result = (PaymentResultJson) response;
                if (sender != null) {
                    sender.send(result.toString());
                }
                return;
            }
            default: {
                PaymentResultJson result = (PaymentResultJson) response;
                if (sender != null) {
                    sender.send(result.toString());
                }
                return;
            }
        }
    }
}
