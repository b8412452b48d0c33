/*
 * Classifies server errors by comparing an exception's name with fixed class-name strings: expired
 * session, missing session, or missing dialog model. Response, ErrorMessage and Exception forms
 * are offered; the Exception form only looks inside ServerException instances, through their
 * ErrorMessage. Each check returns false on null input rather than throwing.
 */
package app.controller;

import app.dialog.client.ErrorMessage;
import app.dialog.client.Response;
import app.core.ServerException;

public class SessionErrors
{
	/**
	 * Any other exception type, or a ServerException without a response, gives false.
	 */
	public static boolean isModelNotFound(Exception e) {
        boolean result = false;
        if (e instanceof ServerException) {
            ErrorMessage r = ((ServerException) e).getResponse();
            if (r != null) {
                result = isModelNotFound(r);
            }
        }
        return result;
	}

	/**
	 * These package-private Response checks are the ones Controller.handleResponse uses.
	 */
	static boolean isSessionExpired(Response response) {
        return response!=null &&
                response.getException()!=null &&
                "com.dgoi.core.dialog.SessionExpiredException".equals(response.getException().getName());
    }


    static boolean isSessionNotFound(Response response)
    {
        return response!=null &&
                response.getException()!=null &&
                "com.dgoi.core.dialog.SessionNotFoundException".equals(response.getException().getName());
    }


    public static boolean isSessionExpired(ErrorMessage message)
    {
        return message!=null &&
                message.getName()!=null &&
                message.getName().equals("com.dgoi.core.dialog.SessionExpiredException");
    }


    public static boolean isSessionNotFound(ErrorMessage message)
    {
        return message!=null &&
                message.getName()!=null &&
                message.getName().equals("com.dgoi.core.dialog.SessionNotFoundException");
    }

    public static boolean isModelNotFound(ErrorMessage message) {
        // Like the session checks, a null name yields false here.
        return (message != null) && "com.eldato.soi.v02.DialogModelNotFoundException".equals(message.getName());
    }


	public static boolean isModelNotFound(Response r) {
		return r!=null ? isModelNotFound(r.getException()) : false;
	}



}
