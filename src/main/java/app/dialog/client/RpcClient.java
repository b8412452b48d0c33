/*
 * Sends JSON-RPC style requests over HTTP. Calls from all instances are serialized by one fair
 * static semaphore. An instance keeps a reusable request object and a params object. Each call
 * stamps a fresh id and the params onto the request, posts it through a Transport, and parses the
 * reply into a JSONObject. Out-of-memory failures come back as an "exception" entry in that
 * object. Static state is shared across instances: the call counter, last call time, current
 * transport and abort flag. abortCurrentTransport can cancel the transport in flight from another
 * thread and fail the calls still waiting.
 */
package app.dialog.client;

import java.io.IOException;
import java.util.concurrent.Semaphore;
import com.github.openjson.JSONException;
import com.github.openjson.JSONObject;
import com.eldato.android.CrashReporter;
import com.eldato.android.DialogHelper;

/**
 * An RPC layer.
 */
public class RpcClient {
    /**
     * Guards the transport field so that abortCurrentTransport and sendRequest never see a
     * half-installed transport.
     */
    private static final Object transportLock = new Object();
    private static Object counterLock = new Object();
    // Serializes calls to the server
    private static Semaphore callSemaphore = new Semaphore(1, true);
    /**
     * Starts at 0, so the first call sent gets id 0, the next id 1, and so on across all
     * instances.
     */
    private static int callCounter;
    private static Transport transport;
    /**
     * Set when a send begins, not when it ends; resetLastCallTime sets it back to 0.
     */
    private static long lastCallTime;
    /**
     * Read and reset in performCall after the semaphore is acquired, so waiting calls see it
     * before they send.
     */
    private static boolean aborted; // true if current call(s) aborted

    // Instance vars
    private String endpointName;
    private String serviceName;
    private String hostUrl;
    private boolean simpleMode;
    private JSONObject params;
    private JSONObject request;

    public static boolean abortCurrentTransport() {
        synchronized (transportLock) {
            if (transport != null) {
                // The flag is set only when other calls are queued, so they fail with
                // ClientException instead of sending. With no waiters only the current transport
                // is aborted.
                if (callSemaphore.getQueueLength() > 0) {
                    aborted = true;
                }
                // The result comes from Transport.abort, and the field is cleared so that a second
                // abort call returns false.
                boolean result = transport.abort();
                transport = null;
                return result;
            }
        }
        return false;
    }

    public static void resetLastCallTime() {
        lastCallTime = 0L;
    }

    private JSONObject getRequest() {
        return request;
    }

    public static long getLastCallTime() {
        return lastCallTime;
    }

    private int nextCallId() {
        synchronized (counterLock) {
            return callCounter++;
        }
    }

    private JSONObject getParams() {
        return params;
    }

    public final String getServiceName() {
        return serviceName;
    }

    public final void setMethod(String method) {
        getRequest().put("method", (Object) method);
    }

    public final String getMethod() {
        return getRequest().optString("method", (String) null);
    }

    public final String getEndpointName() {
        return endpointName;
    }

    public final JSONObject invoke() {
        String url = getHostUrl() + "/" + getServiceName() + "/" + getEndpointName();
        JSONObject response = performCall(url);
        return response;
    }

    private final JSONObject performCall(String url) {
        // Serialize calls to the server
        try {
            // Fair single permit, so calls run one at a time in arrival order.
            callSemaphore.acquire();
        } catch (InterruptedException error) {
            error.printStackTrace();
            // An interrupted wait is turned into an unchecked JSONException, so the caller never holds the
            // permit in this case.
            throw new JSONException(error.getMessage());
        }

        try {
            // Queued calls released after an abort fail here without reaching the network.
            if (aborted) {
                throw new ClientException("Communications aborted.");
            }
            return sendRequest(url);
        } catch (IOException error) {
            // Rethrows the IOException unchecked, so callers of invoke can receive it without a
            // throws clause.
            throw sneakyThrow(error);
        } finally {
            // The flag is cleared only once no caller is still waiting. In this way every call
            // queued at abort time is rejected before the flag resets.
            if (callSemaphore.getQueueLength() == 0) {
                // We're clear to reset the aborted flag
                aborted = false;
            }

            callSemaphore.release();
        }
    }

