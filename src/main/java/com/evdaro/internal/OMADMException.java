/*
 * Checked exception that carries the message of a refused OMADM call to its caller.
 */
package com.evdaro.internal;

/**
 * Thrown by {@link OMADM} when the platform refuses a call.
 */
public class OMADMException extends Exception {

	private static final long serialVersionUID = 1L;

	public OMADMException(String message) {
		super(message);
	}
}
