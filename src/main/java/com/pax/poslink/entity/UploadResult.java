package com.pax.poslink.entity;

/**
 * What a log upload reports back: the serial number that the upload parameter names.
 */
public class UploadResult {

    public String sn;
}
