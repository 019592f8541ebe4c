package com.pax.renvanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pax.poslink.device.ExtDataUtil;
import com.pax.poslink.internal.model.ExtDataName;
import com.pax.poslink.util.LogStaticWrapper;
import com.pax.renvanix.log.FileLogger;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void logsMaskedMessagesAndExceptionsThroughTheFileLogger() throws Exception {
        File dir = folder.newFolder();
        FileLogger.init(true, dir.getPath(), "POSLog");
        try {
            String sent = Log.convert2Hex("\u0002T00\u001c1.64\u001c01\u001c1000\u001c4111111111111111\u001f1225\u0003", 0);
            LogStaticWrapper.getLog().v(sent);
            Log.exceptionLog(new IllegalStateException("boom"));
            FileLogger.executor.submit(() -> { }).get();
        } finally {
            FileLogger.init(false, null, "");
        }
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        String text = new String(Files.readAllBytes(new File(dir, "POSLog" + day + ".log").toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.matches("(?s).* V LogTest\\.java\\[\\d+\\]\\(logsMaskedMessagesAndExceptionsThroughTheFileLogger\\)\\[\\d+\\]"
                + "RenvaNix Send Message =\\[02\\]T00\\[1c\\]1\\.64\\[1c\\]01\\[1c\\]1000\\[1c\\]\\*{12}1111\\[1f\\]1225\\[03\\]\n"
                + ".* E LogTest\\.java\\[\\d+\\]\\(logsMaskedMessagesAndExceptionsThroughTheFileLogger\\)\\[\\d+\\]"
                + "Exception: java.lang.IllegalStateException: boom\n.*"));
        assertFalse(text.contains("4111111111111111"));
    }

    public static class Base {
        @ExtDataName("TABLE")
        public String table;
    }

    public static class Target extends Base {
        @ExtDataName("GUEST")
        public String guest;
        public String plain;
    }

    @Test
    public void extDataUtilSetsAnnotatedFieldsAndExtractsSegments() {
        Target target = new Target();
        assertTrue(ExtDataUtil.setAnnotatedField("GUEST", "4", target));
        assertTrue(ExtDataUtil.setAnnotatedField("TABLE", "12", target));
        assertFalse(ExtDataUtil.setAnnotatedField("plain", "x", target));
        assertEquals("4", target.guest);
        assertEquals("12", target.table);
        assertNull(target.plain);

        assertEquals("b", ExtDataUtil.extractSegment("a|b|c", "|", 1, 0));
        assertEquals("", ExtDataUtil.extractSegment("a|b|c", "|", 2, 0));
        assertEquals("c", ExtDataUtil.extractSegment("a|b|c[03]x", "|", 2, 1));
        assertEquals("", ExtDataUtil.extractSegment("a|b|c", "|", 5, 1));
    }
}
