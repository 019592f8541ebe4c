package com.pax.renvanix;

import app.check.ZipUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;

/**
 * Packs the requests of a resource upload: one chunk of the file per request, as a PJ
 * UploadResourceFile JSON or as a classic A18 frame.
 */
public final class RenvaNixPacker {
    private RenvaNixPacker() {
    }

    /** The next size bytes of the file in base64 ("" at its end), or null when it can't be read. */
    public static String readFileChunkBase64(FileInputStream in, int size) {
        byte[] buf = new byte[Math.max(size, 0)];
        try {
            int read = in.read(buf, 0, buf.length);
            return Base64.getEncoder().encodeToString(read <= 0 ? new byte[0] : Arrays.copyOf(buf, read));
        } catch (IOException e) {
            Log.exceptionLog(e);
            return null;
        }
    }

    /** flag is "1" while more chunks follow and "0" on the last; null when data is null. */
    public static String buildResourceUploadJson(String packageType, String offset, String flag, String data,
                                                 String targetDevice) {
        if (data == null) {
            return null;
        }
        JsonObject properties = new JsonObject();
        properties.addProperty("data", data);
        properties.addProperty("offset", offset);
        properties.addProperty("flag", flag);
        properties.addProperty("packageType", packageType);
        properties.addProperty("targetDevice", ZipUtils.isEmpty(targetDevice) ? "0" : targetDevice);
        JsonObject request = new JsonObject();
        request.addProperty("command", "UploadResourceFile");
        request.add("properties", properties);
        JsonArray requests = new JsonArray();
        requests.add(request);
        JsonObject entity = new JsonObject();
        entity.addProperty("version", "1.64");
        entity.add("request", requests);
        return entity.toString();
    }

    /** STX A18 FS 1.64 FS offset FS data FS flag FS packageType FS targetDevice ETX LRC. */
    public static String buildA18Packet(int offset, String data, String flag, String packageType,
                                        String targetDevice) {
        if (data == null) {
            return null;
        }
        String body = "A18\u001c1.64\u001c" + offset + "\u001c" + data + "\u001c" + flag + "\u001c" + packageType
                + "\u001c" + (ZipUtils.isEmpty(targetDevice) ? "0" : targetDevice) + "\u0003";
        return "\u0002" + body + RenvaNixCommon.lrc(body);
    }
}
