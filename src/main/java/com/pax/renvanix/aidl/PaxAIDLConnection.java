package com.pax.renvanix.aidl;

import android.content.Context;
import android.content.Intent;
import android.os.ConditionVariable;
import android.os.DeadObjectException;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pax.renvanix.PackageSet;
import com.pax.renvanix.device.BroadPosChecker;
import com.pax.renvanix.util.AndroidUtil;
import com.pax.poslink.util.LogStaticWrapper;
import com.pax.us.pay.std.ecr.POSLinkBridge;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import connection.MultipleHostException;
import connection.PaxServiceConnection;

public class PaxAIDLConnection implements IAIDLConnection {
    public static final String PACKAGE_P2PE = "com.pax.us.pay.std.broadpos.p2pe";
    public static final String FULL_INTEGRATION = "com.pax.us.pay.std.termlink";
    public static final String VANTIV = "com.pax.us.pay.std.vantiv";
    public static final String SIERRA = "com.pax.us.pay.std.sierra";
    public static final String TRANSIT = "com.pax.us.pay.std.transit";
    public static final String NATIVE_BRIDGE_COMM = "com.pax.us.pay.native.bridgecomm";
    public static final String NATIVE_RAPID_CONNECT = "com.pax.us.pay.native.rapidconnect";

    /**
     * Used only to break ties when several hosts answer the aidl action. It either keeps these
     * packages or removes them.
     */
    public static final PackageSet knownPackages;
    /**
     * Static and shared by every connection; empty means search by action. Each constructor
     * overwrites it.
     */
    public static String packageOverride = "";

    static {
        knownPackages = new PackageSet();
        knownPackages.add(PACKAGE_P2PE);
        knownPackages.add(FULL_INTEGRATION);
    }

    public final MessengerConnection messengerConnection;
    public final PaxServiceConnection serviceConnection;
    public volatile boolean connected;
    public volatile boolean binding;

    public int serviceVersion;
    public final Context context;
    public POSLinkBridge bridge;
    public ConditionVariable connectLock;


    public PaxAIDLConnection(Context context, String pkgOverride) {
        this.serviceConnection = new PaxServiceConnection(this);
        this.context = context;
        packageOverride = pkgOverride;

        this.messengerConnection = MessengerConnection.getInstance(context);
    }

    /**
     * With an override, returns it only if that app is installed, and "" otherwise. Without one, a
     * single host is returned directly. Several hosts are filtered against knownPackages and must
     * leave exactly one. For example, with p2pe, termlink and vantiv installed, retaining leaves
     * two and throws, while removing leaves vantiv. No host gives "".
     */
    public static String findBroadPosPackage(Context context) throws MultipleHostException {
        if (TextUtils.isEmpty(packageOverride)) {
            List<String> availPackage = AndroidUtil.lookForAppsWithAction(context, "com.pax.us.std.renvanix.aidl");
            if (availPackage.size() == 1) {
                return availPackage.get(0);
            }

            if (availPackage.size() > 1) {
                if (BroadPosChecker.useKnownPackages()) {
                    availPackage.retainAll(knownPackages);
                }

                else {
                    availPackage.removeAll(knownPackages);
                }

                if (availPackage.size() != 1) {
                    throw new MultipleHostException();
                }

                return availPackage.get(0);
            }
        } else {
            // find BroadPOS package is override
            if (AndroidUtil.lookForApp(context, packageOverride)) {
                return packageOverride;
            }
        }

        return "";
    }

    public final void addCommonFields(JSONObject jsonObj) throws JSONException {
        jsonObj.put("version", "2");
        jsonObj.put("app_unique", AndroidUtil.getPackageName(context));
    }

