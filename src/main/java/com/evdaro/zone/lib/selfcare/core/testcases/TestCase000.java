package com.evdaro.zone.lib.selfcare.core.testcases;

import android.content.Context;

import com.evdaro.zone.lib.guardian.diagnostic.DiagnosticListener;

import org.apache.log4j.Logger;

/**
 * This is just an empty stub to ensure that test case 000's are not processed just in case some send them.
 */
public class TestCase000 extends DiagnosticTestCase{
	private static Logger log = Logger.getLogger(TestCase000.class);
		
	/**
	 * Always disabled, so SelfCareService skips it wherever it checks isEnabled. If runTest is
	 * still called, it only logs.
	 */
	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	protected void runTest(Context context, DiagnosticListener listener) {
		log.debug("Testcase 000 diagnostics started, but should not have.");
	}


}
