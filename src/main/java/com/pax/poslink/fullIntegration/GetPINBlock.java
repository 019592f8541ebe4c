package com.pax.poslink.fullIntegration;

import android.content.Context;

import com.pax.poslink.aidl.BaseAIDLCallback;
import com.pax.poslink.aidl.BaseRenvaNixCallback;
import com.pax.poslink.aidl.step.IOneStep;
import com.pax.poslink.base.BaseRequest;
import com.pax.poslink.base.BaseResponse;
import com.pax.poslink.device.TaskExecutor;
import com.pax.renvanix.CommSetting;
import com.pax.renvanix.ManageRequest;
import com.pax.renvanix.ManageResponse;

/**
 * Gets a PIN block: the customer enters the PIN on the terminal, which returns it encrypted with
 * the account number.
 */
public class GetPINBlock extends FullIntegrationBase {
    public static GetPINBlock instance;
    public EnterPinCallBack enterPinCallBack;

    public static synchronized GetPINBlock getInstance() {
        if (instance == null) {
            instance = new GetPINBlock();
        }
        return instance;
    }

    /**
     * Like InputAccount.inputAccountWithEMV: the PIN steps reach callback only over AIDL with a
     * callback; the response reaches listener on the looper of the calling thread.
     */
    public static void getPINBlock(Context context, GetPINBlockRequest request, CommSetting settings,
                                   BaseRenvaNixCallback<GetPINBlockResponse> listener, GetPINBlockCallback callback) {
        IOneStep.HandlerRunnerContainer container = new IOneStep.HandlerRunnerContainer();
        container.init();
        GetPinBlockResponseHolder holder = new GetPinBlockResponseHolder();
        if (callback == null || !"AIDL".equals(settings.getType())) {
            TaskExecutor.getInstance().runOnPrimary(new GetPinBlockNoCallbackTask(context, request, settings, listener, container, holder));
        } else {
            TaskExecutor.getInstance().runOnPrimary(new GetPinBlockTask(context, request, settings, listener, callback, container, holder));
        }
    }

    /**
     * Answers the ENTER_PIN step: the PIN pad's events go to enterPinCallBack, the end of PIN
     * entry to stepCallback.
     */
    public void handleInputPinStart(EnterPinCallBack enterPinCallBack, CurrentStepCallback stepCallback) {
        this.enterPinCallBack = enterPinCallBack;
        setCurrentStepCallback("ENTER_PIN", stepCallback);
    }

    public interface GetPINBlockCallback extends BaseAIDLCallback {
        void onEnterPinStart();
    }

    public interface EnterPinCallBack extends BaseEnterPinCallback {
    }

    /**
     * A PIN listener that is also told when the PIN pad is touched.
     */
    public interface EnterPinCallBackExpand extends EnterPinCallBack,
            com.pax.posproto.aidl.poslink.callback.getpinblock.EnterPinCallBackExpand {
    }

    public static class GetPINBlockRequest extends BaseRequest<ManageRequest> {
        public String edcType = "";
        public String accountNumber = "";
        public String keySlot = "";
        public String timeOut = "";

        @Override
        public ManageRequest pack() {
            ManageRequest request = new ManageRequest();
            request.EDCType = request.ParseEDCType(edcType);
            request.TransType = request.ParseTransType("GETPINBLOCK");
            request.AccountNumber = accountNumber;
            request.KeySlot = keySlot;
            request.TimeOut = timeOut;
            return request;
        }
    }

    public static class GetPINBlockResponse extends BaseResponse<ManageResponse> {
        public String pinBlock = "";
        public String ksn = "";

        @Override
        public void unpack(ManageResponse manageResponse) {
            resultCode = manageResponse.ResultCode;
            resultTxt = manageResponse.ResultTxt;
            pinBlock = manageResponse.PinBlock;
            ksn = manageResponse.KSN;
        }
    }
}
