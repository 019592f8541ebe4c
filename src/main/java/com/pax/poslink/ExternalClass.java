package com.pax.poslink;

import java.util.EnumMap;
import java.util.Map;

/**
 * Objects of the host device's own SDK that the host app registers, such as the Casio register's
 * serial port class; UartConnection picks its port by which one is registered.
 */
public final class ExternalClass {
    public enum CLASSTYPE {
        UART_CASIO_VR100,
        UART_CASIO_VR7000
    }

    private static final Map<CLASSTYPE, Object> CLASSES = new EnumMap<>(CLASSTYPE.class);

    private ExternalClass() {
    }

    public static synchronized void setExtClass(CLASSTYPE type, Object value) {
        if (value == null) {
            CLASSES.remove(type);
        } else {
            CLASSES.put(type, value);
        }
    }

    public static synchronized Object getExtClass(CLASSTYPE type) {
        return CLASSES.get(type);
    }
}
