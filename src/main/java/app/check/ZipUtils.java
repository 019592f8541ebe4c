/*
 * Static string, hex and zip helpers. countOccurrences counts non-overlapping matches, hexToBytes
 * turns hex text into bytes, and zipFiles packs regular files into an in-memory zip archive.
 */
package app.check;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public abstract class ZipUtils { public static  final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static boolean isEmpty(String input) {
        return input == null || input.length() == 0;
    }

     public static int countOccurrences(String sourceString, String mark) {
        // A null, empty or all-whitespace source or mark gives 0, so " " as the mark is never
        // counted.
        if (sourceString != null && mark != null && !"".equals(sourceString.trim()) && !"".equals(mark.trim())) {
            int count = 0;

            // The search resumes after the end of each match, so matches never overlap: "aaaa"
            // with mark "aa" counts 2, not 3.
            for (int index = 0; (index = sourceString.indexOf(mark, index)) != -1; ++count) {
                index += mark.length();
            }

            return count;
        } else {
            return 0;
        }
    }

     public static byte[] hexToBytes(String hexString) {
        // Odd-length input gets a leading zero, so "abc" becomes "0abc" and yields bytes 0x0a and
        // 0xbc.
        if (hexString.length() % 2 != 0) {
            hexString = "0".concat(hexString);
        }

        char[] hexChars = hexString.toCharArray();
        byte[] bytes = new byte[hexChars.length / 2];

        for (int index = 0; index < bytes.length; ++index) {
            // Each pair of characters is parsed base 16 and narrowed to a byte, so "ff" gives 255
            // and then -1. A non-hex character throws NumberFormatException.
            bytes[index] = (byte) Integer.parseInt(String.valueOf(hexChars[index * 2]) + hexChars[index * 2 + 1], 16);
        }

        return bytes;
    }

        public static void zipFiles(ArrayList<File> srcFileList, ByteArrayOutputStream byteArrayOutputStream) {
        ZipOutputStream zipOutputStream = null;

        try {
            zipOutputStream = new ZipOutputStream(byteArrayOutputStream);
            int i = 0;

            // Only regular files are added. Directories and missing paths are skipped without an
            // error.
            for (int size = srcFileList.size(); i < size; ++i) {
                File srcFile = srcFileList.get(i);
                if (srcFile.isFile()) {
                    int len;
                    byte[] buf = new byte[2048];
                    // Each entry is named only by the file's name, so two files with the same name
                    // from different folders make putNextEntry throw a ZipException "duplicate
                    // entry".
                    zipOutputStream.putNextEntry(new ZipEntry(srcFile.getName()));
                    try (FileInputStream in = new FileInputStream(srcFile)) {
                        while ((len = in.read(buf)) != -1) {
                            zipOutputStream.write(buf, 0, len);
                        }
                    }

                    zipOutputStream.closeEntry();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            // All failures, including I/O errors, reach the caller as an unchecked
            // RuntimeException that wraps the cause.
            throw new RuntimeException("zip error from ZipUtils", exception);
        } finally {
            // Closing writes the zip's central directory into the byte stream. The caller's bytes
            // form a complete archive only after this method returns.
            if (zipOutputStream != null) {
                try {
                    zipOutputStream.close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }

        }

    }
}
