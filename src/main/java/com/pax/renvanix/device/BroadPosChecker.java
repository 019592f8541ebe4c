package com.pax.renvanix.device;

/**
 * Decides how PaxAIDLConnection breaks a tie between several payment apps on the device.
 */
public final class BroadPosChecker {
    private BroadPosChecker() {
    }

    /**
     * False: the standard payment apps (PaxAIDLConnection.knownPackages) are set aside, so the one
     * installed beside them is the host.
     */
    public static boolean useKnownPackages() {
        return false;
    }
}
