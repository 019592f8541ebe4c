package com.pax.poslink.aidl;

/**
 * Receives the response of a request once its exchange with the terminal has ended.
 */
public interface BaseRenvaNixCallback<T> {
    void onFinish(T response);
}
