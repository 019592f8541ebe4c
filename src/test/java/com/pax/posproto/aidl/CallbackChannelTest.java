package com.pax.posproto.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pax.poscomm.aidl.config.AIDLCfg;
import com.pax.poscomm.config.CommCfg;
import com.pax.poscomm.entity.CommRequest;
import com.pax.poscomm.entity.CommResponse;
import com.pax.posproto.aidl.poslink.callback.CallbackChannel;
import com.pax.posproto.aidl.poslink.callback.CallbackRegister;
import com.pax.posproto.aidl.poslink.callback.InputAccountCallbackManager;
import com.pax.posproto.aidl.poslink.callback.PinCallbackManager;
import com.pax.posproto.aidl.poslink.callback.authorizecard.AuthorizeCallback;
import com.pax.posproto.aidl.poslink.callback.authorizecard.AuthorizeCurrentStepCallback;
import com.pax.posproto.aidl.poslink.callback.getpinblock.EnterPinCallBack;
import com.pax.posproto.aidl.poslink.callback.getpinblock.GetPINBlockCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAccountCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputCardNumCallback;
import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;
import com.pax.posproto.strategy.ProtoStrategy;
import com.pax.renvanix.aidl.PaymentApps;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import terminal.PaymentApp;

/**
 * J4: the plain and the callback channel bind the payment app, send a request and read its reply;
 * the callback channel routes the app's step messages to the manager of the request's command, its
 * steps and the app's listeners, sending their answers back.
 */
@RunWith(RobolectricTestRunner.class)
public class CallbackChannelTest {
    private final List<String> events = new ArrayList<>();
    /** Where the steps that the test plays come from (answers to them go unread). */
    private final Handler paymentApp = new Handler(Looper.getMainLooper());
    private AIDLCfg cfg;

    private AidlCommChannel openFor(String command, int connected, CallbackRegister.Provider listeners) throws Exception {
        CallbackRegister.setProvider(listeners);
        CommCfg.ConfigBuilder builder = new CommCfg.ConfigBuilder(RuntimeEnvironment.getApplication());
        cfg = builder.createConnectConfig(CommCfg.AIDL);
        cfg.setConnectChannel("renvanix_callback");
        AidlCommChannel channel = AidlCommChannel.create(builder.build());
        assertTrue(channel instanceof CallbackChannel);
        assertEquals(connected, (int) PaymentApps.onWorker(channel::connect));
        CommRequest request = new CommRequest();
        request.setData(ProtoStrategy.frame(command + "\u001c1.64"));
        channel.write(request);
        return channel;
    }

