/*
 * Builds an AlertDialog inside a DialogFragment from resource ids and an optional message string.
 * newInstance puts the ids into the fragment's argument Bundle; onCreate reads them back with -1
 * as the default for an absent value, and onCreateDialog turns each present id into an icon,
 * title, message or button. The listener and activity sit in static fields shared by all
 * instances, so clicks go to the listener from the most recent newInstance call. onCreateView
 * installs an inflater factory that applies custom fonts to dialog text views and buttons.
 */
package com.evdaro.zone.lib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evdaro.zone.lib.core.style.CustomTextView;

import org.apache.log4j.Logger;

public class ZoneDialogFragment extends DialogFragment {

	private Logger log = Logger.getLogger(ZoneDialogFragment.class);
	private AlertDialog mDialog;
	private String mMessage = null;

	private int mIconId;
	private int mTitleId;
	private int mMessageId;
	private int mPositiveId;
	private int mNeutralId;
	private int mNegativeId;

	public interface ZoneDialogListener {
		public void onDialogPositiveClick(DialogInterface dialog);

		public void onDialogNeutralClick(DialogInterface dialog);

		public void onDialogNegativeClick(DialogInterface dialog);
	}

	/**
	 * Static and outside the Bundle, so each newInstance call replaces them for every instance.
	 */
	static ZoneDialogListener mDialogListener;
	static Activity mActivity;
	static Context mContext;

	/**
	 * Pass -1 for any icon, title or button id that should be left out.
	 */
	public static ZoneDialogFragment newInstance(Activity activity, int iconId, int titleId, int messageId, int positive, int neutral, int negative, ZoneDialogListener listen) {
		ZoneDialogFragment fragment = new ZoneDialogFragment();
		mDialogListener = listen;
		mActivity = activity;

		Bundle args = new Bundle();
		args.putInt("dialog_icon", iconId);
		args.putInt("dialog_title", titleId);
		args.putInt("dialog_message", messageId);
		args.putInt("dialog_button_positive", positive);
		args.putInt("dialog_button_neutral", neutral);
		args.putInt("dialog_button_negative", negative);
		fragment.setArguments(args);

		return fragment;
	}
	
	/*
	 * Method to handle if a string is provided instead of id for message
	 */
	public static ZoneDialogFragment newInstance(Activity activity, int iconId, int titleId, String message, int positive, int neutral, int negative, ZoneDialogListener listen) {
		ZoneDialogFragment fragment = new ZoneDialogFragment();
		mDialogListener = listen;
		mActivity = activity;

		Bundle args = new Bundle();
		args.putInt("dialog_icon", iconId);
		args.putInt("dialog_title", titleId);
		args.putString("dialog_message", message);
		args.putInt("dialog_button_positive", positive);
		args.putInt("dialog_button_neutral", neutral);
		args.putInt("dialog_button_negative", negative);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIconId = getArguments().getInt("dialog_icon", -1);
		mTitleId = getArguments().getInt("dialog_title", -1);
		mMessageId = getArguments().getInt("dialog_message", -1);
		mPositiveId = getArguments().getInt("dialog_button_positive", -1);
		mNeutralId = getArguments().getInt("dialog_button_neutral", -1);
		mNegativeId = getArguments().getInt("dialog_button_negative", -1);
		// Both message reads use one key: whichever type was stored is found, and the read of the
		// other type gets its default of -1 or null.
		mMessage = getArguments().getString("dialog_message",null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		inflater.setFactory(new LayoutInflater.Factory() {

			@Override
			public View onCreateView(String name, Context context, AttributeSet attrs) {
				/*
				 * Apply the custom fonts to dialog components as they are
				 * dynamically created
				 */
				if (name.equalsIgnoreCase("Button") || name.equalsIgnoreCase("TextView") || name.equalsIgnoreCase("com.android.internal.Widget.DialogTitle")) {
					try {
						LayoutInflater li = LayoutInflater.from(context);
						// A bare name such as "Button" needs the "android.widget." prefix, while a
						// fully qualified name is passed with no prefix.
						final View view = li.createView(name, name.indexOf('.') == -1 ? "android.widget." : null, attrs);
						// Fonts are applied later on this thread's looper, after the view has been
						// returned to the inflater.
						new Handler().post(new Runnable() {
							@Override
							public void run() {
								CustomTextView.applyFonts(view);
							}
						});

						return view;

					} catch (InflateException e) {
						// Inflation errors are printed and fall through to null, which hands
						// creation back to the inflater.
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}
		});

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/*
	 * Required to create a dialog obj from stored arguments
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Built from the fragment's current host activity.
		AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(getActivity());
		try {

			if (mIconId != -1) {
				mDialogBuilder.setIcon(mIconId);
			}
			if (mTitleId != -1) {
				mDialogBuilder.setTitle(mTitleId);
			}
			// A message id takes priority over a message string; with neither, the dialog has no
			// message.
			if(mMessageId != -1){
				mDialogBuilder.setMessage(mMessageId);
			}else if(mMessage != null){
				mDialogBuilder.setMessage(mMessage);
			}

			if (mPositiveId != -1) {
				mDialogBuilder.setPositiveButton(mPositiveId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Calls the static listener, so it must be set before any button is
						// clicked.
						mDialogListener.onDialogPositiveClick(dialog);
					}
				});
			}
			if (mNegativeId != -1) {
				mDialogBuilder.setNegativeButton(mNegativeId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDialogListener.onDialogNegativeClick(dialog);
					}
				});
			}
			if (mNeutralId != -1) {
				mDialogBuilder.setNeutralButton(mNeutralId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDialogListener.onDialogNeutralClick(dialog);
					}
				});
			}

		} catch (Exception e) {
			// An exception while adding parts is logged, and the dialog is still created from
			// whatever was set before the exception.
			log.error("No Dialog information provided " + e);
		}
		mDialog = mDialogBuilder.create();
		return mDialog;
	}
}
