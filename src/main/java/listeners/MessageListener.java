package listeners;

import app.payment.json.PaymentResultJson;
import app.payment.json.TransactionResult;
import plugin.ResponseSender;
import response.Response;
import response.ResultListener;

/**
 * Forwards the text form of a response to the reply sender. Kind 0 expects a TransactionResult and
 * every other kind expects a PaymentResultJson. Any other type fails the cast with a
 * ClassCastException.
 */
public final class MessageListener implements ResultListener {

    public final int kind;

    public final ResponseSender listener;

    public MessageListener(ResponseSender listener, int kind) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public final void onMessage(Response response) {
        switch (kind) {
            case 0: {
                TransactionResult valueOf = (TransactionResult) response;
                ResponseSender listener = this.listener;
                // With a null sender the response is dropped without notice.
                if (listener != null) {
                    listener.send(valueOf.toString());
                }
                return;
            }
            // Kinds 1, 2 and any other value behave the same way.
            case 1: {
                PaymentResultJson sendResult = (PaymentResultJson) response;
                ResponseSender listener2 = this.listener;
                if (listener2 != null) {
                    listener2.send(sendResult.toString());
                }
                return;
            }
            case 2: {
                PaymentResultJson sendResult2 = (PaymentResultJson) response;
                ResponseSender listener3 = this.listener;
                if (listener3 != null) {
                    listener3.send(sendResult2.toString());
                }
                return;
            }
            default: {
                PaymentResultJson sendResult3 = (PaymentResultJson) response;
                ResponseSender listener4 = this.listener;
                if (listener4 != null) {
                    listener4.send(sendResult3.toString());
                }
                return;
            }
        }
    }
}
