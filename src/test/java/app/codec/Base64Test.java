/*
 * Checks Base64 output that needs zero, one and two padding characters, a round trip through every
 * byte value, and encodeLength.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Base64Test {
    @Test
    public void encodesWithPaddingAndDecodesBack() {
        assertEquals("TWFu", new String(Base64.encode("Man".getBytes())));
        assertEquals("TWE=", new String(Base64.encode("Ma".getBytes())));
        assertEquals("TQ==", Base64.encodeString("M"));
        byte[] data = new byte[256];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        assertArrayEquals(data, Base64.decode(Base64.encode(data)));
    }

    @Test
    public void encodeLengthTakesOnlyThePrefix() {
        // With a length of 2 only "Ma" is encoded, which gives one padding character.
        assertEquals("TWE=", new String(Base64.encodeLength("Man".getBytes(), 2)));
    }
}
