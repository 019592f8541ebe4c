// Stand-in for the terminal API's computing service (a device): single DES on 8-byte blocks with
// an 8-byte key (mode 1 enciphers, mode 0 deciphers) and random bytes.
package com.pax.api;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ComputingManager {
    private static final ComputingManager INSTANCE = new ComputingManager();
    private final SecureRandom random = new SecureRandom();

    public static ComputingManager getInstance() {
        return INSTANCE;
    }

    public byte[] des(byte[] input, byte[] key, byte mode) throws ApiException {
        if (key.length != 8 || input.length % 8 != 0 || (mode != 0 && mode != 1)) {
            throw new ApiException(1);
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(mode == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new ApiException(1);
        }
    }

    public byte[] random(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }
}
