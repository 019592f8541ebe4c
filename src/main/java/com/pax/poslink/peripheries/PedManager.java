/*
 * Applies a custom key layout through one shared KeyLayoutSender. getInstance builds the single
 * PedManager and its driver from the first Context it receives. Both layout overloads write layout
 * mode 0, then pass the enable flag to the same setter together with either a key-to-View map or a
 * list of PedKeyInfo rectangles. PedKeyInfo holds one key's code, offset and size, and KeyCode
 * lists the ten digits plus enter, clear and cancel.
 */
package com.pax.poslink.peripheries;

import android.content.Context;
import android.view.View;

import com.pax.poslink.device.KeyLayoutSender;
import com.pax.poslink.device.KeyLayoutSetterApi;

import java.util.List;
import java.util.Map;

public class PedManager {
    /**
     * Set only by getInstance; a PedManager built with new keeps it null, and both layout methods
     * then fail on the first setter call.
     */
    public KeyLayoutSender driver;

    public void setPedKeyBoardLayout(boolean enable, Map<KeyCode, View> viewMap) {
        KeyLayoutSetterApi setter = driver;
        // Both overloads write layout mode 0 before the custom layout, in that order.
        setter.setLayoutMode((byte) 0);
        setter.setCustomLayout(enable, viewMap);
    }

    public void setPedKeyBoardLayout(boolean enable, List<PedKeyInfo> keyInfoList) {
        KeyLayoutSetterApi setter = driver;
        setter.setLayoutMode((byte) 0);
        setter.setCustomLayout(enable, keyInfoList);
    }

    public static class PedKeyInfo {
        public KeyCode keyCode;
        public int offsetX;
        public int offsetY;
        public int width;
        public int height;

        public PedKeyInfo(KeyCode keyCode, int offsetX, int offsetY, int width, int height) {
            this.height = height;
            this.width = width;
            this.keyCode = keyCode;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }

        public int getHeight() {
            return height;
        }

        public KeyCode getKeyCode() {
            return keyCode;
        }

        public int getOffsetX() {
            return offsetX;
        }

        public int getOffsetY() {
            return offsetY;
        }

        public int getWidth() {
            return width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setKeyCode(KeyCode keyCode) {
            this.keyCode = keyCode;
        }

        public void setOffsetX(int offsetX) {
            this.offsetX = offsetX;
        }

        public void setOffsetY(int offsetY) {
            this.offsetY = offsetY;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }

    public static enum KeyCode {
        KEYCODE_0,
        KEYCODE_1,
        KEYCODE_2,
        KEYCODE_3,
        KEYCODE_4,
        KEYCODE_5,
        KEYCODE_6,
        KEYCODE_7,
        KEYCODE_8,
        KEYCODE_9,
        KEYCODE_ENTER,
        KEYCODE_CLEAR,
        KEYCODE_CANCEL,
        ;
    }

    // singleton instance
    public static PedManager instance;

    /**
     * Lazily creates the shared instance under the class lock; a Context passed after the first
     * call is ignored.
     */
    public static synchronized PedManager getInstance(Context context) {
        if (instance == null) {
            PedManager pedManager = new PedManager();
            pedManager.driver = new KeyLayoutSender(context);
            instance = pedManager;
        }
        return instance;
    }

}
