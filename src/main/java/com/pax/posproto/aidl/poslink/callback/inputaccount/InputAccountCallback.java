package com.pax.posproto.aidl.poslink.callback.inputaccount;

import com.pax.posproto.aidl.poslink.callback.BaseCallback;
import com.pax.posproto.aidl.poslink.callback.InputAccountCallbackManager;

import java.util.List;

/**
 * The app's listener of an input account request (A50): each step the terminal starts, answered
 * through the manager's handle methods.
 */
public interface InputAccountCallback extends BaseCallback {
    void onInputAccountStart(InputAccountCallbackManager manager);

    void onProcessing(InputAccountCallbackManager manager, String code, String message);

    void onEnterExpiryDate(InputAccountCallbackManager manager);

    void onEnterCVV(InputAccountCallbackManager manager);

    void onEnterZip(InputAccountCallbackManager manager);

    void onSelectEMVApp(InputAccountCallbackManager manager, List<String> emvApps);

    void onWarnRemoveCard(InputAccountCallbackManager manager);

    void onSelectLanguage(InputAccountCallbackManager manager, String languageFlag);
}
