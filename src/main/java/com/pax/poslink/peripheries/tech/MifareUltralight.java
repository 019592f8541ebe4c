/*
 * Wraps a contactless card reached through PiccReader, sorts it into one of three Ultralight
 * types, and offers page read/write, authentication and raw command exchange. get builds the
 * object, fills the public reader, cipher and randomSource fields, and picks cardType from which
 * probe commands the card answers. Card commands go through transceive, which sets the exchange
 * mode and then calls cmdExchange; the C-type authentication calls cmdExchange directly with a
 * longer timeout. That authentication runs a two-round challenge built from single-key DES calls
 * on the cipher, chained through one shared 8-byte value.
 */
package com.pax.poslink.peripheries.tech;

import com.pax.poslink.device.ByteArrayUtil;
import com.pax.poslink.device.PiccReader;
import com.pax.poslink.device.RandomSource;
import com.pax.poslink.device.ReflectDesCipher;
import com.pax.poslink.exceptions.BaseSystemException;
import com.pax.poslink.exceptions.EPiccException;
import com.pax.poslink.exceptions.PiccException;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.Arrays;

/**
 * <br>
 * <p>表示一个Mifare Ultralight、UltralightC 或 UltralightEV1卡片，并提供读写该卡片的方法。</p>
 */
public class MifareUltralight extends BasicTechnology {
    public static final int PAGE_SIZE = 4;
    /**
     * Mifare Ultralight 类型。
     */
    public static final int TYPE_ULTRALIGHT = 1;
    /**
     * Mifare Ultralight C 类型。
     */
    public static final int TYPE_ULTRALIGHT_C = 2;
    /**
     * Mifare Ultralight EV1 类型。
     */
    public static final int TYPE_ULTRALIGHT_EV1 = 3;
    /**
     * getType returns this when reader is null; get never stores it in cardType.
     */
    public static final int TYPE_UNKNOWN = -1;

    /**
     * Set only by get, to one of the three type constants; an instance made with new keeps 0,
     * which authentication rejects like plain Ultralight.
     */
    public int cardType;

    /**
     * These three are assigned only in get; on an instance made with the constructor they stay
     * null, so its commands fail with a NullPointerException.
     */
    public PiccReader reader;
    public RandomSource randomSource;
    public ReflectDesCipher cipher;

    /**
     * 检查指定的卡片是否是MifareUltralight卡。
     *
     * @param card 要检查的卡。
     * @return 若卡片是 MifareUltralight 返回它，否则返回null。
     */
    public static MifareUltralight get(CardInfo card) {
        // A card must report hasTech(9) and the shared reader must exist; otherwise null is
        // returned and nothing is sent to the card.
        if (card.hasTech(9) && PiccReader.getInstance(null) != null) {
            MifareUltralight mifareUltralight = new MifareUltralight();
            mifareUltralight.reader = PiccReader.getInstance(null);
            mifareUltralight.cipher = new ReflectDesCipher(null);
            mifareUltralight.randomSource = new RandomSource(null);
            // Type detection works by elimination: a reply to READ_VERSION means EV1, a reply to
            // TEST_C means C, and if both fail the card is taken as plain Ultralight;
            // PiccExceptions from the probes never escape get.
            try {
                byte[] READ_VERSION = {(byte) 0x60};
                mifareUltralight.transceive(READ_VERSION);
                mifareUltralight.cardType = MifareUltralight.TYPE_ULTRALIGHT_EV1;
                LogStaticWrapper.getLog().v("Card Type: Mifare Ultralight EV1");
            } catch (PiccException e) {
                try {
                    // Before each fallback step the card is polled again with getCardInfo, so the
                    // next command follows a fresh read of the card.
                    mifareUltralight.reader.getCardInfo((byte) 77);
                    // TEST_C holds the same two bytes that authenticateUltralightC sends as its
                    // opening message.
                    byte[] TEST_C = {(byte) 0x1A, (byte) 0x00};
                    mifareUltralight.transceive(TEST_C);
                    mifareUltralight.cardType = MifareUltralight.TYPE_ULTRALIGHT_C;
                    // After a successful C probe the reader is powered off, reopened and the card
                    // polled again before the caller's own commands.
                    mifareUltralight.reader.powerOff();
                    mifareUltralight.reader.open();
                    mifareUltralight.reader.getCardInfo((byte) 77);
                    LogStaticWrapper.getLog().v("Card Type: Mifare Ultralight C");
                } catch (PiccException ex) {
                    // This re-poll is best effort: its failure is ignored and the type is still
                    // set to plain Ultralight.
                    try {
                        mifareUltralight.reader.getCardInfo((byte) 77);
                    } catch (PiccException exx) {
                    }
                    mifareUltralight.cardType = MifareUltralight.TYPE_ULTRALIGHT;
                    LogStaticWrapper.getLog().v("Card Type: Mifare Ultralight");
                }
            }
            return mifareUltralight;
        }
        LogStaticWrapper.getLog().v("The card is not a MifareUltralight");
        return null;
    }


