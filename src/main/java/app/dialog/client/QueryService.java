/*
 * Issues the query-dialog remote calls through one shared instance. Each method follows the same
 * sequence: get an RpcClient for the dialog handle and set the method name. It then adds the
 * handle's JSON form and its arguments as named parameters, calls invoke, and wraps the returned
 * store in a result built with the handle's session. Exception and redirection handling happens in
 * those result classes.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;
import com.github.openjson.JSONArray;
import java.util.List;

public class QueryService extends DialogService {
    /**
     * Created once in the static initializer and returned by getInstance; the private constructor
     * blocks any other instance.
     */
    private static final QueryService INSTANCE;

    static {
        INSTANCE = new QueryService("QueryService");
    }

    private QueryService(final String name) {
        super(name);
    }

    public static final QueryService getInstance() {
        return QueryService.INSTANCE;
    }

    public ExtendedDef performAction(final DialogHandle handle, final String actionId, final List<Object> targets) {
        final RpcClient client = this.newRequest(handle);
        client.setMethod("performAction");
        client.setParam("dialogHandle", handle.toJsonObject());
        client.setParam("actionId", actionId);
        final JSONArray tList = new JSONArray();
        // Targets are copied in iteration order into a JSONArray sent as the targets parameter;
        // a null list throws NullPointerException here.
        for (final Object o : targets) {
            tList.put(o);
        }
        client.setParam("targets", tList);
        final JSONObject cache = client.invoke();
        return new ExtendedDef(handle.getSession(), cache);
    }

    public QueryModel open(final DialogHandle handle) {
        final RpcClient client = this.newRequest(handle);
        client.setMethod("open");
        client.setParam("dialogHandle", handle.toJsonObject());
        final JSONObject cache = client.invoke();
        return new QueryModel(handle.getSession(), cache);
    }

    public QueryRecordDefResult getQueryRecordDef(final DialogHandle handle) {
        final RpcClient client = this.newRequest(handle);
        client.setMethod("getQueryRecordDef");
        client.setParam("dialogHandle", handle.toJsonObject());
        final JSONObject cache = client.invoke();
        return new QueryRecordDefResult(handle.getSession(), cache);
    }

    /**
     * The parameters go out under other names: pageSize as maxRows, fromDirection as direction,
     * and fromRecordId as fromObjectId.
     */
    public QueryResult query(final DialogHandle handle, final int pageSize, final String fromDirection, final String fromRecordId) {
        final RpcClient client = this.newRequest(handle);
        client.setMethod("query");
        client.setParam("dialogHandle", handle.toJsonObject());
        client.setParam("maxRows", pageSize);
        client.setParam("direction", fromDirection);
        client.setParam("fromObjectId", fromRecordId);
        final JSONObject cache = client.invoke();
        return new QueryResult(handle.getSession(), cache);
    }

    /**
     * Parameters map by position, not by name: readSeq is sent as propertyName, offset as readSeq
     * and length as readLength.
     */
    public final ReadPropertyResult readProperty(final DialogHandle handle, final String readSeq, final String objectId, final int offset, final int length) {
        final RpcClient client = this.newRequest(handle);
        client.setMethod("readProperty");
        client.setParam("dialogHandle", handle.toJsonObject());
        client.setParam("propertyName", readSeq);
        client.setParam("objectId", objectId);
        client.setParam("readSeq", offset);
        client.setParam("readLength", length);
        final JSONObject cache = client.invoke();
        return new ReadPropertyResult(handle.getSession(), cache);
    }
}
