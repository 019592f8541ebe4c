/*
 * Builds the thirteen-entry table that maps each input-account step name to the step object
 * handling it. Steps that report back to the caller get a callback holding this map, and through
 * it the InputAccount's listeners. The other steps are built without arguments. Every key is
 * distinct, so no put overwrites an earlier one.
 */
package com.pax.poslink.fullIntegration;

import com.pax.posproto.aidl.poslink.callback.inputaccount.step.AddedSecurityCharStep;
import com.pax.posproto.aidl.poslink.callback.inputaccount.step.DeletedSecurityCharStep;
import com.pax.poslink.aidl.step.EnterCVVStep;
import com.pax.poslink.aidl.step.EnterExpiryStep;
import com.pax.poslink.aidl.step.EnterZipStep;
import com.pax.poslink.aidl.step.InputAccountRemoveCardStep;
import com.pax.poslink.aidl.step.InputAccountStep;
import com.pax.posproto.aidl.poslink.callback.inputaccount.step.InputFormatStep;
import com.pax.posproto.aidl.poslink.callback.inputaccount.step.LuhnCheckResultStep;
import com.pax.poslink.aidl.step.ProcessingStep;
import com.pax.poslink.aidl.step.SelectEMVAIDStep;
import com.pax.poslink.aidl.step.SelectLanguageStep;

import java.util.HashMap;

// Maps the terminal's input-account step names to their step handlers.
public final class InputAccountStepMap extends HashMap {
    /**
     * The callbacks created below reach the InputAccount's listeners through this field.
     */
    public final InputAccount inputAccount;

    public InputAccountStepMap(InputAccount inputAccount) {
        this.inputAccount = inputAccount;
        // Account entry is the first step that gets a callback bound to this map.
        this.put(
                "INPUT_ACCOUNT",
                new InputAccountStep(new InputAccountEnterCallback( this)));
        // EXP_DATE, ZIP_CODE, VCODE, CHOOSE_EMV_APP, WARN_REMOVE_CARD and CHOOSE_LANGUAGE use
        // steps built with no arguments, so they have no link to this map or its InputAccount.
        this.put(
                "EXP_DATE",
                new EnterExpiryStep());
        this.put(
                "ZIP_CODE",
                new EnterZipStep());
        this.put(
                "VCODE",
                new EnterCVVStep());
        this.put(
                "CHOOSE_EMV_APP",
                new SelectEMVAIDStep());
        this.put(
                "WARN_REMOVE_CARD",
                new InputAccountRemoveCardStep());
        // Processing is the only one of the plain prompt-style step kinds here that is given a
        // callback tied to this map.
        this.put(
                "STATE_PROCESSING",
                new ProcessingStep(new ProcessingCallback(this)));
        this.put(
                "CHOOSE_LANGUAGE",
                new SelectLanguageStep());
        // Adding and deleting a security character use different callback classes. The deletion
        // goes through InputAccountSecurityCallback, which forwards it to the InputAccount's
        // security listener.
        this.put(
                "STATE_ADD_SECURITY_CHAR",
                new AddedSecurityCharStep(new AddedSecurityCharCallback( this)));
        this.put(
                "STATE_DELETE_SECURITY_CHAR",
                new DeletedSecurityCharStep(new InputAccountSecurityCallback( this)));
        this.put(
                "STATE_INPUT_FORMAT_ERROR",
                new InputFormatStep(new InputFormatErrorCallback( this)));
        // Both Luhn outcomes use the same LuhnCheckResultStep class. Only the callback tells a
        // passed check from a failed one.
        this.put(
                "STATE_INPUT_LUHN_CHECK_OK",
                new LuhnCheckResultStep(new LuhnCheckOkCallback( this)));
        this.put(
                "STATE_INPUT_LUHN_CHECK_ERROR",
                new LuhnCheckResultStep(new LuhnCheckErrorCallback( this)));
    }
}