    /**
     * Service version 1 or higher aborts through the bridge. Older services get a messenger
     * message instead, tried 3 times with a 200 ms sleep after each failure. A full failure blocks
     * the caller for about 600 ms.
     */
    public boolean cancelTrans() {
        if (serviceVersion >= 1) {
            try {
                bridge.abortTrans();
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }


        for (int i = 0; i < 3; i++) {
            Message msg = Message.obtain();
            msg.what = 2;
            if (messengerConnection.sendToService(msg)) {
                return true;
            }

            SystemClock.sleep(200);
        }

        return false;
    }

    /**
     * Connect to aidl service.<br>
     * Client should call this before doing any other action.
     *
     * @param timeOut if connect not finish in timeout millisecond. System will stop waiting connect finish and return.
     * @return the result of the connect action
     * <ul>
     * <li>"SUCC" -- if connect successful</li>
     * <li>"ERROR:MULTIPLE BROADPOS NOT ALLOWED" -- if RenvaNix_android have multiple hosts</li>
     * <li>"ERROR:BROADPOS NOT FOUND" -- if RenvaNix_android have no host found</li>
     * <li>"CONNECT TIMEOUT" -- if connect timeout</li>
     * </ul>
     */
    @Override
    public String connect(int timeOut) {
        // lock opened once the service is connected
        connectLock = new ConditionVariable();

        if (!connected) {
            // find BroadPOS package name
            String packname;
            try {
                packname = findBroadPosPackage(context);
            } catch (MultipleHostException e) {
                e.printStackTrace();
                return "ERROR:MULTIPLE BROADPOS NOT ALLOWED";
            }

            if (TextUtils.isEmpty(packname)) {
                return "ERROR:BROADPOS NOT FOUND";
            }

            // create aidl service intent
            Intent intentService = new Intent();
            intentService.setAction("com.pax.us.std.renvanix.aidl");
            intentService.setPackage(packname);
            intentService.putExtra("clientPackage", context.getPackageName());

            // start aidl service
            context.bindService(intentService, serviceConnection, Context.BIND_AUTO_CREATE);
            // binding is set before the wait, so disconnect() unbinds even if the connection times
            // out.
            binding = true;
            connectLock.block(timeOut);

            intentService.setAction("com.pax.RenvaNixMessengerService");
            // Older services need the messenger connection
            if (serviceVersion < 1) {
                messengerConnection.connect(packname);
            }
            // Connect timout or connect without expected data return, can not connect to service.
            if (!connected) {
                return "CONNECT TIMEOUT";
            }
        }
        return "SUCC";
    }

    /**
     * Disconnect the communication from RenvaNix_android.
     */
    @Override
    public void disconnect() {
        // disconnect() is keyed on binding, not connected. Each unbind has its own try, so one
        // failure does not skip the other, and both flags are always cleared.
        if (binding) {
            LogStaticWrapper.getLog().d("PaxAIDLConn:disconnect");
            try {
                context.unbindService(serviceConnection);
            } catch (Exception e) {
                LogStaticWrapper.getLog().exceptionLog(e);
            }

            try {
                messengerConnection.disconnect();
            } catch (Exception e) {
                LogStaticWrapper.getLog().exceptionLog(e);
            }
            connected = false;
            binding = false;
        }
    }

    /**
     * Send a request through the aidl bridge.
     *
     * @param cmd Serialized request JSON packet, with some common field added before
     * @return The "msg" part of the aidl bridge return
     */
    @Override
    public String doCommunication(String cmd) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("msg", cmd);
            addCommonFields(jsonObj);
            // JSONObject.toString() escapes "/" as "\/", and this turns it back. For example,
            // "a/b" becomes "a\/b" and then "a/b" again before it is sent.
            String result = bridge.doTrans(jsonObj.toString().replace("\\/", "/"));

            jsonObj = new JSONObject(result);
            return jsonObj.getString("msg");
        } catch (DeadObjectException e) {
            connected = false;
            // The server process had been killed
            LogStaticWrapper.getLog().exceptionLog(e);
            return "ERROR: SERVICE CONNECT EXCEPTION";
        } catch (RemoteException e) {
            connected = false;
            LogStaticWrapper.getLog().exceptionLog(e);
            return "ERROR: SERVICE CONNECT EXCEPTION";
        } catch (JSONException e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            return "ERROR:JSON ERROR";
        }
    }
}
