/*
 * Static helpers for OkHttp replies and I/O failures. One reads the body of a reply. The other
 * maps an IOException to a negative result code by its exception type and falls back to the
 * caller's code.
 */
package com.pax.poscomm.net.utils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public final class NETUtils {
    private NETUtils() {
    }

    /**
     * The body of a reply with status 200, else null.
     */
    public static byte[] getBufferFromOkHttpResponse(Response response) throws IOException {
        // The try-with-resources closes the body whether or not its bytes are read, which releases
        // the reply's resources.
        try (ResponseBody body = response.body()) {
            return response.code() == 200 && body != null ? body.bytes() : null;
        }
    }

    /**
     * -110 no connection, -120 timeout, -130 unknown host, -140 TLS failure, else defaultCode.
     */
    public static int getFriendlyErrorCode(IOException e, int defaultCode) {
        if (e instanceof SocketTimeoutException) {
            return -120;
        } else if (e instanceof ConnectException || e instanceof NoRouteToHostException) {
            return -110;
        } else if (e instanceof UnknownHostException) {
            return -130;
        } else if (e instanceof SSLException) {
            return -140;
        }
        // Any other IOException, for example an EOFException, falls through to the caller's code.
        return defaultCode;
    }
}
