/*
 * Custom Pigeon-style message codec: each custom object is written as a one-byte tag followed by
 * its fields encoded as an ordinary value, usually a list, and readValue reverses this by reading
 * that value back and rebuilding the object. Tags 129, 130 and 131 are written unsigned but arrive
 * as signed bytes, so the read side compares against -127, -126 and -125. Values with any other
 * tag or type pass through to BaseCodec.
 */
package unnamed;

import codec.BaseCodec;
import codec.ResponseData;
import collections.ListUtil;
import model.NamedFlag;
import model.NamedStatus;
import model.StatusCode;
import serial.ListBuilder;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Chooses which tag set readValue and writeValue use: 0 for FlagMessage and SecondFlagMessage, 1 for
 * StatusCode, NamedFlag and NamedStatus; any other value defers entirely to BaseCodec.
 */
public final class PaxMessageCodec extends BaseCodec {
    public final int variant;

    public PaxMessageCodec(int variant) {
        super();
        this.variant = variant;
    }

    @Override
    public final Object readValue(byte type, ByteBuffer byteBuffer) {
        Object result = null;
        switch (this.variant) {
            case 0:
                // The byte -127 is the tag 129 that writeValue emits, because 129 - 256 = -127;
                // likewise -126 is 130 and -125 is 131.
                if (type == (byte) -127) {
                    Object value = readNextValue(byteBuffer);
                    // Anything other than a List decodes to null rather than throwing; only
                    // element 0 is read, cast to Boolean.
                    List list = value instanceof List ? (List) value : null;
                    if (list != null) {
                        return new FlagMessage((Boolean) list.get(0));
                    }
                    return null;
                } else if (type != (byte) -126) {
                    return super.readValue(type, byteBuffer);
                } else {
                    Object value = readNextValue(byteBuffer);
                    List list = value instanceof List ? (List) value : null;
                    if (list != null) {
                        return new SecondFlagMessage((Boolean) list.get(0));
                    }
                    return null;
                }
            case 1:
                if (type == (byte) -127) {
                    // The payload is the code written as a Long; a null payload skips the search
                    // and falls through to return null.
                    Long code = (Long) readNextValue(byteBuffer);
                    if (code != null) {
                        // The Long is narrowed to int and widened back, so for example 7L is
                        // compared as 7 against each StatusCode's code.
                        long intValue = code.intValue();
                        StatusCode[] statusCodes = StatusCode.values();
                        int length = statusCodes.length;
                        int i = 0;
                        while (i < length) {
                            StatusCode statusCode = statusCodes[i];
                            i++;
                            if (statusCode.code == intValue) {
                                return statusCode;
                            }
                        }
                        // No StatusCode matched, so result is still null here.
                        return result;
                    }
                } else if (type == (byte) -126) {
                    Object value = readNextValue(byteBuffer);
                    List list = value instanceof List ? (List) value : null;
                    if (list != null) {
                        String name = (String) list.get(0);
                        Object flag = list.get(1);
                        result = new NamedFlag(name, ((Boolean) flag).booleanValue());
                    }
                } else if (type == (byte) -125) {
                    Object value = readNextValue(byteBuffer);
                    List list = value instanceof List ? (List) value : null;
                    if (list != null) {
                        String name = (String) list.get(0);
                        Object status = list.get(1);
                        // The second element must already have decoded as a StatusCode, or this
                        // cast throws ClassCastException.
                        result = new NamedStatus(name, (StatusCode) status);
                    }
                } else {
                    return super.readValue(type, byteBuffer);
                }
                return result;
            default:
                return super.readValue(type, byteBuffer);
        }
    }

    @Override
    public void writeValue(ResponseData output, Object obj) {
        switch (this.variant) {
            case 0:
                if (obj instanceof FlagMessage) {
                    output.write(129);
                    // The Boolean is wrapped in a one-element list, which is the list that
                    // readValue unpacks with get(0).
                    writeValue(output, ListUtil.of(((FlagMessage) obj).value));
                    return;
                } else if (obj instanceof SecondFlagMessage) {
                    output.write(130);
                    writeValue(output, ListUtil.of(((SecondFlagMessage) obj).value));
                    return;
                } else {
                    super.writeValue(output, obj);
                    return;
                }
            case 1:
                if (obj instanceof StatusCode) {
                    output.write(129);
                    // Only the numeric code is sent; readValue finds the enum constant again by
                    // searching StatusCode.values().
                    writeValue(output, Long.valueOf(((StatusCode) obj).code));
                    return;
                } else if (obj instanceof NamedFlag) {
                    output.write(130);
                    writeValue(output, ListBuilder.listOf(((NamedFlag) obj).name, Boolean.valueOf(((NamedFlag) obj).enabled)));
                    return;
                } else if (obj instanceof NamedStatus) {
                    output.write(131);
                    writeValue(output, ListBuilder.listOf(((NamedStatus) obj).name, ((NamedStatus) obj).status));
                    return;
                } else {
                    super.writeValue(output, obj);
                    return;
                }
            default:
                super.writeValue(output, obj);
                return;
        }
    }
}
