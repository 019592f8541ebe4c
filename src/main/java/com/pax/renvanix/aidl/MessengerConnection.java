/*
 * Keeps one messenger-service binding for the whole process. A caller gets the shared instance,
 * then calls connect with a package name. connect binds to that package's messenger service and
 * waits up to CONNECT_TIMEOUT for connected to become true. connected and connectLock are only
 * read here; the MessengerServiceConnection that receives this instance is the only other code
 * given access to them. sendToService then posts messages until disconnect unbinds.
 */
package com.pax.renvanix.aidl;

import android.content.Context;
import android.content.Intent;
import android.os.ConditionVariable;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.pax.poslink.util.LogStaticWrapper;

import connection.LooperHandler;
import connection.MessengerServiceConnection;

public class MessengerConnection {
    public HandlerThread handlerThread;
    public MessengerServiceConnection serviceConnection;
    public Messenger serviceMessenger;
    public Messenger clientMessenger;
    public LooperHandler handler;

    public Context appContext;

    public volatile boolean bound;
    public volatile boolean connected;

    public static MessengerConnection instance;
    public ConditionVariable connectLock;
    /** Milliseconds connect waits for the service to be bound. */
    public static final int CONNECT_TIMEOUT = 15000;


    /**
     * Lazy, synchronized singleton that stores the application context rather than the caller's.
     * Once the instance exists, the context argument of later calls is ignored.
     */
    public static synchronized MessengerConnection getInstance(Context context) {
        if (instance == null) {

            Context appContext = context.getApplicationContext();
            instance = new MessengerConnection();
            instance.serviceMessenger = null;
            instance.serviceConnection = new MessengerServiceConnection(instance);
            instance.appContext = appContext;
        }
        return instance;
    }

    public String connect( String pkgName) {

        // Each call makes a fresh ConditionVariable, which starts closed, so the block below waits
        // until it is opened elsewhere or the timeout passes.
        connectLock = new ConditionVariable();

        if (!connected) {

            Intent intentService = new Intent();
            intentService.setPackage(pkgName);
            intentService.setAction("com.pax.RenvaNixMessengerService");

            // start messenger service
            appContext.bindService(intentService, serviceConnection, Context.BIND_AUTO_CREATE);
            // bound is set whatever bindService returns, so disconnect still unbinds after a
            // timed-out connect.
            bound = true;
            connectLock.block(CONNECT_TIMEOUT);

            // Connect timout or connect without expected data return, can not connect to service.
            if (!connected) {
                return "CONNECT TIMEOUT";
            }
        }
        return "SUCC";
    }

    public void disconnect() {

        if (bound) {
            appContext.unbindService(serviceConnection);
            serviceMessenger = null;
            bound = false;
            // The handler thread is only quit when the connection had completed.
            if (connected) {
                handlerThread.quit();
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
            }
            connected = false;
        }
    }

    public boolean sendToService(Message msg) {
        try {
            // Returns false without sending until a service messenger is set, and again after
            // disconnect clears it.
            if (serviceMessenger == null) {
                return false;
            }

            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
            LogStaticWrapper.getLog ().exceptionLog (e);
            return false;
        }

        return true;
    }
}
