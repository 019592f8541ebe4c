/*
 * On bind, starts a dedicated HandlerThread, builds a Handler on its looper and wraps it in a
 * client Messenger. It then sends the service a what=1 message whose replyTo carries that
 * Messenger, so replies are handled off the binding thread. After that it sets connected and opens
 * connectLock for code waiting on the bind. Disconnect only logs.
 */
package connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.pax.renvanix.aidl.MessengerConnection;
import com.pax.poslink.util.LogStaticWrapper;

public final class MessengerServiceConnection implements ServiceConnection {
    public final MessengerConnection connection;

    public MessengerServiceConnection(MessengerConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        LogStaticWrapper.getLog().d("AIDLM:onServiceConnected");
        this.connection.serviceMessenger = new Messenger(iBinder);
        this.connection.handlerThread = new HandlerThread("MessengerConnection");
        this.connection.handlerThread.start();
        Message message = Message.obtain(null, 1);
        // This must follow start(): getLooper waits until the started thread's looper is ready.
        this.connection.handler = new LooperHandler(this.connection.handlerThread.getLooper());
        this.connection.clientMessenger = new Messenger(this.connection.handler);
        message.replyTo = this.connection.clientMessenger;
        // connected becomes true only after the registration message is handed to sendToService, and
        // connectLock opens last.
        this.connection.sendToService(message);
        this.connection.connected = true;
        this.connection.connectLock.open();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Leaves connected, both messengers and the thread as they are.
        LogStaticWrapper.getLog().d("AIDLM:onServiceDisconnected");
    }
}
