/*
 * Converts bytes to standard Base64 text and back, using A-Z, a-z, 0-9, '+' and '/' with '='
 * padding. The static initializer fills the 64-entry encode table and its reverse before any
 * method runs. The encode helpers all go through encodeRange, and decode goes through decodeRange.
 * Output contains no line breaks.
 */
package app.codec;

public class Base64 {
    private static char[] ENCODE_TABLE;
    private static byte[] DECODE_TABLE;

    static {
        System.getProperty("line.separator");
        ENCODE_TABLE = new char[64];
        int index = 0;
        for (char value = 'A'; value <= 'Z'; ++index) {
            ENCODE_TABLE[index] = value;
            ++value;
        }
        for (char value2 = 'a'; value2 <= 'z'; ++index) {
            ENCODE_TABLE[index] = value2;
            ++value2;
        }
        for (char value2 = '0'; value2 <= '9'; ++index) {
            ENCODE_TABLE[index] = value2;
            ++value2;
        }
        ENCODE_TABLE[index++] = '+';
        ENCODE_TABLE[index] = '/';
        // The reverse table covers ASCII 0-127 only, and every slot starts at -1, so '=' and other
        // characters outside the alphabet look up as negative.
        DECODE_TABLE = new byte[128];
        int j = 0;
        while (j < Base64.DECODE_TABLE.length) {
            Base64.DECODE_TABLE[j] = -1;
            ++j;
        }
        for (int i = 0; i < 64; ++i) {
            Base64.DECODE_TABLE[Base64.ENCODE_TABLE[i]] = (byte)i;
        }
    }

    public static String encodeString(String s) {
        // getBytes with no argument uses the platform default charset.
        return new String(encode(s.getBytes()));
    }

    public static char[] encode(byte[] in) {
        return encodeRange(in, 0, in.length);
    }

    public static char[] encodeLength(byte[] in, int length) {
        return encodeRange(in, 0, length);
    }

    public static char[] encodeRange(byte[] in, int iOff, int iLen) {
        // oDataLen counts the characters that carry data and oLen the padded length; for 4 input
        // bytes, oDataLen = (16+2)/3 = 6 and oLen = 2*4 = 8, so the last two slots become '='.
        final int oDataLen = (iLen * 4 + 2) / 3;
        final int oLen = ((iLen + 2) / 3) * 4;
        final char[] out = new char[oLen];
        int ip = iOff;
        final int iEnd = iOff + iLen;
        int op = 0;
        while (ip < iEnd) {
            int i0 = in[ip++] & 0xFF;
            int i2;
            int i1 = i2 = 0;
            if (ip < iEnd) {
                i1 = in[ip++] & 0xFF;
            }
            if (ip < iEnd) {
                i2 = in[ip++] & 0xFF;
            }
            final int o0 = i0 >>> 2;
            final int o1 = ((i0 & 0x3) << 4 | i1 >>> 4);
            final int o2 = ((i1 & 0xF) << 2 | i2 >>> 6);
            final int o3 = i2 & 0x3F;
            out[op++] = Base64.ENCODE_TABLE[o0];
            out[op++] = Base64.ENCODE_TABLE[o1];
            // The output index op, not the input position, decides padding: any slot at or past
            // oDataLen gets '=' instead of a table character.
            out[op] = ((op < oDataLen) ? Base64.ENCODE_TABLE[o2] : '=');
            ++op;
            out[op] = ((op < oDataLen) ? Base64.ENCODE_TABLE[o3] : '=');
            ++op;
        }
        return out;
    }

    public static byte[] decode(char[] in) {
        return decodeRange(in, 0, in.length);
    }

    public static byte[] decodeRange(char[] in, int iOff, int iLen) {
        // The input must already be padded, so a length of 10 is rejected before trailing '=' is
        // stripped.
        if (iLen % 4 != 0) {
            throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
        }
        // Stripping '=' leaves iLen counting data characters; "QQ==" leaves iLen 2, so oLen =
        // 2*3/4 = 1 byte.
        while (iLen > 0 && in[iOff + iLen - 1] == '=') {
            --iLen;
        }
        final int oLen = iLen * 3 / 4;
        final byte[] out = new byte[oLen];
        int ip = iOff;
        final int iEnd = iOff + iLen;
        int op = 0;
        while (ip < iEnd) {
            final int i0 = in[ip++];
            final int i1 = in[ip++];
            // Absent third or fourth characters default to 'A', which decodes to 0 and adds no
            // bits.
            char i2 = 'A';
            if (ip < iEnd) {
                i2 = in[ip++];
            }
            char i3 = 'A';
            if (ip < iEnd) {
                i3 = in[ip++];
            }
            // This check must come before the lookup, because the reverse table has only 128
            // entries and a larger char would index past it.
            if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }
            final int b0 = Base64.DECODE_TABLE[i0];
            final int b1 = Base64.DECODE_TABLE[i1];
            final int b2 = Base64.DECODE_TABLE[i2];
            final int b3 = Base64.DECODE_TABLE[i3];
            if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }
            final int o0 = b0 << 2 | b1 >>> 4;
            final int o1 = ((b1 & 0xF) << 4 | b2 >>> 2);
            final int o2 = (b2 & 0x3) << 6 | b3;
            out[op++] = (byte)o0;
            // oLen caps the writes, so the zero bits from a short final group never become extra
            // bytes.
            if (op < oLen) {
                out[op++] = (byte)o1;
            }
            if (op < oLen) {
                out[op++] = (byte)o2;
            }
        }
        return out;
    }
}
