package app.dialog.client;

import java.io.IOException;
import com.github.openjson.JSONObject;

/*  Transport
    Sends a request to a URL and returns the response text.
 */
public interface Transport {
    /**
     * A null argument is used for simple mode, in which no request body is sent.
     */
    public String send(JSONObject postData ) throws IOException;

    public void setUrl( String url );

    /**
     * Returns the result of trying to cancel the send in progress.
     */
    public boolean abort();

}
