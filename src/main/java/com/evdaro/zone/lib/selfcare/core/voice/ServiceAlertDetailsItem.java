/*
 * Page item that summarizes the current tickets held by the VoiceNetwork singleton as up to two
 * alert rows plus a link to the full list. The Factory adds it to a page container. onCreate then
 * adds it to the activity's view and lifecycle and subscribes it to VoiceNetwork. After that, each
 * onNetworkUpdate asks the activity to refresh the item, which leads back to getView. getView
 * reads the ticket list fresh on each call and shows or hides rows according to its size.
 */
package com.evdaro.zone.lib.selfcare.core.voice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.selfcare.R;

import java.util.List;

public class ServiceAlertDetailsItem extends PageItem implements VoiceNetwork.Listener {

	public static final String ITEM_TYPE = "service_alert_details";
	
	private static int LAYOUT_ID = R.layout.service_alert_details_item;
	private static int TAG_ID = R.string.service_alert_details_holder;
	private static int HEADER = R.string.service_alert_details_header;

	/**
	 * Caches the subviews of one inflated layout. The constructor stores the holder under TAG_ID
	 * so that a recycled view can reuse it.
	 */
	private static class ViewHolder {
		View mContainer;
		
		TextView mHeaderTitle;
		
		View mAlertItem1;
		View mAlertItem2;
		
		View mSeeAllItem;
		TextView mSeeAllTitle;
		
		ViewHolder(View view) {
			mContainer = view.findViewById(R.id.container);
			
			initHeader(view);
			initServiceAlert1(view);
			initServiceAlert2(view);
			initSeeAll(view);
			
			view.setTag(TAG_ID, this);
		}
		
		private void initHeader(View view) {
			mHeaderTitle = (TextView) view.findViewById(R.id.header_title);
		}
		
		private void initServiceAlert1(View view) {
			mAlertItem1 = view.findViewById(R.id.alert_item_1);
		}

		private void initServiceAlert2(View view) {
			mAlertItem2 = view.findViewById(R.id.alert_item_2);
		}

		private void initSeeAll(View view) {
			mSeeAllItem = view.findViewById(R.id.see_all_item);
			mSeeAllTitle = (TextView) view.findViewById(R.id.see_all_title);
		}
	}
	
	public static class Factory extends PageItemFactory {
		@Override
		public void createPageItem(Page page, Item item, 
					PageItemContainer container, 
					Intent intent) {
			container.addPageItem(page, item, 
					new ServiceAlertDetailsItem(page, item));
		}
	}
	
	public ServiceAlertDetailsItem(Page page, Item item) {
		super(page, item);
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	/**
	 * Runs when VoiceNetwork notifies its listeners, and hands this item to the hosting activity's
	 * updateItemView.
	 */
	@Override
	public void onNetworkUpdate() {
		getContext().updateItemView(ServiceAlertDetailsItem.this);
	}
	
	@Override
	public void onCreate(DisplayableActivity context, 
			Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);
		
		context.addToView(this);
		context.addToLifecycle(this);
		VoiceNetwork.instance.addListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		VoiceNetwork.instance.removeListener(this);
	}

	/**
	 * Listening is dropped while the page is paused and restored on resume, alongside the
	 * subscribe in onCreate and the unsubscribe in onDestroy.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		VoiceNetwork.instance.removeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		VoiceNetwork.instance.addListener(this);

	}

	/**
	 * The layout resource id doubles as the view type.
	 */
	@Override
	public int getViewType() {
		return LAYOUT_ID;
	}
	
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		
		if (view == null) {
			view = getContext().getLayoutInflater().inflate(LAYOUT_ID, null);
			holder = new ViewHolder(view);
			
		} else {
			// A recycled view with no cached holder gets a new one, and the ViewHolder constructor
			// tags the view with it.
			holder = (ViewHolder) view.getTag(TAG_ID);
			if (holder == null) {
				holder = new ViewHolder(view);
			}
		}
		
		// The ticket count decides what is shown: 0 tickets hides the whole container, 1 shows
		// only the first alert, 2 shows both alerts, and 3 or more also shows the see-all row.
		if (getTickets().size() > 0) {
			holder.mHeaderTitle.setText(HEADER);
			
			initServiceAlert1(holder);
			initServiceAlert2(holder);
			initSeeAll(holder);
			
			holder.mContainer.setVisibility(View.VISIBLE);
		} else {
			holder.mContainer.setVisibility(View.GONE);
		}

		return view;
	}
	
	/**
	 * Precondition: at least one ticket, which getView checks before calling; with an empty list
	 * get(0) would throw.
	 */
	private void initServiceAlert1(ViewHolder holder) {
		VoiceNetworkTicket ticket = getTickets().get(0);
		ServiceAlertItem.bind(getContext(), holder.mAlertItem1, ticket, true);
	}
	
	private void initServiceAlert2(ViewHolder holder) {
		if (getTickets().size() >= 2) {
			VoiceNetworkTicket ticket = getTickets().get(1);
			ServiceAlertItem.bind(getContext(), holder.mAlertItem2, ticket, true);
			holder.mAlertItem2.setVisibility(View.VISIBLE);
		} else {
			holder.mAlertItem2.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The see-all row needs more than two tickets, since up to two are already shown inline. Its
	 * listener opens ServiceAlertListActivity without extras.
	 */
	private void initSeeAll(ViewHolder holder) {
		if (getTickets().size() > 2) {
			holder.mSeeAllItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent detailsIntent = new Intent(
							getContext(), 
							ServiceAlertListActivity.class);
					getContext().startActivity(detailsIntent);
				}
			});
			holder.mSeeAllTitle.setText(R.string.see_all_tickets);
			holder.mSeeAllItem.setVisibility(View.VISIBLE);
		} else {
			holder.mSeeAllItem.setVisibility(View.GONE);
		}
	}
	
	private List<VoiceNetworkTicket> getTickets() {
		return VoiceNetwork.instance.getTickets();
	}
}
