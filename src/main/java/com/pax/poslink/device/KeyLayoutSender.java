/*
 * Sends custom PIN pad key layouts to a device class loaded through NeptuneBase and called by
 * reflection. The constructor fills the shared key-code table and resolves a singleton plus three
 * methods. Both setCustomLayout variants pack up to 16 keys into a 256-byte buffer of 16-byte
 * records and pass it to either the one-time or the persistent layout method, and setLayoutMode
 * forwards a mode byte. Lookup and call failures are logged, not thrown.
 */
package com.pax.poslink.device;

import android.content.Context;
import android.view.View;

import com.pax.poscomm.posapi.peripheries.NeptuneBase;
import com.pax.poslink.peripheries.PedManager;
import com.pax.poslink.peripheries.PedManager.KeyCode;
import com.pax.poslink.peripheries.PedManager.PedKeyInfo;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KeyLayoutSender implements KeyLayoutSetterApi{
    /**
     * Target singleton and resolved methods; any of them stays null when the reflective lookup
     * failed, and later invoke calls then throw and are caught and logged by the callers.
     */
    public final Object instance;
    public final Method setLayoutMethod;
    public final Method setLayoutOnceMethod;
    public final Method setLayoutModeMethod;

    /**
     * Static and shared by all instances; each constructor call re-puts the same entries, and the
     * static buildKeyLayout reads it, so it is empty until a KeyLayoutSender has been constructed.
     */
    public static final HashMap<PedManager.KeyCode, Byte> keyCodeMap = new HashMap<>();

    public KeyLayoutSender(Context context) {
        // Digit keys map to their ASCII digits; enter, clear and cancel map to the CR, backspace
        // and ESC control bytes.
        keyCodeMap.put(PedManager.KeyCode.KEYCODE_0,  (byte)'0');
        keyCodeMap.put(PedManager.KeyCode.KEYCODE_1,  (byte)'1');
        keyCodeMap.put(PedManager.KeyCode.KEYCODE_2,  (byte)'2');
        keyCodeMap.put(PedManager.KeyCode.KEYCODE_3,  (byte)'3');
        keyCodeMap.put(PedManager.KeyCode.KEYCODE_4,  (byte)'4');
        keyCodeMap.put(PedManager.KeyCode.KEYCODE_5,  (byte)'5');
        keyCodeMap.put(PedManager.KeyCode.KEYCODE_6,  (byte)'6');
        keyCodeMap.put(PedManager.KeyCode.KEYCODE_7,  (byte)'7');
        keyCodeMap.put(PedManager.KeyCode.KEYCODE_8,  (byte)'8');
        keyCodeMap.put(PedManager.KeyCode.KEYCODE_9,  (byte)'9');
        keyCodeMap.put(PedManager.KeyCode.KEYCODE_ENTER,  (byte)0x0D);
        keyCodeMap.put(PedManager.KeyCode.KEYCODE_CLEAR,  (byte)0x08);
        keyCodeMap.put(PedManager.KeyCode.KEYCODE_CANCEL, (byte)0x1B);

        Object inst = null;
        Method layout = null;
        Method layoutOnce = null;
        Method layoutMode = null;
        try {
            // Any exception while loading the class or resolving a method ends the lookup; values
            // found before it are kept and the rest stay null.
            Class<?> clazz = NeptuneBase.loadDex(context).loadClass("");
            inst = clazz.getMethod("getInstance").invoke(null);
            layout = clazz.getMethod("pedSetCustomKeyBoardLayout", new Class[] {byte[].class});
            layoutOnce = clazz.getMethod("pedSetCustomKeyBoardLayoutOnce", new Class[] {byte[].class});
            layoutMode = clazz.getMethod("pedSetKeyBoardLayoutMode", new Class[] {byte.class});
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
        instance = inst;
        setLayoutMethod = layout;
        setLayoutOnceMethod = layoutOnce;
        setLayoutModeMethod = layoutMode;
    }

    /**
     * Record k starts at 16*k: byte 0 is the key code, 1-2 X and 3-4 Y as big-endian 16-bit
     * values, 5-8 width and 9-12 height as big-endian 32-bit values, 13-15 zero. Keys past the
     * 16th are ignored and missing ones become all-zero records.
     */
    public static byte[] buildKeyLayout(List<PedKeyInfo> keyArray) {
        byte[] keys = new byte[256];

        int keyCode, startX, startY, width, height;
        int offset;
        try {
            for (int k = 0; k < 16; k++) // support 16 keys only
            {
                keyCode = 0;
                offset = 16 * k;

                if (k < keyArray.size()) {
                    PedManager.PedKeyInfo info = keyArray.get(k);
                    KeyCode key = info.getKeyCode();

                    // Keys absent from keyCodeMap, null included, are sent as '0'.
                    keyCode = keyCodeMap.containsKey(key) ? keyCodeMap.get(key) : '0';
                    startX = info.getOffsetX();
                    startY = info.getOffsetY();
                    width = info.getWidth();
                    height = info.getHeight();
                } else {
                    startX = startY = width = height = 0;
                }
                keys[offset] = (byte) keyCode;
                // Only the low 16 bits of X and Y survive, e.g. X 300 = 0x012C gives the bytes
                // 0x01, 0x2C.
                keys[offset + 1] = (byte) (startX >> 8);
                keys[offset + 2] = (byte) (startX & 0x000000FF);
                keys[offset + 3] = (byte) (startY >> 8);
                keys[offset + 4] = (byte) (startY & 0x000000FF);
                keys[offset + 5] = (byte) (width >> 24);
                keys[offset + 6] = (byte) (width >> 16 & 0x000000FF);
                keys[offset + 7] = (byte) (width >> 8 & 0x000000FF);
                keys[offset + 8] = (byte) (width & 0x000000FF);
                keys[offset + 9] = (byte) (height >> 24);
                keys[offset + 10] = (byte) (height >> 16 & 0x000000FF);
                keys[offset + 11] = (byte) (height >> 8 & 0x000000FF);
                keys[offset + 12] = (byte) (height & 0x000000FF);
                keys[offset + 13] = (byte) 0;
                keys[offset + 14] = (byte) 0;
                keys[offset + 15] = (byte) 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Runtime failures such as a null list entry are printed and rethrown to the caller
            // before any device call.
            throw e;
        }
        return keys;
    }

    /**
     * Fills records in the map's iteration order, taking each view's on-screen position from
     * getLocationOnScreen and its current size, so views must already be laid out to give non-zero
     * values. A null view keeps its key code but gets zero geometry.
     */
    @Override
    public void setCustomLayout(boolean once, Map<KeyCode, View> keyViews) {
        int x, y, width, height;
        byte keyCode;

        byte[] keys = new byte[256];

        try {

            Iterator<Map.Entry<KeyCode, View>> iterator = keyViews.entrySet().iterator();

            // offset is advanced inside the body while the record is written, then reset to 16 * k
            // by the loop update.
            for (int offset = 0, k = 0; k < 16; offset = 16 * ++k) {
                // support 16 keys only
                x = y = width = height = keyCode = 0;

                if (iterator.hasNext()) {
                    Map.Entry<KeyCode, View> entry = iterator.next();
                    View view = entry.getValue();
                    KeyCode key = entry.getKey();

                    if (view != null) {
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);

                        x = location[0];
                        y = location[1];
                        width = view.getWidth();
                        height = view.getHeight();
                    }
                    keyCode = keyCodeMap.containsKey(key) ? keyCodeMap.get(key) : (byte) '0';
                }
                keys[offset++] = keyCode;
                keys[offset++] = (byte) (x >> 8);
                keys[offset++] = (byte) (x & 0x000000FF);
                keys[offset++] = (byte) (y >> 8);
                keys[offset++] = (byte) (y & 0x000000FF);
                keys[offset++] = (byte) (width >> 24);
                keys[offset++] = (byte) (width >> 16 & 0x000000FF);
                keys[offset++] = (byte) (width >> 8 & 0x000000FF);
                keys[offset++] = (byte) (width & 0x000000FF);
                keys[offset++] = (byte) (height >> 24);
                keys[offset++] = (byte) (height >> 16 & 0x000000FF);
                keys[offset++] = (byte) (height >> 8 & 0x000000FF);
                keys[offset++] = (byte) (height & 0x000000FF);
                keys[offset++] = (byte) 0;
                keys[offset++] = (byte) 0;
                keys[offset++] = (byte) 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        try {
            // once selects the one-time layout method, otherwise the persistent one; both receive
            // the same 256-byte buffer.
            if (once) {
                setLayoutOnceMethod.invoke(instance, keys);
            } else {
                setLayoutMethod.invoke(instance, keys);
            }
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    /**
     * The mode byte is passed as is; a failed invoke is only logged.
     */
    @Override
    public void setLayoutMode(byte mode) {
        try {
            setLayoutModeMethod.invoke(instance, mode);
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    /**
     * Same delivery as the map variant, but positions and sizes come from the PedKeyInfo values
     * via buildKeyLayout, whose exceptions propagate before any device call.
     */
    @Override
    public void setCustomLayout(boolean once, List<PedKeyInfo> list) {
        byte[] buf = buildKeyLayout(list);
        try {
            if (once) {
                setLayoutOnceMethod.invoke(instance, buf);
            } else {
                setLayoutMethod.invoke(instance, buf);
            }
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }
}
