package com.pax.poslink.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Turns the null String fields of an object into "", so a packer can join them without writing
 * "null". Nested objects are left as they are.
 */
public final class KillNullUtil {

    private KillNullUtil() {
    }

    public static void killNull(Object object) throws IllegalAccessException {
        if (object == null) {
            return;
        }
        for (Field field : object.getClass().getFields()) {
            if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())
                    && !Modifier.isFinal(field.getModifiers()) && field.get(object) == null) {
                field.set(object, "");
            }
        }
    }
}
