/*
 * Small reflection and parsing helpers: one writes a string into the field whose ExtDataName
 * annotation matches a key, one tests whether an argument array reaches an index, and one pulls a
 * separator-delimited segment out of a string and cuts it at a literal "[03]" marker.
 */
package com.pax.poslink.device;

import com.pax.poslink.internal.model.ExtDataName;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

public class ExtDataUtil {

    /*
     * 将value设置到ExtDataName注解值为key的字段上
     */
    public static boolean setAnnotatedField(final String key, String value, Object object) {
        Class<?> clazz = object.getClass();
        ArrayList<Field> fieldList = new ArrayList<Field>();
        // Collects the declared fields of the class and every superclass below Object, subclass
        // fields first, so on duplicate keys the most derived field is the one set.
        while (clazz != null
                && !clazz.getName().equals(Object.class.getName())) {
            fieldList.addAll(new ArrayList<Field>(Arrays.asList(clazz
                    .getDeclaredFields())));
            clazz = clazz.getSuperclass();
        }
        Field[] fields = new Field[fieldList.size()];
        fieldList.toArray(fields);
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            ExtDataName extDataName = field.getAnnotation(ExtDataName.class);
            if (extDataName != null) {
                if (key.equals(extDataName.value())) {
                    try {
                        // No setAccessible call is made, so an inaccessible field throws
                        // IllegalAccessException, which is printed and the search moves on to
                        // later fields; false means no field took the value.
                        field.set(object, value);
                        return true;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    /*
     * @args: parameter
     * @index: the index to check
     * return 0: index有对应的数据
     * return -1: index无对应的数据
     */
    public static int checkArgIndex(String[] args, int index) {
        // Returns -1 when index is at or past the end, e.g. length 2 with index 2; any smaller
        // index, negative ones included, gives 0.
        if (args.length <= index) {
            return -1;
        }
        return 0;
    }

    public static String extractSegment(String data, String separator, final int index, final int type) {
        int segmentIndex = 0;
        String segment = data;
        int sepIndex = segment.indexOf(separator);
        while (sepIndex >= 0) {
            if (segmentIndex == index) {
                segment = segment.substring(0, sepIndex);
                break;
            }
            segment = segment.substring(sepIndex + separator.length());
            sepIndex = segment.indexOf(separator);
            ++segmentIndex;
        }
        // For "A|B|C" with "|": index 1 stops inside the loop and yields "B"; index 2 leaves the
        // loop with the tail "C" and no separator left, which is kept only when type is 1 and
        // cleared otherwise; an index past the last segment also clears.
        if (sepIndex < 0 && (type != 1 || index != segmentIndex)) {
            segment = "";
        }
        sepIndex = segment.indexOf("[03]");
        if (sepIndex >= 0) {
            segment = segment.substring(0, sepIndex);
        }
        return segment;
    }
}
