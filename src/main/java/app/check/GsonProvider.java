/*
 * Builds a Gson instance that writes null fields, leaves HTML characters unescaped and registers
 * the adapter factory that never supplies an adapter.
 */
package app.check;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public abstract class GsonProvider {

    public static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();

        builder.serializeNulls();


        builder.disableHtmlEscaping();
        builder.registerTypeAdapterFactory(new EmptyTypeAdapterFactory());

        return builder.create();
    }
}
