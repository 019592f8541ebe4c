/*
 * Prints text and bitmaps on a Bluetooth ESC/POS printer and reports each outcome through a
 * PrintListener. A lazily built shared instance checks every request on the caller's thread,
 * calling onError at once for bad input or Bluetooth state. Valid jobs are queued on a
 * single-thread executor, so they run one at a time in the order they were submitted. The
 * Bluetooth link (commBt) and the printer (extPrinter) are static and shared by all instances, and
 * setMacAddress must supply a valid address before printing because it recreates the link for that
 * address. printBitmap does the device work and turns exception codes into result strings through
 * errorCodes.
 */
package com.pax.renvanix.peripheries;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.pax.gl.commhelper.IComm;
import com.pax.gl.commhelper.ICommBt;
import com.pax.gl.commhelper.impl.PaxGLComm;
import com.pax.gl.extprinter.entity.BitmapLine;
import com.pax.gl.extprinter.entity.EAlign;
import com.pax.gl.extprinter.exception.CommException;
import com.pax.gl.extprinter.exception.PrintException;
import com.pax.gl.extprinter.impl.GLExtPrinter;
import com.pax.gl.extprinter.inf.IExtPrinter;
import com.pax.poslink.peripheries.PrintTask;
import com.pax.poslink.peripheries.PrintThreadFactory;
import com.pax.poslink.peripheries.ProcessResult;
import com.pax.poslink.peripheries.RenvaNixPrinter;
import com.pax.poslink.util.LogStaticWrapper;

import app.printer.BluetoothPrinterComm;
import pos.barcode.StatusCodeMap;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A class for communication with a PAX printer via Bluetooth.
 */
public class RenvaNixBluetoothPrinter {
    /**
     * Define a constant to represent print success.
     */
    private static final String PRINT_SUCCESS = "000000";
    /**
     * Keys are the status values printBitmap ends with: 0 for success, CommException codes folded
     * to 1..3 or -1, and PrintException codes as thrown. Values are the result codes passed to the
     * listener.
     */
    public static final StatusCodeMap errorCodes = new StatusCodeMap(11);

    static {
        errorCodes.put(0, "000000");
        errorCodes.put(-2, "209912");
        errorCodes.put(-6, "209905");
        errorCodes.put(-4, "209909");
        errorCodes.put(-5, "209904");
        errorCodes.put(-10, "209903");
        errorCodes.put(-11, "209910");
        errorCodes.put(-7, "209907");
        errorCodes.put(-9, "209908");
        errorCodes.put(-3, "209911");
        errorCodes.put(-1, "199999");
        errorCodes.put(1, "201001");
        errorCodes.put(2, "201002");
        errorCodes.put(3, "201003");
    }
    
