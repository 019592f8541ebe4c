package renvanix;

import android.content.Context;
import android.util.Log;

import com.pax.renvanix.CommSetting;
import com.pax.renvanix.PaymentRequest;
import com.pax.renvanix.PaymentResponse;
import com.pax.renvanix.ProcessTransResult;
import com.pax.renvanix.RenvaNix;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import app.payment.json.PaymentResultJson;
import app.request.AppPaymentRequest;
import response.ResultListener;
import runner.Holder;
import task.BackgroundTask;

/**
 * The app's door to the payment library. Its link to the terminal comes from comm.properties in
 * dataDir (keys type, destIP, destPort, serialPort, baudRate, timeout; the type as CommSetting names
 * it); a timeout given here takes the place of the file's. Without the file the link has no type
 * and every exchange fails. instance is the manager of the last payment sent, the one a cancel
 * stops.
 */
public final class PaymentManager {
    public static final String SETTINGS_FILE = "comm.properties";

    public static PaymentManager instance;

    public final CommSetting commSetting = new CommSetting();
    public final RenvaNix renvaNix = new RenvaNix();

    public PaymentManager(Context context, String dataDir, long timeout) {
        Properties settings = new Properties();
        File file = new File(dataDir, SETTINGS_FILE);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                settings.load(in);
            } catch (IOException e) {
                Log.e("RenvaNixLib", "cannot read " + file, e);
            }
        }
        commSetting.setType(settings.getProperty("type", ""));
        commSetting.setDestIP(settings.getProperty("destIP", ""));
        commSetting.setDestPort(settings.getProperty("destPort", ""));
        commSetting.setSerialPort(settings.getProperty("serialPort", ""));
        commSetting.setBaudRate(settings.getProperty("baudRate", ""));
        commSetting.setTimeOut(timeout > 0 ? String.valueOf(timeout) : settings.getProperty("timeout", ""));
        renvaNix.SetCommSetting(commSetting);
    }

    /**
     * Runs the payment off the main thread; the listener gets a PaymentResultJson on the main
     * thread: code 0 when the terminal approved, the terminal's answer as data whenever it
     * answered.
     */
    public void sendPayment(AppPaymentRequest request, ResultListener listener) {
        PaymentRequest payment = new PaymentRequest();
        // AppPaymentRequest keeps the library's codes plus one (see mapping.TypeMapper).
        payment.TenderType = request.tenderType - 1;
        payment.TransType = request.transactionType - 1;
        payment.Amount = cents(request.amount);
        payment.TipAmt = cents(request.tipAmount);
        payment.ECRRefNum = request.ecrRefNum;
        payment.InvNum = request.invNum == null ? "" : request.invNum;
        payment.OrigRefNum = request.origRefNum == null ? "" : request.origRefNum;
        instance = this;
        BackgroundTask task = new BackgroundTask() {
            PaymentResultJson result;

            @Override
            public void run() {
                renvaNix.PaymentRequest = payment;
                ProcessTransResult outcome = renvaNix.ProcessTrans();
                PaymentResponse response = renvaNix.PaymentResponse;
                if (outcome.Code == ProcessTransResult.ProcessTransResultCode.OK) {
                    result = new PaymentResultJson(response.ResultTxt, "000000".equals(response.ResultCode) ? 0 : 1, response);
                } else {
                    result = new PaymentResultJson(outcome.Msg, 1, null);
                }
            }

            @Override
            public void onComplete() {
                this.listener.onMessage(result);
            }
        };
        task.listener = listener;
        new Holder(task, 16).execute();
    }

    /** An amount in cents, as the library takes it; none for a missing or zero amount. */
    private static String cents(Float amount) {
        return amount == null || amount == 0 ? "" : String.valueOf(Math.round(amount * 100.0));
    }
}
