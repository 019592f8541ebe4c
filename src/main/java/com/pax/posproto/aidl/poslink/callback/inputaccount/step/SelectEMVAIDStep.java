/*
 * Routes the terminal's EMV application selection step to the app. The application names are read
 * from the step's JSON into a new list, which goes with the manager from getInstance() to
 * onSelectEMVApp, run on the calling thread.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.InputAccountCallbackManager;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAccountCallback;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler;
import com.pax.posproto.aidl.poslink.callback.utils.JsonUnpackUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectEMVAIDStep implements StepHandler<InputAccountCallback> {
    @Override
    public void handle(String data, InputAccountCallback inputAccountCallback) {
        CommLog.v("onSelectEMVApp");
        // The terminal lists the applications of the card under "list".
        List<String> emvApps = new ArrayList<>();
        // The list is created empty here and filled in place by unpackList, so the app receives
        // exactly what unpackList added to it.
        JsonUnpackUtils.unpackList(data, emvApps);
        inputAccountCallback.onSelectEMVApp(InputAccountCallbackManager.getInstance(), emvApps);
    }
}
