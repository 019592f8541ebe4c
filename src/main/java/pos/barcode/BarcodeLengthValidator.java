/*
 * Checks barcode data against a table of bracketed prefixes, each with inclusive length bounds,
 * and passes its construction arguments through to BarcodeSpec unchanged.
 */
package pos.barcode;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.pax.poslink.print.BarcodeSpec;

import unnamed.Strings;

public final class BarcodeLengthValidator extends BarcodeSpec {
    public BarcodeLengthValidator(int typeId, int mode, List sizes, BarcodeRenderer renderer) {
        super(typeId, mode, sizes, renderer);
    }

    /**
     * Accepts only when data starts with a known bracketed prefix and length lies within that
     * prefix's range. For example, "[01]…" passes with length = 18 and fails with 17.
     */
    @Override
    public final boolean validate(String data, int size, int length) {
        // The table is rebuilt on every call. Entries are tried in list order, and the first
        // prefix that data starts with decides the result, so order matters if one prefix begins
        // another.
        List<AbstractMap.SimpleEntry<String, BarcodeLengthRange>> fixedPrefixes = Arrays.asList(new AbstractMap.SimpleEntry<>("[01]", new BarcodeLengthRange(18, 18)), new AbstractMap.SimpleEntry<>("[02]", new BarcodeLengthRange(18, 18)), new AbstractMap.SimpleEntry<>("[10]", new BarcodeLengthRange(5, 28)), new AbstractMap.SimpleEntry<>("[21]", new BarcodeLengthRange(5, 26)), new AbstractMap.SimpleEntry<>("[11]", new BarcodeLengthRange(10, 10)), new AbstractMap.SimpleEntry<>("[13]", new BarcodeLengthRange(10, 10)), new AbstractMap.SimpleEntry<>("[15]", new BarcodeLengthRange(10, 10)), new AbstractMap.SimpleEntry<>("[17]", new BarcodeLengthRange(10, 10)), new AbstractMap.SimpleEntry<>("[30]", new BarcodeLengthRange(5, 26)), new AbstractMap.SimpleEntry<>("[37]", new BarcodeLengthRange(5, 26)), new AbstractMap.SimpleEntry<>("[400]", new BarcodeLengthRange(6, 26)), new AbstractMap.SimpleEntry<>("[401]", new BarcodeLengthRange(6, 26)), new AbstractMap.SimpleEntry<>("[410]", new BarcodeLengthRange(18, 18)));
        // The capacity leaves room for the ten generated entries added below.
        ArrayList<AbstractMap.SimpleEntry<String, BarcodeLengthRange>> prefixes = new ArrayList<>(fixedPrefixes.size() + 10);
        prefixes.addAll(fixedPrefixes);
        // Adds ten entries built from digit = 0..9 around "[310" and "]", each requiring exactly 12.
        for (int digit = 0; digit < 10; digit++) {
            prefixes.add(new AbstractMap.SimpleEntry<>(Strings.wrap(digit, "[310", "]"), new BarcodeLengthRange(12, 12)));
        }
        for (AbstractMap.SimpleEntry<String, BarcodeLengthRange> entry : prefixes) {
            if (data.startsWith(entry.getKey())) {
                int min = entry.getValue().min;
                int max = entry.getValue().max;
                // Bounds are inclusive: for "[10]", lengths 5 through 28 pass, while 4 and 29
                // fail.
                return length >= min && length <= max;
            }
        }
        // Data that starts with none of the prefixes is rejected whatever its length.
        return false;
    }
}
