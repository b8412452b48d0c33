/*
 * Sends a request's JSON text to the URL last given to setUrl and returns the reply body as a
 * string. Each instance gets its own tag, which is attached to its request and later handed to
 * HttpStreams.cancelByTag by abort. The completed flag links the two paths: abort sets it, and a
 * failing call that finds it set reports a cancellation instead of the raw error.
 */
package app.dialog.client;

import app.json.LocalStore;
import com.eldato.android.util.HttpStreams;
import d.t;
import d.u;
import d.x;
import d.y;
import d.z;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

class HttpTransport implements Transport {

    private static final t JSON_TYPE = t.a("application/json; charset=utf-8");
    /**
     * This counter is shared across instances, so tags run wsTag-1, wsTag-2 and so on in creation
     * order.
     */
    private static long requestCounter = 1;

    private boolean completed;
    private String cookie;
    private u client;
    private final String tag = "wsTag-" + requestCounter++;

    @Override
    public boolean abort() {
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
    public String send(LocalStore request) throws IOException {
        return this.execute(request == null ? "" : request.toString(), "application/json; charset=\"utf-8\"");
    }

    private String execute(String body, String contentType) throws IOException {
        u.b_2 builder = HttpStreams.getAuthClient().r();
        builder.a(5L, TimeUnit.SECONDS);
        builder.b(120L, TimeUnit.SECONDS);
        builder.c(120L, TimeUnit.SECONDS);

        client = builder.a();

        x.a_2 request_builder = new x.a_2();

        request_builder.a("Content-Type", contentType == null ? "application/x-www-form-urlencoded" : contentType);
        request_builder.a("Accept", "gzip,text/html,application/xml," +
                "application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");

        request_builder.b(cookie);
        request_builder.a((Object) tag);

        if (body == null) {
            request_builder.b();
        } else {
            request_builder.a(y.a(HttpTransport.JSON_TYPE, body));
        }

        x request = request_builder.a();
        z response = null;
        try {
            response = this.client.a(request).d();
        } catch (IOException e) {
            // completed can only be true here if abort ran during the call, so the failure is
            // reported as a user cancellation.
            if (completed) {
                throw new IOException("Request cancelled by user.");
            }
            throw e;
        }
        completed = true;
        if (!response.o()) {
            String message = (response.p() != null ? response.p() : "");
            message += "\nResponse code: " + response.e();
            throw new IOException(message);
        }

        return response.c().n();
    }

}