    private final JSONObject sendRequest(String url) throws IOException {
        // Begin timing
        CallTiming requestTiming = null;
        lastCallTime = System.currentTimeMillis();
        EventDispatcher.getInstance().fireMessage("JSONCall.perform-1");
        JSONObject request = getRequest();
        // Overwrites the id and params on the same request object, so each call on this instance
        // re-sends the current params under a new id.
        request.put("id", nextCallId());
        request.put("params", getParams());

        String requestString = "";
        String responseString = "";
        int connectorResultStringIndex = 0;
        JSONObject result = null;
        int elapsedTime = -1;
        EventDispatcher.getInstance().fireMessage("JSONCall.perform-2");
        try {
            // Simple mode skips this check because it posts no request body.
            if (getMethod() == null && !simpleMode) {
                throw new ClientException("Method has not been set");
            }
            requestString = request.toString();
            EventDispatcher.getInstance().fireMessage("JSONCall.perform-3");

            // At this point, we have access to the request content
            requestTiming = new CallTiming(getRequest());

            EventDispatcher.getInstance().fireCountedEvent(requestTiming);
            EventDispatcher.getInstance().fireMessage("JSONCall.perform-4");

            // Execute the request and retrieve the response string
            // (could be in simple mode or RPC mode here)
            Transport currentTransport;
            // The transport is published under the lock so that abortCurrentTransport can reach it
            // while send blocks. The local copy keeps the send going even if the field is cleared
            // concurrently.
            synchronized (transportLock) {
                transport = new HttpTransport();
                transport.setUrl(url);
                currentTransport = transport;
            }
            try {
                // Simple mode passes null, so only the URL is used and the request JSON is not
                // sent.
                responseString = currentTransport.send(simpleMode ? null : request);
            } finally {
                // Cleared in finally, so a failed send never leaves a stale transport for a later
                // abort.
                synchronized (transportLock) {
                    transport = null;
                }
            }
            EventDispatcher.getInstance().fireMessage("JSONCall.perform-5");

            // Parse the response content string into the result JSON store
            try {
                // Any reply not starting with "{" is treated as an error and rethrown as a
                // RuntimeException whose cause holds the reply text.
                if (responseString.startsWith("{")) {
                    result = new JSONObject(responseString);
                } else {
                    // Most likely an error has occurred
                    throw new JSONException(responseString);

                }
            } catch (Exception error) {
                System.out.println("JSON construction failed.");
                System.out.println("Result string:" + responseString);
                throw new RuntimeException(error);
            }
            // A missing value yields -1, which is passed on to CallTiming.complete.
            if (result.has("elapsedTime")) {
                elapsedTime = result.getInt("elapsedTime");
            } else {
                elapsedTime = -1;
            }
            // The connector fields are always reset to empty strings and -1, whatever the server
            // sent, before Response.readBaseFields reads them.
            result.put("connectorCallString", (Object) "");
            result.put("connectorCallTime", -1);
            result.put("connectorResultString", (Object) "");
            result.put("connectorResultTime", -1);
            result.put("connectorElapsedTime", -1);
        } catch (OutOfMemoryError error) {
            error.printStackTrace(System.err);
            CrashReporter.logError(error);
            // An out-of-memory error can occur before parsing finishes, so an empty result is
            // created to carry the fabricated exception.
            if (result == null) {
                result = new JSONObject();
            }
            // Fabricate an "out of memory" exception message
            JSONObject exceptionStore = new JSONObject();
            exceptionStore.put("name", (Object) "outOfMemory");
            exceptionStore.put("message", (Object) "An out of memory error occurred while reading JSON content");
            exceptionStore.put("title", (Object) "Out of Memory");
            result.put("exception", exceptionStore);
        } finally {
            if (requestTiming != null) {
                // Runs on success and failure alike, once requestTiming exists. When the method
                // check fails before that point, no timing event is fired.
                requestTiming.complete(result, elapsedTime, responseString != null ? responseString.length() : connectorResultStringIndex, requestString.length());
                EventDispatcher.getInstance().fireEvent(requestTiming);
            }
        }
        EventDispatcher.getInstance().fireMessage("JSONCall.perform-7");

        // See if we've received an exception and deal with it
        if (result != null && result.has("exception")) {
            // Only two exception names trigger a UI effect here; the result is returned unchanged
            // either way.
            JSONObject exc = (JSONObject) result.get("exception");
            ErrorMessage error = new ErrorMessage(exc);
            if ("com.dgoi.core.dialog.SessionNotFoundException".equals(error.getName()) || "com.dgoi.core.dialog.SessionExpiredException".equals(error.getName())) {
                // A session not found or session expired has occurred
                DialogHelper.setProgressVisible(true);
            }
        }
        return result;
    }

    public final void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public final String getHostUrl() {
        return hostUrl;
    }

    private void setParams(JSONObject params) {
        this.params = params;
    }

    public final void setParam(String key, Object value) {
        getParams().put(key, value);
    }

    private void setRequest(JSONObject jsonRequest) {
        this.request = jsonRequest;
    }


    /**
     * Posts straight to the host URL without service or endpoint segments; this is the form the
     * single-argument constructor is meant for.
     */
    public final JSONObject invokeOnHost() {
        String url = getHostUrl();
        JSONObject response = performCall(url);
        return response;
    }

    private void setEndpointName(String endpointName) {
        this.endpointName = endpointName;
    }

    private void setHostUrl(String hostUrl) {
        if (hostUrl == null) {
            throw new IllegalArgumentException("pHostURL cannot be null.");
        }
        // The check is a prefix match, so both "http" and "https" URLs pass and anything else
        // throws.
        if (!hostUrl.startsWith("http")) {
            throw new IllegalArgumentException("Host URL protocol must be http or https: " + hostUrl);
        }
        this.hostUrl = hostUrl;
    }

    /**
     * Simple mode: no method is required, and the request body is not sent.
     */
    public RpcClient(String hostUrl) {
        simpleMode = true;
        setHostUrl(hostUrl);
        setRequest(new JSONObject());
        setParams(new JSONObject());
    }

    /**
     * RPC mode: setMethod must be called before invoke, or the call throws ClientException.
     */
    public RpcClient(String hostUrl, String serviceName, String endpointName) {
        setHostUrl(hostUrl);
        setEndpointName(endpointName);
        setServiceName(serviceName);
        setRequest(new JSONObject());
        setParams(new JSONObject());
    }

    public final void setClientId( String id ) {
        // Nothing to do here.
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception escape as if it were unchecked. The declared
        // return type lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }

}
