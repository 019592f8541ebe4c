/*
 * Routes method calls from the messaging layer to device, payment and print handlers, with the
 * branch fixed by the mode given at construction. Mode 0 answers only getStableDeviceSeed. Any
 * other mode cancels the running transaction through the shared PaymentManager instance, or maps a
 * print or payment method name to a PrintDispatcher with an operation code and then calls
 * dispatch. Each unknown method name is answered with notImplemented on the ResponseSender.
 */
package bridge;

import android.provider.Settings;
import android.util.Log;

import com.melleto.main.MainActivity;
import com.pax.renvanix.AbstractRenvaNix;

import java.util.Objects;

import listeners.PrintDispatcher;
import messaging.RequestHandler;
import plugin.IniFile;
import plugin.ResponseSender;
import renvanix.PaymentManager;

public final class CallbackHandler implements RequestHandler {

    /**
     * Zero selects the device-seed handler; every other value selects the transaction and print
     * handler.
     */
    public final int mode;

    public final MainActivity activity;

    public CallbackHandler(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void handle(IniFile call, ResponseSender result) {
        switch (mode) {
            case 0: {
                if (call.method.equals("getStableDeviceSeed")) {
                    String androidId = Settings.Secure.getString(activity.getContentResolver(), "android_id");
                    // A null id becomes an empty string, so the reply still holds the separator;
                    // for example, a null id and package "a.b" give "|a.b".
                    result.send((androidId == null ? "" : androidId) + "|" + activity.getPackageName());
                } else {
                    result.notImplemented();
                }
                return;
            }
            default: {
                // Always replies TRUE, whether there is no manager, no renvaNix, or CancelTrans
                // throws; the exception is only logged and never reaches the caller.
                if (call.method.equals("cancelTransaction")) {
                    PaymentManager manager = PaymentManager.instance;
                    if (manager != null) {
                        AbstractRenvaNix renvaNix = manager.renvaNix;
                        if (renvaNix == null) {
                            Log.w("RenvaNixLib", "cancelTransaction: mRenvaNix is null, nothing to cancel");
                        } else {
                            try {
                                renvaNix.CancelTrans();
                            } catch (Exception e) {
                                Log.e("RenvaNixLib", "cancelTransaction: error calling CancelTrans", e);
                            }
                        }
                    }
                    result.send(Boolean.TRUE);
                } else {
                    // The version is a static field, so it is set before any dispatcher is built
                    // and every dispatcher created afterwards sees the activity's current value.
                    PrintDispatcher.version = activity.version;
                    PrintDispatcher dispatcher;
                    // the last argument selects the print/payment operation
                    switch (call.method) {
                        case "closeBatch":
                            // requireNonNull throws NullPointerException if the application
                            // context is null, before any reply is sent.
                            dispatcher = new PrintDispatcher(Objects.requireNonNull(activity.getApplicationContext()), call, result, 1);
                            break;
                        case "printSummary":
                            androidx.collection.FocusAndErrorHelpers.notImplemented("printSummary is not implemented");
                            return;
                        case "refund":
                            dispatcher = new PrintDispatcher(Objects.requireNonNull(activity.getApplicationContext()), call, result, 6);
                            break;
                        case "printRestaurantInvoice":
                            dispatcher = new PrintDispatcher(Objects.requireNonNull(activity.getApplicationContext()), call, result, 7);
                            break;
                        case "pay":
                            dispatcher = new PrintDispatcher(Objects.requireNonNull(activity.getApplicationContext()), call, result, 5);
                            break;
                        case "void":
                            dispatcher = new PrintDispatcher(Objects.requireNonNull(activity.getApplicationContext()), call, result, 8);
                            break;
                        case "kitchenOrder":
                            dispatcher = new PrintDispatcher(Objects.requireNonNull(activity.getApplicationContext()), call, result, 3);
                            break;
                        case "kitchenOrderRestaurant":
                            dispatcher = new PrintDispatcher(Objects.requireNonNull(activity.getApplicationContext()), call, result, 4);
                            break;
                        case "printInvoice":
                            dispatcher = new PrintDispatcher(Objects.requireNonNull(activity.getApplicationContext()), call, result, 2);
                            break;
                        case "printCashInOut":
                            dispatcher = new PrintDispatcher(Objects.requireNonNull(activity.getApplicationContext()), call, result, 0);
                            break;
                        default:
                            // Returning here keeps dispatch from being reached without an assigned
                            // dispatcher.
                            result.notImplemented();
                            return;
                    }
                    // Only the branches that assigned a dispatcher reach this call.
                    dispatcher.dispatch();
                }
                return;
            }
        }
    }

}
