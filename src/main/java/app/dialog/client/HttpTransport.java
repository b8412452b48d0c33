/*
 * Sends a request's JSON text to the URL last given to setUrl and returns the reply body as a
 * string. Each instance gets its own tag, which is attached to its request and later handed to
 * HttpStreams.cancelByTag by abort. The completed flag links the two paths: abort sets it, and a
 * failing call that finds it set reports a cancellation instead of the raw error.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;
import com.eldato.android.util.HttpStreams;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

class HttpTransport implements Transport {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * This counter is shared across instances, so tags run wsTag-1, wsTag-2 and so on in creation
     * order.
     */
    private static long requestCounter = 1;

    private volatile boolean completed;
    private String cookie;
    private OkHttpClient client;
    private final String tag = "wsTag-" + requestCounter++;

    @Override
    public synchronized boolean abort() {
        boolean result = false;
        // Only the first abort before completion reaches cancelByTag; any later call returns
        // false.
        if (!this.completed) {
            this.completed = true;
            result = HttpStreams.cancelByTag(this.client, this.tag);
        }
        return result;
    }

    @Override
    public void setUrl(String url) {
        // The URL is kept in the cookie field and used as the request target in execute.
        this.cookie = url;
    }

    @Override
    public String send(JSONObject request) throws IOException {
        return this.execute(request == null ? "" : request.toString(), "application/json; charset=\"utf-8\"");
    }

    private String execute(String body, String contentType) throws IOException {
        OkHttpClient.Builder builder = HttpStreams.getAuthClient().newBuilder();
        builder.connectTimeout(5L, TimeUnit.SECONDS);
        builder.readTimeout(120L, TimeUnit.SECONDS);
        builder.writeTimeout(120L, TimeUnit.SECONDS);

        client = builder.build();

        Request.Builder request_builder = new Request.Builder();

        request_builder.header("Content-Type", contentType == null ? "application/x-www-form-urlencoded" : contentType);
        request_builder.header("Accept", "gzip,text/html,application/xml," +
                "application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");

        request_builder.url(cookie);
        request_builder.tag((Object) tag);

        if (body == null) {
            request_builder.get();
        } else {
            request_builder.post(RequestBody.create(HttpTransport.JSON_TYPE, body));
        }

        Request request = request_builder.build();
        Response response = null;
        try {
            response = this.client.newCall(request).execute();
        } catch (IOException e) {
            // completed can only be true here if abort ran during the call, so the failure is
            // reported as a user cancellation.
            if (completed) {
                throw new IOException("Request cancelled by user.");
            }
            throw e;
        }
        completed = true;
        if (!response.isSuccessful()) {
            String message = (response.message() != null ? response.message() : "");
            message += "\nResponse code: " + response.code();
            response.close();
            throw new IOException(message);
        }

        return response.body().string();
    }

}
