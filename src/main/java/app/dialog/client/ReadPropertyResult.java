/*
 * Parses one chunk of a property read: the chunk text, its length and whether more remains. Dialog
 * properties are copied in before the exception and redirection checks, so they are kept even when
 * the reply reports an error. The chunk fields are read only on success, through
 * setConnectorCallString and setConnectorCallTime.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;
import java.util.Map;

public class ReadPropertyResult extends Response {

    private String data;
    private int dataLength;
    private Boolean hasMore;
    private DialogProperties dialogProperties;

    ReadPropertyResult(ContextualValue context, JSONObject cache) {
        // Created before the base fields are read, so setDialogProperties always has a map to
        // clear and fill.
        this.dialogProperties = new DialogProperties();
        this.readBaseFields(cache);
        if (cache.has("dialogProperties"))
            this.setDialogProperties(ValueCodec.decodeStringMap(cache.getJSONObject("dialogProperties")));

        if (!readException(cache) && !readRedirection(context, cache)) {
            this.setHasMore(cache.getBoolean("hasMore"));
            if (cache.has("data")) {
                this.setConnectorCallString(cache.getString("data"));
            }
            if (cache.has("dataLength")) {
                this.setConnectorCallTime(cache.getInt("dataLength"));
            }
        }
    }

    /**
     * Replaces the contents rather than the map object, so earlier entries are dropped and the
     * same DialogProperties instance is reused.
     */
    public final void setDialogProperties(Map<String, String> values) {
        dialogProperties.clear();
        dialogProperties.putAll(values);
    }

    public final String getData() {
        return data;
    }

    public final int getDataLength() {
        return dataLength;
    }

    public final Boolean getHasMore() {
        return hasMore;
    }

    public final void setHasMore(Boolean hasMore) {
        this.hasMore = hasMore;
    }

    public final void setConnectorCallTime(int dataLength) {
        this.dataLength = dataLength;
    }

    public final void setConnectorCallString(String data) {
        this.data = data;
    }
}
