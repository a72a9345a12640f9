/*
 * Final screen of the appointment flow: it books the appointment held in the shared
 * AppointmentItem, shows the confirmation, and lets the user cancel or navigate to the store.
 * onCreate sends either a walk-in or a scheduled booking through mManager while the veil is shown.
 * onEaiResultSuccess switches to the UI thread, stores the returned confirmation number, renders
 * text and buttons, and inserts a calendar event if the item asks for notification.
 * onInsertComplete records the event id in mEventId and adds reminders, and a later successful
 * cancel deletes that event. The item and mEventId both survive recreation through saved state,
 * which prevents a second booking.
 */
package com.evdaro.zone.lib.selfcare.appointment;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.eai.EaiResponseData;
import com.evdaro.zone.lib.core.user.calendar.UserCalendarAsyncQueryHandler;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.appointment.data.BookAppointmentResponseData;
import com.evdaro.zone.lib.selfcare.appointment.data.CancelAppointmentResponseData;
import com.evdaro.zone.lib.selfcare.store.eai.StoreInfoResponseData;
import com.evdaro.zone.lib.selfcare.utils.Utils;
import com.evdaro.zone.lib.util.Messaging;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class AppointmentConfirmationActivity extends AppointmentBaseActivity implements UserCalendarAsyncQueryHandler.AsyncQueryListener
{	
	/**
	 * Token sent with the calendar insert so that onInsertComplete can recognise its own result.
	 */
	private final static int INSERT_CALENDAR_EVENT = 0;	
	private final static String CALENDAR_FORMAT_1 = "EEE, MMM d";
	private final static String CALENDAR_FORMAT_2 = "h:mm aa";
	private final static String CALENDAR_FORMAT_3 = "EEEE";
	private final static String EVENT_ID_KEY = "eventId";

	/**
	 * Row id of the inserted calendar event, or -1 while none is known; it decides whether
	 * reminders are added and whether a cancel deletes an event.
	 */
	private long mEventId = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_appointment_confirmation);
				
		showVeil();
		// This screen never shows the header, and hideTitle keeps later hideVeil calls from
		// bringing it back.
		hideTitle();
		
		// Scheduled and walk-in layouts have separate button rows, so both done buttons share one
		// listener and both cancel buttons another; showButton reveals only the matching row.
		Button done = (Button)this.findViewById(R.id.done);
		Button doneAdHoc = (Button)this.findViewById(R.id.doneAdHoc);
		Button cancel = (Button)this.findViewById(R.id.cancel);
		Button cancelAdHoc = (Button)this.findViewById(R.id.cancelAdHoc);
		Button navigation = (Button)this.findViewById(R.id.navigation);
		
		done.setOnClickListener(mDoneOnClickListener);
		doneAdHoc.setOnClickListener(mDoneOnClickListener);
		cancel.setOnClickListener(mCancelOnClickListener);
		cancelAdHoc.setOnClickListener(mCancelOnClickListener);
		navigation.setOnClickListener(mNavOnClickListener);
		
		AppointmentItem apptItem = getAppointmentItem();
		// Made again from saved state after the booking: the saved item holds its confirmation
		// number, so it is shown again instead of booked a second time.
		if(savedInstanceState != null && apptItem.getConfirmationNumber() != null)
		{
			mEventId = savedInstanceState.getLong(EVENT_ID_KEY, -1);
			showText();
			showButton();
			hideVeil();
		}
		// type 0 is a walk-in appointment
		else if(apptItem.getAppointmentType() == 0)
		{
			mManager.bookAppointmentAdHoc(getAppointmentItem(), this);
		}
		else
		{
			mManager.bookAppointment(getAppointmentItem(), this);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Kept so that a screen recreated after booking can still delete its calendar event on
		// cancel.
		outState.putLong(EVENT_ID_KEY, mEventId);
		super.onSaveInstanceState(outState);
	}
	
	private View.OnClickListener mDoneOnClickListener = new View.OnClickListener() 
	{
        @Override
        public void onClick(View v)
        {
        	// Done and back both clear the appointment pages from the stack by page name instead
        	// of returning to the previous step.
        	cleanStackPages(AppointmentConfirmationActivity.this.getPageName());
        }
    };	
    
    private View.OnClickListener mCancelOnClickListener = new View.OnClickListener() 
	{
        @Override
        public void onClick(View v)
        {
        	Messaging.showDialog(AppointmentConfirmationActivity.this, AppointmentConfirmationActivity.this.getString(R.string.cancel_appt_alert_title), 
					AppointmentConfirmationActivity.this.getString(R.string.cancel_appt_alert_text), true, R.string.button_yes, -1, R.string.button_no, new Messaging.MessagingInterface() {
				
				@Override
				public void onPositiveClick(DialogInterface dialog) {
					// The veil stays up until the cancel result arrives: success leaves the flow,
					// and failure hides the veil again.
					AppointmentConfirmationActivity.this.showVeil();
					mManager.cancelAppointment(getAppointmentItem(), AppointmentConfirmationActivity.this);
				}

				@Override
				public void onNeutralClick(DialogInterface dialog) {
				}

				@Override
				public void onNegativeClick(DialogInterface dialog) {
					dialog.cancel();
				}
        	});
        }
    };
    
    private View.OnClickListener mNavOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// -1.0 is passed for both start coordinates, and the store's latitude and longitude
			// are the destination.
			Utils.openNavigation(AppointmentConfirmationActivity.this, -1.0, -1.0, getStoreInfo().getLatitude(), getStoreInfo().getLongitude());
		}
	};

	@Override
	public void onEaiResultSuccess(final String action, final ArrayList<? extends EaiResponseData> responseData) 
	{
		// Results can arrive off the UI thread while the handlers below touch views, so all of
		// this work is posted to the UI thread.
		runOnUiThread(new Runnable() {
			public void run() 
			{

				if(action.equals(AppointmentApi.ACTION_APPT_BOOK) || action.equals(AppointmentApi.ACTION_APPT_BOOK_ADHOC))
				{
					// The element type of the list is taken from the action name; the cast is
					// unchecked.
					showAppointmentConfirmation((List<BookAppointmentResponseData>) responseData);
					String eventName = null;
					if(action.equals(AppointmentApi.ACTION_APPT_BOOK))
					{
						eventName = "appt_confirm";
					}
					else
					{
						eventName = "walk_in_confirm";
					}
					// Scheduled and walk-in bookings report under different event names but share
					// the "successful" result.
					Utils.setStoreReporting(getApplicationContext(), eventName, "successful");
				}
				
				if(action.equals(AppointmentApi.ACTION_APPT_CANCEL)) 
				{
					handleAppointmentCancel((List<CancelAppointmentResponseData>) responseData);
					Utils.setStoreReporting(getApplicationContext(), "appt_walkin_cancel", "successful");
				}
			}
		});
	}

	@Override
	public void onEaiResultFailed(String action, int errorCode, String errorMessage) 
	{
		// A -1 code or an empty message is reported as "System Not Available" instead of the raw
		// text.
		String eventReason = errorMessage;
		if(errorCode == -1 || Util.isEmptyString(errorMessage))
		{
			eventReason = "System Not Available";
		}

		if(action.equals(AppointmentApi.ACTION_APPT_BOOK) || action.equals(AppointmentApi.ACTION_APPT_BOOK_ADHOC))
		{
			String eventName = null;
			if(action.equals(AppointmentApi.ACTION_APPT_BOOK))
			{
				eventName = "appt_confirm";
			}
			else
			{
				eventName = "walk_in_confirm";
			}
			Utils.setStoreReporting(getApplicationContext(), eventName, eventReason);
			// A failed booking closes the screen, since there is nothing to confirm.
			super.onEaiResultFailed(action, errorCode, errorMessage, true);
		}

		if(action.equals(AppointmentApi.ACTION_APPT_CANCEL)) 
		{
			Utils.setStoreReporting(getApplicationContext(), "appt_walkin_cancel", eventReason);
			// Only a cancel failure hides the veil and keeps the screen open, so the user can try
			// again.
			runOnUiThread(new Runnable() {
				public void run()
				{
					hideVeil();
				}
			});
			super.onEaiResultFailed(action, errorCode, errorMessage, false);
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		cleanStackPages(getPageName());
	}
	
	private void showAppointmentConfirmation(List<BookAppointmentResponseData> list) 
	{
		// Only the first element is read, and an empty list throws here.
		BookAppointmentResponseData bookAppointmentResponseData = list.get(0);
		AppointmentItem appointmentItem = getAppointmentItem();
		// The confirmation number must be set before showText, because both texts include it. It
		// also marks the item as booked for the saved-state check in onCreate.
		appointmentItem.setConfirmationNumber(bookAppointmentResponseData.getConfirmationNumber());
		showText();
		showButton();
		if(appointmentItem.isNotificationNeeded())
		{
			addToCalendar();
		}
		hideVeil();
	}
	
	private void handleAppointmentCancel(List<CancelAppointmentResponseData> responseData)
	{
		CancelAppointmentResponseData cancelAppointmentResponseData = responseData.get(0);
		if(cancelAppointmentResponseData.isCancelSuccess())
		{
			// The calendar event is deleted only if the insert finished and supplied an id; while
			// mEventId is -1 no event is touched.
			if(mEventId != -1)
				UserCalendarAsyncQueryHandler.removeEvent(this, null, -1, mEventId);
			cleanStackPages(getPageName());
		}
		else
		{
			hideVeil();
			// Calls the four-argument base handler with finish false, so a rejected cancel only
			// hides the veil and keeps the screen.
			onEaiResultFailed(AppointmentApi.ACTION_APPT_CANCEL, -1, "", false);
		}
	}
	
	private void showText() 
	{
		AppointmentItem appointmentItem = getAppointmentItem();
		
		TextView successText = (TextView)this.findViewById(R.id.successText);
		
		// The time is formatted in the store's time zone, not the device's, e.g. a slot at 15:00
		// UTC shows as "10:00 AM" for a store at UTC-5.
		TimeZone timeZone = TimeZone.getTimeZone(getStoreInfo().getTimeZone());
		Calendar calendar = new GregorianCalendar(timeZone);
		calendar.setTimeInMillis(appointmentItem.getTime());
		String dateString = Utils.getCalendarString(calendar, CALENDAR_FORMAT_1, timeZone);
		String timeString = Utils.getCalendarString(calendar, CALENDAR_FORMAT_2, timeZone);
		String dateDetailsString = Utils.getCalendarString(calendar, CALENDAR_FORMAT_3, timeZone);
		// Html.fromHtml collapses plain newlines, so each line break in the store hours is
		// rewritten as a break tag to keep the hours on separate lines.
		String storeHoursString = getStoreInfo().getStoreHours().replace("\n", "<br></br>");
		
		// type 0 is a walk-in appointment
		if(appointmentItem.getAppointmentType() == 0)
		{
			successText.setText(Html.fromHtml(getString(R.string.walkin_appt_success, 
					appointmentItem.getConfirmationNumber(),
					getStoreInfo().getLocationName(),
					getStoreInfo().getAddressLine1(),
					storeHoursString)));
		}
		else
		{
			// The scheduled text takes nine arguments, and the walk-in text above uses only four:
			// it leaves out the name, dates, time and reason.
			successText.setText(Html.fromHtml(getString(R.string.book_appt_success, 
					appointmentItem.getFirstName(), 
					dateString, 
					timeString, 
					appointmentItem.getConfirmationNumber(),
					appointmentItem.getReasonText(),
					getStoreInfo().getLocationName(),
					getStoreInfo().getAddressLine1(),
					storeHoursString,
					dateDetailsString)));
		}
	}
	
	private void showButton() 
	{	
		AppointmentItem appointmentItem = getAppointmentItem();
		if(appointmentItem.getAppointmentType() == 0)
		{
			this.findViewById(R.id.buttonAdHocframe).setVisibility(View.VISIBLE);
		}
		else
		{
			this.findViewById(R.id.buttonframe).setVisibility(View.VISIBLE);
		}
	}
	
	private void addToCalendar() 
	{
		AppointmentItem appointmentItem = getAppointmentItem();
		StoreInfoResponseData storeData = getStoreInfo();
		
		// The end is the start plus the duration in minutes, e.g. a start at 10:00 with duration
		// 45 ends at 10:45.
		TimeZone timeZone = TimeZone.getTimeZone(getStoreInfo().getTimeZone());
		Calendar endTime = new GregorianCalendar(timeZone);
		endTime.setTimeInMillis(appointmentItem.getTime());
		endTime.add(Calendar.MINUTE, appointmentItem.getDuration());
		
		ContentValues values = new ContentValues();
	    values.put(CalendarContract.Events.CALENDAR_ID, appointmentItem.getCalendarId());
	    values.put(CalendarContract.Events.TITLE, getString(R.string.appt_calendar_title));
	    values.put(CalendarContract.Events.DESCRIPTION, getString(R.string.appt_calendar_desc, appointmentItem.getConfirmationNumber(), appointmentItem.getReasonText()));
	    values.put(CalendarContract.Events.EVENT_LOCATION, getStoreLocation());
	    values.put(CalendarContract.Events.EVENT_TIMEZONE, storeData.getTimeZone());
	    values.put(CalendarContract.Events.DTSTART, appointmentItem.getTime());
	    values.put(CalendarContract.Events.DTEND, endTime.getTimeInMillis());
	    values.put(CalendarContract.Events.HAS_ALARM, true);
	    // The event is marked free and confirmed with an alarm flag; the reminders themselves can
	    // only be added after the insert returns an id.
	    values.put(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_FREE);
	    values.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED);

	    // The insert runs asynchronously with this activity as listener and INSERT_CALENDAR_EVENT
	    // as token, so mEventId stays -1 until onInsertComplete runs.
	    UserCalendarAsyncQueryHandler.addEvents(this, this, INSERT_CALENDAR_EVENT, values);
	}
	
	private String getStoreLocation()
	{
		String location = "";
		
		StoreInfoResponseData storeData = getStoreInfo();
		
		location += storeData.getLocationName() + "\n";
		location += storeData.getAddressLine1() + "\n";
		
		if(com.evdaro.zone.lib.util.Utils.isStringValid(storeData.getAddressLine2()))
		{
			location += storeData.getAddressLine2() + "\n";
		}
		
		location += storeData.getCity() + "\n";
		location += storeData.getState() + " ";
		location += storeData.getZip();
		
		
		return location;
	}

	private void addReminder(int minutes)
	{
		// Skipped until the event insert has produced an id, because each reminder row refers to
		// that event.
		if(mEventId != -1)
		{
			ContentValues reminders = new ContentValues();
			reminders.put(CalendarContract.Reminders.EVENT_ID, mEventId);
			reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
			reminders.put(CalendarContract.Reminders.MINUTES, minutes);
			
			UserCalendarAsyncQueryHandler.addReminders(this, null, -1, reminders);
		}
	}
	
	@Override
	public void onQueryComplete(int token, Object cookie, Object cursor) {}

	@Override
	public void onInsertComplete(int token, Object cookie, Uri uri) 
	{
		// Ignored when the screen is finishing or when the token does not belong to the event
		// insert.
		if(!isFinishing() && token == INSERT_CALENDAR_EVENT)
		{
			// The new event's row id is the last path segment of the returned content URI; each
			// addReminder below sends its own insert with no listener.
			mEventId = Long.parseLong(uri.getLastPathSegment());
			// reminders one day, one hour and 30 minutes before
			addReminder(1440);
			addReminder(60);
			addReminder(30);
		}
	}

	@Override
	public void onDeleteComplete(int token, Object cookie, int result) { }
}
