/*
 * Sends JSON request strings over HTTPS and returns the OkHttp response, using a TLSv1.2 context,
 * the platform's default trust store and OkHttp's host name check through
 * HostnameBlockingVerifier. initClient builds the client once. After that, the read timeout
 * changes per request without a rebuild: postSync writes readTimeout into a "last-Package" header,
 * and the DynamicConnectTimeout interceptor reads it back and applies it to that call alone. Calls
 * made before a successful initClient return null.
 */
package com.pax.renvanix.network;

import com.pax.renvanix.Log;
import com.pax.poslink.util.LogStaticWrapper;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpsConnection implements IOkHttpConnection {
    protected final String ip;

    protected final int port;

    protected final int timeOut;

    /**
     * Created in the constructor, so initClient only has to configure and build it.
     */
    public final OkHttpClient.Builder builder;

    public OkHttpClient client;

    /**
     * Sent with every request as the "last-Package" header, which DynamicConnectTimeout turns into
     * that call's read timeout; the header also reaches the server.
     */
    public int readTimeout;

    protected LogStaticWrapper.ILog mLog;

    public OkHttpsConnection(String ip, int port, int timeOut, LogStaticWrapper.ILog log) {
        this.ip = ip;
        this.port = port;
        this.timeOut = timeOut;
        this.mLog = log;
        builder = new OkHttpClient.Builder();
    }

    @Override
    public int initClient(int readTimeOut) {
        readTimeout = readTimeOut;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            // The platform's trusted certificates (javax.net.ssl.trustStore where it is set).
            TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustFactory.init((KeyStore) null);
            // Only the first trust manager is used, and the cast requires it to be an
            // X509TrustManager because sslSocketFactory needs one alongside the socket factory.
            X509TrustManager trustManager = (X509TrustManager) trustFactory.getTrustManagers()[0];
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            // The connect timeout here is a fixed 15 seconds, not the constructor's timeOut.
            client = builder.addInterceptor(new DynamicConnectTimeout()).connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(readTimeOut, TimeUnit.MILLISECONDS)
                    .hostnameVerifier(new HostnameBlockingVerifier())
                    .sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                    .build();
            return 0;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }

        // -1 means the SSL setup threw and client keeps its previous value (null on a first call),
        // so postSync returns null.
        return -1;
    }

    @Override
    public Response postSync(String request) {
        if (null == client) return null;

        LogStaticWrapper.ILog log = null == mLog ? LogStaticWrapper.getLog() : mLog;
        log.v(Log.convert2Hex(request, 0));

        Response response = null;
        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(request, MEDIA_TYPE_JSON);

        Request requestJson = new Request.Builder().url("https://" + this.ip + ":" + this.port + "/RenvaNixJSON").header("Connection", "keep-alive").header("Content-Type", "application/json").header("last-Package", readTimeout + "").post(body).build();
        try {
            response = client.newCall(requestJson).execute();
        } catch (IOException e) {
            Log.exceptionLog(e);
        }

        return response;
    }

    @Override
    public Response postSync(String request, int readTimeOut) {
        // Only the header value changes and the client is not rebuilt; the interceptor applies the
        // new value to this call.
        readTimeout = readTimeOut;
        return postSync(request);
    }

    // Applies the read timeout carried in the "last-Package" header to the call
    public class DynamicConnectTimeout implements Interceptor {
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String lastPackage = request.header("last-Package");
            // A missing or non-numeric header makes parseInt throw NumberFormatException and
            // leaves 0, so the call keeps the client's own read timeout.
            int packageReadTimeout = 0;
            try {
                packageReadTimeout = Integer.parseInt(lastPackage);
            } catch (NumberFormatException e) {
            }

            // Example: readTimeout 30000 gives the header "30000", and the call proceeds with a
            // 30000 ms read timeout; 0 or a negative value proceeds unchanged.
            return packageReadTimeout > 0 ? chain.withReadTimeout(packageReadTimeout, TimeUnit.MILLISECONDS).proceed(request) : chain.proceed(request);
        }
    }
}
