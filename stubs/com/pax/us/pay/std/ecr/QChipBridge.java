// Stand-in for the on-device payment app's QChip AIDL interface (a host): starts and stops the
// early card detection. Only the in-process binder is served (terminal.PaymentApp).
package com.pax.us.pay.std.ecr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface QChipBridge extends IInterface {
    /** "" when QChip is not served, "UNSUPPORT" for a mode not served, else the detection started. */
    String doQChip(QChipListener listener, String json) throws RemoteException;

    void stopQChip(String json) throws RemoteException;

    abstract class Stub extends Binder implements QChipBridge {
        static final String DESCRIPTOR = "com.pax.us.pay.std.ecr.QChipBridge";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static QChipBridge asInterface(IBinder binder) {
            return binder == null ? null : (QChipBridge) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
