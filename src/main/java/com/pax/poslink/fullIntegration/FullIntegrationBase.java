package com.pax.poslink.fullIntegration;

import android.content.Context;

import com.pax.poslink.aidl.BaseAIDLCallback;
import com.pax.poslink.aidl.BaseRenvaNixCallback;
import com.pax.poslink.aidl.ProcessAIDL;
import com.pax.poslink.aidl.step.IOneStep;
import com.pax.poslink.base.BaseResponse;
import com.pax.poslink.util.LogStaticWrapper;
import com.pax.posproto.aidl.poslink.callback.getpinblock.EnterPinCallBack;
import com.pax.posproto.aidl.poslink.callback.inputaccount.EnterSecurityCallback;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler;
import com.pax.renvanix.CommSetting;
import com.pax.renvanix.ManageRequest;
import com.pax.renvanix.ManageResponse;
import com.pax.renvanix.ManageUnpacker;
import com.pax.renvanix.ProcessBase;
import com.pax.renvanix.ProcessFactoryDefault;
import com.pax.renvanix.ProcessTransResult;
import com.pax.renvanix.RenvaNixCommon;
import com.pax.renvanix.aidl.AIDLCallbackConnection;
import com.pax.renvanix.aidl.PaxAIDLConnection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONObject;

/**
 * One full-integration request at a time: its exchange with the terminal and the steps on the way.
 * With callbacks the request goes to the payment app's callback service, whose step events are
 * run by the flow's step map with the flow's callback, and whose steps the app answers through
 * messageSender; without, it goes over the link that the settings name. The response reaches the
 * BaseRenvaNixCallback through the handler container, after the step callbacks.
 */
public abstract class FullIntegrationBase implements AIDLCallbackConnection.AIDLCallback {
    /** The action the payment app's callback service is bound with. */
    public static final String CALLBACK_ACTION = "com.pax.us.std.renvanix.callback.aidl";

    /** The fields of each manage command, in the order of its frame after the command and version. */
    public static final Map<String, String[]> REQUEST_FIELDS = new HashMap<>();

    static {
        REQUEST_FIELDS.put("A50", new String[]{"EDCType", "Trans", "Amount", "CashBackAmt", "MagneticSwipeEntryFlag",
                "ManualEntryFlag", "ContactlessEntryFlag", "ContactEMVEntryFlag", "FallbackSwipeEntryFlag",
                "FallbackInsertEntryFlag", "FallbackToManualEntryFlag", "ScannerEntryFlag", "FrontCameraFlag",
                "RearCameraFlag", "ExpiryDatePrompt", "CVVPrompt", "ZipCodePrompt", "EncryptionFlag", "KeySlot",
                "PaddingChar", "TrackDataSentinel", "MINAccountLength", "MAXAccountLength", "ContinuousScreen",
                "EmvKernelConfigurationSelection", "TransactionDate", "TransactionTime", "CurrencyCode",
                "CurrencyExponent", "MerchantCategoryCode", "TransactionSequenceNumber", "TransactionCVMLimit",
                "TagList", "KSNFlag", "CustomData", "CustomMACInformation", "TimeOut", "ExtData"});
        REQUEST_FIELDS.put("A28", new String[]{"EDCType", "AccountNumber", "KeySlot", "TimeOut"});
        REQUEST_FIELDS.put("A40", new String[]{"EDCType", "Amount", "TimeOut"});
        REQUEST_FIELDS.put("A54", new String[]{"EDCType", "TimeOut"});
    }

    /** The steps started and not yet forwarded, the latest on top. */
    public final Stack<IOneStep.CurrentStateInfo> currentStateStack = new Stack<>();
    /** Sends the app's answers to the payment app; each step event brings it. */
    public volatile AIDLCallbackConnection.MessageSender messageSender;
    /** The link of the exchange in progress, which abort() cancels when no step is running. */
    public volatile ProcessBase renvaNix;
    public final Map<String, CurrentStepCallback> stepCallbacks = new HashMap<>();
    /** The forwards of steps whose callback the app had not registered yet, by state. */
    public final Map<String, String> forwards = new HashMap<>();
    public CurrentStepCallback currentStepCallback;
    public Map steps = new HashMap();
    public BaseAIDLCallback flowCallback;
    public IOneStep.HandlerRunnerContainer handler = new IOneStep.HandlerRunnerContainer();

    /**
     * The app's listener of one step: the terminal took its answer, or failed with a code and
     * message.
     */
    public interface CurrentStepCallback extends com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback {
    }

    /**
     * A step listener that also reads the values the terminal forwarded with the step's end.
     */
    public interface FatCurrentStepCallback extends CurrentStepCallback {
        void onSuccess(JSONObject result);
    }

    public interface BaseEnterPinCallback extends EnterPinCallBack {
    }

    public interface BaseEnterSecurityCallback extends EnterSecurityCallback {
    }

    /**
     * Makes the response, of the flow's own type, that the terminal's reply is unpacked into.
     */
    public interface ResponseHolder {
        BaseResponse newResponse();
    }

    /**
     * The callback of the state's step. A forward that came before it is delivered at once.
     */
    public synchronized void setCurrentStepCallback(String state, CurrentStepCallback callback) {
        currentStepCallback = callback;
        String forward = forwards.remove(state);
        if (forward != null) {
            IOneStep.Const.onEventForward(forward, handler, callback);
        } else {
            stepCallbacks.put(state, callback);
        }
    }

    public synchronized void unregisterAll() {
        currentStateStack.clear();
        stepCallbacks.clear();
        forwards.clear();
        currentStepCallback = null;
        messageSender = null;
    }

