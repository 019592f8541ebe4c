package com.pax.renvanix;

import com.pax.renvanix.device.ProtocolType;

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
}
