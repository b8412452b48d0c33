/*
 * Opens input streams for file and HTTP URLs behind one StreamResponse interface, and holds two
 * lazily built OkHttp clients. openStream reads file URLs directly and sends anything else through
 * openUrlStream on the plain client. openUrlStream throws on an unsuccessful response and
 * otherwise wraps it, so the caller must close the result. The authenticated client adds
 * certificate pins supplied by the app config listener. Both clients get TLS 1.2 configuration
 * below Android 5.0.
 */
package com.eldato.android.util;

import com.eldato.android.AppConfig2;
import com.eldato.android.AppConfigProvider;
import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.EldatoLog;

import okhttp3.Call;
import okhttp3.CertificatePinner;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpStreams {
    /**
     * Built on the first getClient call and reused afterwards; authClient is built the same way by
     * getAuthClient.
     */
    private static OkHttpClient client = null;
    private static OkHttpClient authClient = null;

    /**
     * Cancel all queued and running calls with a specific tag
     *
     * @param tag The tag given to the call(s)
     */
    public static boolean cancelByTag(OkHttpClient client, String tag) {
        boolean cancelled = false;
        int queued = 0;
        int running = 0;

        for (Call queuedCall : client.dispatcher().queuedCalls()) {
            if (queuedCall.request().tag().equals(tag)) {
                queuedCall.cancel();
                // cancel only marks the call; a call that still reports not cancelled is logged
                // but still counted.
                if (!queuedCall.isCanceled()) {
                    EldatoLog.debug(String.format(Locale.getDefault(), "Cancel attempted but NOT successful for queued tag: %s", tag));
                }
                queued++;
                cancelled = true;
            }
        }

        for (Call runningCall : client.dispatcher().runningCalls()) {
            if (runningCall.request().tag().equals(tag)) {
                runningCall.cancel();
                if (!runningCall.isCanceled()) {
                    EldatoLog.debug(String.format(Locale.getDefault(), "Cancel attempted but NOT successful for running tag: %s", tag));
                }
                running++;
                cancelled = true;
            }
        }

        // When both queued and running calls matched, only the queued count is logged. The return
        // value is true if any call matched.
        if (queued == 0 && running == 0) {
            EldatoLog.debug(String.format(Locale.getDefault(), "Cancel NOT successful for tag: %s", tag));
        } else if (queued > 0) {
            EldatoLog.debug(String.format(Locale.getDefault(), "Cancel successful (queued %d) for tag: %s", queued, tag));
        } else if (running > 0) {
            EldatoLog.debug(String.format(Locale.getDefault(), "Cancel successful (running %d) for tag: %s", running, tag));
        }

        return cancelled;
    }

    public static OkHttpClient getClient() {
        if (client == null) {
            client = newClientBuilder().build();
        }

        return client;
    }

    public static OkHttpClient getAuthClient() {

        if (authClient == null) {
            authClient = newAuthenticatedBuilder().build();
        }

        return authClient;
    }

    private static OkHttpClient.Builder newClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        configureTls(builder);

        return builder;
    }

    private static OkHttpClient.Builder newAuthenticatedBuilder() {
        OkHttpClient.Builder builder = newClientBuilder();
        AppConfig2.Handler2 listener = AppConfigProvider.getInstance().createListener();
        // Without a listener no pinner is set, and the result behaves like the plain client in a
        // separate instance.
        if (listener != null) {
            CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();
            listener.configure(pinnerBuilder);
            builder.certificatePinner(pinnerBuilder.build());
        }

        return builder;
    }

    public static StreamResponse openUrlStream(String url) throws IOException {
        OkHttpClient client = HttpStreams.getClient();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        Request request = requestBuilder.build();

        // execute blocks the calling thread until the response headers arrive.
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            int code = response.code();
            // The response is closed before throwing so its connection is released; the message
            // includes the status code and URL.
            response.close();
            throw new IOException("Unexpected response code " + code + " for " + url);
        }
        return new HttpStreamResponse(response);
    }


    public static StreamResponse openStream(URL url) throws IOException {
        StreamResponse stream = null;
        if (url.getProtocol().equals("file")) {
            // The path is taken from the URL as written and the length from the file on disk.
            File file = new File(url.getPath());
            stream = new FileStreamResponse(new FileInputStream(file), file.length());
        } else {
            stream = openUrlStream(url.toString());
        }
        return stream;
    }

    private static X509TrustManager createTrustManager() {
        X509TrustManager trustManager = null;

        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Anything other than exactly one X509 trust manager throws. Algorithm or keystore
            // errors are printed and return null instead.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            trustManager = (X509TrustManager) trustManagers[0];
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            e.printStackTrace();
        }

        return trustManager;
    }

    private static void configureTls(OkHttpClient.Builder client) {

        // configure TLS 1.2 below Android 5.0
        if (!AndroidApplicationProvider.isLollipopOrLater()) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, null, null);
                client.sslSocketFactory(new TlsSocketFactory(sc.getSocketFactory()), createTrustManager());

                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(ConnectionSpec.MODERN_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);
                client.connectionSpecs(specs);

            } catch (Exception exc) {
                EldatoLog.debugTaggedCopy("OkHttpTLSCompat", "Error while setting TLS 1.2");
                exc.printStackTrace();
            }
        }
    }

    /**
     * Callers must call close when done. getLength may be -1 for HTTP bodies whose length is
     * unknown.
     */
    public interface StreamResponse {
        InputStream getStream();
        Long getLength();
        void close() throws IOException;
    }

    public static class FileStreamResponse implements StreamResponse {
        private InputStream stream;
        private long length;

        public FileStreamResponse(InputStream stream, long length) {
            this.stream = stream;
            this.length = length;
        }

        @Override
        public InputStream getStream() {
            return stream;
        }

        @Override
        public Long getLength() {
            return this.length;
        }

        @Override
        public void close() throws IOException {
            if (stream != null) {
                stream.close();
            }
        }
    }

    public static class HttpStreamResponse implements StreamResponse {

        private Response response;
        private InputStream cachedStream;

        public HttpStreamResponse(Response response) {
            this.response = response;
        }

        @Override
        public InputStream getStream() {
            // The body stream is fetched once and cached, so repeated getStream calls return the
            // same stream.
            if (cachedStream == null) {
                cachedStream = response.body().byteStream();
            }

            return cachedStream;
        }

        @Override
        public Long getLength() {
            return this.response.body().contentLength();
        }

        @Override
        public void close() throws IOException {
            // Closing the response releases the body and connection; the cached stream is then
            // closed too.
            this.response.close();

            if (cachedStream != null) {
                cachedStream.close();
            }

        }
    }
}
