package strings;

/**
 * Joins the elements' text with a separator, as the error replies list their messages.
 */
public final class Joiner {
    private Joiner() {
    }

    /**
     * prefix, postfix and truncated stand for "" when null; mask is the caller's defaults mask.
     */
    public static String joinToString(Iterable<?> items, CharSequence separator, CharSequence prefix,
                                      CharSequence postfix, CharSequence truncated, int mask) {
        StringBuilder joined = new StringBuilder(prefix == null ? "" : prefix);
        String sep = "";
        for (Object item : items) {
            joined.append(sep).append(item);
            sep = separator.toString();
        }
        return joined.append(postfix == null ? "" : postfix).toString();
    }
}
