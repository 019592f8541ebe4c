// Stand-in for the terminal API's contactless reader (a device) holding one simulated Mifare
// Ultralight card. System property pax.picc.card names the card on the reader: UL (plain, 16
// pages), ULC (Ultralight C, 48 pages, its 16-byte 3DES key in order in pages 44-47, by default
// "BREAKMEIFYOUCAN!") or EV1 (20 pages, password in page 18, by default FFFFFFFF, PACK in page
// 19); UL when unset. Changing the property places a new card at the next piccOpen; pages keep
// their data until then. The card answers READ, WRITE, GET_VERSION (EV1), PWD_AUTH (EV1) and the
// two-step 3DES AUTHENTICATE (ULC); anything else is a NAK, after which it must be detected again.
package com.pax.api;

import com.pax.api.model.PICC_PARA;
import com.pax.api.model.PiccCardInfo;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PiccManager {
    private static final PiccManager INSTANCE = new PiccManager();
    private static final int RF_CLOSED = 2, NOT_ACTIVE = 19, NAK = 22, NOT_AUTHENTICATED = 25;

    private final SecureRandom random = new SecureRandom();
    private String kind;
    private byte[] memory;
    private boolean open;
    private boolean active;
    private byte[] rndB;
    private byte[] chain;

    public static PiccManager getInstance() {
        return INSTANCE;
    }

    public synchronized void piccOpen() {
        String wanted = System.getProperty("pax.picc.card", "UL");
        if (!wanted.equals(kind)) {
            placeCard(wanted);
        }
        open = true;
        active = false;
    }

    public synchronized void piccClose() {
        open = false;
        active = false;
    }

    public synchronized void piccSetup(byte mode, PICC_PARA para) throws ApiException {
        if (para == null) {
            throw new ApiException(1);
        }
    }

    public synchronized PiccCardInfo piccDetect(byte mode) throws ApiException {
        if (!open) {
            throw new ApiException(RF_CLOSED);
        }
        active = true;
        rndB = null;
        PiccCardInfo info = new PiccCardInfo();
        info.SerialInfo = new byte[]{memory[0], memory[1], memory[2], memory[4], memory[5], memory[6], memory[7]};
        info.CardType = 'A';
        info.CID = 0;
        info.Other = new byte[]{0x00, 0x44, 0x00};
        return info;
    }

    public synchronized byte[] piccCmdExchange(byte[] cmd, int size) throws ApiException {
        if (!open) {
            throw new ApiException(RF_CLOSED);
        }
        if (!active) {
            throw new ApiException(NOT_ACTIVE);
        }
        int pages = memory.length / 4;
        int command = cmd.length > 0 ? cmd[0] & 0xFF : -1;
        if (command == 0x30 && cmd.length == 2 && (cmd[1] & 0xFF) < pages) {
            return read(cmd[1] & 0xFF);
        }
        if (command == 0xA2 && cmd.length == 6 && (cmd[1] & 0xFF) >= 2 && (cmd[1] & 0xFF) < pages) {
            System.arraycopy(cmd, 2, memory, (cmd[1] & 0xFF) * 4, 4);
            return new byte[]{0x0A};
        }
        if (command == 0x60 && cmd.length == 1 && "EV1".equals(kind)) {
            return new byte[]{0x00, 0x04, 0x03, 0x01, 0x01, 0x00, 0x0B, 0x03};
        }
        if (command == 0x1B && cmd.length == 5 && "EV1".equals(kind)
                && Arrays.equals(Arrays.copyOfRange(cmd, 1, 5), Arrays.copyOfRange(memory, 72, 76))) {
            return Arrays.copyOfRange(memory, 76, 78);
        }
        if (command == 0x1A && cmd.length == 2 && cmd[1] == 0 && "ULC".equals(kind)) {
            rndB = new byte[8];
            random.nextBytes(rndB);
            byte[] encRndB = cipher(true, new byte[8], rndB);
            chain = encRndB;
            return concat((byte) 0xAF, encRndB);
        }
        if (command == 0xAF && cmd.length == 17 && rndB != null) {
            byte[] received = Arrays.copyOfRange(cmd, 1, 17);
            byte[] plain = cipher(false, chain, received);
            byte[] expectedB = rotate(rndB);
            rndB = null;
            if (Arrays.equals(Arrays.copyOfRange(plain, 8, 16), expectedB)) {
                byte[] rndA = Arrays.copyOfRange(plain, 0, 8);
                return concat((byte) 0x00, cipher(true, Arrays.copyOfRange(received, 8, 16), rotate(rndA)));
            }
        }
        active = false;
        throw new ApiException(NAK);
    }

    public synchronized byte[] m1ReadBlock(byte block) throws ApiException {
        return piccCmdExchange(new byte[]{0x30, block}, 16);
    }

    // A 16-byte block write reaches an Ultralight as a compatibility write: its first 4 bytes go
    // to the page.
    public synchronized void m1WriteBlock(byte block, byte[] data) throws ApiException {
        piccCmdExchange(new byte[]{(byte) 0xA2, block, data[0], data[1], data[2], data[3]}, 1);
    }

    // An Ultralight has no Mifare Classic sectors, so the Classic authentication always fails.
    public synchronized void m1Authority(byte keyType, byte block, byte[] key, byte[] serial) throws ApiException {
        throw new ApiException(24);
    }

    // Value operations need a Classic-authenticated sector, which an Ultralight never has.
    public synchronized void m1Operate(byte op, byte block, byte[] value, byte target) throws ApiException {
        throw new ApiException(NOT_AUTHENTICATED);
    }

    private void placeCard(String wanted) {
        kind = wanted;
        memory = new byte[("ULC".equals(kind) ? 48 : "EV1".equals(kind) ? 20 : 16) * 4];
        byte[] uid = new byte[7];
        random.nextBytes(uid);
        uid[0] = 0x04;
        System.arraycopy(uid, 0, memory, 0, 3);
        memory[3] = (byte) (0x88 ^ uid[0] ^ uid[1] ^ uid[2]);
        System.arraycopy(uid, 3, memory, 4, 4);
        memory[8] = (byte) (uid[3] ^ uid[4] ^ uid[5] ^ uid[6]);
        if ("ULC".equals(kind)) {
            System.arraycopy("BREAKMEIFYOUCAN!".getBytes(StandardCharsets.US_ASCII), 0, memory, 176, 16);
        } else if ("EV1".equals(kind)) {
            Arrays.fill(memory, 72, 76, (byte) 0xFF);
        }
    }

    // READ answers four pages, wrapping at the end of memory; key and password pages read as zeros.
    private byte[] read(int page) {
        int pages = memory.length / 4;
        byte[] out = new byte[16];
        for (int i = 0; i < 4; i++) {
            int p = (page + i) % pages;
            boolean secret = ("ULC".equals(kind) && p >= 44) || ("EV1".equals(kind) && p >= 18);
            if (!secret) {
                System.arraycopy(memory, p * 4, out, i * 4, 4);
            }
        }
        return out;
    }

    // Two-key triple DES (K1, K2, K1) in CBC mode, the key taken from pages 44-47.
    private byte[] cipher(boolean encrypt, byte[] iv, byte[] data) throws ApiException {
        byte[] key = new byte[24];
        System.arraycopy(memory, 176, key, 0, 16);
        System.arraycopy(memory, 176, key, 16, 8);
        try {
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new ApiException(NAK);
        }
    }

    private static byte[] rotate(byte[] block) {
        byte[] out = new byte[block.length];
        System.arraycopy(block, 1, out, 0, block.length - 1);
        out[block.length - 1] = block[0];
        return out;
    }

    private static byte[] concat(byte first, byte[] rest) {
        byte[] out = new byte[rest.length + 1];
        out[0] = first;
        System.arraycopy(rest, 0, out, 1, rest.length);
        return out;
    }
}
