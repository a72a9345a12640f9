/*
 * Checked exception that carries the message of a refused SystemProperties read, such as the reads
 * Platform and DevPreferenceData make.
 */
package com.evdaro.internal;

/**
 * Thrown by {@link SystemProperties} when the platform refuses a call.
 */
public class SystemPropertiesException extends Exception {

	private static final long serialVersionUID = 1L;

	public SystemPropertiesException(String message) {
		super(message);
	}
}
