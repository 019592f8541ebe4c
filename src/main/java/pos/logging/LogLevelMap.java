/*
 * Maps LogSetting.LOGLEVEL ordinals to switch indexes: ERROR to 1, DEBUG to 2 and every other
 * level to 0. A missing constant is skipped through its NoSuchFieldError catch.
 */
package pos.logging;

import com.pax.renvanix.LogSetting;

public abstract class LogLevelMap {
    public static final int[] $SwitchMap$com$pax$renvanix$LogSetting$LOGLEVEL = new int[LogSetting.LOGLEVEL.values().length];

    static {
        try {
            $SwitchMap$com$pax$renvanix$LogSetting$LOGLEVEL[LogSetting.LOGLEVEL.ERROR.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$pax$renvanix$LogSetting$LOGLEVEL[LogSetting.LOGLEVEL.DEBUG.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