    private void fromPaymentApp(int what, String json) {
        Message msg = Message.obtain(paymentApp, what);
        msg.getData().putString("MSG_JSON", json);
        cfg.getCallback().handleMessage(msg);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CurrentStepCallback step(String name) {
        return new AuthorizeCurrentStepCallback() {
            @Override
            public void onFail(String code, String message) {
                events.add(name + " fail " + code + " " + message);
            }

            @Override
            public void onSuccess() {
                events.add(name + " success");
            }

            @Override
            public void onLastPinTry() {
                events.add(name + " last try");
            }
        };
    }

    private abstract static class Listeners implements CallbackRegister.Provider, InputAccountCallback, AuthorizeCallback {
        @Override
        public GetPINBlockCallback getPINBlockCallback() {
            return null;
        }

        @Override
        public AuthorizeCallback getAuthorizeCallback() {
            return this;
        }

        @Override
        public InputAccountCallback getInputAccountCallback() {
            return this;
        }

        @Override
        public void onEnterPinStart(PinCallbackManager manager) {
        }

        @Override
        public void onInputAccountStart(InputAccountCallbackManager manager) {
        }

        @Override
        public void onEnterExpiryDate(InputAccountCallbackManager manager) {
        }

        @Override
        public void onProcessing(InputAccountCallbackManager manager, String code, String message) {
        }

        @Override
        public void onEnterCVV(InputAccountCallbackManager manager) {
        }

        @Override
        public void onEnterZip(InputAccountCallbackManager manager) {
        }

        @Override
        public void onSelectEMVApp(InputAccountCallbackManager manager, List<String> emvApps) {
        }

        @Override
        public void onWarnRemoveCard(InputAccountCallbackManager manager) {
        }

        @Override
        public void onSelectLanguage(InputAccountCallbackManager manager, String languageFlag) {
        }
    }

    @Test
    public void inputAccountStepsOfThePaymentAppReachTheListenersAndTheirAnswersGoBack() throws Exception {
        PaymentApp app = PaymentApps.install("com.example.pay", PaymentApp.CALLBACK);
        app.supportArea = true;
        app.steps.add(new PaymentApp.Step(3, "{\"state\":\"INPUT_ACCOUNT\",\"can_send_back\":true,\"support_area\":true}"));
        app.steps.add(new PaymentApp.Step(6, "{\"state\":\"INPUT_ACCOUNT\",\"value\":\"0\",\"value2\":\"4111111111111111\"}"));
        app.steps.add(new PaymentApp.Step(3, "{\"state\":\"EXP_DATE\",\"can_send_back\":true,\"support_area\":true}"));
        app.steps.add(new PaymentApp.Step(7, "{\"value\":\"100001\",\"value2\":\"EXPIRY TIMEOUT\"}"));
        AidlCommChannel channel = openFor("A50", 0, new Listeners() {
            @Override
            public void onInputAccountStart(InputAccountCallbackManager manager) {
                manager.handleInputCardNum("411111******1111", new InputCardNumCallback() {
                    @Override
                    public void onFail(String errorCode, String errorMessage) {
                        events.add("card fail");
                    }

                    @Override
                    public void onSuccess(String pan) {
                        events.add("card " + pan);
                    }

                    @Override
                    public void onLuhnCheckResults(String luhnResult) {
                    }
                });
            }

            @Override
            public void onEnterExpiryDate(InputAccountCallbackManager manager) {
                manager.handleInputExpiry("411111******1111", step("expiry"));
            }
        });
        CommResponse response = new CommResponse();
        response.setTimeout(20000);
        assertTrue(PaymentApps.onWorker(() -> channel.read(response)) > 0);
        // After the scripted steps, the reply to the command.
        assertTrue(response.getRecvString(), response.getRecvString().startsWith("\u00020\u001cA51\u001c"));
        shadowOf(Looper.getMainLooper()).idle();
        // The POS app cancels: the step on top fails and the payment app hears -3.
        channel.notifyCallback();
        for (int i = 0; i < 200 && app.answers.size() < 3; i++) {
            Thread.sleep(10);
        }
        channel.disconnect();

        assertEquals("[card 4111111111111111, expiry fail 100001 EXPIRY TIMEOUT]", events.toString());
        assertEquals("[3 INPUT_ACCOUNT {\"code\":0,\"value\":\"411111******1111\"}, "
                + "3 EXP_DATE {\"code\":0,\"value\":\"411111******1111\"}, 3 EXP_DATE {\"code\":-3}]", app.answers.toString());
    }

    @Test
    public void aSaleOverThePlainChannelIsAnswered() throws Exception {
        PaymentApps.install("com.example.pay", PaymentApp.ACTIONS.toArray(new String[0]));
        CommCfg.ConfigBuilder builder = new CommCfg.ConfigBuilder(RuntimeEnvironment.getApplication());
        builder.createConnectConfig(CommCfg.AIDL);
        AidlCommChannel channel = AidlCommChannel.create(builder.build());
        assertEquals(0, (int) PaymentApps.onWorker(channel::connect));
        CommRequest request = new CommRequest();
        request.setData(PaymentApps.sale("1250", "J4"));
        channel.write(request);
        CommResponse response = new CommResponse();
        assertTrue(PaymentApps.onWorker(() -> channel.read(response)) > 0);
        channel.disconnect();
        // T01, version, result code and text, host, type, the amount asked for, ...
        assertTrue(response.getRecvString(), response.getRecvString().matches("\u00020\u001cT01\u001c1\\.64\u001c000000\u001c.*\u001c1250\u001c.*"));
    }

    @Test
    public void pinStepsRunWithoutARetryCountAndWarnOfTheLastTry() throws Exception {
        List<String> pinEvents = events;
        // No payment app serves the action here: the test plays its messages.
        openFor("A40", -10, new Listeners() {
            @Override
            public void onEnterPinStart(PinCallbackManager manager) {
                manager.handleInputPinStart(new EnterPinCallBack() {
                    @Override
                    public void onAddedPinCharacter() {
                        pinEvents.add("pin char");
                    }

                    @Override
                    public void onClearPin() {
                    }
                }, step("pin"));
            }
        });
        fromPaymentApp(3, "{\"state\":\"ENTER_PIN\",\"can_send_back\":true}");
        fromPaymentApp(8, "{\"state\":\"ADD_PIN_CHAR\",\"can_send_back\":false}");
        fromPaymentApp(6, "{\"state\":\"ENTER_PIN\",\"value\":\"0\"}");
        fromPaymentApp(3, "{\"state\":\"ENTER_PIN\",\"can_send_back\":true,\"value\":\"1\"}");

        assertEquals("[pin char, pin success, pin last try]", events.toString());
    }

    /** An answer that comes before the POS app registers its step is handed over once, not again on the next try. */
    @Test
    public void anEarlyPinAnswerIsHandedOverOnce() throws Exception {
        List<PinCallbackManager> managers = new ArrayList<>();
        openFor("A40", -10, new Listeners() {
            @Override
            public void onEnterPinStart(PinCallbackManager manager) {
                managers.add(manager);
            }
        });
        fromPaymentApp(3, "{\"state\":\"ENTER_PIN\",\"can_send_back\":true}");
        fromPaymentApp(6, "{\"state\":\"ENTER_PIN\",\"value\":\"0\"}");
        for (int attempt = 0; attempt < 2; attempt++) {
            managers.get(attempt).handleInputPinStart(null, step("pin"));
            shadowOf(Looper.getMainLooper()).idle();
            fromPaymentApp(3, "{\"state\":\"ENTER_PIN\",\"can_send_back\":true}");
        }
        assertEquals("[pin success]", events.toString());
    }
}
