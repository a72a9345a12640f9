/*
 * Holds one diagnostic outcome: a TestStatus, a RunStatus and a description that may be null. The
 * fields are set only by the constructor and have no setters, so an instance does not change after
 * it is built.
 */
package com.evdaro.zone.lib.guardian.diagnostic;

/**
 *  Container for status of a test.
 */
public class TestResult {
	
	/**
	 * Shared result for a test that has not run, with a null description.
	 */
	public static final TestResult NOT_RUN = new TestResult(TestStatus.NOT_RUN, RunStatus.NOT_RUN, null);
	
	private RunStatus mRunStatus;
	private TestStatus mTestStatus;
	private String   mDescription;
	
	public TestResult (TestStatus testStatus, RunStatus runStatus, String description) {
		mTestStatus  = testStatus;
		mRunStatus   = runStatus;
		mDescription = description;
	}

	public RunStatus getRunStatus() {
		return mRunStatus;
	}

	public TestStatus getTestStatus() {
		return mTestStatus;
	}
	public String getDescription() {
		return mDescription;
	}

    @Override
    public String toString() {
    	StringBuilder result = new StringBuilder();
    	result.append("TestResult(")
    		.append("runStatus:").append(mRunStatus)
    		.append(", testStatus:").append(mTestStatus)
    		.append(", description:").append(mDescription)
    		.append(")");
    	return result.toString();
    }
}
