package unnamed;

import com.google.gson.JsonPrimitive;
import com.pax.renvanix.RenvaNixCommon;

/**
 * String-template helpers shared by the whole tree.
 */
public final class Strings {

    private Strings() {
    }

    /** Drops fromEnd characters at the end and fromStart characters at the start of value. */
    public static String strip(String value, int fromEnd, int fromStart) {
        return value.substring(fromStart, value.length() - fromEnd);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /** The prefix followed by the number, as in "SEND DATA ERROR, RET = -1". */
    public static String concat(int value, String prefix) {
        return prefix + value;
    }

    public static String concat(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    /** Appends the ExtData value of key (&lt;key&gt;value&lt;/key&gt;, "" when absent) and the separator. */
    public static String appendExtField(String extData, String key, StringBuilder builder, String separator) {
        return builder.append(RenvaNixCommon.readFromExt(extData, key)).append(separator).toString();
    }

    /** The text of value inside a JSON string: quotes, backslashes and control characters escaped. */
    public static String jsonEscaped(Object value) {
        return strip(new JsonPrimitive(String.valueOf(value)).toString(), 1, 1);
    }

    public static StringBuilder builderOf(String value) {
        return new StringBuilder(value);
    }

    public static String buildTag(String prefix, String name, String suffix) {
        return prefix + name + suffix;
    }

    public static String wrap(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }
}
