// Stand-in for the on-device payment app's QChip listener interface (a host): the client's
// listener that a QChip detection is started with; the code only passes it on.
package com.pax.us.pay.std.ecr;

import android.os.IInterface;

public interface QChipListener extends IInterface {
}
