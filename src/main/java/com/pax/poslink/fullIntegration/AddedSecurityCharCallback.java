/*
 * Relays the terminal's added-security-character events from an input account flow to the listener
 * the app set on the InputAccount.
 */
package com.pax.poslink.fullIntegration;

/**
 * Forwards add-security-character events to the InputAccount's enterSecurityCallback.
 */
public final class AddedSecurityCharCallback implements InputAccount.EnterSecurityCallBack {
    public final InputAccountStepMap inputAccountSteps;

    public AddedSecurityCharCallback(InputAccountStepMap inputAccountSteps) {
        this.inputAccountSteps = inputAccountSteps;
    }

    @Override
    public void onAddedSecurityCharacter() {
        // The listener is read from the InputAccount at each event rather than held here, so one
        // set after construction is still reached. A null listener drops the event.
        FullIntegrationBase.BaseEnterSecurityCallback enterSecurityCallback = inputAccountSteps.inputAccount.enterSecurityCallback;
        if (enterSecurityCallback != null) {
            enterSecurityCallback.onAddedSecurityCharacter();
        }
    }

    @Override
    public void onDeletedSecurityCharacter() {

    }
}
