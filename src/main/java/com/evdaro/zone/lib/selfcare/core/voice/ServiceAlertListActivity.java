/*
 * Full-screen list of voice-network tickets, opened from the see-all row of the summary item.
 * ServiceAlertListAdapter fills the list. A tap on a row sends that row's ticket to
 * ServiceAlertDetailsActivity under the "Ticket" extra.
 */
package com.evdaro.zone.lib.selfcare.core.voice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableItem;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.selfcare.R;

public class ServiceAlertListActivity extends PageActivity {

	private static int LAYOUT_ID = R.layout.service_alert_list;
	private static int TITLE = R.string.all_service_tickets;
	private static int HEADER = R.string.service_alert_details_header;
	
	private ServiceAlertListAdapter mAdapter;
	private TextView mHeader;
	private ListView mList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getZoneActionBar().setActionBarTitle(getString(TITLE));
		// The action bar title is set before the content view here, but the header and list
		// lookups must follow setContentView.
		setContentView(LAYOUT_ID);

		mAdapter = new ServiceAlertListAdapter(this);
		
		mHeader = (TextView) findViewById(R.id.header_title);
		mHeader.setText(HEADER);
		
		mList = (ListView) findViewById(R.id.list);
		mList.setAdapter(mAdapter);
		// Rows are looked up by position in the same adapter the list displays, so the cast relies
		// on that adapter returning tickets.
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VoiceNetworkTicket ticket = (VoiceNetworkTicket) mAdapter.getItem(position);
				Intent detailsIntent = new Intent(
						mList.getContext(), 
						ServiceAlertDetailsActivity.class);
				detailsIntent.putExtra("Ticket", ticket);
				ServiceAlertListActivity.this.startActivity(detailsIntent);
			}
		});
	}
	
	@Override
	public void refreshContentImpl(boolean force, Bundle savedInstanceState) { }
	@Override
	public void addToView(DisplayableItem item) { }
	@Override
	protected void refreshView() { }
	@Override
	protected void clearView() { }
	@Override
	public void updateItemView(DisplayableItem item) { }

}
