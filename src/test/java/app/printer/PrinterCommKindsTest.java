/*
 * Tests the separate jobs of BluetoothPrinterComm, each built with its own constructor argument.
 * They cover a list codec, a lookup of native libraries inside the app's APK, the handling of
 * calls on the deferred-component channel, and a flow that emits one empty list. The APK tests
 * write a zip of empty entries and point the application's sourceDir at it.
 */
package app.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import core.Done;
import engine.Messenger;
import plugin.IniFile;
import plugin.MethodChannel;
import plugin.ResponseSender;
import suspension.SuspendState;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrinterCommKindsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void listCodecKeepsStringsAndRefusesOtherClasses() {
        BluetoothPrinterComm strings = new BluetoothPrinterComm(0);
        // Kind 0 drops null elements on the round trip, so [a, null, b] comes back as [a, b].
        assertEquals(List.of("a", "b"), strings.decodeList(strings.encodeList(new ArrayList<>(Arrays.asList("a", null, "b")))));

        BluetoothPrinterComm lists = new BluetoothPrinterComm(12);
        // Kind 12 keeps a null element, but a list holding an Integer decodes to null.
        assertEquals(Arrays.asList("a", null), lists.decodeList(lists.encodeList(new ArrayList<>(Arrays.asList("a", null)))));
        assertNull(lists.decodeList(lists.encodeList(new ArrayList<>(List.of(1)))));
    }

    @Test
    public void findsALibraryInTheApkByAbi() throws Exception {
        File apk = folder.newFile("app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // Only the entry names matter. The nested lib/x86/extra entry must not count as a
            // second x86 match.
            for (String name : List.of("lib/arm64-v8a/libscan.so", "lib/x86/libscan.so", "lib/x86/libother.so", "lib/x86/extra/libscan.so")) {
                zip.putNextEntry(new ZipEntry(name));
                zip.closeEntry();
            }
        }
        Context context = RuntimeEnvironment.getApplication();
        // Points the application at the test archive, so the lookups read it as the APK.
        context.getApplicationInfo().sourceDir = apk.getPath();

        // Set.of throws on duplicate elements, so this line also proves each ABI is listed once.
        assertEquals(Set.of("arm64-v8a", "x86"), Set.of(BluetoothPrinterComm.listLibraryAbis(context, "libscan.so")));
        // The ABIs are tried in the given order: mips has no entry, so x86 is found before
        // arm64-v8a.
        IniFile found = BluetoothPrinterComm.findLibraryInApk(context, new String[] {"mips", "x86", "arm64-v8a"},
                "libscan.so", new MethodChannel(new Messenger(), "ReLinker"));
        assertEquals("lib/x86/libscan.so", found.zipEntry.getName());
        // The zip file of the match is still open, so the test closes it.
        found.zipFile.close();
        // When none of the listed ABIs holds the library, the result is null.
        assertNull(BluetoothPrinterComm.findLibraryInApk(context, new String[] {"mips"}, "libscan.so",
                new MethodChannel(new Messenger(), "ReLinker")));
    }

    @Test
    public void deferredComponentChannelTakesCallsWithoutReplying() {
        Messenger messenger = new Messenger();
        new BluetoothPrinterComm(messenger);
        List<Object> replies = new ArrayList<>();
        ResponseSender reply = new ResponseSender() {
            @Override
            public void send(Object result) {
                replies.add(result);
            }

            @Override
            public void notImplemented() {
                replies.add("notImplemented");
            }

            @Override
            public void error(String code, String message, Object details) {
                replies.add(code);
            }
        };

        messenger.invokeMethod("flutter/deferredcomponent", "installDeferredComponent", null, reply);
        messenger.invokeMethod("flutter/other", "installDeferredComponent", null, reply);

        // Between the two calls exactly one reply arrives, notImplemented, with no success or
        // error.
        assertEquals(List.of("notImplemented"), replies);
    }

    @Test
    public void collectorEmitsAnEmptyListAndPassesASuspensionOn() {
        List<Object> seen = new ArrayList<>();
        BluetoothPrinterComm flow = new BluetoothPrinterComm(0);
        // The collector returns Done when add succeeds. collect passes that Done back after
        // emitting a single empty list.
        assertSame(Done.INSTANCE, flow.collect((value, continuation) -> seen.add(value) ? Done.INSTANCE : null, null));
        assertEquals(List.of(List.of()), seen);
        // When the collector suspends, collect returns COROUTINE_SUSPENDED itself instead of
        // completing.
        assertSame(SuspendState.COROUTINE_SUSPENDED, flow.collect((value, continuation) -> SuspendState.COROUTINE_SUSPENDED, null));
    }
}
