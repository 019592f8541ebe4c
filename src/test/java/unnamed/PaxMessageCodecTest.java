/*
 * Checks PaxMessageCodec by encoding values into a ResponseData and decoding the bytes again. It
 * checks that NamedStatus and NamedFlag values held in a map come back with their fields intact,
 * and that both flag message types round-trip through a codec built with 0. It also checks that an
 * unrecognised status code decodes to null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import codec.ResponseData;
import model.NamedFlag;
import model.NamedStatus;
import model.StatusCode;

public class PaxMessageCodecTest {
    /**
     * Pulls the first byte off the buffer as the type tag before calling readValue, as
     * BaseCodec.readNextValue does, so readValue starts at the body.
     */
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

        Map<?, ?> read = (Map<?, ?>) roundTrip(codec, message);
        NamedStatus status = (NamedStatus) read.get("status");
        assertEquals("printer", status.name);
        assertSame(StatusCode.FAILED, status.status);
        NamedFlag flag = (NamedFlag) read.get("flag");
        assertEquals("drawer", flag.name);
        assertEquals(true, flag.enabled);

        PaxMessageCodec flags = new PaxMessageCodec(0);
        assertEquals(Boolean.TRUE, ((FlagMessage) roundTrip(flags, new FlagMessage(true))).value);
        assertEquals(Boolean.FALSE, ((SecondFlagMessage) roundTrip(flags, new SecondFlagMessage(false))).value);
    }

    @Test
    public void unknownStatusCodeDecodesAsNull() {
        ResponseData out = new ResponseData();
        // Writes tag 129 by hand, outside the standard tags 0 to 13, followed by an ordinary long
        // 9. The codec must read this as null rather than throw.
        out.write(129);
        new PaxMessageCodec(1).writeValue(out, 9L);
        ByteBuffer in = ByteBuffer.wrap(out.toByteArray());
        assertNull(new PaxMessageCodec(1).readValue(in.get(), in));
    }
}
