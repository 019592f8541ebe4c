/*
 * Runs the authorize-card manage request. authorizeCard stores the PIN listener on the shared
 * singleton and queues an AuthorizeCardTask on the primary executor. communicateWithoutCallback
 * still sends AIDL links through the callback service, so the terminal's PIN steps reach
 * enterPinCallBack by way of AuthorizeCardPinStepMap. Other link types take the base class path.
 * The reply is unpacked into an AuthorizeResponse made by AuthorizeResponseHolder.
 */
package com.pax.poslink.fullIntegration;

import android.content.Context;

import com.pax.poslink.aidl.BaseRenvaNixCallback;
import com.pax.poslink.aidl.step.IOneStep;
import com.pax.poslink.base.BaseRequest;
import com.pax.poslink.base.BaseResponse;
import com.pax.poslink.device.TaskExecutor;
import com.pax.renvanix.CommSetting;
import com.pax.renvanix.ManageRequest;
import com.pax.renvanix.ManageResponse;

/**
 * Authorizes the card read by the last input account, with the PIN entered on the terminal when
 * the card asks for one.
 */
public class AuthorizeCard extends FullIntegrationBase {
    /**
     * Created lazily by getInstance and shared by every call, so a PIN event reads the
     * enterPinCallBack set by the most recent authorizeCard.
     */
    public static AuthorizeCard instance;
    /** The PIN pad's events of the authorization; set before it starts. */
    public BaseEnterPinCallback enterPinCallBack;

    public static synchronized AuthorizeCard getInstance() {
        if (instance == null) {
            instance = new AuthorizeCard();
        }
        return instance;
    }

    /**
     * The response reaches listener on the looper of the calling thread; over AIDL the PIN pad's
     * events reach enterPinCallBack.
     */
    public static void authorizeCard(Context context, AuthorizeRequest request, CommSetting settings,
                                     BaseRenvaNixCallback<AuthorizeResponse> listener, EnterPinCallBack enterPinCallBack) {
        // The container is made and initialised on the calling thread, so the response is handed
        // back to that thread's looper.
        IOneStep.HandlerRunnerContainer container = new IOneStep.HandlerRunnerContainer();
        container.init();
        // Set before the task is queued, so the PIN forwarders already find the listener when the
        // first PIN event arrives. A later call replaces it for any authorization still running.
        getInstance().enterPinCallBack = enterPinCallBack;
        TaskExecutor.getInstance().runOnPrimary(new AuthorizeCardTask(context, request, settings, listener, container, new AuthorizeResponseHolder()));
    }

    /**
     * The authorization has no flow callback of its own: over AIDL its PIN steps still run, through
     * AuthorizeCardPinStepMap.
     */
    @Override
    public void communicateWithoutCallback(Context context, ManageRequest request, CommSetting setting,
                                           BaseRenvaNixCallback callback, IOneStep.HandlerRunnerContainer handler,
                                           ResponseHolder... holders) {
        // The equals is called on the literal, so a null type does not throw. With a null
        // flowCallback only the steps in AuthorizeCardPinStepMap run, and only the last holder
        // makes the response.
        if ("AIDL".equals(setting.getType())) {
            communicateWithCallback(context, request, setting, callback, null, handler,
                    new AuthorizeCardPinStepMap(this), holders[holders.length - 1]);
        } else {
            super.communicateWithoutCallback(context, request, setting, callback, handler, holders);
        }
    }

    public interface EnterPinCallBack extends BaseEnterPinCallback {
    }

    public static class AuthorizeRequest extends BaseRequest<ManageRequest> {
        public String edcType = "";
        public String amount = "";
        public String timeOut = "";

        @Override
        public ManageRequest pack() {
            ManageRequest request = new ManageRequest();
            request.EDCType = request.ParseEDCType(edcType);
            // packRequest turns this TransType number into the A-prefixed command whose
            // REQUEST_FIELDS list decides which fields go out. This request sets EDCType, Amount
            // and TimeOut.
            request.TransType = request.ParseTransType("AUTHORIZECARD");
            request.Amount = amount;
            request.TimeOut = timeOut;
            return request;
        }
    }

    public static class AuthorizeResponse extends BaseResponse<ManageResponse> {
        public String authorizationResult = "";
        public String signatureFlag = "";
        public String pinBypassStatus = "";
        public String pinBlock = "";
        public String ksn = "";
        public String emvData = "";

        @Override
        public void unpack(ManageResponse manageResponse) {
            resultCode = manageResponse.ResultCode;
            resultTxt = manageResponse.ResultTxt;
            authorizationResult = manageResponse.AuthorizationResult;
            signatureFlag = manageResponse.SignatureFlag;
            pinBypassStatus = manageResponse.PinBypassStatus;
            pinBlock = manageResponse.PinBlock;
            ksn = manageResponse.KSN;
            emvData = manageResponse.EMVData;
        }
    }
}
