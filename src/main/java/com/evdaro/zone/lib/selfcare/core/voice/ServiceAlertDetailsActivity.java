/*
 * Shows one voice-network ticket passed in the launching Intent's "Ticket" extra: an alert summary
 * row, a fixed ticket-info header and the ticket's information text. The layout is always set, but
 * the three init steps run only when both the extras and the ticket are present, so a missing
 * ticket leaves the page unfilled.
 */
package com.evdaro.zone.lib.selfcare.core.voice;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableItem;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.selfcare.R;

public class ServiceAlertDetailsActivity extends PageActivity {
	
	private static int LAYOUT_ID = R.layout.service_alert_details_activity;
	private static int HEADER = R.string.service_alert_details_header;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come before the init methods, since each of them looks up its views
		// with findViewById.
		setContentView(LAYOUT_ID);
		
		getZoneActionBar().setActionBarTitle(getString(HEADER));
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mTicket = (VoiceNetworkTicket) bundle.getParcelable("Ticket");
			if (mTicket != null) {
				initServiceAlert();
				initHeader();
				initTicketInfo();
			}
		}
	}
	
	private VoiceNetworkTicket mTicket;
	
	private View mServiceAlert;
	private TextView mHeaderTitle;
	private TextView mTicketInfo;
	
	private void initServiceAlert() {
		mServiceAlert = findViewById(R.id.service_alert);
		// Passing false means no click listener is set, so tapping the row on this page does not
		// open another details page.
		ServiceAlertItem.bind(this, mServiceAlert, mTicket, false);
	}
	
	private void initHeader() {
		mHeaderTitle = (TextView) findViewById(R.id.header_title);
		mHeaderTitle.setText(R.string.ticket_info_header);
	}
	
	private void initTicketInfo() {
		mTicketInfo = (TextView) findViewById(R.id.ticket_info);
		mTicketInfo.setText(mTicket.getInformation());
	}
	
	@Override
	public void refreshContentImpl(boolean force, Bundle savedInstanceState) {
		
	}

	@Override
	public void addToView(DisplayableItem item) {
		
	}

	@Override
	protected void refreshView() {
		
	}

	@Override
	protected void clearView() {

	}

	@Override
	public void updateItemView(DisplayableItem item) {

	}

}