    /**
     * 返回枚举 TYPE_ULTRALIGHT , TYPE_ULTRALIGHT_C 或 TYPE_ULTRALIGHT_EV1.
     *
     * @return 枚举。如果卡无效，则返回TYPE_UNKNOWN.
     */
    public int getType() {
        // Only a null reader yields TYPE_UNKNOWN; otherwise cardType is returned unchanged, even
        // the default 0 of an object not built by get.
        if (reader == null)
            return TYPE_UNKNOWN;
        return cardType;
    }


    /**
     * 对卡片进行认证。
     * 卡片类型为MIFARE ULTRALIGHT时此方法无效。
     *
     * @param key 秘钥数据。对于 Mifare UltralightC, 秘钥的长度必须为16字节。
     * @return true 通过认证，false未通过认证。
     * @throws PiccException
     */
    public boolean authentication(byte[] key) throws PiccException {
        // A wrong key length for C is thrown as PARAMETER_ERROR; failures during the card exchange
        // are logged and become false; any other type, including plain Ultralight and an unset 0,
        // throws DEVICES_ERR_NO_SUPPORT.
        switch (cardType) {
            case TYPE_ULTRALIGHT_C:
                if (key.length != 16) {
                    throw new PiccException(
                            EPiccException.PARAMETER_ERROR.setErrMsgEn("PARAMETER ERROR# Key must be 16-bytes"));
                }
                try {
                    // Only 16-byte keys reach this call, so here only the two-key branch of
                    // authenticateUltralightC runs.
                    return authenticateUltralightC(key);
                } catch (PiccException e) {
                    LogStaticWrapper.getLog().v("authentication failure! Error: " + e.getErrMsg());
                }
                return false;
            case TYPE_ULTRALIGHT_EV1:
                try {
                    // EV1 keys are passed on with no length check.
                    return authenticateUltralightEV1(key);
                } catch (PiccException e) {
                    LogStaticWrapper.getLog().v("authentication failure! Error: " + e.getErrMsg());
                }
                return false;
            default:
                LogStaticWrapper.getLog().v("Authentication only Support ULTRALIGHT_C and ULTRALIGHT_EV1");
                throw new PiccException(EPiccException.DEVICES_ERR_NO_SUPPORT);
        }
    }

