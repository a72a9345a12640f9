/*
 * Shows alert dialogs and toasts through static helpers. Each public entry point first stores its
 * context, title, message and callback in static fields and then calls a private builder that
 * reads them, so the fields must be set before that call. Dialogs get optional positive, neutral
 * and negative buttons that forward to a MessagingInterface, and custom fonts once shown. Toasts
 * and errors differ only in how their duration is chosen. Nothing is shown when the context is
 * null or is an Activity that is finishing.
 */
package com.evdaro.zone.lib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.style.CustomTextView;

public class Messaging
{
	/**
	 * Every call overwrites this shared state. Each dialog keeps the callback that was current
	 * when it was built, so a later call does not change the callback of a dialog that is still open.
	 */
	private static Context          sContext;
	private static String           sTitle;
	private static String           sMessage;
	private static MessagingInterface sMessagingInterface;

	/**
	 * Receives button clicks from a dialog built by showDialog, along with the dialog so the
	 * handler can dismiss it.
	 */
	public interface MessagingInterface
	{
		void onPositiveClick(DialogInterface dialogInterface);
		void onNeutralClick(DialogInterface dialogInterface);
		void onNegativeClick(DialogInterface dialogInterface);

	}

	/**
	 * Shows only a title and message with no buttons, so the builder makes the dialog cancelable
	 * whatever buttoncancel says.
	 */
	public static void showDialog(Context cont, String title, String message, boolean buttoncancel, MessagingInterface messagingInterface)
	{
		sContext = cont;
		sTitle = title;
		sMessage = message;
		sMessagingInterface = messagingInterface;
		showDialogMessage(buttoncancel, null, null, null);
	}




	/**
	 * A label id of -1 means no button; any other id is looked up as a string resource.
	 */
	public static void showDialog(Context cont, String title, String message, boolean buttoncancel, int buttonpositive, int buttonneutral, int buttonnegative, MessagingInterface messagingInterface)
	{
		sContext = cont;
		sTitle = title;
		sMessage = message;
		sMessagingInterface = messagingInterface;

		String positive = null;
		String neutral = null;
		String negative = null;

		if (buttonpositive != -1)
		{
			positive = sContext.getResources().getString(buttonpositive);
		}
		if (buttonneutral != -1)
		{
			neutral = sContext.getResources().getString(buttonneutral);
		}
		if (buttonnegative != -1)
		{
			negative = sContext.getResources().getString(buttonnegative);
		}

		showDialogMessage(buttoncancel, positive, neutral, negative);
	}



	/**
	 * A null label leaves that button out.
	 */
	public static void showDialog(Context cont, String title, String message, boolean buttoncancel, String buttonpositive, String buttonneutral, String buttonnegative, MessagingInterface messagingInterface)
	{
		sContext = cont;
		sTitle = title;
		sMessage = message;
		sMessagingInterface = messagingInterface;

		showDialogMessage(buttoncancel, buttonpositive, buttonneutral, buttonnegative);
	}



	public static void showToast(Context cont, int strId)
	{
		sContext = cont;
		sMessage = sContext.getResources().getString(strId);
		showToastMessage();
	}



	public static void showToast(Context cont, String message)
	{
		sContext = cont;
		sMessage = message;
		showToastMessage();
	}


	public static void showError(Context cont, int strId)
	{
		sContext = cont;
		sMessage = sContext.getResources().getString(strId);
		showErrorMessage();
	}

	public static void showError(Context cont, String message)
	{
		sContext = cont;
		sMessage = message;
		showErrorMessage();
	}



	private static void showDialogMessage(boolean buttoncancel, String buttonpositive, String buttonneutral, String buttonnegative)
	{
		AlertDialog.Builder ald = new AlertDialog.Builder(sContext);
		// Copied into a final local so that this dialog's click listeners keep the callback that
		// was current when it was built.
		final MessagingInterface messagingInterface = sMessagingInterface;

		if (sTitle != null)
			ald.setTitle(sTitle);

		if (sMessage != null)
			ald.setMessage(sMessage);

		if (buttonpositive != null)
		{
			ald.setPositiveButton(buttonpositive, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					messagingInterface.onPositiveClick(dialog);
				}
			});
		}


		if (buttonneutral != null)
		{
			// The label comes from buttonneutral.
			ald.setNeutralButton(buttonneutral, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					messagingInterface.onNeutralClick(dialog);
				}
			});
		}

		if (buttonnegative != null)
		{
			ald.setNegativeButton(buttonnegative, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					messagingInterface.onNegativeClick(dialog);
				}
			});
		}
			ald.setCancelable(buttoncancel);

		// With no buttons at all, the dialog is forced cancelable so the user can still dismiss
		// it.
		if (buttonnegative== null && buttonpositive == null && buttonneutral == null)
			ald.setCancelable(true);

		AlertDialog ad = ald.create();

	    // Reads as: the context is not null, and it is either not an Activity or an Activity that
	    // isn't finishing.
	    if (sContext != null && !(sContext instanceof Activity) || sContext != null && !((Activity) sContext).isFinishing())
	    {
	        ad.show();
	         // The platform title view is found by its resource name; button1, button2 and button3
	         // are the positive, negative and neutral buttons, and fonts are applied to each once
	         // the dialog is showing.
	         int alertTitleId = sContext.getResources().getIdentifier("alertTitle", "id", "android");
	         TextView t=(TextView) ad.findViewById(alertTitleId);
	         CustomTextView.applyFonts(t);
	         TextView m=(TextView) ad.findViewById(android.R.id.message);
	         CustomTextView.applyFonts(m);
	         Button pb = (Button)ad.findViewById(android.R.id.button1);
	         Button b = (Button)ad.findViewById(android.R.id.button2);
	         Button nb = (Button)ad.findViewById(android.R.id.button3);

	         CustomTextView.applyFonts(pb);
	         CustomTextView.applyFonts(b);
	         CustomTextView.applyFonts(nb);
	    }

	}

	private static void showErrorMessage()
	{
	    // Errors always use the short toast duration.
	    if (sContext != null && !(sContext instanceof Activity) || sContext != null && !((Activity) sContext).isFinishing())
	    {
		    Toast.makeText(sContext, sMessage, Toast.LENGTH_SHORT).show();
	    }
	}

	private static void showToastMessage()
	{
	    if (sContext != null && !(sContext instanceof Activity) || sContext != null && !((Activity) sContext).isFinishing())
	    {
	    	int duration = Toast.LENGTH_SHORT;
	    	// Splitting on single spaces and subtracting one counts the gaps: "a b c d e" gives 5
	    	// parts, and 4 > 3 makes a long toast, while "a b c d" stays short.
	    	if (sMessage.split(" ").length-1 > 3)
	    		duration = Toast.LENGTH_LONG;
	    	Toast.makeText(sContext, sMessage, duration).show();
	    }
	}

}
