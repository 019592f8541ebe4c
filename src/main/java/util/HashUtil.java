package util;

/**
 * Hash helper of the receipt models: folds one more field into a 31-based hash.
 */
public final class HashUtil {
    private HashUtil() {
    }

    public static int combineHash(String value, int hash, int multiplier) {
        return (value.hashCode() + hash) * multiplier;
    }
}
