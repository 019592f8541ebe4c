package connection;

import com.pax.renvanix.Log;
import com.pax.renvanix.aidl.PaxAIDLConnection;
import com.pax.poslink.aidl.ProcessAIDL;
import com.pax.poslink.util.LogStaticWrapper;

public final class CancelTransactionTask implements Runnable {
    public final ProcessAIDL processor;

    public CancelTransactionTask(ProcessAIDL processor) {
        this.processor = processor;
    }

    @Override
    public final void run() {
        // connection must be a PaxAIDLConnection or this throws ClassCastException. The command is
        // packed and logged as hex only when cancelTrans returns true.
        if (((PaxAIDLConnection) this.processor.connection).cancelTrans()) {
            StringBuffer stringBuffer = new StringBuffer();
            this.processor.packCancelCommand(stringBuffer);
            LogStaticWrapper.getLog().v(Log.convert2Hex(stringBuffer.toString(), 0));
        }
    }
}
