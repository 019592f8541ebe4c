package selection;

import com.pax.poslink.fullIntegration.FullIntegrationBase;
import com.pax.poslink.util.LogStaticWrapper;

/**
 * The language step's listener when the app's callback does not choose a language itself: the
 * terminal keeps its default language, and the outcome is only logged.
 */
public final class DefaultLanguageSelection implements FullIntegrationBase.CurrentStepCallback {
    @Override
    public void onSuccess() {
        LogStaticWrapper.getLog().v("default language selected");
    }

    @Override
    public void onFail(String code, String message) {
        LogStaticWrapper.getLog().v("default language selection failed: " + code + " " + message);
    }
}
