/*
 * Reports the global automatic-sync setting and how many accounts are set up to sync to a
 * DiagnosticListener as one TestResult. runTest walks every sync adapter type, looks up the
 * accounts of that adapter's account type, and keeps those marked syncable for that adapter's
 * authority. onResume reruns the test with the context saved by the previous run. An exception
 * gives RUN_ERROR, FAIL and a localized error text.
 */
package com.evdaro.zone.lib.guardian.diagnostic;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;

import com.evdaro.zone.lib.guardian.R;

import java.util.HashSet;

import org.apache.log4j.Logger;

/**
 *  Diagnostic test that checks the sync settings and syncable accounts.
 */
public class SyncDiagnostic extends DiagnosticTest {

	private Logger log = Logger.getLogger(SyncDiagnostic.class);
	
	public static final String TEMPLATE_TYPE = "sync";

	private Context mContext = null;
	private DiagnosticListener mListener = null;
	

	
	@Override
	public void onResume(DiagnosticListener listener) {
		log.debug("onResume, listener=" + listener + ", key=" + getKey());
		super.onResume(listener);
		
		runTest(mContext, listener);
	}
	
	@Override
	protected void runTest(Context context, DiagnosticListener listener) {
		mContext = context.getApplicationContext();
		mListener = listener;

    	RunStatus runStatus  = RunStatus.RUNNING;
    	TestStatus testStatus = TestStatus.NOT_RUN;
		String description = "";

		try {
			boolean masterSyncEnabled = ContentResolver.getMasterSyncAutomatically();
			AccountManager mgr = AccountManager.get(mContext);
			// A set, so an account syncable for several adapters, for example both contacts and
			// calendar, is counted once.
			HashSet<Account> accounts = new HashSet<Account>();
			SyncAdapterType[] types = ContentResolver.getSyncAdapterTypes();
			for (int i=0; i<types.length; i++) {
				SyncAdapterType type = types[i];
				Account[] acct = mgr.getAccountsByType(type.accountType);
				for (int j=0; j<acct.length; j++) {
					Account account = acct[j];
					// getIsSyncable returns a positive value for syncable, 0 for not syncable and
					// a negative value when unknown, so only a positive value counts.
					boolean syncOn = ContentResolver.getIsSyncable(account, type.authority) > 0;
					if (syncOn)
						accounts.add(account);
				}
			}
			int count = accounts.size();

			StringBuilder sb = new StringBuilder();

	    	// The test passes whenever the query succeeds; disabled master sync or zero accounts
	    	// changes only the wording.
	    	runStatus  = RunStatus.RUN_OKAY;
	    	testStatus = TestStatus.PASS;

			if (masterSyncEnabled) {
				sb.append(mContext.getString(R.string.sync_enabled, count));
			} else {
				sb.append(mContext.getString(R.string.sync_disabled, count));
			}
			// The account count appears both in the enabled or disabled line and in this line.
			sb.append("<br/>").append(mContext.getString(R.string.sync_accounts, count));
			description = sb.toString();
			log.debug("Master sync enabled: " + masterSyncEnabled);
			log.debug("Sync accounts: "+count);
			
		} catch (Exception ex) {
			log.error("Exception: ", ex);
			description = mContext.getString(R.string.sync_error);
			runStatus  = RunStatus.RUN_ERROR;
        	testStatus = TestStatus.FAIL;
		}

        mListener.updateTestResult(new TestResult(testStatus, runStatus, description));		
	}
}
