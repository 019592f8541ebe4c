package com.pax.renvanix;

import com.pax.renvanix.device.ProtocolType;

import java.io.File;
import java.util.Arrays;

/**
 * Builds what the tests send through the factory: a link setting and classic request frames.
 */
final class Links {
    static final String FS = "\u001c";
    static final String US = "\u001f";

    private Links() {
    }

    static ProcessBase process(String type, int port, ProtocolType protocol, String... requests) {
        CommSetting setting = new CommSetting();
        setting.setType(type);
        setting.setDestIP("127.0.0.1");
        setting.setDestPort("" + port);
        setting.setSerialPort("COM" + port);
        setting.setBaudRate("9600");
        System.setProperty("serialport.COM" + port, "" + port);
        ProcessBase process = new ProcessFactoryDefault().create(type, setting, protocol, null);
        process.timeOut = 5000;
        process.lastPackageTimeOut = 5000;
        process.requestsList.addAll(Arrays.asList(requests));
        return process;
    }

    static String frame(String... fields) {
        String body = String.join(FS, fields) + "\u0003";
        return "\u0002" + body + RenvaNixCommon.lrc(body);
    }

    /** A payment frame: command, transaction type, amount, account, ECR reference, original reference. */
    static String payment(String command, String type, String amount, String account, String ecrRef,
                          String origRef, String ext) {
        return frame(command, "1.64", type, amount, account, String.join(US, ecrRef, "", "", origRef), ext);
    }

    static String[] reply(ProcessBase process) {
        return process.response.split(FS, -1);
    }

    /** A key store (password "secret") for a TLS terminal stand-in whose certificate names san, e.g. "ip:127.0.0.1". */
    static File keyStore(File folder, String name, String san) throws Exception {
        File store = new File(folder, name + ".p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", name, "-keyalg", "RSA", "-dname", "CN=" + name, "-ext", "SAN=" + san, "-validity", "1",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "secret")
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        return store;
    }

    /** The platform trusts the certificate in store (null: only its own CAs again). */
    static void trust(File store) {
        if (store == null) {
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
        } else {
            System.setProperty("javax.net.ssl.trustStore", store.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        }
    }
}
