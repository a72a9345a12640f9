package com.evdaro.zone.lib.guardian.diagnostic;

/**
 *  The status of the test run.
 */
enum TestStatus {
	/** Test completed successfully */
	PASS,
	/** Test completed, but was not successful. **/
	FAIL,
	/** Test did not run. */
	NOT_RUN
}
