package com.pax.poslink.device;

import com.pax.renvanix.RenvaNixCommon;
import com.pax.poslink.internal.model.ExtDataName;

import java.lang.reflect.Field;

import unnamed.Strings;

public class PacketEncoder {

    public static String serializeFields(Object obj) {
        StringBuilder builder = new StringBuilder();
        Field[] fields = obj.getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; ++i) {
            Field field = fields[i];
            try {
                boolean accessible = field.isAccessible();
                field.setAccessible(true);
                String str = (String) field.get(obj);
                if (!app.check.ZipUtils.isEmpty(str)) {
                    builder.append(field.getAnnotation(ExtDataName.class).value()).append("=").append(str).append((char) 31);
                }
                field.setAccessible(accessible);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    /*
     * 将command和body组帧并在末尾附加LRC
     * 返回writeBody的结果
     */
    public static <T> int buildFrame(String version, String command, T body, StringBuilder buffer, PacketBody packetBody) {
        StringBuilder sb = new StringBuilder();

        if (app.check.ZipUtils.isEmpty(version)) {
            return -1002;
        }

        if (app.check.ZipUtils.isEmpty(command)) {
            return -1001;
        }

        sb.append(command).append((char) 28);
        int count = packetBody.writeBody(body, sb);
        sb.append("\u0003");
        char lrc = RenvaNixCommon.lrc(sb.toString());

        buffer.append("\u0002").append(sb.toString()).append(lrc);

        return count;
    }

    public static String stripTrailingUnitSeparators(String str) {
        int trailing = 0;
        while (trailing < str.length() && str.charAt(str.length() - 1 - trailing) == 0x1F) {
            ++trailing;
        }
        return Strings.strip(str, trailing, 0);
    }
}
