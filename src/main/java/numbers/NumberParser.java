package numbers;

/**
 * Parses a decimal number, or gives null where the text is not one.
 */
public final class NumberParser {
    private NumberParser() {
    }

    public static Float toFloatOrNull(String text) {
        try {
            return Float.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
