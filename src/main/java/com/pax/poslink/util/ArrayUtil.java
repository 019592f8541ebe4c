package com.pax.poslink.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * List and map helpers of the scan decoder and the modem.
 */
public class ArrayUtil {

    /**
     * True when list holds every element of subList.
     */
    public static boolean listContainsSubList(List list, List subList) {
        return list.containsAll(subList);
    }

    /**
     * The keys under which map holds value.
     */
    public static List getKeyListFromValue(Map map, Object value) {
        List<Object> keys = new ArrayList<>();
        for (Object entry : map.entrySet()) {
            if (Objects.equals(value, ((Map.Entry) entry).getValue())) {
                keys.add(((Map.Entry) entry).getKey());
            }
        }
        return keys;
    }

    public static void addByteArray(List<Byte> list, byte[] bytes) {
        for (byte b : bytes) {
            list.add(b);
        }
    }

    public static byte[] byteListToArray(List<Byte> list) {
        byte[] bytes = new byte[list.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = list.get(i);
        }
        return bytes;
    }
}
