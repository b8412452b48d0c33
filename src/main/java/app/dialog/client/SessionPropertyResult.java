/*
 * Parses a session-property reply into a read-only list of strings. ValueCodec decodes the list
 * sub-store only when neither an exception nor a redirection was reported; otherwise getStringList
 * returns null.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;
import java.util.Collections;
import java.util.List;

public class SessionPropertyResult extends Response {
    private List<String> stringList;

    SessionPropertyResult(final ContextualValue context, final JSONObject cache) {
        this.readBaseFields(cache);
        if (!this.readException(cache) && !this.readRedirection(context, cache)) {
            final JSONObject sub = cache.getJSONObject("list");
            this.setStringList(ValueCodec.decodeStringList(sub));
        }
    }

    private void setStringList(final List<String> stringList) {
        this.stringList = Collections.unmodifiableList(stringList);
    }

    public final List<String> getStringList() {
        return this.stringList;
    }
}
