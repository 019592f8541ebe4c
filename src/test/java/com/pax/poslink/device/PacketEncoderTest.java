package com.pax.poslink.device;

import static org.junit.Assert.assertEquals;

import com.pax.poslink.internal.model.ExtDataName;

import org.junit.Test;

public class PacketEncoderTest {
    static class Table {
        @ExtDataName("TABLE")
        String table = "5";
        @ExtDataName("GUEST")
        String guests = "2";
        @ExtDataName("ZONE")
        String zone = "";
    }

    private static final PacketBody EXT_DATA = new PacketBody() {
        @Override
        public <T> int writeBody(T body, StringBuilder builder) {
            builder.append(PacketEncoder.stripTrailingUnitSeparators(PacketEncoder.serializeFields(body)));
            return 0;
        }
    };

    // L4: STX, command, FS, KEY=value pairs joined by US (empty ones left out), ETX, then the LRC (XOR after STX).
    @Test
    public void framesExtDataBody() {
        StringBuilder frame = new StringBuilder();
        assertEquals(0, PacketEncoder.buildFrame("1.64", "A00", new Table(), frame, EXT_DATA));
        assertEquals("\u0002A00\u001cTABLE=5\u001fGUEST=2\u0003H", frame.toString());

        assertEquals(-1002, PacketEncoder.buildFrame("", "A00", new Table(), new StringBuilder(), EXT_DATA));
        assertEquals(-1001, PacketEncoder.buildFrame("1.64", null, new Table(), new StringBuilder(), EXT_DATA));
    }
}
