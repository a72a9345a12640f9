/*
 * Acts as a carrier launch activity for customer-care and call-to-care intents. onNewIntent
 * records an optional intercept source, and dispatchPages sends launches without one to the
 * LaunchZone flow. With a source set, it tracks airplane mode, waits for content through
 * FeedUpdateService and then opens CareInterceptActivity. If content fails, it shows an error
 * dialog offering a retry or a direct call. launchCallToCare dials either that source or the
 * brand's short care number and finishes the activity.
 */
package com.evdaro.zone.lib.carrier;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.AirplaneModeActivity;
import com.evdaro.zone.lib.core.CoreZone;
import com.evdaro.zone.lib.core.FeedUpdateService;
import com.evdaro.zone.lib.core.LaunchZone;
import com.evdaro.zone.lib.core.data.Content;
import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDB;

import org.apache.log4j.Logger;

/**
 * The Application entry point for the carrier zones.
 */
@Deprecated
public class LaunchCarrierZone extends LaunchZone {
	
	private Logger log = Logger.getLogger(LaunchCarrierZone.class);
	private Prefs mPrefs = null;
	/**
	 * Reset on every new intent. A non-null value moves dispatchPages off the LaunchZone default
	 * and overrides the number dialed.
	 */
	private String mInterceptSource = null; // optional when launching with DSA_ACTIVITY/ACTION_CUSTOMER_CARE

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLaunchZoneClass(LaunchCarrierZone.class);
		// Assigned before super.onCreate, so it is already non-null for anything that runs from
		// there.
		mPrefs = new Prefs(this);
		super.onCreate(savedInstanceState);
	}
	

	@Override
	public void onNewIntent(Intent intent) {
		// Always reset pagesDispatch flag when a new intent is fired.
		setPagesDispatched(false,"LaunchCarrierZone.onNewIntent()");
		
		String action = intent.getAction();
		mInterceptSource = null;
		
		log.debug("onNewIntent: action=" + action);

		if(Constants.ACTION_DSA_ACTIVITY.equals(action)) {
			mInterceptSource = intent.getStringExtra("com.evdaro.zone.source");
			log.debug("onNewIntent: interceptSource=" + mInterceptSource);
			
			// if mInterceptSource is null, let LaunchZone handle it
			if(mInterceptSource != null) {
				// check if we going to launch the call activity
				if(!CarrierBrand.instance().interceptCareCalls() ||
						!mPrefs.getInterceptCareCall() ) {
					launchCallToCare();
				}
			}
		}
		else if(Constants.ACTION_CUSTOMER_CARE.equals(action)) {
			mInterceptSource = intent.getStringExtra("com.evdaro.zone.source");
			log.debug("onNewIntent: interceptSource=" + mInterceptSource);
			// Continue on and call LaunchZone
		}
		
	}

	@Override
	protected void dispatchPages() {
		
		if(mInterceptSource == null) {
			log.debug("delegating to super.dispatchPages()");
			super.dispatchPages();
		}
		else if (Util.isAirplaneMode(this)) {
			log.debug("LaunchCarrierZone: airplane mode");
			//Track airplane mode below. We need to do it here so we always guarantee
			//it is tracked if we happen to launch an intent on top of the main page.
			//
			ReportItem report = ReportItem.createAirplaneMode(System.currentTimeMillis());
			ReportingDB.insert(this, report);

			Intent intent = new Intent(this, AirplaneModeActivity.class);
			startActivityForResult(intent,1234);

		} else {

			try {
				// A null last error selects the content path. While content is missing, the
				// loading dialog shows and this listener stays registered so an update can arrive.
				// Once content exists, the listener is removed and CareInterceptActivity opens.
				if(getLastErrorMsg() == null) {
				
					//register ourselves so we know when content has been downloaded
					FeedUpdateService.addUpdateListener(this);
					
					Content content = CoreZone.getContent(this);
					
					if(content == null) {
						showLoadingDialog();
						log.debug("No content for loading");
					}
					else {
						// unregister we do not need to know about any future content updates
						FeedUpdateService.removeUpdateListener(this);
						
						//we have content, dismiss the loading dialog in case it was shown
						dismissLoadingDialog();

						//go to care intercept. It handles the decision for displaying
						//page
						log.debug("Launching Care Intercept");

						Intent intent = new Intent (this, CareInterceptActivity.class);

						startActivity(intent);
						setPagesDispatched(true,"LaunchCarrierZone.dispatchPages()");
						
					}
				}
				else {
					dismissLoadingDialog();
					String errorMessage = getString(R.string.content_update_error);
					Prefs prefs = new Prefs(this);
					if(prefs.showErrorDetails()) {
					 errorMessage = errorMessage + " " + getLastErrorMsg();
					}
					// Cleared before the dialog is shown, so Try Again re-enters the content path
					// instead of this branch.
					setLastErrorMsg(null);
					
					AlertDialog loadingDialog = new AlertDialog.Builder(this).create();
					loadingDialog.setTitle(R.string.content_update_error_title);
					loadingDialog.setMessage(errorMessage);
					loadingDialog.setCancelable(false);
					loadingDialog.setIcon(R.drawable.ic_dialog_icon);
					loadingDialog.setButton(DialogInterface.BUTTON_POSITIVE, 
							getString(R.string.button_try_again), 
							new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							dismissLoadingDialog();
							dispatchPages();
						}
					});
					
					loadingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, 
							getString(R.string.continue_call_to_care), 
							new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							// Continue dials care, which finishes the activity, and marks pages as
							// dispatched.
							launchCallToCare();
							setPagesDispatched(true,"LaunchCarrierZone.dispatchPages()");
						}
					});
					
					
					showLoadingDialog(loadingDialog);
				}
			} catch (Throwable t) {
				// Always builds a non-null message, adding the throwable's text only when error
				// details are enabled. The message is stored so that the repeated dispatchPages
				// call goes to the error dialog rather than back through the content path.
				String errorMsg = getString(R.string.content_update_error);
				Prefs prefs = new Prefs(this);
				if(prefs.showErrorDetails()) {
					if(t != null) {
						errorMsg = errorMsg + " ";
						errorMsg = errorMsg + t.toString();
					}
					log.error("dispatch page error", t);
				}
				setLastErrorMsg(errorMsg);
				dispatchPages();
			}
		}
	}

	protected void launchCallToCare() {
		// Defaults to the brand's short care number. A source overrides it and gets a "tel:"
		// prefix when missing, so "5551234" becomes "tel:5551234". ACTION_CALL places the call
		// directly, then the activity finishes.
		String numberToCall = CarrierBrand.instance().getCustomerCareShortNumber();
		if(mInterceptSource != null) {
			if(mInterceptSource.startsWith("tel:")) {
				numberToCall = mInterceptSource;
			}
			else {
				numberToCall = "tel:" + mInterceptSource;
			}
		}
		
		Intent intent = new Intent();
		intent.setAction("android.intent.action.CALL");
		intent.setData(Uri.parse(numberToCall));
		startActivity(intent);
		
		finish();
	}
}
