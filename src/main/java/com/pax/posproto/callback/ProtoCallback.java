package com.pax.posproto.callback;

import java.util.ArrayList;

/**
 * The app's side of a protocol run: onProgress gets each status report of the terminal. After a
 * report that waits for the app, the app hands the commands to send with setHookCmds.
 */
public class ProtoCallback {
    private volatile ArrayList<String> hookCmds;

    public void onProgress(String progress) {
    }

    public ArrayList<String> getHookCmds() {
        return hookCmds;
    }

    public void setHookCmds(ArrayList<String> hookCmds) {
        this.hookCmds = hookCmds;
    }
}
