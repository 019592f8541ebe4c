/*
 * Connects to the QChip AIDL service of BroadPOS through a single shared instance. connect looks
 * for exactly one installed package that offers the QChip action and reports failures through the
 * caller's ConnectCallback. Otherwise it binds with a PaxQChipServiceConnection that holds this
 * instance and the callback, and connect itself returns at once. doQchip and stopQChip work
 * through qchipBridge, so it must be set before either call does anything. Any RemoteException
 * clears connected, so the next connect searches for the package and binds again.
 */
package com.pax.renvanix.aidl;

import android.content.Context;
import android.content.Intent;
import android.os.ConditionVariable;
import android.os.RemoteException;
import android.text.TextUtils;

import com.pax.poslink.aidl.PaxQChipServiceConnection;
import com.pax.renvanix.util.AndroidUtil;
import com.pax.poslink.util.LogStaticWrapper;
import com.pax.us.pay.std.ecr.QChipBridge;
import com.pax.us.pay.std.ecr.QChipListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import connection.MultipleHostException;

/**
 * Connection to the QChip aidl service of BroadPOS.
 */
public class PaxQChipAIDL {
    public PaxQChipServiceConnection serviceConnection;
    public volatile boolean connected;
    public Context context;
    public static PaxQChipAIDL instance;
    public QChipBridge qchipBridge;
    public static final String JSON_KEY_QCHIP_MODE = "qchipMode";

    /**
     * Lazy, synchronized singleton that keeps the application context; the context argument of
     * later calls is ignored.
     */
    public static synchronized PaxQChipAIDL getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            instance = new PaxQChipAIDL();
            instance.context = appContext;
        }
        return instance;
    }

    public static interface ConnectCallback {
        public abstract void onConnect();
        public abstract void onError(String error);
        public abstract void onDisconnect(boolean connected);
    }

    /**
     * Results arrive only through the callback. onConnect is called directly only when already
     * connected; after a bind, any further result comes from the service connection.
     */
    public void connect(ConnectCallback connectCallback) {
        ConditionVariable connectLock = new ConditionVariable();

        // already connected
        if (connected) {
            connectCallback.onConnect();
            return;
        }

        // find BroadPOS package name
        String packageName = "";
        try {
            // AIDL Service Interface
            List<String> availPackage = AndroidUtil.lookForAppsWithAction(context, "com.pax.us.std.ecr.aidl.qchip");
            // One match is used as is and more than one is an error. With none, packageName stays
            // empty: for example, two packages offering the action give "ERROR:MULTIPLE BROADPOS
            // NOT ALLOWED".
            if (availPackage.size() == 1) {
                packageName = availPackage.get(0);
            } else if (availPackage.size() > 1) {
                throw new MultipleHostException();
            }
        } catch (MultipleHostException e) {
            connectCallback.onError("ERROR:MULTIPLE BROADPOS NOT ALLOWED");
            return;
        }

        // not found
        if (packageName.isEmpty()) {
            // BroadPOS without the qchip service is not supported
            List<String> broadPosPackages = AndroidUtil.lookForAppsWithAction(context, "com.pax.us.std.renvanix.aidl");
            if(broadPosPackages.isEmpty()){
                connectCallback.onError("ERROR:BROADPOS NOT FOUND");
            } else {
                connectCallback.onError("ERROR:BROADPOS NOT SUPPORT.");
            }
            return;
        }

        // A new service connection is made for each bind attempt, carrying this callback.
        serviceConnection = new PaxQChipServiceConnection(this, connectCallback);
        // create aidl service intent
        Intent intentService = new Intent();
        intentService.setAction("com.pax.us.std.ecr.aidl.qchip");
        intentService.setPackage(packageName);
        boolean result = context.bindService(intentService, serviceConnection, Context.BIND_AUTO_CREATE);
        // If bindService returns false, the connection is unbound and the failure is reported as
        // "NOT SUPPORT".
        if (!result) {
            context.unbindService(serviceConnection);
            connectCallback.onError("ERROR:BROADPOS NOT SUPPORT.");
        }
    }

    /**
     * Only unbinds when connected; connected is cleared before unbinding and the service
     * connection is dropped afterwards.
     */
    public synchronized void disconnect() {
        if (connected) {
            LogStaticWrapper.getLog().d("PaxAIDLConn:disconnect");
            connected = false;
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    public String doQchip(byte mode, QChipListener qChipListener) {
        try {
            LogStaticWrapper.getLog().d("Qchip mode:" + mode);

            // Builds {"msg":{"qchipMode":mode}}, so mode 1 sends {"msg":{"qchipMode":1}}.
            JSONObject msgObj = new JSONObject();
            JSONObject allObj = new JSONObject();
            try {
                msgObj.put(JSON_KEY_QCHIP_MODE, mode);
                allObj.put("msg", msgObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String queryJson = allObj.toString();


            String response = qchipBridge.doQChip(qChipListener, queryJson);

            // Only the kind of response is used: an empty or null response means the host lacks
            // QChip, "UNSUPPORT" means the mode is refused, and any other text counts as success.
            if(TextUtils.isEmpty(response)){
                return "ERROR:BROADPOS NOT SUPPORT.";
            }

            if("UNSUPPORT".equals(response)){
                return "ERROR:BroadPOS does not support this Detect mode.";
            }

            return "SUCC";
        } catch (RemoteException e) {
            connected = false;
            // The server process had been killed
            return "ERROR: SERVICE CONNECT EXCEPTION";
        }
    }

    public void stopQChip() {
        // Does nothing when no bridge is set. A RemoteException only clears connected and is not
        // reported to the caller.
        if(qchipBridge == null){
            return;
        }
        try {
            qchipBridge.stopQChip("");
        } catch (RemoteException e) {
            connected = false;
            e.printStackTrace();
            return;
        }
        return;
    }
}
