/*
 * A CommCfg that adds the BLUETOOTH, AIDL and USB type names and carries an Android Context. Its
 * ConfigBuilder keeps the application context of whatever Context it is given and sets up logging
 * once. Its build delegates to the base builder and attaches the context only when a config was
 * actually produced.
 */
package com.pax.poscomm.config;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.pax.poscomm.utils.CommLog;

import app.io.DebugLog;

@Keep
public class CommCfg extends BaseCommCfg {

    public static final String BT = "BLUETOOTH";
    public static final String AIDL = "AIDL";
    public static final String USB = "USB";

    private Context context;

    public CommCfg(String commtype, ConnectCfg connectCfg) {
        super(commtype, connectCfg);
    }

    public static class ConfigBuilder extends BaseConfigBuilder {

        public final Context appContext;

        /**
         * Set android context
         *
         * @param context context whose application context is kept
         */
        public ConfigBuilder(@NonNull Context context) {
            this.appContext = context.getApplicationContext();
            CommLog.oneTimeInitAndroid(context);
        }

        @Override
        public CommCfg build() {
            // The null check covers a Context whose getApplicationContext returned null.
            if (appContext == null) {
                DebugLog.log("Context can't be null");
                return null;
            }
            CommCfg commCfg = super.build();
            if (commCfg != null) {
                commCfg.setContext(appContext);
            }
            return commCfg;
        }
    }

    /**
     * Only ConfigBuilder calls this, so a CommCfg made with the plain constructor has a null
     * context.
     */
    private void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }
}
