/*
 * Decides, on every start, whether a care request is shown in CareInterceptActivity or turned
 * straight into a phone call. onStart reads the incoming action and source extra, stores an
 * app-start report, and then either forwards the action and extras to CareInterceptActivity or
 * calls launchCallToCare. launchCallToCare relies on mInterceptSource, which onStart sets first.
 * It builds the dialled number from that source, the carrier's short care number or an
 * international number. The activity always finishes at the end of onStart.
 */
package com.evdaro.zone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.carrier.CareInterceptActivity;
import com.evdaro.zone.lib.carrier.CarrierBrand;
import com.evdaro.zone.lib.carrier.Prefs;
import com.evdaro.zone.lib.core.PhoneUtil;
import com.evdaro.zone.lib.core.ZoneApplication;
import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDB;

import org.apache.log4j.Logger;

public class PageMain extends Activity
{
	private Logger log = Logger.getLogger(PageMain.class);
	private Prefs mPrefs = null;
	// Interception number
	private String mInterceptSource = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(com.evdaro.zone.lib.carrier.R.layout.launch_page);
		mPrefs = new Prefs(this);
	}

	@Override
    public void onStart()
    {
		super.onStart();

		Intent intent = getIntent();
		String action = intent.getAction();
		mInterceptSource = null; // Start out without an interception source

		// Interception starts from whatever ZoneApplication.isEnabled(true) reports; the DSA
		// branch below can only switch it off, never on.
		boolean interceptCall = ZoneApplication.isEnabled(true);
		log.debug("onNewIntent: action=" + action);
		mInterceptSource = intent.getStringExtra("com.evdaro.zone.source");
		// For either DSA action, a source that is present turns interception off unless the
		// carrier brand and the user preference both allow intercepting care calls. With no
		// source, the default stands.
		if ("com.evdaro.zone.DSA_ACTIVITY".equals(action) || "com.evdaro.dsa.DSA_ACTIVITY".equals(action))
		{
			// A source number is only intercepted when the carrier and the user allow it
			if (mInterceptSource != null
					&& !(CarrierBrand.instance().interceptCareCalls() && mPrefs.getInterceptCareCall()))
			{
				interceptCall = false;
			}
		}
		else if ("com.evdaro.zone.ACTION_CUSTOMER_CARE".equals(action))
		{
			mInterceptSource = intent.getStringExtra("com.evdaro.zone.source");
		}

		// A null or empty source becomes the marker "unknown_intercept". launchCallToCare treats
		// that marker as no source and dials the carrier's short care number instead.
		if (Util.isEmptyString(mInterceptSource))
		{
			mInterceptSource = "unknown_intercept";
		}
		log.info("onNewIntent: interceptSource=" + mInterceptSource);

		// Append to application begin report database
		ReportItem report = ReportItem.createAppStart(mInterceptSource, System.currentTimeMillis());
		ReportingDB.insert(this,report);

		if (interceptCall)
		{
			Intent interceptIntent = new Intent(this, CareInterceptActivity.class);

			interceptIntent.setAction(intent.getAction());
			// Allow other calling applications to add parameters
			// to be passed to the CareInterceptActivity
			Bundle extras = intent.getExtras();
			if (extras != null)
			{
				log.debug("Adding extras: " + extras.toString());
				interceptIntent.putExtras(extras);
			}
			log.debug("Launching intent: " + intent.toUri(0));

			startActivity(interceptIntent);
		}
		else
		{
			launchCallToCare();
		}
		finish();
    }

	@Override
    public void onNewIntent(Intent intent)
    {
    }

    protected void launchCallToCare()
    {
    	String numberToCall = CarrierBrand.instance().getCustomerCareShortNumber();
    	// An unknown intercept (no source) calls the care number
    	if (mInterceptSource != null && !"unknown_intercept".equals(mInterceptSource))
    	{
    		// Always start with tel:, prepend if necessary
    		if (mInterceptSource.startsWith("tel:"))
    		{
    			numberToCall = mInterceptSource;
    		}
    		else
    		{
    			numberToCall = "tel:" + mInterceptSource;
    		}
    	}

	    // Roaming and International forwarding determination
	    String inum=PhoneUtil.getFirstInternationalNumber();
	    // An all-digit international number overrides any earlier choice. On a GSM network it is
	    // dialled with a "+" prefix; otherwise it is used without "+" and only while roaming
	    // internationally.
	    if(!TextUtils.isEmpty(inum) && TextUtils.isDigitsOnly(inum)){
	    if(PhoneUtil.isGSMNetwork(getApplicationContext())){
	    numberToCall="tel:+"+inum;
	    } else if(PhoneUtil.isInternationalRoaming(getApplicationContext())){
	    numberToCall="tel:"+inum;
	    }
	    }

	    try
    	{
    		Intent callIntent = new Intent(Intent.ACTION_CALL);
			// Numbers with '#' or '*' codes are encoded before building the tel: URI
    		if (numberToCall.contains("#"))
			{
				// Everything before the first "#", including the "tel:" prefix, is dropped. For
				// example, "tel:#123" becomes "#123", which is then built as "tel:%23123".
				numberToCall = numberToCall.substring(numberToCall.indexOf('#'));
				// Use tel: with encoded call number
				callIntent.setData(Uri.parse("tel:" + Uri.encode(numberToCall)));
				startActivity(callIntent);
			}
			else if (numberToCall.contains("*"))
			{
				// The same trimming applies to the first "*", so only the code from that character
				// on is encoded into the new tel: URI.
				numberToCall = numberToCall.substring(numberToCall.indexOf('*'));
				// Use tel: with encoded call number
				callIntent.setData(Uri.parse("tel:" + Uri.encode(numberToCall)));
				startActivity(callIntent);
			}
			else
			{
				// Use the number as it is
				callIntent.setData(Uri.parse(numberToCall));
				startActivity(callIntent);
			}
    		finish();
    	}
    	catch (Throwable t)
    	{
    		// Any Throwable from building or starting the call is only logged, and the activity
    		// still finishes.
    		log.error("Failed to launch Activity:",t);
    		finish();
    	}
    }
}
