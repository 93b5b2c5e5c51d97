/*
 * Android subclass of IllodemiurException with the usual constructor forms, each passing its
 * message and cause straight to the superclass.
 */
package ru.ralladex.client.android;

import ru.ralladex.client.core.IllodemiurException;

public class AndroidIllodemiurException extends IllodemiurException {
	private static final long serialVersionUID = -590569563233941320L;


	public AndroidIllodemiurException() {
	}


	public AndroidIllodemiurException(String message, Throwable cause) {
		super(message, cause);
	}

	public AndroidIllodemiurException(String message) {
		super(message);
	}

	public AndroidIllodemiurException(Throwable cause) {
		super(cause);
	}
}
