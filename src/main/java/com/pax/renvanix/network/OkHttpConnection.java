/*
 * Sends JSON request strings over plain HTTP to the address given at construction and returns the
 * OkHttp response. initClient must run first because it creates the builder and the client that
 * both postSync overloads use; until then postSync returns null. The overload that takes a read
 * timeout rebuilds the client from the same builder, so that timeout stays in effect for later
 * calls.
 */
package com.pax.renvanix.network;

import com.pax.renvanix.Log;
import com.pax.poslink.util.LogStaticWrapper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpConnection implements IOkHttpConnection {

    protected final String ip;

    protected final int port;

    protected final int timeOut;

    /**
     * Kept so postSync(request, readTimeOut) can build a client with a new read timeout; it stays
     * null until initClient runs.
     */
    public OkHttpClient.Builder builder;

    public OkHttpClient client;

    protected LogStaticWrapper.ILog mLog;

    /**
     * Without a log, postSync falls back to the global LogStaticWrapper log.
     */
    public OkHttpConnection(String ip, int port, int timeOut) {
        this.ip = ip;
        this.port = port;
        this.timeOut = timeOut;
    }

    public OkHttpConnection(String ip, int port, int timeOut, LogStaticWrapper.ILog log) {
        this.ip = ip;
        this.port = port;
        this.timeOut = timeOut;
        this.mLog = log;
    }

    @Override
    public int initClient(int readTimeOut){
        builder = new OkHttpClient.Builder();
        // The connect timeout comes from the constructor and the read timeout from the argument,
        // both in milliseconds; the method always returns 0.
        client = builder.connectTimeout(timeOut, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeOut, TimeUnit.MILLISECONDS)
                .build();
        return 0;
    }

    @Override
    public Response postSync(String request) {
        if(null==client) return null;
        LogStaticWrapper.ILog log = null == mLog ? LogStaticWrapper.getLog() : mLog;
        log.v(Log.convert2Hex(request, 0));
        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(request,MEDIA_TYPE_JSON);
        Request requestJson = new Request.Builder()
                .url("http://" + ip + ":" + port + "/RenvaNixJSON")
                .header("Connection","keep-alive")
                .header("Content-Type","application/json")
                .post(body)
                .build();

        // Stays null when the call throws IOException, so callers get null both for a missing
        // client and for a failed call; a non-null Response belongs to the caller, who must close
        // it.
        Response response = null;
        try {
            response = client.newCall(requestJson).execute();
        } catch (IOException e) {
            Log.exceptionLog(e);
        }
        return response;
    }

    @Override
    public Response postSync(String request, int readTimeOut) {
        client = builder.connectTimeout(timeOut, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeOut, TimeUnit.MILLISECONDS)
                .build();

        return postSync(request);
    }
}
