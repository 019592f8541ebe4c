/*
 * Tells the app as secure input characters are added or deleted.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount;

public interface EnterSecurityCallback {
    void onAddedSecurityCharacter();

    void onDeletedSecurityCharacter();
}
