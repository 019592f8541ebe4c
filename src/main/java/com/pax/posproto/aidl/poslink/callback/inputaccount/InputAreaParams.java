package com.pax.posproto.aidl.poslink.callback.inputaccount;

/**
 * Where the terminal shows its secure input area, in pixels of its screen.
 */
public class InputAreaParams {
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
}
