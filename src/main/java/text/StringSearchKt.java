package text;

/**
 * String tests of the Kotlin standard library, reached under this name.
 */
public final class StringSearchKt {
    private StringSearchKt() {
    }

    public static boolean endsWith(String text, String suffix, boolean ignoreCase) {
        return kotlin.text.StringsKt.endsWith(text, suffix, ignoreCase);
    }
}
