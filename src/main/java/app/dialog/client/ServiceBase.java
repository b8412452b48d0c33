/*
 * Base for RPC service clients: it stores the service name given by the subclass and offers
 * newRequest overloads that build an RpcClient from a plain path, a host URL and path, a dialog
 * handle's session or a contextual value's endpoint, each tagged with that service name.
 */
package app.dialog.client;

public abstract class ServiceBase {

  private String serviceName;

  ServiceBase( String serviceName ) {
    this.setServiceName( serviceName );

    // When the system property is set it is parsed as an int and passed to Delay.pause; a
    // non-numeric value or any other exception is printed and swallowed, so it does not abort
    // construction.
    try {
      String logLevelStr = System.getProperty( "com.eldato.soi.v02.connector.json.LoggerLevel" );
      if ( logLevelStr != null ) {
        int logLevel = Integer.parseInt( logLevelStr );
        Delay.pause( logLevel );
      }
    } catch ( Exception e ) {
      System.out.println( "Error while setting logger level: " + e.toString() );
    }
  }

  public final String getServiceName() {
    return serviceName;
  }

  protected final RpcClient newRequest( String servicePath ) {
    RpcClient request = new RpcClient( servicePath, ServiceBase.getProtocolName(), this.getServiceName() );
    return request;
  }

  protected final RpcClient newRequest( String hostUrl, String servicePath ) {
    RpcClient request = new RpcClient( hostUrl, servicePath, this.getServiceName() );
    return request;
  }

  protected final RpcClient newRequest( DialogHandle dialogHandle ) {
    RpcClient request = this.newRequest( dialogHandle.getSession() );
    return request;
  }

  protected final RpcClient newRequest( ContextualValue contextValue ) {
    final ServiceEndpoint endpoint = contextValue.getSystemContext();
    RpcClient request = newRequest( endpoint.getHostUrl(), endpoint.getCallPath() );
    // The value's label becomes the request's client id.
    request.setClientId(contextValue.getLabel());
    return request;
  }

  private void setServiceName( String serviceName ) {
    this.serviceName = serviceName;
  }

  public static final String getProtocolName() {
    return "soi-json-v02";
  }
}
