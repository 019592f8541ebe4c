/*
 * Drives the InputAccount, GetPINBlock, AuthorizeCard and RemoveCard flows end to end under
 * Robolectric, with a PaymentApp installed to answer over an AIDL link. Each test starts a request
 * with a response setter and its step callbacks. await then idles the main looper until the
 * response lands. The test checks both the response fields and the ordered events list that the
 * callbacks append to. Step callbacks answer by calling back into the flow's singleton, for
 * example handleInputCardNum, handleInputPinStart or setCurrentStepCallback, and the test expects
 * the flow's next step or response to follow.
 */
package com.pax.poslink.fullIntegration;

import static com.pax.renvanix.aidl.PaymentApps.install;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.pax.renvanix.CommSetting;
import com.pax.renvanix.aidl.MessengerConnection;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import terminal.PaymentApp;

/** I1 to I4: each flow driven through its steps by the payment-app stand-in, and the response it ends with. */
@RunWith(RobolectricTestRunner.class)
public class FullIntegrationTest {
    final Context context = RuntimeEnvironment.getApplication();
    final CommSetting aidl = new CommSetting();
    /**
     * Synchronized so that appends from callbacks and reads in the assertions go through one lock.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<>());
    PaymentApp app;

    @Before
    public void setUp() {
        // The connection is kept in a static field; clearing it keeps a link from an earlier test
        // out of this test, whose app is installed just below.
        MessengerConnection.instance = null;
        aidl.setType("AIDL");
        // The app is registered for every action in PaymentApp.ACTIONS, so each flow tested here
        // can reach it.
        app = install("com.example.pay", PaymentApp.ACTIONS.toArray(new String[0]));
    }

    /** Idles the main looper, where the steps and the response are delivered, until the response comes. */
    static <T> T await(AtomicReference<T> response) throws InterruptedException {
        // Runs up to 2000 rounds of idling plus a 5 ms sleep, at least ten seconds in all. If no
        // response arrives, null is returned and the caller's assertions fail.
        for (int i = 0; i < 2000 && response.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return response.get();
    }

    /**
     * Records "<name> done" on success or "<name> failed <code>" on failure, so the events list
     * shows how each step ended.
     */
    FullIntegrationBase.CurrentStepCallback step(String name) {
        return new FullIntegrationBase.CurrentStepCallback() {
            @Override
            public void onSuccess() {
                events.add(name + " done");
            }

            @Override
            public void onFail(String code, String message) {
                events.add(name + " failed " + code);
            }
        };
    }

    /**
     * Records "*" for each PIN character added and "clear" when the PIN is cleared.
     */
    GetPINBlock.EnterPinCallBack pinPad() {
        return new GetPINBlock.EnterPinCallBack() {
            @Override
            public void onAddedPinCharacter() {
                events.add("*");
            }

            @Override
            public void onClearPin() {
                events.add("clear");
            }
        };
    }

    /** The app's side of INPUT_ACCOUNT and EXP_DATE; the other steps are not asked for here. */
    class AccountSteps extends InputAccount.InputAccountCallbackCompat {
        @Override
        public void onInputAccountStart() {
            events.add("account?");
            // Keys in a 16-digit PAN. I1 expects the Luhn check result first, then the accepted
            // account.
            InputAccount.getInstance().handleInputCardNum("4111111111111111", new InputAccount.InputCardNumCallback() {
                @Override
                public void onLuhnCheckResults(String result) {
                    events.add(result);
                }

                @Override
                public void onSuccess(String account) {
                    events.add("account " + account);
                }

                @Override
                public void onFail(String code, String message) {
                    events.add("account failed " + code);
                }
            });
        }

        @Override
        public void onEnterExpiryDate() {
            events.add("expiry?");
            // The four digits given here are the ones the response later reports from getExpiry.
            InputAccount.getInstance().handleInputExpiry("1228", step("expiry"));
        }

        @Override
        public void onSelectEMVApp(List<String> emvAppList) {
        }

        @Override
        public void onWarnRemoveCard() {
        }

        @Override
        public void onProcessing(String cmdStatus, String txtMsg) {
        }

        @Override
        public void onEnterCVV() {
        }

        @Override
        public void onEnterZip() {
        }
    }

    /** I1: the account keyed in at INPUT_ACCOUNT and the expiry asked for; without callbacks, the card read. */
    @Test
    public void inputAccountWithAndWithoutCallbacks() throws Exception {
        InputAccount.InputAccountRequest request = new InputAccount.InputAccountRequest();
        // Both flags are "1"; the same request is reused for the second run without callbacks.
        request.setManualEntryFlag("1");
        request.setExpiryDatePrompt("1");
        AtomicReference<InputAccount.InputAccountResponse> keyed = new AtomicReference<>();
        InputAccount.inputAccountWithEMV(context, request, aidl, keyed::set, new AccountSteps());

        InputAccount.InputAccountResponse response = await(keyed);
        assertEquals(Arrays.asList("account?", "STATE_INPUT_LUHN_CHECK_OK", "account 4111111111111111",
                "expiry?", "expiry done"), events);
        // Keyed entry reports entry mode "0". The masked PAN keeps the first six and last four of
        // the 16 digits: 411111, six stars, 1111.
        assertEquals(Arrays.asList("000000", "0", "4111111111111111", "411111******1111", "1228", "0"),
                Arrays.asList(response.resultCode, response.getEntryMode(), response.getPan(),
                        response.getMaskedPAN(), response.getExpiry(), response.getLuhnValidationResult()));

        AtomicReference<InputAccount.InputAccountResponse> read = new AtomicReference<>();
        // With null step callbacks, no events are added and the response carries the installed
        // app's own pan and expiry with entry mode "1".
        InputAccount.inputAccountWithEMV(context, request, aidl, read::set, null);
        response = await(read);
        assertEquals(Arrays.asList("000000", "1", app.pan, app.expiry), Arrays.asList(response.resultCode,
                response.getEntryMode(), response.getPan(), response.getExpiry()));
    }

    /** I2: PIN entry started by ENTER_PIN, each digit told, and the PIN block of the account. */
    @Test
    public void pinBlockThroughThePinSteps() throws Exception {
        GetPINBlock.GetPINBlockRequest request = new GetPINBlock.GetPINBlockRequest();
        request.accountNumber = "4111111111111111";
        AtomicReference<GetPINBlock.GetPINBlockResponse> done = new AtomicReference<>();
        // The lambda runs when the PIN step begins. Passing the pin pad and a step callback to
        // handleInputPinStart starts PIN entry, which later ends with "pin done".
        GetPINBlock.getPINBlock(context, request, aidl, done::set, () -> {
            events.add("pin?");
            GetPINBlock.getInstance().handleInputPinStart(pinPad(), step("pin"));
        });

        GetPINBlock.GetPINBlockResponse response = await(done);
        // The four "*" events match the PIN length 04 that opens the clear PIN field. The account
        // field's 111111111111 is the account's rightmost twelve digits without its final check
        // digit.
        assertEquals(Arrays.asList("pin?", "*", "*", "*", "*", "pin done"), events);
        // ISO 9564 format 0: 041234FFFFFFFFFF xor 0000111111111111
        assertEquals(Arrays.asList("000000", "041225EEEEEEEEEE", "FFFF9876543210E00001"),
                Arrays.asList(response.resultCode, response.pinBlock, response.ksn));
    }

    /** I3: the authorization's PIN entry told to the PIN listener; approved with the amount in its EMV data. */
    @Test
    public void authorizeCardWithThePinSteps() throws Exception {
        AuthorizeCard.AuthorizeRequest request = new AuthorizeCard.AuthorizeRequest();
        request.amount = "1250";
        AtomicReference<AuthorizeCard.AuthorizeResponse> done = new AtomicReference<>();
        GetPINBlock.EnterPinCallBack pinPad = pinPad();
        // AuthorizeCard has its own EnterPinCallBack type, so this adapter forwards both of its
        // events to the shared pin pad and they land in the same list.
        AuthorizeCard.authorizeCard(context, request, aidl, done::set, new AuthorizeCard.EnterPinCallBack() {
            @Override
            public void onAddedPinCharacter() {
                pinPad.onAddedPinCharacter();
            }

            @Override
            public void onClearPin() {
                pinPad.onClearPin();
            }
        });

        AuthorizeCard.AuthorizeResponse response = await(done);
        // In this flow the PIN step starts with a clear, followed by the four characters.
        assertEquals(Arrays.asList("clear", "*", "*", "*", "*"), events);
        // The EMV data is tag 9F02 with length 06 and the amount 1250 written as twelve digits,
        // 000000001250.
        assertEquals(Arrays.asList("000000", "0", "9F0206000000001250"),
                Arrays.asList(response.resultCode, response.authorizationResult, response.emvData));
    }

    /** I4: the customer warned at WARN_REMOVE_CARD; the step's end and the response follow. */
    @Test
    public void removeCardWarnsTheCustomer() throws Exception {
        AtomicReference<RemoveCard.RemoveCardResponse> done = new AtomicReference<>();
        // The lambda logs the warning and registers a step callback under "WARN_REMOVE_CARD"; the
        // expected events show that step ending as done.
        RemoveCard.removeCard(context, new RemoveCard.RemoveCardRequest(), aidl, done::set, () -> {
            events.add("remove card");
            RemoveCard.getInstance().setCurrentStepCallback("WARN_REMOVE_CARD", step("removed"));
        });

        assertEquals("000000", await(done).resultCode);
        assertEquals(Arrays.asList("remove card", "removed done"), events);
    }

    /** A step the app aborts ends the request as aborted; over a link that cannot connect, its error comes back. */
    @Test
    public void abortedStepAndLinkError() throws Exception {
        AtomicReference<InputAccount.InputAccountResponse> aborted = new AtomicReference<>();
        InputAccount.inputAccountWithEMV(context, new InputAccount.InputAccountRequest(), aidl, aborted::set,
                new AccountSteps() {
                    @Override
                    public void onInputAccountStart() {
                        // abort is called from inside the step start and returns true. The request
                        // then ends with result code "100001", and no other event is recorded.
                        events.add("abort " + InputAccount.getInstance().abort());
                    }
                });
        assertEquals("100001", await(aborted).resultCode);
        assertEquals(Collections.singletonList("abort true"), events);

        CommSetting tcp = new CommSetting();
        tcp.setType("TCP");
        tcp.setDestIP("127.0.0.1");
        // The socket closes when the try ends, so nothing listens on that port when the TCP link
        // tries to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            tcp.setDestPort("" + closed.getLocalPort());
        }
        AtomicReference<RemoveCard.RemoveCardResponse> none = new AtomicReference<>();
        // The lambda would add "remove", but the events check below shows it never runs before the
        // CONNECT ERROR response.
        RemoveCard.removeCard(context, new RemoveCard.RemoveCardRequest(), tcp, none::set, () -> events.add("remove"));
        assertEquals("CONNECT ERROR", await(none).resultTxt);
        assertEquals(Collections.singletonList("abort true"), events);
    }
}
