/*
 * Shows the upgrade prompt and forwards the user's choice to an external updater service bound by
 * explicit component name. Once the binding connects, the connection callback wraps the binder in
 * a Messenger and sends an initial message. Later, the positive button sends the resolve URL with
 * a reply Messenger whose handler only logs answers. If the installer check fails,
 * ConfigurationActivity is opened instead. Either button finishes the host when it is an
 * AppUpdateDialogActivity, and onDestroy unbinds the connection.
 */
package com.evdaro.psdg.android.appupdater;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evdaro.psdg.android.commons.Prefs;
import com.evdaro.psdg.android.commons.R;
import com.evdaro.psdg.android.commons.Util;

import org.apache.log4j.Logger;

public class AppUpgradeDialogFragment extends DialogFragment {
	private static final Logger log = Logger.getLogger(AppUpgradeDialogFragment.class);
	/**
	 * Stays null until onServiceConnected runs; the positive button checks it and skips sending if
	 * the bind has not completed.
	 */
	private Messenger mService = null;
	/**
	 * Given to the service as replyTo so its answers arrive in IncomingClientHandler.
	 */
	private Messenger mClientMessenger = new Messenger(new IncomingClientHandler());

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Both the initial message here and the URL message from the positive button use code
			// 8888; they differ only in their bundle contents.
			mService = new Messenger(service);
			
			Bundle b = new Bundle();
			b.putString("connecting", "connecting");
			Message message = Message.obtain(null, 8888);
			
			message.setData(b);

			try {
				mService.send(message);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
		}

	};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(getActivity(), 
						android.R.style.Theme_Dialog));
		LayoutInflater inflater = getActivity().getLayoutInflater();
		final Prefs prefs = new Prefs(getActivity());
		final View alertView = inflater.inflate(R.layout.upgrade_alert_item, null);
		final TextView upgradeText = (TextView)alertView.findViewById(R.id.upgrade_summary_id);
		
		// A missing or empty summary hides the text view rather than leaving a blank line in the
		// layout.
		if (Util.isNonEmptyString(prefs.getShared().getString("appUpgradeSummary",""))) {
			upgradeText.setText(prefs.getShared().getString("appUpgradeSummary",""));
		}else  {
			upgradeText.setVisibility(View.GONE);
		}
		
		Intent intent = new Intent("com.evdaro.action.UPGRADE_APP");
		intent.setClassName("com.evdaro.ce.updater",
				"com.evdaro.ce.updater.UpdaterForgroundService");
		
		// BIND_AUTO_CREATE starts the service if it is not running; nothing can be sent until
		// onServiceConnected sets mService.
		getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		
		final CheckBox checkbox = (CheckBox) alertView.findViewById(R.id.upgrade_checkbox_id);
		checkbox.setText(getString(R.string.upgrade_checkbox_msg, 
				getString(R.string.app_name)));
		TextView textView = (TextView) alertView
				.findViewById(R.id.upgrade_msg_id_2);
		textView.setText(getString(R.string.upgrade_msg_2, 
						getString(R.string.app_name)));
		builder.setTitle(R.string.app_upgrade)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(alertView)
				.setPositiveButton(R.string.upgrade_yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Only a checked box writes the preference; leaving it unchecked
								// never clears an earlier true value.
								if (checkbox.isChecked()) {
									prefs.setAutoUpdateZone(true);
								}

								// The URL message goes out only when the installer check passes;
								// if the service is not yet connected the click does nothing
								// beyond the finish below.
								if(Util.isLatestSprintInstallerInstalled(getActivity())){
									Message message = Message.obtain(null, 8888);
									String url = prefs.getResolveLatestVersionPath();
									Bundle b = new Bundle();
									b.putString("url", url);
									message.setData(b);
									message.replyTo = mClientMessenger;
	
									try {
										if(mService != null)
											mService.send(message);
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
								else{
									Intent intent = new Intent(getActivity(), ConfigurationActivity.class);
									startActivity(intent);
								}

								// Only the dedicated host activity is finished; any other host
								// keeps running after the dialog closes.
								if(getActivity() instanceof AppUpdateDialogActivity) getActivity().finish();
							}
						}).setNegativeButton(R.string.upgrade_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if(getActivity() instanceof AppUpdateDialogActivity) getActivity().finish();
							}
						});

		return builder.create();
	}

	@Override
	public void onDestroy() {
		getActivity().unbindService(mConnection);
		super.onDestroy();
	}

	private class IncomingClientHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();

			if (b != null) {
				// Logs the "detail.info" string and message code from each reply; there is no
				// other handling.
				log.debug("AutoUpgradeDialog Service receive message bundle="+b.getString("detail.info")+" message what="+msg.what);
			}

			super.handleMessage(msg);
		}
	}
}
