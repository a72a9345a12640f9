package com.evdaro.zone.lib.guardian.diagnostic;

/**
 *  The status of the test run.
 */
public enum RunStatus {
	/** Test has not run. */
	NOT_RUN,
	/** Test started but warnings not yet available. */
	RUNNING,
	/** Test completed with no warnings. */
	RUN_OKAY,
	/** Warnings were raised during the test execution. */
	RUN_WARN,
	/** Diagnostic encountered an error during the test. */
	RUN_ERROR,
}
