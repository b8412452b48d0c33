/*
 * Unchecked exception for spec errors. Its four constructors pass the message and cause straight
 * to RuntimeException.
 */
package com.eldato.cnf.spec;

public class NativeFormsException extends RuntimeException {
	
	public NativeFormsException() {
		super();
	}

	public NativeFormsException(String message) {
		super(message);
	}

	public NativeFormsException(Throwable cause) {
		super(cause);
	}

	public NativeFormsException(String message, Throwable cause) {
		super(message, cause);
	}

}
