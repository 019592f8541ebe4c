package com.pax.posproto.entity;

/**
 * errCode 0 and the answer in body, or a negative errCode with errMsg.
 */
public class ProtoResult {
    public int errCode;
    public String errMsg = "";
    public String body = "";

    public boolean isSuccess() {
        return errCode == 0;
    }

    @Override
    public String toString() {
        return "ProtoResult{errCode=" + errCode + ", errMsg='" + errMsg + "', body='" + body + "'}";
    }
}
