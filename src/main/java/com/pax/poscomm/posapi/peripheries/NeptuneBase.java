package com.pax.poscomm.posapi.peripheries;

import android.content.Context;

/**
 * Gives the class loader through which the peripheral classes reach the terminal API
 * (com.pax.api.*). The API is installed with the app, so the loader that loaded this class
 * resolves it; a context is not needed and may be null.
 */
public class NeptuneBase {

    public static ClassLoader loadDex(Context context) {
        return NeptuneBase.class.getClassLoader();
    }
}
