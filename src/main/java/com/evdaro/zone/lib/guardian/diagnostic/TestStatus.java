package com.evdaro.zone.lib.guardian.diagnostic;

/**
 *  The status of the test run.
 */
public enum TestStatus {
	/** Test completed successfully */
	PASS,
	/** Test completed, but was not successful. **/
	FAIL,
	/** Test did not run. */
	NOT_RUN,
	/** Test completed and found a problem worth a warning. */
	WARNING,
	/** Test completed and found a critical problem. */
	CRITICAL
}
