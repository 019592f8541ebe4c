package com.pax.poslink.device;

import android.view.View;

import com.pax.poslink.peripheries.PedManager.KeyCode;
import com.pax.poslink.peripheries.PedManager.PedKeyInfo;

import java.util.List;
import java.util.Map;

/**
 * Sets the PED's on-screen keypad: the layout mode, and the keys' places taken from views or given
 * as rectangles, for every PIN entry or only the next one.
 */
public interface KeyLayoutSetterApi {

    void setLayoutMode(byte mode);

    void setCustomLayout(boolean once, Map<KeyCode, View> keyViews);

    void setCustomLayout(boolean once, List<PedKeyInfo> list);
}
