/*
 * Enumerates the contactless reader's error kinds. Each kind carries an English message that
 * PiccException uses as its text.
 */
package com.pax.poslink.exceptions;

/**
 * Errors of the contactless reader. The English message is the constant's name in words until
 * setErrMsgEn replaces it.
 */
public enum EPiccException {
    INTERFACE_CHIP_DOES_NOT_EXIST_OR_ABNORMAL,
    PARAMETER_ERROR,
    RF_MODULE_CLOSE,
    NOT_DETECT_CARD,
    COMMUNICATION_CONFLICT,
    PROTOCOL_ERROR_DATA,
    CARD_NO_ACTIVATION,
    MULTI_CARD_CONFLICT,
    NO_RESPONSE_TIMEOUT,
    PROTOCOL_ERROR,
    COMMUNICATION_TRANSMISSION_ERROR,
    M1_CARD_AUTHENTICATION_FAILURE,
    SECTOR_IS_NOT_CERTIFIED,
    VALUE_BLOCK_FORMAT_ERROR,
    CARD_IS_STILL_IN_SENSING_AREA,
    CARD_STATUS_ERROR,
    UNKNOWN_ERROR,
    DEVICES_ERR_UNEXPECTED,
    DEVICES_ERR_INVALID_ARGUMENT,
    DEVICES_ERR_CONNECT,
    DEVICES_ERR_NO_SUPPORT,
    DEVICES_ERR_NO_PERMISSION,
    RPC_BUSY;

    /**
     * For example, RF_MODULE_CLOSE starts with the message "RF MODULE CLOSE".
     */
    public String errMsgEn = name().replace('_', ' ');

    /**
     * This changes the one shared constant for the whole process, not a single error instance. It
     * returns that constant so calls can be chained.
     */
    public EPiccException setErrMsgEn(String errMsgEn) {
        this.errMsgEn = errMsgEn;
        return this;
    }
}
