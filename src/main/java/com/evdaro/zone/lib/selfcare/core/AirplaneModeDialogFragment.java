/*
 * Builds a non-cancelable dialog whose positive button turns airplane mode off through the commons
 * Util.
 */
package com.evdaro.zone.lib.selfcare.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.selfcare.R;

import org.apache.log4j.Logger;

/**
 * Asks the user to turn off airplane mode, the same question that the core's AirplaneModeActivity
 * asks, as a dialog over the current page. Quit only closes the dialog.
 */
public class AirplaneModeDialogFragment extends DialogFragment {

	private Logger log = Logger.getLogger(AirplaneModeDialogFragment.class);

	/**
	 * Takes no arguments, so the fragment needs no bundle to rebuild the dialog.
	 */
	public static AirplaneModeDialogFragment newInstance() {
		return new AirplaneModeDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Not cancelable, so back cannot dismiss it. One of the two buttons closes it.
		setCancelable(false);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.airplane_title)
				.setMessage(getString(R.string.airplane_message))
				.setPositiveButton(R.string.button_turn_off_airplane_mode, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// A failure to change the mode is only logged. The dialog still
							// closes, because an AlertDialog button dismisses it after its
							// listener runs.
							Util.setAirplaneMode(getActivity(), false);
						} catch (Exception ex) {
							log.error("Error setting Airplane Mode: ", ex);
						}
					}
				})
				.setNegativeButton(R.string.button_quit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		return builder.create();
	}
}
