// Stand-in for the vendor's GL external-printer SDK (outside code, not served): its debug log.
package com.pax.gl.extprinter.impl;

import android.util.Log;

public final class GLExtPrinterDebug {
    private GLExtPrinterDebug() {
    }

    public static void b(String tag, String message) {
        Log.d(tag, message);
    }
}
