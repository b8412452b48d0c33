package com.eldato.android.util;

import com.eldato.android.AppConfig2;
import com.eldato.android.AppConfigProvider;
import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.EldatoLog;

import d.e_2;
import d.k;
import d.u;
import d.x;
import d.z;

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
    private static u client = null;
    private static u authClient = null;

    /**
     * Cancel all queued and running calls with a specific tag
     *
     * @param tag The tag given to the call(s)
     */
    public static boolean cancelByTag(u client, String tag) {
        boolean cancelled = false;
        int queued = 0;
        int running = 0;

        for (e_2 queuedCall : client.j().b()) {
            if (queuedCall.c().g().equals(tag)) {
                queuedCall.cancel();
                if (!queuedCall.e()) {
                    EldatoLog.debug(String.format(Locale.getDefault(), "Cancel attempted but NOT successful for queued tag: %s", tag));
                }
                queued++;
                cancelled = true;
            }
        }

        for (e_2 runningCall : client.j().c()) {
            if (runningCall.c().g().equals(tag)) {
                runningCall.cancel();
                if (!runningCall.e()) {
                    EldatoLog.debug(String.format(Locale.getDefault(), "Cancel attempted but NOT successful for running tag: %s", tag));
                }
                running++;
                cancelled = true;
            }
        }

        if (queued == 0 && running == 0) {
            EldatoLog.debug(String.format(Locale.getDefault(), "Cancel NOT successful for tag: %s", tag));
        } else if (queued > 0) {
            EldatoLog.debug(String.format(Locale.getDefault(), "Cancel successful (queued %d) for tag: %s", queued, tag));
        } else if (running > 0) {
            EldatoLog.debug(String.format(Locale.getDefault(), "Cancel successful (running %d) for tag: %s", running, tag));
        }

        return cancelled;
    }

    /**
     * The client is built once and shared. Later configuration changes do not rebuild it.
     */
    public static u getClient() {
        if (client == null) {
            client = newClientBuilder().a();
        }

        return client;
    }

    public static u getAuthClient() {

        if (authClient == null) {
            authClient = newAuthenticatedBuilder().a();
        }

        return authClient;
    }

    private static u.b_2 newClientBuilder() {
        u.b_2 builder = new u.b_2();
        configureTls(builder);

        return builder;
    }

    private static u.b_2 newAuthenticatedBuilder() {
        u.b_2 builder = newClientBuilder();
        AppConfig2.Handler2 listener = AppConfigProvider.getInstance().createListener();
        if (listener != null) {
            listener.configure(new d.g.a_2());
            throw null;
        }

        return builder;
    }

    /**
     * Blocks the calling thread until response headers arrive. The caller must close the result.
     */
    public static StreamResponse openUrlStream(String url) throws IOException {
        u client = HttpStreams.getClient();

        x.a_2 requestBuilder = new x.a_2();
        requestBuilder.b(url);
        x request = requestBuilder.a();

        z response = client.a(request).d();
        return new HttpStreamResponse(response);
    }


    /**
     * file: URLs are read directly from disk with their length. Everything else goes over HTTP
     * through the shared client.
     */
    public static StreamResponse openStream(URL url) throws IOException {
        StreamResponse stream = null;
        if (url.getProtocol().equals("file")) {
            File file = new File(url.getPath());
            stream = new FileStreamResponse(new FileInputStream(file), file.length());
        } else {
            u client = HttpStreams.getClient();

            x.a_2 requestBuilder = new x.a_2();
            requestBuilder.a(url);
            x request = requestBuilder.a();

            z response = client.a(request).d();
            stream = new HttpStreamResponse(response);
        }
        return stream;
    }

    /**
     * Returns null if the default algorithm or keystore is unavailable. Throws if the platform
     * offers anything other than exactly one X509 trust manager.
     */
    private static X509TrustManager createTrustManager() {
        X509TrustManager trustManager = null;

        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            trustManager = (X509TrustManager) trustManagers[0];
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            e.printStackTrace();
        }

        return trustManager;
    }

    private static void configureTls(u.b_2 client) {

        // configure TLS 1.2 below Android 5.0
        if (!AndroidApplicationProvider.isLollipopOrLater()) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, null, null);
                client.a(new TlsSocketFactory(sc.getSocketFactory()), createTrustManager());

                List<k> specs = new ArrayList<>();
                specs.add(k.f);
                specs.add(k.h_3);
                client.a(specs);

            } catch (Exception exc) {
                EldatoLog.debugTaggedCopy("OkHttpTLSCompat", "Error while setting TLS 1.2");
                exc.printStackTrace();
            }
        }
    }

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

        private z response;
        private InputStream cachedStream;

        public HttpStreamResponse(z response) {
            this.response = response;
        }

        @Override
        public InputStream getStream() {
            // The body stream is fetched once and reused, so repeated getStream calls return the
            // same position.
            if (cachedStream == null) {
                cachedStream = response.c().c();
            }

            return cachedStream;
        }

        @Override
        public Long getLength() {
            return this.response.c().d();
        }

        /**
         * The response is closed before the cached stream. Both are closed whenever a stream was
         * taken.
         */
        @Override
        public void close() throws IOException {
            this.response.close();

            if (cachedStream != null) {
                cachedStream.close();
            }

        }
    }
}
