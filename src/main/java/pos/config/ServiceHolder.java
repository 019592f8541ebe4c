/*
 * Bundles a Context, a Config and a Dispatcher as final fields, all set once in the constructor.
 */
package pos.config;

import android.content.Context;

import app.receipt.Config;

import messaging.Dispatcher;

public final class ServiceHolder {
    public final Context context;
    public final Config config;
    public final Dispatcher dispatcher;

    public ServiceHolder(Context context, Config config, Dispatcher eventDispatcher) {
        this.context = context;
        this.config = config;
        this.dispatcher = eventDispatcher;
    }
}
