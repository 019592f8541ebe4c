/*
 * An HTTPS connection with two modes chosen by isJson. In JSON mode, connect builds an OkHttp
 * client over TLSv1.2 with the platform trust manager, and write posts the payload and stores the
 * whole response body. Read then hands that body over once. Otherwise each call falls back to the
 * inherited SSL socket behaviour, and write first turns the payload into a URL. The timeout
 * travels in a request header, so an interceptor can apply it per call.
 */
package com.pax.poscomm.net.https;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.pax.poscomm.config.CommCfg;
import com.pax.poscomm.entity.CommRequest;
import com.pax.poscomm.entity.CommResponse;
import com.pax.poscomm.net.ssl.NET_ssl;
import com.pax.poscomm.net.utils.NETUtils;
import com.pax.poscomm.utils.CommLog;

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

@Keep
public class NET_https extends NET_ssl {
    /**
     * Holds the body from the last JSON write; read consumes it and resets it to null, so each
     * body is delivered once.
     */
    public byte[] recvBuffer = null;
    private OkHttpClient okHttpClient;
    private OkHttpClient.Builder builder;

    public NET_https(CommCfg commCfg) {
        super(commCfg);
    }

    @Override
    public int connect() {
        // JSON mode opens no socket here; write needs okHttpClient, so connect must succeed first.
        if(isJson){
            CommLog.print("NET_okHttps.connect()");
            CommLog.d(getCommCfgStr(commCfg));
            //1. create OkHttp client
            try {
                builder = new OkHttpClient.Builder();
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                //set the platform default X509TrustManager
                X509TrustManager trustManager = getDefaultTrustManager();
                // Null key managers mean no client certificate is offered, and server certificates
                // are checked by the default trust manager.
                sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
                okHttpClient = builder
                        //create dynamicInterceptor to add the dynamic read timeout of ReadTimeout
                        .addInterceptor(new DynamicConnectTimeout())
                        //Sets the default connect timeout for new connections.
                        .connectTimeout(timeOut, TimeUnit.MILLISECONDS)
                        //Sets the default read timeout for new connections.
                        .readTimeout(timeOut, TimeUnit.MILLISECONDS)
                        .sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                        .build();
                return 0;
            } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
                e.printStackTrace();
                return -1;
            }
        }else{
            return super.connect();
        }
    }

    private static X509TrustManager getDefaultTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore selects the platform's default trust store, and the first X509 manager
        // found is used.
        factory.init((KeyStore) null);
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new KeyStoreException("No X509TrustManager available");
    }

    @Override
    public void reset() {
        // JSON mode has no socket to reset or close, so reset and disconnect do nothing in that
        // mode.
        if(!isJson) super.reset();
    }

    @Override
    public void disconnect() {
        if(!isJson) super.disconnect();
    }

    @Override
    public boolean ready() {
        // JSON mode reports ready at once; an unreachable server shows up only when write fails.
        if(isJson){
            return true;
        }else{
            return super.ready();
        }
    }

    @Override
    public int write(CommRequest commRequest) {
        if (isJson) {
            CommLog.d("NET_okHttps.write() : " + commRequest.getData());
            //1. generate submit post body
            MediaType contentType = MediaType.parse("application/json");
            String requestStr = commRequest.getData();
            RequestBody reqBody = RequestBody.create(requestStr, contentType);
            //2. generate submit request
            String destinationUrl = "https://" + ip + ":" + port + "/" + path;
            // The URL is https, ip, port, then a slash and path, so port 443 and path pay end it
            // in :443/pay. The last-Package header carries timeOut for DynamicConnectTimeout.
            Request request = new Request.Builder()
                    .url(destinationUrl)
                    .header("Connection", "keep-alive")
                    .header("Content-Type", "application/json")
                    .header("last-Package", "" + timeOut) //use header to pass dynamic ReadTimeout
                    .post(reqBody)
                    .build();
            CommLog.d(request.toString());
            //3. submit
            try {
                Response response = okHttpClient.newCall(request).execute();
                recvBuffer = NETUtils.getBufferFromOkHttpResponse(response);
                return 0;
            } catch (IOException e) {
                CommLog.exceptionLog(e);
                // IO failures are mapped by NETUtils with -150 as the fallback code, and
                // recvBuffer is left unchanged.
                return NETUtils.getFriendlyErrorCode(e, -150);
            }
        } else {
            String destIpPort = ip + ":" + port;
            // The caller's CommRequest is changed in place, so sending the same object again would
            // wrap the URL a second time.
            String requestStrReal = "http://" + destIpPort + "?" + commRequest.getData();
            commRequest.setData(requestStrReal);
            return super.write(commRequest);
        }

    }

    @Override
    public int read(CommResponse recvResponse) {
        if (isJson) {
            // Returns -200 when there is no stored body, because no write succeeded or the body
            // was already read.
            if (recvBuffer == null) {
                return -200;
            }
            recvResponse.setReadByBuffer(recvBuffer);
            recvBuffer = null;
            // Returns the full body length, replacing any recv length set on the response earlier.
            return recvResponse.getRecvBuffer().length;
        }
        else{
            return super.read(recvResponse);
        }

    }


    /**
     * Reads the last-Package header and, for a positive value, overrides the read timeout for that
     * call only.
     */
    public static class DynamicConnectTimeout implements Interceptor {

        @NonNull
        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {
            Request request = chain.request();
            String dynamicTimeout = request.header("last-Package");
            int timeoutMs = 0;
            if (dynamicTimeout != null) {
                timeoutMs = Integer.parseInt(dynamicTimeout);
            }
            // For example, header 8000 gives an 8000 ms read timeout, while a missing header or 0
            // keeps the client's timeout.
            if (timeoutMs > 0) {
                return chain.withReadTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                        .proceed(chain.request());
            } else {
                return chain.proceed(chain.request());
            }
        }
    }
}
