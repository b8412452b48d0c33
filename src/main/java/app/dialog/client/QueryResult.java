/*
 * Parses one page of query results: the record definition, the records as DataObjects, and a
 * hasMore flag. All of it is skipped when the reply carries an exception or a redirection. The
 * records arrive as a typed wrapper whose WS_LTYPE must be WSQueryRecord, and its values are
 * converted in order.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;
import com.github.openjson.JSONArray;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QueryResult extends PropertyResponse {
    private boolean hasMore;
    private QueryRecordDef queryRecordDef;
    private List<DataObject> queryRecords;

    QueryResult(final ContextualValue context, final JSONObject cache) {
        super(cache);
        if (!this.readException(cache) && !this.readRedirection(context, cache)) {
            // On success queryRecordDef is read without a has check, unlike queryRecords, which
            // is optional.
            this.setQueryRecordDef(new QueryRecordDef(cache.getJSONObject("queryRecordDef")));
            if (cache.has("queryRecords")) {
                final JSONObject records = cache.getJSONObject("queryRecords");
                // A list of any other type stops construction with IllegalArgumentException before
                // any records are kept.
                if (!records.getString("WS_LTYPE").equals("WSQueryRecord")) {
                    throw new IllegalArgumentException("List type must be WSQueryRecord");
                }
                final JSONArray values = records.getJSONArray("values");
                final List<DataObject> dos = new ArrayList<DataObject>(values.length());
                for (int i = 0; i < values.length(); ++i) {
                    dos.add(new DataObject(values.getJSONObject(i)));
                }
                this.setQueryRecords(dos);
                // hasMore is read only inside the records branch, so a reply without queryRecords
                // leaves hasMore false and the record list null.
                this.setHasMore(cache.getBoolean("hasMore"));
            }
        }
    }

    public final QueryRecordDef getQueryRecordDef() {
        return this.queryRecordDef;
    }

    public final List<DataObject> getQueryRecords() {
        return this.queryRecords;
    }

    private void setQueryRecordDef(final QueryRecordDef queryRecordDef) {
        this.queryRecordDef = queryRecordDef;
    }

    private void setQueryRecords(final List<DataObject> queryRecords) {
        this.queryRecords = Collections.unmodifiableList(queryRecords);
    }

    public final void setHasMore(final boolean hasMore) {
        this.hasMore = hasMore;
    }

    public final boolean getHasMore() {
        return this.hasMore;
    }
}
