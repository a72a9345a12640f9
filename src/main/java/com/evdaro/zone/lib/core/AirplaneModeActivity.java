/*
 * Shows a dialog that cannot be cancelled, offering to switch airplane mode off through
 * Util.setAirplaneMode or to quit. The dialog is raised on every resume, and either button sets
 * the result and finishes the activity.
 */
package com.evdaro.zone.lib.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.evdaro.psdg.android.commons.Util;

import org.apache.log4j.Logger;

/**
 * Asks the user to turn off airplane mode and continue, or to quit.
 * The result is RESULT_OK if airplane mode was turned off, RESULT_CANCELED otherwise.
 */
public class AirplaneModeActivity extends Activity
{
	/**
	 * Dialog id shared by showDialog in onResume and the switch in onCreateDialog.
	 */
	private static final int AIRPLANE_ID = 0;
	private Logger log = Logger.getLogger(AirplaneModeActivity.class);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{    	
        super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// showDialog builds the dialog once through onCreateDialog and reuses it on later resumes.
		showDialog(AIRPLANE_ID);
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
	    
		switch(id)
		{
		case AIRPLANE_ID:
			dialog = createAirPlaneDialog();
			break;
		default:
			// Any other id gets no dialog.
			dialog = null;
		}
	    
		return dialog;
	}
	
	private Dialog createAirPlaneDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Back presses and outside taps cannot dismiss the dialog, so the user must press a button
		// and a result is always set.
		builder.setTitle(R.string.airplane_title)
	       .setMessage(getString(R.string.airplane_message))
	       .setCancelable(false)
	    	   
	       .setPositiveButton(R.string.button_turn_off_airplane_mode, new DialogInterface.OnClickListener()
	    		   {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
				        // Starts as cancelled, so an exception from setAirplaneMode leaves
				        // RESULT_CANCELED.
				        int result = Activity.RESULT_CANCELED;
				        try
				        {
				        	Util.setAirplaneMode(AirplaneModeActivity.this, false);
							result = Activity.RESULT_OK;
				        }
				        catch (Exception ex)
				        {
				        	log.error("Error setting Airplane Mode: ", ex);
				        }
				        setResult(result);
				        finish();
					}
	       		})
	       .setNegativeButton(R.string.button_quit, new DialogInterface.OnClickListener()
	    		   {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						setResult(Activity.RESULT_CANCELED);
						finish();
					}
	    	   
	       		});
	    
		return builder.create();
	}
}
