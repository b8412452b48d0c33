/*
 * Builds the result of a query-record-definition request. Base fields are read first. The
 * queryRecordDef sub-store is parsed only when neither an exception nor a redirection is present;
 * otherwise the getter returns null.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;

public class QueryRecordDefResult extends Response {
    private QueryRecordDef queryRecordDef;

    QueryRecordDefResult(final ContextualValue context, final JSONObject cache) {
        this.readBaseFields(cache);
        if (!this.readException(cache) && !this.readRedirection(context, cache)) {
            this.setQueryRecordDef(new QueryRecordDef(cache.getJSONObject("queryRecordDef")));
        }
    }

    public final QueryRecordDef getQueryRecordDef() {
        return this.queryRecordDef;
    }

    private void setQueryRecordDef(final QueryRecordDef queryRecordDef) {
        this.queryRecordDef = queryRecordDef;
    }
}
