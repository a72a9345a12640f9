/*
 * Extends the shared commons Util, so one class name reaches both its helpers and the dialog
 * builder here.
 */
package com.evdaro.zone.lib.guardian;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The shared utilities, plus the dialogs used by the guardian items.
 */
public class Util extends com.evdaro.psdg.android.commons.Util {

	/**
	 * Builds a dialog with a title, a message and an OK button that dismisses it. The dialog is
	 * not shown; the caller calls show().
	 */
	public static AlertDialog showMessageDialog(Context context, String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Back still cancels this dialog, since the builder leaves it cancelable by default.
		builder.setTitle(title)
			.setMessage(msg)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		return builder.create();
	}
}
