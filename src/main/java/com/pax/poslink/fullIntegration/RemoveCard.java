/*
 * Asks the terminal to have the card removed and reports when it is out. removeCard chooses
 * between two tasks. With a RemoveCardCallback over AIDL, RemoveCardTask runs the flow meant to
 * reach onWarnRemoveCard; otherwise RemoveCardNoCallbackTask runs the plain exchange. Both unpack
 * into a RemoveCardResponse through RemoveCardResponseHolder, which carries only the result code
 * and text.
 */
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
 * Asks the customer to remove the card and waits until it is out.
 */
public class RemoveCard extends FullIntegrationBase {
    /**
     * Created lazily by getInstance and shared by every removeCard call.
     */
    public static RemoveCard instance;

    public static synchronized RemoveCard getInstance() {
        if (instance == null) {
            instance = new RemoveCard();
        }
        return instance;
    }

    /**
     * Like InputAccount.inputAccountWithEMV: the warning reaches callback only over AIDL with a
     * callback; the response reaches listener on the looper of the calling thread.
     */
    public static void removeCard(Context context, RemoveCardRequest request, CommSetting settings,
                                  BaseRenvaNixCallback<RemoveCardResponse> listener, RemoveCardCallback callback) {
        IOneStep.HandlerRunnerContainer container = new IOneStep.HandlerRunnerContainer();
        container.init();
        RemoveCardResponseHolder holder = new RemoveCardResponseHolder();
        // A null callback or any non-AIDL link takes the plain path. For example, a callback given
        // with a non-AIDL setting is never used and gets no warning.
        if (callback == null || !"AIDL".equals(settings.getType())) {
            TaskExecutor.getInstance().runOnPrimary(new RemoveCardNoCallbackTask(context, request, settings, listener, container, holder));
        } else {
            TaskExecutor.getInstance().runOnPrimary(new RemoveCardTask(context, request, settings, listener, callback, container, holder));
        }
    }

    public interface RemoveCardCallback extends BaseAIDLCallback {
        void onWarnRemoveCard();
    }

    public static class RemoveCardRequest extends BaseRequest<ManageRequest> {
        public String edcType = "";
        public String timeOut = "";

        @Override
        public ManageRequest pack() {
            ManageRequest request = new ManageRequest();
            request.EDCType = request.ParseEDCType(edcType);
            // ParseTransType maps the name to the number that packRequest puts after A. This
            // request sends only EDCType and TimeOut.
            request.TransType = request.ParseTransType("REMOVECARD");
            request.TimeOut = timeOut;
            return request;
        }
    }

    public static class RemoveCardResponse extends BaseResponse<ManageResponse> {
        @Override
        public void unpack(ManageResponse manageResponse) {
            resultCode = manageResponse.ResultCode;
            resultTxt = manageResponse.ResultTxt;
        }
    }
}
