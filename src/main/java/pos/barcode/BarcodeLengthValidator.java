package pos.barcode;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.pax.poslink.print.BarcodeSpec;

import unnamed.Strings;

public final class BarcodeLengthValidator extends BarcodeSpec {
    public BarcodeLengthValidator(int i, int i2, List list, BarcodeRenderer barcodeRenderer) {
        super(i, i2, list, barcodeRenderer);
    }

    /**
     * Accepts only when str starts with a known bracketed prefix and i2 lies within that prefix's
     * range. For example, "[01]…" passes with i2 = 18 and fails with 17.
     */
    @Override
    public final boolean validate(String str, int i, int i2) {
        // The list is rebuilt on every call. The first prefix that matches wins, so entry order
        // matters if prefixes overlap.
        List<AbstractMap.SimpleEntry<String, BarcodeLengthRange>> asList = Arrays.asList(new AbstractMap.SimpleEntry<>("[01]", new BarcodeLengthRange(18, 18)), new AbstractMap.SimpleEntry<>("[02]", new BarcodeLengthRange(18, 18)), new AbstractMap.SimpleEntry<>("[10]", new BarcodeLengthRange(5, 28)), new AbstractMap.SimpleEntry<>("[21]", new BarcodeLengthRange(5, 26)), new AbstractMap.SimpleEntry<>("[11]", new BarcodeLengthRange(10, 10)), new AbstractMap.SimpleEntry<>("[13]", new BarcodeLengthRange(10, 10)), new AbstractMap.SimpleEntry<>("[15]", new BarcodeLengthRange(10, 10)), new AbstractMap.SimpleEntry<>("[17]", new BarcodeLengthRange(10, 10)), new AbstractMap.SimpleEntry<>("[30]", new BarcodeLengthRange(5, 26)), new AbstractMap.SimpleEntry<>("[37]", new BarcodeLengthRange(5, 26)), new AbstractMap.SimpleEntry<>("[400]", new BarcodeLengthRange(6, 26)), new AbstractMap.SimpleEntry<>("[401]", new BarcodeLengthRange(6, 26)), new AbstractMap.SimpleEntry<>("[410]", new BarcodeLengthRange(18, 18)));
        ArrayList<AbstractMap.SimpleEntry<String, BarcodeLengthRange>> arrayList = new ArrayList<>(asList.size() + 10);
        arrayList.addAll(asList);
        // Adds ten entries built from i3 = 0..9 around "[310" and "]", each requiring exactly 12.
        for (int i3 = 0; i3 < 10; i3++) {
            arrayList.add(new AbstractMap.SimpleEntry<>(Strings.wrap(i3, "[310", "]"), new BarcodeLengthRange(12, 12)));
        }
        for (AbstractMap.SimpleEntry<String, BarcodeLengthRange> simpleEntry : arrayList) {
            if (str.startsWith(simpleEntry.getKey())) {
                int min = simpleEntry.getValue().min;
                int max = simpleEntry.getValue().max;
                return i2 >= min && i2 <= max;
            }
        }
        // An unknown prefix is rejected rather than allowed through.
        return false;
    }
}
