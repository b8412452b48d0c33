/*
 * Reads a license blob from a class resource, given either as raw bytes or as a decimal number in
 * ASCII. The payload is recovered by raising each modulus-sized block to the given exponent modulo
 * the given modulus. ByteReader then parses the recovered bytes in a fixed order into licensee,
 * start time, end time, product and edition. isValid accepts the license only when that time
 * window contains the current clock and both licensee and product are present, and load returns
 * null when neither resource yields any data.
 */
package com.soldario.license;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

public final class LicenseData {
    /**
     * Start of the validity window, compared directly against System.currentTimeMillis, so it is
     * in milliseconds since the epoch.
     */
    private final long offset;
    /**
     * End of the validity window, using the same time base as offset.
     */
    private final long finish;
    private final String product;
    private final String licensee;
    private final String edition;

    /**
     * The reads must follow the blob's field order exactly: one skipped byte, licensee, two 8-byte
     * big-endian longs, product, then edition. Data that is too short throws an index out of
     * bounds exception.
     */
    private LicenseData(final byte[] _data) {
        final ByteReader reader = new ByteReader(_data);

        reader.skipByte(1);

        this.licensee = reader.readString();
        this.offset = reader.readLong();
        this.finish = reader.readLong();
        this.product = reader.readString();
        this.edition = reader.readString();
    }

    /**
     * Loads the license key from resources and decrypts it.
     *
     * @param _class  class used to locate the resources.
     * @param _file   binary key resource
     * @param _decim  decimal key resource
     * @param _exp    exponent
     * @param _modulo modulus
     * @return instance of license data or null
     */
    public static LicenseData load(final Class<?> _class,
                                   final String _file,
                                   final String _decim,
                                   final byte[] _exp,
                                   final byte[] _modulo) {
        LicenseData result = null;
        // The binary resource takes precedence; the decimal one is tried only when the binary one
        // cannot be opened or reading it throws.
        byte[] key = readBinaryResource(_class, _file); // binary
        if (null == key) {
            key = readDecimalResource(_class, _decim); // decimal
        }
        if (null != key) {
            // Signum 1 makes the exponent and modulus unsigned, so a first byte with its high bit
            // set does not make them negative.
            final BigInteger e = new BigInteger(1, _exp);
            final BigInteger m = new BigInteger(1, _modulo);
            final ByteArrayOutputStream target = new ByteArrayOutputStream(key.length);
            // The block length is the modulus size rounded up to whole bytes; a 1024-bit modulus
            // gives (1024 + 7) / 8 = 128 bytes, and the last block may be shorter.
            final int blockSize = (m.bitLength() + 7) / Byte.SIZE;
            for (int pos = 0; pos < key.length; pos += blockSize) {
                // read by block
                final byte[] temp = new byte[Math.min(key.length - pos, blockSize)];
                System.arraycopy(key, pos, temp, 0, temp.length);
                // decrypt
                final BigInteger integer = new BigInteger(1, temp);
                // BigInteger.toByteArray prepends a zero sign byte when the value's top bit is
                // set, and the check below drops that byte so only magnitude bytes reach the
                // payload.
                final byte[] output = integer.modPow(e, m).toByteArray();
                // write output
                if (0 == output[0])
                    target.write(output, 1, output.length - 1);
                else
                    target.write(output, 0, output.length);
            }
            // license data
            result = new LicenseData(target.toByteArray());
        }
        return result;
    }

    /**
     * Reads the whole resource as ASCII and parses it as a base-10 integer, whose two's-complement
     * bytes become the key. A missing, empty or unreadable resource yields null, and text with
     * non-digit characters makes the BigInteger constructor throw.
     */
    private static byte[] readDecimalResource(final Class<?> _class, final String _name) {
        String key = null;
        try {
            final InputStream inputStream = _class.getResourceAsStream(_name);
            if (null != inputStream) {
                final byte[] buffer = new byte[0x200];
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int count = 0;
                while ((count = inputStream.read(buffer)) > 0) {
                    baos.write(buffer, 0, count);
                }
                key = baos.size() > 0 ? baos.toString("US-ASCII") : null; //$NON-NLS-1$
                inputStream.close();
            }
        } catch (final IOException ex) {
            ex.printStackTrace();
        }

        byte[] result = null;
        if (!TextUtils.isEmpty(key))
            result = new BigInteger(key, 10).toByteArray();
        return result;
    }

    /**
     * Returns the full resource contents, an empty array for an empty resource, or null when the
     * resource is absent or reading throws.
     */
    private static byte[] readBinaryResource(final Class<?> _class, final String _name) {
        byte[] result = null;
        try {
            final InputStream inputStream = _class.getResourceAsStream(_name);
            if (null != inputStream) {
                final ByteArrayOutputStream baos = new ByteArrayOutputStream(128);
                final byte[] buffer = new byte[128];
                int count = 0;
                while ((count = inputStream.read(buffer)) > 0) {
                    baos.write(buffer, 0, count);
                }
                result = baos.toByteArray();
                inputStream.close();
            }
        } catch (final IOException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the code of the product to which this license applies
     */
    public final String getProduct() {
        return this.product;
    }

    /**
     * Is this license expired.
     */
    public final boolean isExpired() {
        // The window is inclusive at both ends: time equal to offset or to finish counts as not
        // expired.
        final long time = System.currentTimeMillis();
        return this.finish < time || time < this.offset;
    }

    /**
     * Is this license valid.
     */
    public final boolean isValid() {
        // A reversed window is rejected before the clock is consulted.
        if (this.offset > this.finish)
            return false;
        if (isExpired())
            return false;
        if (null == this.licensee)
            return false;
        else if (null == this.product)
            return false;
        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        return this.product + "; " + this.licensee + "; " + this.edition;
    }

    /**
     * Simple class for read data from license blob.
     */
    static final class ByteReader {
        /**
         * The position starts at 0 and advances with every read, so calls must follow the blob's
         * field order.
         */
        private final byte[] data;
        private int position;

        public ByteReader(final byte[] _data) {
            this.data = _data;
        }

        /**
         * A string is a 4-byte big-endian length followed by that many ASCII bytes. For example,
         * 00 00 00 03 followed by three characters yields a 3-character string and advances the
         * position by 7.
         */
        public final String readString() {
            // read len
            int len = 0;
            len |= ((0xFF & this.data[this.position++]) << 24);
            len |= ((0xFF & this.data[this.position++]) << 16);
            len |= ((0xFF & this.data[this.position++]) << 8);
            len |= (0xFF & this.data[this.position++]);
            // read body
            String result = null;
            try {
                result = new String(this.data, this.position, len, "US-ASCII"); //$NON-NLS-1$
                this.position += len;
            } catch (final UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
            return result;
        }

        public final void skipByte(final int _count) {
            this.position++;
        }

        /**
         * Assembles eight bytes in big-endian order; masking with 0xFFL widens each byte as
         * unsigned, so 0x80 contributes 128 instead of a sign-extended negative value.
         */
        public final long readLong() {
            long result = 0L;
            result |= ((0xFFL & this.data[this.position++]) << 56);
            result |= ((0xFFL & this.data[this.position++]) << 48);
            result |= ((0xFFL & this.data[this.position++]) << 40);
            result |= ((0xFFL & this.data[this.position++]) << 32);
            result |= ((0xFFL & this.data[this.position++]) << 24);
            result |= ((0xFFL & this.data[this.position++]) << 16);
            result |= ((0xFFL & this.data[this.position++]) << 8);
            result |= (0xFFL & this.data[this.position++]);
            return result;
        }
    }
}
