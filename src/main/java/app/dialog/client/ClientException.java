/*
 * Unchecked exception that RpcClient throws for aborted calls or calls with no method set.
 */
package app.dialog.client;

public class ClientException extends RuntimeException {
    public ClientException(String message) {
        super(message);
    }
}
