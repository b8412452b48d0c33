/*
 * Eagerly created singleton that sends authentication calls as RPC requests. Each method opens a
 * request on the caller-given service path, sets a method name and named parameters, invokes it,
 * and wraps the returned JSON in a result object. The path argument is separate from the fixed
 * service name the instance was built with.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;

public class AuthService extends ServiceBase {
  /**
   * Built at class load with the service name "LoginService"; the private constructor keeps this
   * the only instance.
   */
  private static final AuthService instance = new AuthService("LoginService");

  public final static AuthService getInstance() {
    return instance;
  }

  private AuthService(String serviceName) {
    super(serviceName);
  }

  public final ServerRedirectResponse login(String serviceName, String clientType,
      String tenantId, String userId, String password, String clientVersion) {

    RpcClient client = newRequest(serviceName);
    client.setMethod("login");
    client.setParam("clientType", clientType);
    client.setParam("tenantId", tenantId);
    client.setParam("userId", userId);
    client.setParam("password", password);
    client.setParam("clientVersion", clientVersion);

    JSONObject json = client.invoke();
    return new ServerRedirectResponse(json);
  }

  public final TenantAssignmentResult resolveTenantAssignment(String serviceName, String tenantId) {

    RpcClient client = newRequest(serviceName);
    client.setMethod("resolveTenantAssignment");
    client.setParam("tenantId", tenantId);

    JSONObject json = client.invoke();
    return new TenantAssignmentResult(json);
  }

}
