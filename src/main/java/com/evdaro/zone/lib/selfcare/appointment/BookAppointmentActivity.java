/*
 * Books a chosen future time slot. It reuses the contact form of the ad-hoc booking screen and
 * adds a selected-time header, stricter validation and an optional device calendar for a reminder.
 * The slot time comes from the shared appointment item and is shown in the store's zone. A query
 * for the user's calendars runs when the views are set up; its result enables the notification
 * check box and fills the calendar spinner, whose selection sets the calendar id. Submitting
 * validates the form, copies it onto the shared item and shows the confirmation.
 */
package com.evdaro.zone.lib.selfcare.appointment;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evdaro.zone.lib.core.user.calendar.UserCalendarAsyncQueryHandler;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.util.Utils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class BookAppointmentActivity extends BookAppointmentAdHocActivity
        implements UserCalendarAsyncQueryHandler.AsyncQueryListener {

    private static final String CALENDAR_FORMAT_1 = "EEE, MMM d";
    private static final String CALENDAR_FORMAT_2 = "h:mm aa";

    /**
     * Token that tells onQueryComplete the result is the calendar list.
     */
    private static final int QUERY_USER_CALENDAR = 1;

    /**
     * Feeds only the calendar spinner. Its rows hold the CalendarItem objects that setCalendarId
     * reads back.
     */
    private AppointmentListAdapter mAdapter;
    private List<UserCalendarAsyncQueryHandler.CalendarItem> mCalendarList;
    /**
     * Stays -1 until a calendar is loaded, and that value is what gets stored when there is none.
     */
    private long mCalendarId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the time already stored on the shared appointment item.
        setSelectedTime();
        mAdapter = new AppointmentListAdapter(this);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Submit starts disabled; inputSanityCheck enables it once all five fields are filled.
        handleButtonState(mSubmitButton, false);
        mSubmitButton.setText(getString(R.string.book_appt));
        mSubmitButton.setOnClickListener(mSubmitClickListener);

        findViewById(R.id.future_frame).setVisibility(View.VISIBLE);

        // Runs asynchronously, and the result arrives in onQueryComplete with this token.
        UserCalendarAsyncQueryHandler.getUserCalendars(this, this, QUERY_USER_CALENDAR);

        mNotificationCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // The spinner is shown only when there is more than one calendar. With exactly
                // one, the first calendar's id is used without asking.
                if (isChecked && mCalendarList != null && mCalendarList.size() > 1) {
                    mCalendarSpinner.setVisibility(View.VISIBLE);
                } else {
                    mCalendarSpinner.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected boolean validate() {
        // All three checks run even after one fails, so every field with a problem shows its error
        // at once.
        boolean isValid = true;
        // Verify that the textfields match..
        if (!mEmailTextView.getText().toString().equals(mReenterEmailTextView.getText().toString())) {
            isValid = false;
            mReenterEmailTextView.setError(getString(R.string.book_appt_email_match_error));
        }

        if (!Utils.isPhoneValid(mPhoneTextView.getText().toString())) {
            isValid = false;
            mPhoneTextView.setError(getString(R.string.book_appt_invalid_phone));
        }

        if (!Utils.isEmailValid(mEmailTextView.getText().toString())) {
            isValid = false;
            mEmailTextView.setError(getString(R.string.book_appt_invalid_email));
        }
        return isValid;
    }

    private void setSelectedTime() {
        AppointmentItem item = getAppointmentItem();
        TextView selTime = (TextView) findViewById(R.id.selTime);
        // The stored milliseconds are rendered in the store's zone, not the device's. The date
        // uses EEE, MMM d and the time uses h:mm aa, and the combined string is parsed as HTML.
        TimeZone tz = TimeZone.getTimeZone(getStoreInfo().getTimeZone());
        Calendar calendar = new GregorianCalendar(tz);
        calendar.setTimeInMillis(item.getTime());
        String format1 = com.evdaro.zone.lib.selfcare.utils.Utils.getCalendarString(calendar, CALENDAR_FORMAT_1, tz);
        String format2 = com.evdaro.zone.lib.selfcare.utils.Utils.getCalendarString(calendar, CALENDAR_FORMAT_2, tz);
        selTime.setText(Html.fromHtml(getString(R.string.book_appt_time, format1, format2)));
    }

    protected View.OnClickListener mSubmitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (validate()) {
                AppointmentItem item = getAppointmentItem();
                item.setFirstName(mFirstNameTextView.getText().toString());
                item.setLastName(mLastNameTextView.getText().toString());
                item.setPhone(mPhoneTextView.getText().toString());
                item.setEmail(mEmailTextView.getText().toString());
                item.setNeedNotification(mNotificationCheck.isChecked());
                // Stays -1 when no calendar was loaded.
                item.setCalendarId(mCalendarId);
                // Only the yes radio button allows follow-up calls; no selection counts as no.
                if (mCanContactButton.getCheckedRadioButtonId() == R.id.yesCanContact) {
                    item.setAllowCallFollowup(true);
                } else {
                    item.setAllowCallFollowup(false);
                }
                showAppointmentConfirmation(item);
            }
        }
    };

    @Override
    protected void inputSanityCheck() {
        // A disabled re-entry field whose text no longer matches the email is re-enabled and
        // cleared, so the user must confirm the changed address.
        if (!mReenterEmailTextView.isEnabled()
                && !mEmailTextView.getText().toString().equals(mReenterEmailTextView.getText().toString())) {
            mReenterEmailTextView.setEnabled(true);
            mReenterEmailTextView.setText("");
        }

        // Submit is enabled only while all five fields pass the string check. The match and format
        // checks wait for validate on submit.
        if (Utils.isStringValid(mFirstNameTextView.getText().toString())
                && Utils.isStringValid(mLastNameTextView.getText().toString())
                && Utils.isStringValid(mPhoneTextView.getText().toString())
                && Utils.isStringValid(mEmailTextView.getText().toString())
                && Utils.isStringValid(mReenterEmailTextView.getText().toString())) {
            handleButtonState(mSubmitButton, true);
        } else {
            handleButtonState(mSubmitButton, false);
        }
    }

    @Override
    public void onQueryComplete(final int token, final Object cookie, final Object data) {
        // Results are dropped when they arrive after the screen began finishing, carry null data,
        // or belong to another token.
        if (!isFinishing()) {
            if (data != null) {
                if (token == QUERY_USER_CALENDAR) {
                    mCalendarList = (List<UserCalendarAsyncQueryHandler.CalendarItem>) data;
                    // An empty list leaves the notification check box as it was.
                    if (mCalendarList != null && mCalendarList.size() > 0) {
                        mNotificationCheck.setEnabled(true);
                        loadCalendarSpinner();
                    }
                }
            }
        }
    }

    @Override
    public void onInsertComplete(final int token, final Object cookie, final Uri data) {
    }

    @Override
    public void onDeleteComplete(final int token, final Object cookie, final int data) {
    }
    
    private void loadCalendarSpinner() {
        // Each calendar becomes a row whose payload is its CalendarItem, with the display name as
        // title and the account name as text. The adapter and listener are set again on each pass,
        // and the id is reset to row 0. After the loop, the first calendar is selected until the
        // user picks another.
        for (UserCalendarAsyncQueryHandler.CalendarItem calItem : mCalendarList) {
            AppointmentListAdapter.AppointmentReasonItem item = new AppointmentListAdapter.AppointmentReasonItem();
            item.setTitle(calItem.getDisplayName());
            item.setText(calItem.getAccountName());
            item.setType(1);
            item.setObject(calItem);
            mAdapter.addItem(item);
            mCalendarSpinner.setAdapter(mAdapter);
            mCalendarSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                
                @Override
                public void onItemSelected(final AdapterView<?> parent, final View view, final int position,
                		final long id) {
                    setCalendarId(position);
                }

                @Override
                public void onNothingSelected(final AdapterView<?> arg0) {
                    // Do nothing
                }
            });
            
            setCalendarId(0);
        }
    }
    
    private void setCalendarId(int position) {
        // Expects the row at this position to hold a CalendarItem, which is true of every row this
        // class adds.
        AppointmentListAdapter.AppointmentReasonItem item = (AppointmentListAdapter.AppointmentReasonItem) mAdapter.getItem(position);
        UserCalendarAsyncQueryHandler.CalendarItem calendarItem = (UserCalendarAsyncQueryHandler.CalendarItem) item.getObject();
        mCalendarId = calendarItem.getId();
    }
}