    /**
     * 对 Mifare Ultralight C 卡进行认证。
     *
     * @param key 秘钥数据。对于 Mifare UltralightC, 秘钥的长度必须为 16-bytes。
     * @return true 通过认证，false 未通过认证。
     */
    public final boolean authenticateUltralightC(byte[] key) throws PiccException {
        // desLastIv is the chaining value shared by every step. decryptData overwrites it with the
        // last block it reads, and the 16-byte branch below overwrites it with each block it
        // sends. Each card reply is therefore processed against the previous step's last
        // ciphertext, so the steps must stay in this order.
        byte[] desLastIv = new byte[8];
        // Only send[0..16] is transmitted: first the two opening bytes, then one command byte plus
        // 16 bytes of ciphertext.
        byte[] send = new byte[30];
        byte[] rndA = new byte[10];
        byte[] rndRotated = new byte[16];
        byte[] recv;
        Arrays.fill(desLastIv, (byte) 0);
        Arrays.fill(send, (byte) 0);

        send[0] = (byte) 0x1A;
        send[1] = (byte) 0x00;

        byte[] param1A = new byte[2];
        // param1A takes send's first two bytes, 0x1A and 0x00, as the opening message.
        ByteArrayUtil.copy(param1A, send, param1A.length);
        PiccReader.CmdExchangeParams param = new PiccReader.CmdExchangeParams();
        param.setW((byte) 1);
        param.setVal((byte) 3);
        // Mode 3 is set as transceive does by default; a configure failure is ignored and the
        // exchange is still attempted.
        try {
            reader.configure((byte) 87, param);
        } catch (PiccException e) {
        }
        // cmdExchange is called directly with timeout 200, against the 20 used by transceive.
        recv = reader.cmdExchange(param1A, 200);
        // The first reply must be 9 bytes starting with -81, which is (byte) 0xAF, the same byte
        // later sent as the next command; bytes 1 to 8 are the card's encrypted random value.
        if ((recv.length != 9) || (recv[0] != -81)) {
            LogStaticWrapper.getLog().v("authentication UltralightC failure! Error Code: " + bytesToHex(recv));
            return false;
        }
        byte[] encRndB = new byte[8];
        ByteArrayUtil.copyFrom(encRndB, recv, 1, 8);
        // decryptData returns 16 bytes, but from 8 input bytes only the first 8 hold rndB;
        // afterwards desLastIv equals encRndB.
        byte[] rndB = decryptData(desLastIv, key, encRndB);

        try {
            // rndA is the reader's 8-byte challenge that the card must later return rotated.
            rndA = randomSource.nextBytes(8);
        } catch (BaseSystemException e) {
            e.printStackTrace();
        }
        // rndA followed by rndB rotated left by one byte
        ByteArrayUtil.copy(rndRotated, rndA, 8);
        // With rndA = a0..a7 and rndB = b0..b7, rndRotated becomes a0..a7 b1..b7 b0.
        ByteArrayUtil.copyRange(rndRotated, 8, rndB, 1, 7);
        rndRotated[15] = rndB[0];

        send[0] = (byte) 0xAF;

        int keyLen = key.length;
        byte[] desData = new byte[16];
        // Each branch encrypts the two 8-byte halves of rndRotated in chained fashion: XOR with
        // the previous ciphertext, then encrypt.
        if (keyLen == 8) {
            byte[] block = desLastIv;
            for (int i = 0; i < 2; i++) {
                for (int pos = 0; pos < 8; pos++) {
                    block[pos] ^= rndRotated[i * 8 + pos];
                }
                block = encryptBlock(key, block);
                ByteArrayUtil.copyInto(desData, i * 8, block, 8);
            }
        } else if (keyLen == 16) {
            byte[] firstKey = new byte[8];
            byte[] secondKey = new byte[8];
            byte[] block = new byte[8];
            ByteArrayUtil.copy(block, desLastIv, 8);
            ByteArrayUtil.copyFrom(firstKey, key, 0, 8);
            ByteArrayUtil.copyFrom(secondKey, key, 8, 8);
            for (int i = 0; i < 2; i++) {
                for (int pos = 0; pos < 8; pos++) {
                    block[pos] ^= rndRotated[i * 8 + pos];
                }
                // Two-key triple DES: encrypt with the key's first half, decrypt with its second,
                // encrypt with the first again; decryptData's 16-byte branch applies the inverse.
                block = encryptBlock(firstKey, decryptBlock(secondKey, encryptBlock(firstKey, block)));
                ByteArrayUtil.copyInto(desData, i * 8, block, 8);
                // After the second pass desLastIv holds the second ciphertext block, the chaining
                // value decryptData needs for the card's reply.
                ByteArrayUtil.copy(desLastIv, block, block.length);
            }
        } else if (keyLen == 24) {
            byte[] firstKey = new byte[8];
            byte[] secondKey = new byte[8];
            byte[] thirdKey = new byte[8];
            ByteArrayUtil.copyFrom(firstKey, key, 0, 8);
            ByteArrayUtil.copyFrom(secondKey, key, 8, 8);
            ByteArrayUtil.copyFrom(thirdKey, key, 16, 8);
            byte[] block = desLastIv;
            for (int i = 0; i < 2; i++) {
                for (int pos = 0; pos < 8; pos++) {
                    block[pos] ^= rndRotated[i * 8 + pos];
                }
                block = encryptBlock(thirdKey, decryptBlock(secondKey, encryptBlock(firstKey, block)));
                ByteArrayUtil.copyInto(desData, i * 8, block, 8);
            }
        }

        ByteArrayUtil.copyInto(send, 1, desData, 16);

        byte[] param2 = new byte[17];
        // param2 is 17 bytes: the 0xAF byte and the 16 encrypted bytes.
        ByteArrayUtil.copy(param2, send, 17);
        recv = reader.cmdExchange(param2, 200);
        // The second reply must be 9 bytes beginning with 0x00, followed by the card's encrypted
        // answer.
        if ((recv.length != 9) || (recv[0] != (byte) 0x00)) {
            LogStaticWrapper.getLog().v("authentication UltralightC failure! Error Code: " + bytesToHex(recv));
            return false;
        }
        byte[] encRndATmp = new byte[8];
        ByteArrayUtil.copyFrom(encRndATmp, recv, 1, 8);

        byte[] rndARotate = decryptData(desLastIv, key, encRndATmp);

        // With the next check, the decrypted reply must equal rndA rotated left by one byte: for
        // rndA = a0..a7 the card must return a1..a7 a0.
        if (ByteArrayUtil.compare(rndA, 1, rndARotate, 7) != 0) {
            LogStaticWrapper.getLog().v("authentication UltralightC failure!");
            return false;
        }
        if (rndA[0] != rndARotate[7]) {
            LogStaticWrapper.getLog().v("authentication UltralightC failure!");
            return false;
        }
        LogStaticWrapper.getLog().v("authentication UltralightC success!");
        return true;
    }

