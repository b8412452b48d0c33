/*
 * Records one JSON call from start to finish. The constructor keeps the request and stamps the
 * start time. complete then fills in the response, the sizes and the end times; RpcClient calls it
 * from a finally block. Until complete runs, the response side reads as null or zero.
 */
package app.dialog.client;

import java.util.Date;
import com.github.openjson.JSONObject;

/**
 * Simple event class encapsulating information about a JSON call.
 */
public class CallTiming {
    private static int instanceCount = 1;

    private JSONObject request;
    private JSONObject response;
    private Date startTime;
    private Date endTime;
    private long elapsedMillis;
    /**
     * Elapsed time supplied by the caller: RpcClient passes the server's "elapsedTime" value, or
     * -1 when it is absent. It is kept apart from the locally measured elapsedMillis.
     */
    private int elapsedTime;
    private int responseSize;
    private int requestSize;

    public final long getElapsedMillis() {
        return elapsedMillis;
    }

    public final String getMethod() {
        // Returns null when the request has no "method" key, as in simple-mode calls.
        return request.optString("method", (String)null);
    }

    public final Date getEndTime() {
        return endTime;
    }

    public final int getResponseSize() {
        return responseSize;
    }

    public final int getRequestSize() {
        return requestSize;
    }

    public final JSONObject getRequest() {
        return request;
    }

    public final JSONObject getResponse() {
        return response;
    }

    public final int getElapsedTime() {
        return elapsedTime;
    }

    public final Date getStartTime() {
        return startTime;
    }

    public CallTiming(JSONObject request) {
        instanceCount++;

        this.request = request;
        startTime = new Date();
    }

    final void complete(JSONObject response, int elapsedTime, int responseSize, int requestSize) {
        this.endTime = new Date();
        this.response = response;
        this.elapsedTime = elapsedTime;
        // Measured against a new Date rather than endTime, so it can differ slightly from endTime
        // minus startTime.
        this.elapsedMillis = new Date().getTime() - startTime.getTime();
        this.responseSize = responseSize;
        this.requestSize = requestSize;
    }

}
