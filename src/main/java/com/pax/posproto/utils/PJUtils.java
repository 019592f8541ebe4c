/*
 * Finds the first value stored under a given key anywhere in a JSON text: getJsonContent reads the
 * text's first JSON value and passes it to find, which walks objects and arrays depth first and
 * returns the match as text.
 */
package com.pax.posproto.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class PJUtils {
    private PJUtils() {
    }

    /**
     * The first value named key found in the JSON, searched depth first, as text; null when the
     * JSON is unreadable or has no such key.
     */
    public static String getJsonContent(String json, String key) {
        try {
            return find(new JSONTokener(json).nextValue(), key);
        } catch (JSONException e) {
            return null;
        }
    }

    private static String find(Object node, String key) throws JSONException {
        if (node instanceof JSONObject) {
            JSONObject obj = (JSONObject) node;
            // The object's own key is checked before any child, so {"a":{"k":2},"k":1} gives "1".
            if (obj.has(key)) {
                // A nested object or array comes back as its JSON text.
                return obj.get(key).toString();
            }
            for (java.util.Iterator<String> it = obj.keys(); it.hasNext(); ) {
                String found = find(obj.get(it.next()), key);
                if (found != null) {
                    return found;
                }
            }
        } else if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            for (int i = 0; i < array.length(); i++) {
                String found = find(array.get(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
