/*
 * The result holder for a read, used in one of two modes. In buffer mode the caller supplies a
 * byte array and a read length. In string mode the reader stores text in recvString. Each mode
 * clears the other's fields, so a response carries one kind of result at a time.
 */
package com.pax.poscomm.entity;

import androidx.annotation.Keep;

import com.pax.poscomm.utils.ProxyUtils;
import com.pax.poscomm.utils.StringUtils;

import java.util.Arrays;

import app.io.DebugLog;

@Keep
public class CommResponse {

    private int timeout;
    private byte[] recvBuffer;
    private int recvLength;
    private String recvString;

    public static CommResponse createResponse(String commType) {
        if (!StringUtils.isEmpty(commType)) {
            return ProxyUtils.getCommResponse(commType);
        }
        DebugLog.log("Unsupported comm type");
        return null;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * String mode clears the buffer and length but keeps any earlier recvString until a reader
     * overwrites it.
     */
    public void setReadByString() {
        this.recvLength = 0;
        this.recvBuffer = null;
    }

    public void setReadByBuffer(byte[] recvBuffer) {
        // The whole array length becomes the read length, and a null array throws
        // NullPointerException.
        setReadByBuffer(recvBuffer, recvBuffer.length);
    }

    public void setReadByBuffer(byte[] recvBuffer, int recvLength) {
        this.recvBuffer = recvBuffer;
        this.recvLength = recvLength;
        // Clearing recvString keeps a stale string from being mistaken for the result of a buffer
        // read.
        this.recvString = null;
    }

    public String getRecvString() {
        return recvString;
    }

    public void setRecvString(String recvString) {
        this.recvString = recvString;
    }

    public int getRecvLength() {
        return recvLength;
    }

    public byte[] getRecvBuffer() {
        return recvBuffer;
    }

    @Override
    public String toString() {
        return "CommResponse{" +
                "timeout=" + timeout +
                ", recvBuffer=" + Arrays.toString(recvBuffer) +
                ", recvLength=" + recvLength +
                ", recvString='" + recvString + '\'' +
                '}';
    }
}
