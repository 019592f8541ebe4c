package com.pax.renvanix.network;

import okhttp3.Response;

/**
 * A link that posts PJ JSON requests over HTTP(S); a post returns null when it fails.
 */
public interface IOkHttpConnection {
    /** Builds the client with the given read timeout in ms; below 0 when that fails. */
    int initClient(int readTimeOut);

    Response postSync(String request);

    Response postSync(String request, int readTimeOut);
}
