/*
 * Builds and fills the reusable row for one voice-network ticket: affected services, number, open
 * or closed status, estimated restoration time and, when present, the last update date. createView
 * inflates the row and tags it with a ViewHolder. bind reuses that holder or creates one, writes
 * the ticket into it, and can make the row open ServiceAlertDetailsActivity. Because the holder is
 * stored under TAG_ID, later binds of the same view skip the subview lookups.
 */
package com.evdaro.zone.lib.selfcare.core.voice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdaro.zone.lib.selfcare.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;

public class ServiceAlertItem {
	
	public static int LAYOUT_ID = R.layout.service_alert_item;
	public static int TAG_ID = R.string.service_alert_view_holder;
	
	/**
	 * Date only: two-digit month and day with a four-digit year, used for the update date.
	 */
	public static final SimpleDateFormat sDateFormat = 
			new SimpleDateFormat("MM/dd/yyyy", Locale.US);
	
	/**
	 * Date plus 12-hour time with an AM/PM marker and the time zone, used for the estimated
	 * restoration time.
	 */
	public static final SimpleDateFormat sDateTimeFormat = 
			new SimpleDateFormat("MM/dd/yyyy, hh:mm a z", Locale.US);
	
    private static Logger sLog = Logger.getLogger(ServiceAlertItem.class);
			
	public static class ViewHolder {
		private Context mContext;
		
		private TextView mTicketLabel;
		private TextView mUpdatedLabel;
		private TextView mETRLabel;
		
		private View mUpdatedContainer;
		private TextView mServices;
		private TextView mTicketNumber;
		private TextView mTicketStatus;
		private TextView mUpdatedAt;
		private TextView mETR;
		
		/**
		 * Looks up the subviews and sets the fixed labels once, so that bind only has to change
		 * the per-ticket text.
		 */
		public ViewHolder(Context context, View view) {
			mContext = context;
			findSubviews(view);
			setLabels();
		}
		
		public void bind(VoiceNetworkTicket ticket) {
			try {
				String status;
				// Only the exact status "O" reads as open; any other value is shown as closed.
				if (ticket.getStatus().equals("O")) {
					status = mContext.getString(R.string.ticket_open);
				} else { 
					status = mContext.getString(R.string.ticket_closed);
				}
				
				mServices.setText(ticket.getServicesAffected());
				// The padding makes ticket number 42 render as " 42: " next to its label.
				mTicketNumber.setText(" " + ticket.getNumber() + ": ");
				mTicketStatus.setText(" " + status);
				mETR.setText(" " + sDateTimeFormat.format(ticket.getETR()));
				
				// An epoch update time means the ticket was never updated
				Date updatedAt = ticket.getUpdateDateTime();
				if (updatedAt.equals(new Date(0))) {
					mUpdatedContainer.setVisibility(View.GONE);
				} else {
					mUpdatedAt.setText(" " + sDateFormat.format(updatedAt));
					mUpdatedContainer.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				sLog.info("\n\n===== ServiceAlertItem.getView =====\n\n\n");
				sLog.info("Exception: " + e.getMessage() + "\n\n\n");
			}
		}
		
		private void findSubviews(View view) {
			mUpdatedContainer = view.findViewById(R.id.updated_container);
			
			mTicketLabel = (TextView) view.findViewById(R.id.ticket_label);
			mUpdatedLabel = (TextView) view.findViewById(R.id.updated_label);
			mETRLabel = (TextView) view.findViewById(R.id.etr_label);
			
			mServices = (TextView) view.findViewById(R.id.services_affected);
			mTicketNumber = (TextView) view.findViewById(R.id.ticket_number);
			mTicketStatus = (TextView) view.findViewById(R.id.ticket_status);
			mUpdatedAt = (TextView) view.findViewById(R.id.updated_at);
			mETR = (TextView) view.findViewById(R.id.etr);
		}
		
		private void setLabels() {
			mTicketLabel.setText(mContext.getString(R.string.ticket_label));
			mUpdatedLabel.setText(mContext.getString(R.string.updated_label));
			mETRLabel.setText(mContext.getString(R.string.etr_label));
		}
	}
	
	public static View createView(Activity context, ViewGroup parent) {
		LayoutInflater inflator = context.getLayoutInflater();
		View view = inflator.inflate(LAYOUT_ID, parent, false);
		
		ViewHolder holder = new ViewHolder(context, view);
		view.setTag(TAG_ID, holder);
		
		return view;
	}
	
	public static void bind(final Activity context, View view, final VoiceNetworkTicket ticket, boolean makeClickable) {
		ViewHolder holder = (ViewHolder) view.getTag(TAG_ID);
		if (holder == null) {
			holder = new ViewHolder(context, view);
			view.setTag(TAG_ID, holder);
		}
		holder.bind(ticket);
		
		// With false, no listener is set and any listener already on the view stays. The "Ticket"
		// extra key must match the key ServiceAlertDetailsActivity reads.
		if (makeClickable) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent detailsIntent = new Intent(context, ServiceAlertDetailsActivity.class);
					detailsIntent.putExtra("Ticket", ticket);
					context.startActivity(detailsIntent);
				}
			});
		}
	}
	
}
