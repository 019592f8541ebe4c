/*
 * Bundles several callback roles into one class whose behaviour is chosen by kind. As a printer
 * comm listener it forwards send, receive and reset to the shared Bluetooth IComm in
 * RenvaNixBluetoothPrinter.commBt. It also handles messages and method calls and acts as a flow
 * collector. Static helpers turn lists into Base64 text and back and find native library entries
 * inside the app's base and split APK files. The Messenger constructor registers a separate kind-6
 * instance as the handler of a method channel.
 */
package app.printer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Base64;

import com.pax.gl.commhelper.IComm;
import com.pax.gl.extprinter.exception.CommException;
import com.pax.gl.extprinter.inf.ICommListener;
import com.pax.renvanix.peripheries.RenvaNixBluetoothPrinter;

import plugin.Injector;
import plugin.IniFile;
import plugin.ResponseSender;
import plugin.MethodChannel;

import messaging.MessageHandler;
import messaging.RequestHandler;
import messaging.MethodCodec;
import messaging.ResponseFields;

import kotlin.text.StringsKt;

import flow.Collector;
import flow.Emitter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import serial.ListObjectInputStream;

import coroutine.Continuation;

import storage.FilePath;
import storage.PathDefaults;
import storage.TextBuffer;

import internal.ResourceRoot;
import internal.PathParser;

import collections.EmptyLists;

import core.Done;

import engine.Messenger;
import engine.ReplyCallback;

import suspension.SuspendState;

/**
 * The kind field selects behaviour in encodeList, decodeList and handle. The Messenger constructor
 * sets it to 7.
 */
public final class BluetoothPrinterComm implements ICommListener, RequestHandler, Collector, MessageHandler {
    /**
     * Only 12 (in encodeList and decodeList) and 5 and 6 (in handle) are tested; every other value
     * takes the default branch.
     */
    public final int kind;

    /**
     * The owner argument is not stored; only kind is kept.
     */
    public BluetoothPrinterComm(Object owner, int kind) {
        this.kind = kind;
    }

    public BluetoothPrinterComm(int kind) {
        this.kind = kind;
    }

    @Override
    public void onMessage(ByteBuffer byteBuffer, ReplyCallback reply) {
        // The reply callback is not used; the incoming buffer goes to ResponseFields.handle.
        ResponseFields.handle(byteBuffer);
    }

    private final void onEntryLoaded(IniFile entryResult, ResponseSender sender) {
    }

    @Override
    public Object collect(Emitter emitter, Continuation continuation) {
        // Emits an empty list. If emit suspends, the COROUTINE_SUSPENDED marker goes back so the
        // coroutine can resume later; otherwise Done.INSTANCE marks completion.
        Object result = emitter.emit(EmptyLists.INSTANCE, continuation);
        return result == SuspendState.COROUTINE_SUSPENDED ? result : Done.INSTANCE;
    }

    public String encodeList(List list) {
        switch (kind) {
            // Kind 12 prints an IOException and returns null, for example NotSerializableException
            // from a non-serializable element. The default branch rethrows it unchecked.
            case 12:
                try {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
                    objectOutputStream.writeObject(list);
                    // ObjectOutputStream buffers block data, so the flush must come before
                    // toByteArray or the encoded bytes may be cut short.
                    objectOutputStream.flush();
                    // Base64.DEFAULT pads the output and inserts line breaks.
                    // Base64.decode with the same flag accepts them.
                    return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
                } catch (IOException ioException) {
                    androidx.collection.FocusAndErrorHelpers.printError(ioException);
                    return null;
                }
            default:
                try {
                    ByteArrayOutputStream tempByteArrayOutputStream = new ByteArrayOutputStream();
                    ObjectOutputStream tempObjectOutputStream = new ObjectOutputStream(tempByteArrayOutputStream);
                    tempObjectOutputStream.writeObject(list);
                    tempObjectOutputStream.flush();
                    return Base64.encodeToString(tempByteArrayOutputStream.toByteArray(), Base64.DEFAULT);
                } catch (IOException ioException) {
                    throw sneakyThrow(ioException);
                }
        }
    }