    public final Context context;
    public Typeface typeface;
    public static RenvaNixBluetoothPrinter instance;
    public String macAddress;
    /**
     * A single worker thread, so print, cut and gray tasks never overlap and run in submission
     * order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new PrintThreadFactory(0));
    public static ICommBt commBt;
    public static IExtPrinter extPrinter;

    public RenvaNixBluetoothPrinter(Context context) {
        this.context = context;
        // Built with the macAddress field as it stands during construction; setMacAddress replaces
        // this link when it gets a new address.
        RenvaNixBluetoothPrinter.commBt = PaxGLComm.getInstance(this.context.getApplicationContext()).createBt(this.macAddress);
        Class<?> clazz = null;
        try {
            // Checks by name, through the context class loader, whether the GLExtPrinter library
            // is present; if loading fails, no printer is created here and printBitmap reports
            // 201001 instead of printing.
            clazz = Thread.currentThread().getContextClassLoader().loadClass("com.pax.gl.extprinter.impl.GLExtPrinter");
        } catch (ClassNotFoundException classNotFoundException) {
            classNotFoundException.printStackTrace();
        }
        if (clazz == null) return;
        RenvaNixBluetoothPrinter.extPrinter = GLExtPrinter.createEscPosPrinter(new BluetoothPrinterComm(4), 383);
    }

    /**
     * Prints the bitmap, feeds paper and maps the outcome to a result code. On success it cuts
     * when the mode asks for it and calls onSuccess; otherwise it calls onError with the code.
     */
    public static void printBitmap(int cutMode, Bitmap bitmap, RenvaNixBluetoothPrinter instance, RenvaNixPrinter.PrintListener printListener) {
        if (RenvaNixBluetoothPrinter.extPrinter == null) {
            printListener.onError(new ProcessResult("201001", "Please add the GLExtPrinter library"));
            return;
        }
        int status = 0;
        LogStaticWrapper.getLog().v("Start Print: w=" + bitmap.getWidth() + ", h=" + bitmap.getHeight() + "; CutMode:" + cutMode + " MacAddress:" + instance.macAddress);
        // A failing reset is ignored so that printing is still attempted.
        try {
            extPrinter.reset();
        } catch (CommException e) {
        } catch (PrintException e) {
        }
        try {
            extPrinter.print(new BitmapLine(bitmap, EAlign.LEFT));
            // feedPaper connects first and catches its own exceptions, so a failed feed leaves
            // status at 0.
            instance.feedPaper(175);
        } catch (CommException commException) {
            // map communication error codes onto the positive keys of the result table
            status = commException.getErrCode();
            // Example: CommException code -2 becomes 2, which errorCodes maps to "201002"; any
            // code outside -1..-3 becomes -1, which maps to "199999".
            switch (status) {
                case -3:
                    status = 3;
                    break;
                case -2:
                    status = 2;
                    break;
                case -1:
                    status = 1;
                    break;
                default:
                    status = -1;
                    break;
            }
        } catch (PrintException printException) {
            // PrintException codes are used as thrown; a code missing from errorCodes yields
            // "Printer Error" below.
            status = printException.getErrCode();
        }
        String resultCode;

        if (errorCodes.containsKey(status)) {
            resultCode = (String) errorCodes.get(status);
        } else {
            LogStaticWrapper.getLog().e("Print Error:" + status);
            resultCode = "Printer Error";
        }
        if(!PRINT_SUCCESS.equals(resultCode))LogStaticWrapper.getLog().e("Print Error:" + resultCode);
        if (PRINT_SUCCESS.equals(resultCode)) {
            LogStaticWrapper.getLog().v("Print Success...");
        }
        if ((PRINT_SUCCESS.equals(resultCode))) {
            // Only modes 0 and 1 cut, so the -1 passed by overloads without a cutMode prints with
            // no cut; cutPaper's return value does not affect onSuccess.
            if(cutMode == 0 || cutMode == 1){
                instance.cutPaper(cutMode);
            }
            printListener.onSuccess();
        } else {
            printListener.onError(new ProcessResult(resultCode));
        }
    }

