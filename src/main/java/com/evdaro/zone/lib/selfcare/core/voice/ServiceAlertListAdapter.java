/*
 * Feeds a list view from the ticket list held by VoiceNetwork.instance, reading that list afresh
 * for every count, item and row request. Each row reuses the view the list recycles when there is
 * one, creates one through ServiceAlertItem otherwise, and then binds the ticket at that position.
 */
package com.evdaro.zone.lib.selfcare.core.voice;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over the shared VoiceNetwork ticket list. Each row is a ServiceAlertItem view; row
 * clicks are left to the list's item click listener.
 */
public class ServiceAlertListAdapter extends BaseAdapter {

	private Activity mContext;

	public ServiceAlertListAdapter(Activity context) {
		mContext = context;
	}

	/**
	 * Each call reads the shared list again, so the adapter always shows the current tickets.
	 */
	private List<VoiceNetworkTicket> getTickets() {
		return VoiceNetwork.instance.getTickets();
	}

	@Override
	public int getCount() {
		return getTickets().size();
	}

	@Override
	public Object getItem(int position) {
		return getTickets().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so a row's id changes whenever tickets before it are added
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// A new view is built only when nothing is recycled; either way it is bound again
			// below.
			view = ServiceAlertItem.createView(mContext, parent);
		}
		ServiceAlertItem.bind(mContext, view, getTickets().get(position), false);
		return view;
	}
}