    /**
     * Both branches read the Java-serialized, Base64 text that encodeList makes. Malformed Base64
     * makes Base64.decode throw IllegalArgumentException, which neither branch catches.
     */
    public List decodeList(String inputString){
        switch (kind) {
            case 12:
                try {
                    byte[] decodedBytes = Base64.decode(inputString, Base64.DEFAULT);
                    ByteArrayInputStream bytesStream = new ByteArrayInputStream(decodedBytes);
                    ObjectInputStream objectStream = new ListObjectInputStream(bytesStream);
                    Object readObject = objectStream.readObject();

                    // A stream that holds something other than a List throws ClassCastException
                    // here, which is not caught.
                    return (List) readObject;
                } catch (IOException ioException) {
                    // Kind 12 turns I/O and unknown-class failures into a null result instead of
                    // an exception.
                    androidx.collection.FocusAndErrorHelpers.printError(ioException);
                    return null;
                } catch (ClassNotFoundException classNotFoundException) {
                    androidx.collection.FocusAndErrorHelpers.printError(classNotFoundException);
                    return null;
                }
            default:
                try {
                    byte[] decoded = Base64.decode(inputString, Base64.DEFAULT);
                    ByteArrayInputStream byteInput = new ByteArrayInputStream(decoded);
                    ObjectInputStream objectInput = new ListObjectInputStream(byteInput);
                    Object readObject = objectInput.readObject();

                    // A non-List object throws ClassCastException before filtering.
                    List items = (List) readObject;

                    ArrayList<String> result = new ArrayList<String>();

                    // Only String elements are kept, in order, so ["a", 1, null, "b"] becomes
                    // ["a", "b"] in a new ArrayList.
                    for (Object o : items) {
                        if (o instanceof String) {
                            result.add((String) o);
                        }
                    }

                    return result;
                } catch (IOException | ClassNotFoundException exception) {
                    // The checked exception reaches the caller unwrapped, though the method
                    // declares none.
                    throw sneakyThrow(exception);
                }
        }
    }


    /**
     * A null argument is ignored, and an IOException from close is dropped.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ioException) {
            }
        }

    }

    public static final boolean isNotClassFile(FilePath path) {
        FilePath root = ResourceRoot.basePath;
        // The suffix check ignores case, so "A.CLASS" gives false and "notes.txt" gives true.
        return !StringsKt.endsWith(path.getName(), ".class", true);
    }

    public static FilePath toPath(String pathString, boolean normalize) {
        PathDefaults defaults = PathParser.defaultParams;
        TextBuffer buffer = new TextBuffer();
        buffer.writeText(pathString);
        // The normalize flag goes to PathParser.parse unchanged, together with the buffered text.
        return PathParser.parse(buffer, normalize);
    }

    /**
     * Returns the names of the lib/ subfolders that hold fileName in any of the app's APKs. The
     * HashSet drops duplicates across APKs, so the array order is not defined.
     */
    public static String[] listLibraryAbis(Context context, String fileName) {

        char separator = File.separatorChar;
        // With '/' as separator and fileName "libx.so", the entry "lib/arm64-v8a/libx.so" matches
        // and group 1 is "arm64-v8a". Deeper paths do not match, because the group excludes the
        // separator.
        Pattern pattern = Pattern.compile("lib" + separator + "([^\\" + separator + "]*)" + separator + fileName);
        HashSet<String> abis = new HashSet<String>();
        String[] entries = getApkPaths(context);

        for (String entry : entries) {
            ZipFile apkFile;
            try {
                // An APK that cannot be opened is skipped.
                apkFile = new ZipFile(new File(entry), ZipFile.OPEN_READ);
            } catch (IOException ioException) {
                    continue;
            }

            Enumeration<?> entriesEnum = apkFile.entries();

            while (entriesEnum.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) entriesEnum.nextElement();
                String entryName = zipEntry.getName();
                Matcher matcher = pattern.matcher(entryName);
                if (matcher.matches()) {
                    String abi = matcher.group(1);
                    abis.add(abi);
                }
            }
            try {
                // Closed after the full scan, because only the captured names are needed
                // afterwards.
                apkFile.close();
            } catch (IOException ioException) {
                // the entries are read
            }
        }

