/*
 * Checked exception whose message tells why a ConnectionManager call was refused; callers must
 * catch or declare it.
 */
package com.evdaro.internal;

/**
 * Thrown by {@link ConnectionManager} when the platform refuses a call.
 */
public class ConnectionManagerException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConnectionManagerException(String message) {
		super(message);
	}
}
