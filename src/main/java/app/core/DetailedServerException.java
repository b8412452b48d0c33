/*
 * Subclass of ServerException that adds no state and only forwards a message, optional error
 * response and details to the parent.
 */
package app.core;

import app.dialog.client.ErrorMessage;

public class DetailedServerException extends ServerException {

    public DetailedServerException(String message) {
        super(message, null);
    }
    
    public DetailedServerException(String message, ErrorMessage response, String details) {
        super(message, response, details);
    }

}
