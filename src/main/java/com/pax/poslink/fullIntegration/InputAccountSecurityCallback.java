/*
 * Forwards the deletion of a security-code character in the input-account flow to the
 * InputAccount's security listener. The listener is read on each call.
 */
package com.pax.poslink.fullIntegration;

public final class InputAccountSecurityCallback implements InputAccount.EnterSecurityCallBack {
    public final InputAccountStepMap inputAccountSteps;

    public InputAccountSecurityCallback(InputAccountStepMap inputAccountSteps) {
        this.inputAccountSteps = inputAccountSteps;
    }

    @Override
    public void onAddedSecurityCharacter() {

    }

    @Override
    public void onDeletedSecurityCharacter() {
        FullIntegrationBase.BaseEnterSecurityCallback enterSecurityCallback = inputAccountSteps.inputAccount.enterSecurityCallback;
        // If the listener is null, the deletion is ignored.
        if (enterSecurityCallback != null) {
            enterSecurityCallback.onDeletedSecurityCharacter();
        }
    }
}