    /**
     * One single-key DES pass with mode byte 0 over one 8-byte block; encryptBlock is the same
     * call with mode 1, and the triple-DES steps are built from the two.
     */
    public final byte[] decryptBlock(byte[] key, byte[] data) {
        return cipher.desCompute(data, key, (byte) 0);
    }

    /**
     * Each whole 8-byte block of data goes through the cipher, is XORed with the chain value in
     * iv, and then becomes the next chain value. iv is changed in place. The output is always
     * 16 bytes: an 8-byte input fills only the first half, and a trailing partial block is
     * ignored. Key lengths other than 8, 16 or 24 give all zeros.
     */
    public final byte[] decryptData(byte[] iv, byte[] key, byte[] data) {
        int keyLen = key.length;
        int dataLen = data.length;
        byte[] plainData = new byte[16];
        byte[] block = new byte[8];
        if (keyLen == 8) {
            int count = dataLen / 8;
            for (int i = 0; i < count; i++) {
                ByteArrayUtil.copyFrom(block, data, i * 8, 8);
                ByteArrayUtil.copyInto(plainData, i * 8, decryptBlock(key, block), 8);
                for (int pos = 0; pos < 8; pos++) {
                    plainData[i * 8 + pos] ^= iv[pos];
                }
                ByteArrayUtil.copyFrom(iv, data, i * 8, 8);
            }
        } else if (keyLen == 16) {
            byte[] firstKey = new byte[8];
            byte[] secondKey = new byte[8];
            ByteArrayUtil.copyFrom(firstKey, key, 0, 8);
            ByteArrayUtil.copyFrom(secondKey, key, 8, 8);
            int count = dataLen / 8;
            for (int i = 0; i < count; i++) {
                ByteArrayUtil.copyFrom(block, data, i * 8, 8);
                ByteArrayUtil.copyInto(plainData, i * 8,
                        decryptBlock(firstKey, encryptBlock(secondKey, decryptBlock(firstKey, block))), 8);
                for (int pos = 0; pos < 8; pos++) {
                    plainData[i * 8 + pos] ^= iv[pos];
                }
                ByteArrayUtil.copyFrom(iv, data, i * 8, 8);
            }
        } else if (keyLen == 24) {
            byte[] firstKey = new byte[8];
            byte[] secondKey = new byte[8];
            byte[] thirdKey = new byte[8];
            ByteArrayUtil.copyFrom(firstKey, key, 0, 8);
            ByteArrayUtil.copyFrom(secondKey, key, 8, 8);
            ByteArrayUtil.copyFrom(thirdKey, key, 16, 8);
            int count = dataLen / 8;
            for (int i = 0; i < count; i++) {
                ByteArrayUtil.copyFrom(block, data, i * 8, 8);
                ByteArrayUtil.copyInto(plainData, i * 8,
                        decryptBlock(firstKey, encryptBlock(secondKey, decryptBlock(thirdKey, block))), 8);
                for (int pos = 0; pos < 8; pos++) {
                    plainData[i * 8 + pos] ^= iv[pos];
                }
                ByteArrayUtil.copyFrom(iv, data, i * 8, 8);
            }
        }
        return plainData;
    }

