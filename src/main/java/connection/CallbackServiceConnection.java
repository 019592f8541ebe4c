package connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.pax.renvanix.aidl.AIDLCallbackConnection;
import com.pax.poslink.util.LogStaticWrapper;

public final class CallbackServiceConnection implements ServiceConnection {
    public final AIDLCallbackConnection callback;

    public CallbackServiceConnection(AIDLCallbackConnection callback) {
        this.callback = callback;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        LogStaticWrapper.getLog().d("AIDL:onServiceConnected");
        this.callback.connected = true;
        this.callback.serviceMessenger = new Messenger(iBinder);
        Message message = Message.obtain(null, 1);
        // clientMessenger must be set before replyTo reads it on the next lines.
        this.callback.clientMessenger = new Messenger(this.callback.handler);
        message.replyTo = this.callback.clientMessenger;
        try {
            // A failed send is only logged; connectLock.open() below still runs.
            this.callback.serviceMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
            LogStaticWrapper.getLog().exceptionLog(e);
        }
        this.callback.connectLock.open();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        LogStaticWrapper.getLog().d("AIDL:onServiceDisconnected");
        // Opening connectLock on disconnect too means the connect and disconnect paths both end by
        // opening it.
        this.callback.serviceError = true;
        this.callback.connectLock.open();
    }
}
