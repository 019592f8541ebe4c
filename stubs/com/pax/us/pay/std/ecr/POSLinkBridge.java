// Stand-in for the on-device payment app's AIDL interface (a host): the bridge that takes a
// request and returns its reply. Only the in-process binder is served (terminal.PaymentApp).
package com.pax.us.pay.std.ecr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface POSLinkBridge extends IInterface {
    /** JSON with "public_key" and "version_name". */
    String init() throws RemoteException;

    /** JSON {"msg": request, ...} in, JSON {"msg": reply} out. */
    String doTrans(String request) throws RemoteException;

    void abortTrans() throws RemoteException;

    abstract class Stub extends Binder implements POSLinkBridge {
        static final String DESCRIPTOR = "com.pax.us.pay.std.ecr.POSLinkBridge";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static POSLinkBridge asInterface(IBinder binder) {
            return binder == null ? null : (POSLinkBridge) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
