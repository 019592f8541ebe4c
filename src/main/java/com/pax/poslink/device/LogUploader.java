/*
 * Uploads log files over SFTP using connection settings carried in an encrypted hex parameter.
 * uploadLogs decodes and Triple-DES-decrypts the parameter, turns it into text, splits it into
 * fields, connects, makes sure the remote directory exists via ensureRemoteDir, zips the selected
 * files in memory and uploads the archive. It returns 0 on success, 1 when connect yields no
 * channel, 2 for a bad parameter, missing library class or upload error, 3 when the files add up
 * to zero bytes and 4 when zipping fails.
 */
package com.pax.poslink.device;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpException;
import com.pax.renvanix.LogSetting;
import com.pax.renvanix.RenvaNixCommon;
import com.pax.poslink.entity.UploadResult;
import com.pax.poslink.util.LogStaticWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class LogUploader {
    public static int uploadLogs(final String param, final String[] files, final UploadResult result) {

        byte[] enBytes = app.check.ZipUtils.hexToBytes(param);

        String decryptHex = null;
        String hexToStr = null;
        try {
            String bufferString = "0000000000000000";
            String des3Key = "";
            // NoPadding requires the decoded ciphertext to be a multiple of 8 bytes; otherwise
            // doFinal throws, hexToStr stays null and the method returns 2.
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            IvParameterSpec iv = new IvParameterSpec(app.check.ZipUtils.hexToBytes(bufferString));
            DESedeKeySpec myKey = new DESedeKeySpec(app.check.ZipUtils.hexToBytes(des3Key));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
            SecretKey key = keyFactory.generateSecret(myKey);
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            byte[] plainText2 = cipher.doFinal(enBytes);

            // strip the trailing zero padding, keeping at least one byte
            int i = plainText2.length - 1;
            // Scans back from the last byte and stops at index 0, so the copy keeps at least one
            // byte even when every byte is zero.
            for (; i > 0; i--) {
                if (plainText2[i] != 0) break;
            }
            if (i < 0) {
                i = 0;
            }
            byte[] newbuf = Arrays.copyOf(plainText2, i + 1);
            if (newbuf.length != 0) {
                // The bytes go to hex and are parsed back to the same bytes before UTF-8 decoding;
                // a pair that fails to parse leaves a zero byte, and a failed decode leaves the
                // hex text as the result.
                char[] hexChars = new char[newbuf.length * 2];
                for (int j = 0; j < newbuf.length; j++) {
                    hexChars[j * 2] = app.check.ZipUtils.HEX_DIGITS[newbuf[j] >>> 4 & 0xF];
                    hexChars[j * 2 + 1] = app.check.ZipUtils.HEX_DIGITS[newbuf[j] & 0xF];
                }
                decryptHex = new String(hexChars);
            }

            //hexToStr
            if (decryptHex != null && !"".equals(decryptHex)) { //hex字符串转出字节数组
                decryptHex = decryptHex.replace(" ", "");
                byte[] b = new byte[decryptHex.length() / 2];
                for (int m = 0; m < b.length; m++) {
                    int p = 2 * m, q = 2 * m + 2;
                    try {
                        b[m] = (byte) (Integer.parseInt(decryptHex.substring(p, q), 16) & 0xFF);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //hex转字符串(UTF-8)
                String str = decryptHex;
                try {
                    str = new String(b, "UTF-8");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                hexToStr = str;
            }
        } catch (Exception e) {
            hexToStr = null;
        }

        if (hexToStr != null) {
            SftpUploader su = new SftpUploader();
            String[] paramlist = hexToStr.split("");
            // At least six fields are needed, otherwise 2 is returned; field 5 is stored in
            // result.sn before any connection is tried, so the caller gets it even when the upload
            // fails.
            if (paramlist.length >= 6) {
                result.sn = paramlist[5];
                //if not have jsch library, can not support upload log.
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                if (loader == null) {
                    loader = LogUploader.class.getClassLoader();
                }
                Class<?> jschClazz = null;
                try {
                    jschClazz = loader.loadClass("");
                } catch (ClassNotFoundException e) {
                    // checked below
                }
                if (jschClazz == null) {
                    LogStaticWrapper.getLog().e("RenvaNix upload log error, Please add the JSch library.");
                    return 2;
                }

                int port = 0;
                try {
                    // A non-numeric port field is not fatal; connect is then called with port 0.
                    port = Integer.parseInt(paramlist[1]);
                } catch (NumberFormatException e) {
                    // keep port 0
                }
                // Fields 0, 1, 3 and 4 go to connect; fields 2 and 5 form the remote directory
                // /field2/field5 used by both ensureRemoteDir and upload.
                ChannelSftp channelSftp = su.connect(paramlist[0], port, paramlist[3], paramlist[4]);

                if (channelSftp == null) {
                    return 1;
                }

                //ensure the remoteDir
                ensureRemoteDir(channelSftp, "/" + paramlist[2] + "/" + paramlist[5]);

                ByteArrayOutputStream byteout = new ByteArrayOutputStream();
                ArrayList<File> srcFiles = new ArrayList<File>();

                long fileSize = 0;
                // With no file list, the .log files directly under the log output path are taken;
                // a missing directory gives an empty list and so code 3.
                if (files == null || files.length == 0) {
                    String outputPath = LogSetting.getOutputPath();
                    File[] logFiles = (new File(outputPath)).listFiles();            //path fileList of log
                    if (logFiles == null) {
                        logFiles = new File[0];
                    }
                    for (File f : logFiles) {
                        if (f.isFile() && f.getName().endsWith(".log")) {
                            fileSize += f.length();
                            // The running total is checked before adding, so the file that pushes
                            // it past 30 MiB (31,457,280 bytes) is left out and scanning stops;
                            // e.g. three 20 MiB files upload only the first.
                            if (fileSize > 1024 * 1024 * 30) {
                                LogStaticWrapper.getLog().v("File size exceeds 30M.");
                                break;
                            }
                            srcFiles.add(f);
                        }
                    }
                } else {
                    for (String filePath : files) {
                        File file = new File(filePath);
                        // Paths are used as given; a missing file has length 0 but is still added
                        // to the list.
                        fileSize += file.length();
                        if (fileSize > 1024 * 1024 * 30) {
                            LogStaticWrapper.getLog().v("File size exceeds 30M.");
                            break;
                        }
                        srcFiles.add(file);
                    }
                }

                if (fileSize == 0) {
                    return 3;
                }
                try {
                    // The whole zip archive is held in memory before upload.
                    app.check.ZipUtils.zipFiles(srcFiles, byteout);
                } catch (Exception e) {
                    LogStaticWrapper.getLog().exceptionLog(e);
                    return 4;
                }
                ByteArrayInputStream bytein = new ByteArrayInputStream(byteout.toByteArray());

                try {
                    su.upload("/" + paramlist[2] + "/" + paramlist[5], bytein, channelSftp);
                } catch (SftpException e) {
                    LogStaticWrapper.getLog().exceptionLog(e);
                    return 2;
                }
                su.disconnect();
                try {
                    byteout.close();
                } catch (IOException e) {
                    // ignored
                }

                return 0;
            }
        }
        return 2;
    }

    /**
     * Tries to cd into the full path; on failure walks its parts, building each prefix and
     * creating it when cd fails, and returns silently at the first mkdir failure, leaving the
     * channel in the deepest directory reached.
     */
    public static void ensureRemoteDir(ChannelSftp sftpClient, String dir) {
        try {
            sftpClient.cd(dir);
        } catch (SftpException e) {
            String[] strings = dir.split("/");
            String filepath = "";
            for (String str : strings) {
                LogStaticWrapper.getLog().v(str);
                filepath += "/" + str;
                try {
                    sftpClient.cd(filepath);
                } catch (SftpException e2) {
                    try {
                        sftpClient.mkdir(filepath);
                    } catch (SftpException e1) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns the LRC character of a fixed string as a one-character string.
     */
    public static String lrcString() {
        char lrc = RenvaNixCommon.lrc("");
        return "" + lrc;
    }
}