    public static boolean connectPrinter(RenvaNixPrinter.PrintListener printListener) {
        // An existing connection is reused, and only a link that is not CONNECTED is reset and
        // reconnected with a 10-second timeout.
        if (!Objects.equals(IComm.EConnectStatus.CONNECTED, RenvaNixBluetoothPrinter.commBt.getConnectStatus())) {
            try {
                LogStaticWrapper.getLog().v("Connect BlueToothPrinter...");
                RenvaNixBluetoothPrinter.commBt.reset();
                RenvaNixBluetoothPrinter.commBt.setConnectTimeout(10000);
                RenvaNixBluetoothPrinter.commBt.connect();
                LogStaticWrapper.getLog().v("Connect Success...");
            } catch (com.pax.gl.commhelper.exception.CommException e) {
                // cutPaper and feedPaper pass null, so their connection failures reach no listener
                // and are only logged.
                if (printListener != null) {
                    printListener.onError(new ProcessResult("201001"));
                }
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Get the singleton instance of RenvaNixBluetoothPrinter
     *
     * @param context Context
     * @return instance of RenvaNixBluetoothPrinter
     */
    public static synchronized RenvaNixBluetoothPrinter getInstance(Context context) {
        // Created once from the application context; later calls ignore their context argument,
        // and synchronized keeps concurrent first calls from creating two instances.
        if (instance == null) {
            instance = new RenvaNixBluetoothPrinter(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * 切纸
     *
     * @param cutMode cut mode
     */
    public int cutPaper(int cutMode) {
        LogStaticWrapper.getLog().v("cutPaper:" + cutMode);
        try {
            // Returns -1 when no connection can be made or the printer throws, and 0 once the cut
            // has been sent.
            if (!connectPrinter(null)) {
                //连接失败
                LogStaticWrapper.getLog().e("cut paper fail:");
                return -1;
            }
            RenvaNixBluetoothPrinter.extPrinter.cutPaper(cutMode);
            LogStaticWrapper.getLog().e("cut paper success:");
            return 0;
        } catch (CommException e) {
            e.printStackTrace();
        } catch (PrintException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 断开连接
     */
    public void disconnectPrinter() {
        try {
            ////如果连接已建立
            if (RenvaNixBluetoothPrinter.commBt != null && Objects.equals(IComm.EConnectStatus.CONNECTED, RenvaNixBluetoothPrinter.commBt.getConnectStatus())) {
                LogStaticWrapper.getLog().v("Disconnect BlueToothPrinter...");
                RenvaNixBluetoothPrinter.commBt.cancelRecv();
                RenvaNixBluetoothPrinter.commBt.disconnect();
            }
        } catch (com.pax.gl.commhelper.exception.CommException commException) {
            LogStaticWrapper.getLog().exceptionLog(commException);
        }
    }

    /**
     * 送纸
     *
     * @param feedPaperLineNum 送纸行数
     */
    public void feedPaper(int feedPaperLineNum) {
        LogStaticWrapper.getLog().v("feedPaper:" + feedPaperLineNum);
        try {//连接蓝牙失败，则立即返回
            // If connecting fails, the feed is skipped and the caller gets no result.
            if (!connectPrinter(null)) {
                //连接失败
                LogStaticWrapper.getLog().e("feed paper fail:");
                return;
            }
            RenvaNixBluetoothPrinter.extPrinter.feedPaper(feedPaperLineNum);
            LogStaticWrapper.getLog().v("feed paper success");
        } catch (CommException e) {
            e.printStackTrace();
        } catch (PrintException e) {
            e.printStackTrace();
        }
    }

    public void setTypeFace(Typeface typeFace) {
        typeface = typeFace;
    }

    /**
     * Set MAC address of printer.
     *
     * @param macAddress MAC address from printer.
     * @return instance of RenvaNixBluetoothPrinter
     */
    public RenvaNixBluetoothPrinter setMacAddress(String macAddress) {
        // Empty or unchanged addresses are ignored, so repeating the same address keeps the
        // current connection; for a new address the old link is disconnected before a link for the
        // new one is created. Returns this for chaining.
        if (!TextUtils.isEmpty(macAddress) && !macAddress.equals(this.macAddress)) {
            //先和要求断开连接至
            this.disconnectPrinter();
            this.macAddress = macAddress;
            //重新创建连接
            RenvaNixBluetoothPrinter.commBt = PaxGLComm.getInstance(this.context.getApplicationContext()).createBt(this.macAddress);
        }

        return this;
    }
    
    /**
     * Print text by printer.
     *
     * @param text          print data
     * @param printListener print callback listener
     */
    public void print(String text, int cutMode, RenvaNixPrinter.PrintListener printListener) {
        // Checks run in this order and stop at the first failure, each reported to the listener on
        // the caller's thread: empty text, no link, malformed MAC address, no Bluetooth adapter,
        // adapter turned off. A PrintTask is queued on the executor only when all of them pass.
        if (TextUtils.isEmpty(text)) {
            printListener.onError(new ProcessResult("209912", "Illegal Argument: Print string is empty"));
        } else if (RenvaNixBluetoothPrinter.commBt == null) {
            printListener.onError(new ProcessResult("209912", ": Please set mac address!"));
        } else if (!BluetoothAdapter.checkBluetoothAddress(this.macAddress)) {
            printListener.onError(new ProcessResult("209912", this.macAddress + " is not a valid Bluetooth address"));
        } else {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                printListener.onError(new ProcessResult("201001", "Bluetooth is not available!"));
            } else if (!adapter.isEnabled()) {
                printListener.onError(new ProcessResult("201001", "Please turn on Bluetooth!"));
            } else {
                PrintTask printTask = new PrintTask(this, printListener, text, cutMode);
                this.executor.execute(printTask);
            }
        }
    }

    /**
     * Print text by printer.
     *
     * @param text          print data
     * @param printListener print callback listener
     */
    public void print(String text, RenvaNixPrinter.PrintListener printListener) {
        // A cutMode of -1 is never 0 or 1, so no cut is made after printing.
        this.print(text, -1, printListener);
    }

    /**
     * Print image by printer.
     *
     * @param bitmap        print data
     * @param printListener print callback listener
     */
    public void print(Bitmap bitmap, RenvaNixPrinter.PrintListener printListener) {
        this.print(bitmap, -1, printListener, 0);
    }

    /**
     * Print image by printer.
     *
     * @param bitmap        print data
     * @param printListener print callback listener
     * @param gravityMode   0->none gravity;1->center gravity;2->right gravity
     */
    public void print(Bitmap bitmap, RenvaNixPrinter.PrintListener printListener, int gravityMode) {
        this.print(bitmap, -1, printListener, gravityMode);
    }

    /**
     * Print image by printer.
     *
     * @param bitmap        print data
     * @param gravityMode   0->none gravity;1->center gravity;2->right gravity
     * @param printListener print callback listener
     */
    public void print(Bitmap bitmap, int cutMode, RenvaNixPrinter.PrintListener printListener, int gravityMode) {
        if (bitmap == null) {
            printListener.onError(new ProcessResult("209912", "Illegal Argument: Print bitmap is null"));
        } else {
            // Gravity 1 pads the bitmap to centre it and 2 pads it to right-align it, both to
            // width 383; 0 or any other value prints the bitmap unchanged.
            switch (gravityMode) {
                case 1:
                    bitmap = RenvaNixPrinter.padBitmapCentered(bitmap, 383);
                    break;
                case 2:
                    bitmap = RenvaNixPrinter.padBitmapRight(bitmap, 383);
            }

            this.print(bitmap, cutMode, printListener);
        }
    }

    /**
     * Print image by printer.
     *
     * @param bitmap        print data
     * @param printListener print callback listener
     */
    public void print(Bitmap bitmap, int cutMode, RenvaNixPrinter.PrintListener printListener) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (bitmap == null) {
            printListener.onError(new ProcessResult("209912", "Illegal Argument: Print bitmap is null"));
        } else {
            // Same checks and order as the text print after the null-bitmap check; each failure
            // returns right after onError, so nothing is queued.
            if (RenvaNixBluetoothPrinter.commBt == null) {
                printListener.onError(new ProcessResult("209912", ": Please set mac address!"));
                return;
            }

            if (!BluetoothAdapter.checkBluetoothAddress(this.macAddress)) {
                printListener.onError(new ProcessResult("209912", this.macAddress + " is not a valid Bluetooth address"));
                return;
            }

            if (adapter == null) {
                printListener.onError(new ProcessResult("201001", "Bluetooth is not available!"));
                return;
            }

            if (!adapter.isEnabled()) {
                printListener.onError(new ProcessResult("201001", "Please turn on Bluetooth!"));
                return;
            }

            //打印位图
            //执行打印任务, 定义上线程数为1, 也就是同一时刻只能执行一个任务
            PrintBitmapTask printBitmapTask = new PrintBitmapTask(cutMode, bitmap, this, printListener);
            this.executor.execute(printBitmapTask);
        }
    }

    public void setGray(int gray) {
        LogStaticWrapper.getLog().v("Grey:" + gray);
        // The gray change is queued on the print executor, so it takes effect after jobs already
        // queued and before any submitted later.
        GrayTask setPrintGrayTask = new GrayTask(this, gray);
        this.executor.execute(setPrintGrayTask);
    }
}
