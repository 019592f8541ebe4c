/*
 * Checks the ZipUtils helpers and the shared Gson. Zipping keeps only regular files, under their
 * bare names. The tests also cover hex decoding, counting and emptiness, and a Gson that writes
 * nulls and leaves HTML characters unescaped.
 */
package app.check;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void zipsRegularFilesUnderTheirNames() throws Exception {
        File one = folder.newFile("one.log");
        Files.write(one.toPath(), "first".getBytes(StandardCharsets.UTF_8));
        File two = folder.newFile("two.log");
        Files.write(two.toPath(), "second".getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The folder between the two files must be left out of the archive.
        ZipUtils.zipFiles(new ArrayList<>(Arrays.asList(one, folder.newFolder("dir"), two)), zip);

        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                entries.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        // Map equality also proves that the entry names carry no directory part and that there is
        // no third entry.
        assertEquals(Map.of("one.log", "first", "two.log", "second"), entries);
    }

    @Test
    public void hexCountsAndEmptiness() {
        // An odd-length hex string is read as if it had a leading zero: "abc" gives 0x0a, 0xbc.
        assertArrayEquals(new byte[] {0x0a, (byte) 0xbc}, ZipUtils.hexToBytes("abc"));
        // Matches do not overlap: "aaaa" holds "aa" twice, not three times.
        assertEquals(2, ZipUtils.countOccurrences("aaaa", "aa"));
        assertEquals(0, ZipUtils.countOccurrences(" ", "a"));
        assertTrue(ZipUtils.isEmpty(null));
        assertTrue(ZipUtils.isEmpty(""));
        // Only null and "" count as empty; whitespace does not.
        assertFalse(ZipUtils.isEmpty(" "));
    }

    static class Holder {
        String name;
        String ref = "R&1";
    }

    @Test
    public void gsonKeepsNullsAndHtml() {
        assertEquals("{\"name\":null,\"ref\":\"R&1\"}", GsonProvider.createGson().toJson(new Holder()));
    }
}