    public void communicateWithCallback(Context context, ManageRequest request, CommSetting setting,
                                        BaseRenvaNixCallback callback, BaseAIDLCallback flowCallback,
                                        IOneStep.HandlerRunnerContainer handler, HashMap steps,
                                        ResponseHolder holder) {
        AIDLCallbackConnection link = new AIDLCallbackConnection(context,
                new AIDLCallbackConnection.ConnectParam(CALLBACK_ACTION), "", this);
        exchange(new ProcessAIDL(link), request, callback, flowCallback, handler, steps, holder);
    }

    /**
     * The response is made by the last holder given.
     */
    public void communicateWithoutCallback(Context context, ManageRequest request, CommSetting setting,
                                           BaseRenvaNixCallback callback, IOneStep.HandlerRunnerContainer handler,
                                           ResponseHolder... holders) {
        ProcessBase process = "AIDL".equals(setting.getType())
                ? new ProcessAIDL(new PaxAIDLConnection(context, ""))
                : new ProcessFactoryDefault().create(setting.getType(), setting, LogStaticWrapper.getLog());
        exchange(process, request, callback, null, handler, new HashMap(), holders[holders.length - 1]);
    }

    public void exchange(ProcessBase process, ManageRequest request, BaseRenvaNixCallback callback,
                         BaseAIDLCallback flowCallback, IOneStep.HandlerRunnerContainer handler, Map steps,
                         ResponseHolder holder) {
        synchronized (this) {
            unregisterAll();
            this.flowCallback = flowCallback;
            this.handler = handler;
            this.steps = steps;
        }
        ManageResponse manageResponse = new ManageResponse();
        if (process == null) {
            manageResponse.ResultTxt = "RENVANIX COMMSETTING ERROR: COMM TYPE INVALID";
        } else {
            renvaNix = process;
            try {
                process.requestsList.add(packRequest(request));
                ProcessTransResult result = process.process();
                if (result.Code == ProcessTransResult.ProcessTransResultCode.OK) {
                    String data = process.response.endsWith("\u0003")
                            ? process.response.substring(0, process.response.length() - 1) : process.response;
                    String[] reply = data.split("\u001c", -1);
                    new ManageUnpacker().unpackManageResponse(Integer.parseInt(reply[0].substring(1)), reply,
                            manageResponse, "", "");
                } else {
                    manageResponse.ResultTxt = result.Msg;
                }
            } catch (Exception e) {
                LogStaticWrapper.getLog().exceptionLog(e);
                manageResponse.ResultTxt = "RENVANIX COMMUNICATION ERROR";
            } finally {
                renvaNix = null;
                try {
                    process.close();
                } catch (Exception e) {
                    LogStaticWrapper.getLog().exceptionLog(e);
                }
            }
        }
        BaseResponse response = holder.newResponse();
        response.unpack(manageResponse);
        handler.run(new FinishCallbackTask(callback, response));
    }

    /**
     * The classic frame of a manage request: its command (A and the TransType number), version,
     * then its fields. A number below 0 is sent empty, a list as its items joined by "|", and a
     * group as its values joined by the unit separator.
     */
    @SuppressWarnings("unchecked")
    public static String packRequest(ManageRequest request) throws ReflectiveOperationException {
        String command = String.format("A%02d", request.TransType);
        StringBuilder body = new StringBuilder(command).append((char) 28).append("1.64");
        for (String name : REQUEST_FIELDS.get(command)) {
            Object value = ManageRequest.class.getField(name).get(request);
            if (value instanceof Integer) {
                value = (Integer) value < 0 ? "" : value;
            } else if (value instanceof List) {
                value = String.join("|", (List<String>) value);
            } else if (value != null && !(value instanceof String)) {
                StringBuilder group = new StringBuilder();
                for (java.lang.reflect.Field field : value.getClass().getFields()) {
                    group.append(group.length() == 0 ? "" : "\u001f").append(field.get(value));
                }
                value = group;
            }
            body.append((char) 28).append(value == null ? "" : value);
        }
        body.append((char) 3);
        return (char) 2 + body.toString() + RenvaNixCommon.lrc(body.toString());
    }

    @Override
    public void onEvent(String state, AIDLCallbackConnection.MessageSender sender) {
        messageSender = sender;
        IOneStep.CurrentStateInfo info = IOneStep.Const.onEvent(state, handler, steps, flowCallback);
        synchronized (this) {
            currentStateStack.push(info);
        }
        runStep(info.getState(), state);
    }

    /**
     * A notice runs its state's step without starting a step the app answers.
     */
    @Override
    public void onNotify(String pack) {
        runStep(stateOf(pack), pack);
    }

    /**
     * The step on top ended; its callback gets the forwarded values.
     */
    @Override
    public void onForward(String pack) {
        String state = stateOf(pack);
        CurrentStepCallback callback;
        synchronized (this) {
            if (!currentStateStack.isEmpty()) {
                currentStateStack.pop();
            }
            callback = stepCallbacks.remove(state);
            if (callback == null) {
                forwards.put(state, pack);
            }
        }
        IOneStep.Const.onEventForward(pack, handler, callback);
    }

    @Override
    public void onFail(String pack) {
        IOneStep.Const.onEventFail(pack, handler, currentStepCallback);
    }

    @SuppressWarnings("unchecked")
    public void runStep(String state, final String json) {
        final StepHandler step = (StepHandler) steps.get(state);
        if (step == null) {
            LogStaticWrapper.getLog().v("no step for " + state);
            return;
        }
        final BaseAIDLCallback callback = flowCallback;
        handler.run(() -> step.handle(json, callback));
    }

    public static String stateOf(String json) {
        try {
            return new JSONObject(json).optString("state");
        } catch (Exception e) {
            return "";
        }
    }
}
