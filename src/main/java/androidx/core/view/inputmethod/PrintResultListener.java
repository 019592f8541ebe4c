package androidx.core.view.inputmethod;

import listeners.PrintDispatcher;
import response.Response;
import response.ResultListener;

/**
 * The print result listener: sends the print task's result back through the dispatcher's reply.
 * kind tells which print job it belongs to (2 cash record, 3 invoice, 4 order ticket, 5 kitchen
 * ticket, 6 restaurant invoice).
 */
public final class PrintResultListener implements ResultListener {
    public final PrintDispatcher dispatcher;
    public final int kind;

    public PrintResultListener(PrintDispatcher dispatcher, int kind) {
        this.dispatcher = dispatcher;
        this.kind = kind;
    }

    @Override
    public void onMessage(Response response) {
        dispatcher.response.send(response.toString());
    }
}
