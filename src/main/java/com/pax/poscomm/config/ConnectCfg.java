package com.pax.poscomm.config;

import java.util.Arrays;

/**
 * The settings of one kind of link; two settings are equal when they are of one kind and hold
 * the same values.
 */
public abstract class ConnectCfg {
    private int timeOut;

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    /**
     * The values that equals and hashCode compare, besides the timeout.
     */
    protected abstract Object[] values();

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass() && ((ConnectCfg) obj).timeOut == timeOut
                && Arrays.deepEquals(((ConnectCfg) obj).values(), values());
    }

    @Override
    public int hashCode() {
        return 31 * Arrays.deepHashCode(values()) + timeOut;
    }
}