    /**
     * 对 Mifare Ultralight EV1 卡进行认证。
     *
     * @param key 秘钥数据。
     * @return true 通过认证，false 未通过认证。
     */
    public final boolean authenticateUltralightEV1(byte[] key) throws PiccException {
        // The command is the 0x1B byte followed by the key as given, so it is key.length + 1
        // bytes.
        byte[] cmd = new byte[key.length + 1];
        cmd[0] = (byte) 0x1B;
        ByteArrayUtil.copyInto(cmd, 1, key, key.length);

        byte[] recv = transceive(cmd);
        // Success is judged only by reply length: any 2-byte reply counts, whatever its content; a
        // PiccException from transceive reaches the caller.
        if (recv.length != 2) {
            LogStaticWrapper.getLog().v("authentication UltralightEV1 failure! Error Code: " + bytesToHex(recv));
            return false;
        }

        LogStaticWrapper.getLog().v("authentication UltralightEV1 success!");
        return true;
    }

    public final byte[] encryptBlock(byte[] key, byte[] data) {
        return cipher.desCompute(data, key, (byte) 1);
    }

    /**
     * 读卡页。
     *
     * @param page 页号。
     * @return 卡片返回的数据。
     * @throws PiccException
     */
    public byte[] readPages(int page) throws PiccException {
        // Page goes out as a single byte, hence the 0..255 bound.
        checkPage(page);

        byte[] readCmd = {(byte) 0x30, (byte) page};
        // The card's reply is returned as received, with no length check.
        return transceive(readCmd);
    }

    /**
     * 写卡页。
     *
     * @param page 页号。
     * @param data 要写入的数据。
     * @throws PiccException
     */
    public void writePage(int page, byte[] data) throws PiccException {
        checkPage(page);
        // data is copied after the command byte and page number without a length check; a 4-byte
        // write makes a 6-byte command.
        byte[] writeCmd = new byte[2 + data.length];
        writeCmd[0] = (byte) 0xA2;
        writeCmd[1] = (byte) page;
        System.arraycopy(data, 0, writeCmd, 2, data.length);
        // Sent with exchange mode 1 rather than the default 3; the card's reply is discarded.
        transceive(writeCmd, (byte) 1);
    }


    /**
     * 通信 Mifare Ultralight 卡。
     *
     * @param data 命令或数据。
     * @return 卡片返回的数据。
     * @throws PiccException
     */
    public byte[] transceive(byte[] data) throws PiccException {
        // Mode 3 is used for reads, type probes and EV1 authentication.
        return transceive(data, (byte) 3);
    }

    /**
     * 以指定的交换模式通信 Mifare Ultralight 卡。
     *
     * @param data 命令或数据。
     * @param mode 交换模式。
     * @return 卡片返回的数据。
     * @throws PiccException
     */
    public byte[] transceive(byte[] data, byte mode) throws PiccException {
        PiccReader.CmdExchangeParams param = new PiccReader.CmdExchangeParams();
        param.setW((byte) 1);
        param.setVal(mode);
        try {
            // configure runs before every exchange, but its failure is swallowed and the command
            // is still sent.
            reader.configure((byte) 87, param);
        } catch (PiccException e) {
        }
        return reader.cmdExchange(data, 20);
    }

    public static void checkPage(int page) {
        try {
            // Page 256, for example, throws a PiccException whose message ends in "page out of
            // bounds: 256".
            if((page < 0) ||(page >= 256))
            {
                throw new PiccException(
                        EPiccException.PARAMETER_ERROR.setErrMsgEn("PARAMETER ERROR# page out of bounds: " + page));
            }
        } catch (Throwable localThrowable) {
            // The checked PiccException thrown above lands here and leaves through rethrow, so it
            // escapes a method with no throws clause; readPages and writePage declare it for their
            // callers.
            throw rethrow(localThrowable);
        }
    }
    public static String bytesToHex(byte[] bytes){
        StringBuilder sb = new StringBuilder();
        String tmp = "";
        // An empty array yields null, so log lines built from it read "null"; a null array throws
        // NullPointerException.
        if(bytes.length == 0){
            return null;
        }
        // Each byte becomes 0x plus two lowercase hex digits and a comma: {0x0A, 0xAF} gives
        // "0x0a,0xaf,".
        for (int i = 0; i < bytes.length; i++) {
            sb.append("0x");
            tmp = Integer.toHexString(0xFF & bytes[i]);
            if(tmp.length()<2){
                sb.append(0);
            }
            sb.append(tmp+",");
        }
        return sb.toString();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site and the cast is erased, so the
        // original throwable is thrown unchanged; the RuntimeException return type only lets
        // callers write throw rethrow(...).
        throw (T) thrown;
    }
}
