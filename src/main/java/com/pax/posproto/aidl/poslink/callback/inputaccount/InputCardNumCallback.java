/*
 * Gets the outcome of a typed card number: the PAN, a Luhn check result, or a failure.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount;

public interface InputCardNumCallback {
    void onFail(String errorCode, String errorMessage);

    void onSuccess(String pan);

    void onLuhnCheckResults(String luhnResult);
}
