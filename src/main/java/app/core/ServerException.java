/*
 * Checked exception that carries a user-facing message plus optional details, usually a stack
 * trace as text, and optionally the server ErrorMessage it came from. The two static throw helpers
 * always throw: one builds the message from a local exception, the other from a server error
 * response.
 */
package app.core;

import app.dialog.client.ErrorMessage;

import java.util.Arrays;

public class ServerException extends Exception {

    private ErrorMessage response;
    private String details;
    public ServerException(String message) {
        // Resolves to the (String, String) constructor, so details and response both stay null.
        this(message, null);
    }
    
    /**
     * Asks the application to describe the exception, joins those descriptions into the message,
     * and puts the local stack trace text in details; response stays null.
     */
    public static void throwFromException(Exception e) throws ServerException {
        
        System.out.println(Arrays.toString(e.getStackTrace())); //TODO log this properly        
        String[] descriptions = Application2.getInstance().describeErrorMessages(e);
        throw new ServerException(joinLines(descriptions), Arrays.toString(e.getStackTrace()));

    }

        
    public ServerException(String message, ErrorMessage response, String details) {
        super(message);
        this.response = response;
        this.details = details;
    }
    
    public ErrorMessage getResponse() {
        return response;
    }
    
    /**
     * An empty or null server message falls back to a generic text; the server stack trace becomes
     * details and the response is kept for getResponse().
     */
    public static void throwFromResponse(ErrorMessage response) throws ServerException {

        System.out.println(response.getStackTrace()); //TODO log this properly
        String serverMessage = response.getMessage();
        
        String message;
        if(serverMessage == null || serverMessage.length() == 0) {
            message = "Server Exception"; //TODO: I18N
        } else {
            message = serverMessage;
        }

        throw new ServerException(message, response, response.getStackTrace());        
    }
    
    /**
     * Joins with newlines only between lines, e.g. {"a","b"} gives "a\nb". An empty array gives
     * null, not "".
     */
    private static String joinLines(String[] lines) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
           if (sb.length() > 0) sb.append('\n');
               sb.append(lines[i]);
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    public ServerException(String message, String details) {
        super(message);
        this.details = details;
    }
    
    public String getDetails() {
    	return details;
    }

}
