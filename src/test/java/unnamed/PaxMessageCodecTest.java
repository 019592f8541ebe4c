package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import codec.ResponseData;
import model.NamedFlag;
import model.NamedStatus;
import model.StatusCode;

public class PaxMessageCodecTest {
    private static Object roundTrip(PaxMessageCodec codec, Object value) {
        ResponseData out = new ResponseData();
        codec.writeValue(out, value);
        ByteBuffer in = ByteBuffer.wrap(out.toByteArray());
        return codec.readValue(in.get(), in);
    }

    @Test
    public void encodesAndDecodesMessagesAmongStandardValues() {
        PaxMessageCodec codec = new PaxMessageCodec(1);
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("status", new NamedStatus("printer", StatusCode.FAILED));
        message.put("flag", new NamedFlag("drawer", true));
        message.put("values", Arrays.asList(null, false, 7, 1L << 40, 2.5, "\u00e9", new byte[] {1, 2}, "x".repeat(300)));

        Map<?, ?> read = (Map<?, ?>) roundTrip(codec, message);
        NamedStatus status = (NamedStatus) read.get("status");
        assertEquals("printer", status.name);
        assertSame(StatusCode.FAILED, status.status);
        NamedFlag flag = (NamedFlag) read.get("flag");
        assertEquals("drawer", flag.name);
        assertEquals(true, flag.enabled);
        List<?> values = (List<?>) read.get("values");
        assertEquals(Arrays.asList(null, false, 7, 1L << 40, 2.5, "\u00e9"), values.subList(0, 6));
        assertArrayEquals(new byte[] {1, 2}, (byte[]) values.get(6));
        assertEquals("x".repeat(300), values.get(7));

        PaxMessageCodec flags = new PaxMessageCodec(0);
        assertEquals(Boolean.TRUE, ((FlagMessage) roundTrip(flags, new FlagMessage(true))).value);
        assertEquals(Boolean.FALSE, ((CallbackHandler) roundTrip(flags, new CallbackHandler(false))).value);
    }

    @Test
    public void unknownStatusCodeDecodesAsNull() {
        ResponseData out = new ResponseData();
        out.write(129);
        new PaxMessageCodec(1).writeValue(out, 9L);
        ByteBuffer in = ByteBuffer.wrap(out.toByteArray());
        assertNull(new PaxMessageCodec(1).readValue(in.get(), in));
    }
}
