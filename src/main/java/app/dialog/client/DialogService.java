/*
 * Sends dialog calls: each method routes a request through the handle's session, passes the handle
 * as JSON plus any extra ids, invokes it synchronously and wraps the reply.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;

public class DialogService extends ServiceBase {
  protected DialogService(String serviceName) {
    super(serviceName);
  }

  public final PaneHolder getPaneDef(DialogHandle dialogHandle, PaneId paneId) {
    RpcClient client = this.newRequest(dialogHandle);
    client.setMethod("getPaneDef");
    client.setParam("dialogHandle", dialogHandle.toJsonObject());
    client.setParam("paneId", paneId.getValue());
    JSONObject json = client.invoke();
    return new PaneHolder(json);
  }

  public final LinkedDef closeDialog(DialogHandle dialogHandle) {

    RpcClient client = this.newRequest(dialogHandle);
    client.setMethod("close");
    client.setParam("dialogHandle", dialogHandle.toJsonObject());

    JSONObject json = client.invoke();
    // The result is built with the same session that routed the request.
    return new LinkedDef(dialogHandle.getSession(), json);
  }

}