        // Gives an empty array when no APK holds the file.
        return abis.toArray(new String[abis.size()]);
    }

    /**
     * Checks APKs in getApkPaths order and, within each APK, the abis in array order, so an
     * earlier ABI wins. On success the ZipFile stays open inside the returned IniFile, and the
     * caller must close it.
     */
    public static IniFile findLibraryInApk(Context context, String[] abis, String fileName, MethodChannel log){
        String[] apkPaths = getApkPaths(context);
        int length           = apkPaths.length;

        for (int pathIndex = 0; pathIndex < length; ++pathIndex) {
            String apkPath = apkPaths[pathIndex];

            ZipFile zip = null;

            // Opening the APK is retried a few times before it is skipped
            for (int i = 0; i < 5; ++i) {
                try {
                    zip = new ZipFile(new File(apkPath), ZipFile.OPEN_READ);
                    break;
                } catch (IOException ioException) {
                    zip = null;
                }
            }

            // When all five open attempts fail, zip stays null and the APK is skipped.
            if (zip != null) {
                // Each pass tries every ABI; the APK is closed only after five passes find
                // nothing.
                for (int j = 0; j < 5; ++j) {
                    int abiCount         = abis.length;
                    for (int abiIndex = 0; abiIndex < abiCount; ++abiIndex) {
                        Object[] args = new Object[2];
                        String abi = abis[abiIndex];
                        char separator = File.separatorChar;
                        String entryPath = "lib" + separator + abi + separator + fileName;
                        args[0] = entryPath;
                        args[1] = apkPath;
                        // The format arguments are the entry path and then the APK path.
                        log.log("Looking for %s in APK %s...", args);
                        ZipEntry entry = zip.getEntry(entryPath);
                        if (entry != null) {
                            // The result is built with 10 and carries the open zip and the
                            // matching entry.
                            IniFile result = new IniFile(10);
                            result.zipFile = zip;
                            result.zipEntry = entry;
                            return result;
                        }
                    }
                }

                // Reached only when no ABI matched, so only unused archives are closed here.
                closeQuietly(zip);
            }
        }
        // Gives null when no APK could be opened, no entry matched, or abis was empty.
        return null;
    }

    /**
     * The base APK comes first and then any split APKs in order; splits [a, b] give [sourceDir, a,
     * b].
     */
    public static String[] getApkPaths(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String[] sourceDirs = applicationInfo.splitSourceDirs;

        if (sourceDirs == null || sourceDirs.length == 0) {
            return new String[]{applicationInfo.sourceDir};
        }

        String[] allSourceDirs = new String[1 + sourceDirs.length];
        allSourceDirs[0] = applicationInfo.sourceDir;
        System.arraycopy(sourceDirs, 0, allSourceDirs, 1, sourceDirs.length);

        return allSourceDirs;
    }

    @Override
    public void handle(IniFile call, ResponseSender sender) {
        // Kind 5 and other values reply null at once; kind 6 sends no reply.
        switch (this.kind) {
            case 5:
                sender.send(null);
                return;
            case 6:
                break;
            default:
                sender.send(null);

        }

    }

    @Override
    public void onSend(byte[] data) throws CommException {
        // With no Bluetooth connection the data is dropped without an error.
        IComm bluetoothPrinterComm = RenvaNixBluetoothPrinter.commBt;
        if (bluetoothPrinterComm != null) {
            try {
                bluetoothPrinterComm.send(data);
            } catch (com.pax.gl.commhelper.exception.CommException e) {
                e.printStackTrace();
                // A comm-helper failure is reported to the printer library as CommException with
                // code -3.
                throw new CommException(-3);
            }
        }
    }

    @Override
    public byte[] onRecv(int length) throws CommException {
        IComm bluetoothPrinterComm = RenvaNixBluetoothPrinter.commBt;

        if (bluetoothPrinterComm != null) {
            try {
                return bluetoothPrinterComm.recv(1);
            } catch (com.pax.gl.commhelper.exception.CommException e) {
                e.printStackTrace();
                // A receive failure becomes CommException with code -2.
                throw new CommException(-2);
            }
        }

        // An empty array means no connection is present.
        return new byte[0];
    }

    @Override
    public void onReset() {
        // Reset is skipped when no Bluetooth connection exists.
        if (RenvaNixBluetoothPrinter.commBt != null) {
            RenvaNixBluetoothPrinter.commBt.reset();
        }
    }

    public BluetoothPrinterComm(Messenger messenger) {
        super();
        this.kind = 7;

        // Calls on the channel go to a kind-6 instance, whose handle sends no reply.
        BluetoothPrinterComm handler = new BluetoothPrinterComm(this, 6);

        // Method calls on this channel are decoded with MethodCodec.INSTANCE and dispatched to the
        // kind-6 handler set below.
        MethodChannel methodChannel = new MethodChannel(messenger, "flutter/deferredcomponent", MethodCodec.INSTANCE, null);
        methodChannel.setHandler(handler);
        Injector.instance();
        new HashMap();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
