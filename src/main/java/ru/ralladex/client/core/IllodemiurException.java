/*
 * Checked exception type whose four constructors pass an optional message and cause unchanged to
 * Exception, adding no fields or behavior.
 */
package ru.ralladex.client.core;

public class IllodemiurException extends Exception {

	private static final long	serialVersionUID	= 1347535893463410672L;

	public IllodemiurException() {
		super();
	}
	
	public IllodemiurException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
	public IllodemiurException(String msg) {
		super(msg);
	}
	
	public IllodemiurException(Throwable cause) {
		super(cause);
	}
}
