package com.eldato.cnf.util;

import com.eldato.android.util.HttpStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.zip.GZIPInputStream;

public class StreamTools {

    private StreamTools() {
    }


    /**
     * Peeks at the first two bytes and wraps the stream in GZIP only when they match the gzip
     * magic.
     */
    private static InputStream decompressIfGzipped(InputStream inStream) throws IOException {

        // Buffer of 2 bytes allows both peeked bytes to be pushed back.
        PushbackInputStream pushBackStream = new PushbackInputStream(inStream, 2);

        // read the first 2 bytes returned by the PushBack stream
        int i1 = pushBackStream.read();
        // Empty stream is returned as it is, with nothing to push back.
        if (i1 == -1) {
            return pushBackStream;
        }
        int i2 = pushBackStream.read();
        // A one-byte stream cannot be gzip; push its byte back and return it unchanged.
        if (i2 == -1) {
            pushBackStream.unread(i1);
            return pushBackStream;
        }

        // push the two bytes back into the PushBack stream
        byte[] twoBytes = {(byte) i1, (byte) i2};
        pushBackStream.unread(twoBytes);

        // construct a GZIP stream if the first 2 bytes correspond to the GZIP magic number
        int header = (i1 | (i2 << 8));
        return (header == java.util.zip.GZIPInputStream.GZIP_MAGIC) ? new GZIPInputStream(pushBackStream) : pushBackStream;
    }

    public static InputStream open(String url) throws IOException {
        HttpStreams.StreamResponse response = HttpStreams.openUrlStream(url);
        try {
            return decompressIfGzipped(response.getStream());
        } catch (IOException | RuntimeException e) {
            // No stream reaches the caller, so the response is closed here.
            try {
                response.close();
            } catch (IOException ignored) {
            }
            throw e;
        }
    }
}
