/*
 * Lets the user pick an appointment time from up to three days of available slots. Each resume
 * requests the slots for the shared appointment item. The success callback moves to the UI thread
 * and takes the first response entry. It labels the day tabs from that entry's date keys, copies
 * its per-day slot groups into a list indexed by day, and fills the scroll area for the selected
 * day. Clicks are routed by the tapped view's tag: untagged day tabs switch the day and rebuild
 * the rows, period rows expand their slot list, and slot rows store the chosen time on the
 * appointment item and open the booking screen.
 */
package com.evdaro.zone.lib.selfcare.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evdaro.zone.lib.core.ObservableScrollView;
import com.evdaro.zone.lib.core.eai.EaiResponseData;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.appointment.data.AppointmentTimeSlotData;
import com.evdaro.zone.lib.selfcare.utils.Utils;
import com.evdaro.zone.lib.util.ListExpandAnimation;
import com.evdaro.zone.lib.util.Messaging;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class AppointmentTimeSelectActivity extends AppointmentBaseActivity implements View.OnClickListener {

    private static final Logger sLog = Logger.getLogger(AppointmentTimeSelectActivity.class);

    /**
     * Length handed to each expand animation of a period row.
     */
    private static final int LIST_ANIMATION_DURATION = 250;

    private static final String CALENDAR_FORMAT_1 = "MMM d";
    private static final String CALENDAR_FORMAT_2 = "EEEE";
    private static final String CALENDAR_FORMAT_3 = "h:mm aa z";
    private static final String CALENDAR_FORMAT_4 = "EEEE, MMMM d";

    /**
     * Day indices double as positions into mTimeSlotLists, so day one reads element 0.
     */
    private static final int DAY_ONE = 0;
    private static final int DAY_TWO = 1;
    private static final int DAY_THREE = 2;

    private View mDay1FrameView;
    private View mDay2FrameView;
    private View mDay3FrameView;
    /**
     * Tab that is currently highlighted. It is null until initViews selects day one, which lets
     * that first selection pass the change check.
     */
    private View mSelectedFrameView;
    /**
     * Zone named by the slot response and used for parsing date keys, for the today and tomorrow
     * checks and for all slot text. It stays null until a response has been handled.
     */
    private TimeZone mTimeZone;
    /**
     * Kept across resumes, so a reload after returning still shows the day chosen before.
     */
    private int mSelectedDay = DAY_ONE;
    /**
     * Per-day slot groups in the slot map's value order. It stays null until a response carries a
     * map.
     */
    private List<AppointmentTimeSlotData.DaysTimeSlot> mTimeSlotLists;
    private ObservableScrollView mScrollView;
    private ViewGroup mParentView;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_time_select);
        setTitleLayout(R.string.appt_screen_3_title, R.string.appt_screen_3_text, R.drawable.ic_make_appt);
        initViews();
        sLog.info(getClass().getName() + " OnCreate Completed");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Slots are fetched again on every resume. The veil is hidden once the response has
        // been handled.
        showVeil();
        mManager.getApptTimeSlot(getAppointmentItem(), this);
    }

    private void initViews() {

        mDay1FrameView = findViewById(R.id.day1frame);
        mDay1FrameView.setOnClickListener(this);
        mDay2FrameView = findViewById(R.id.day2frame);
        mDay2FrameView.setOnClickListener(this);
        mDay3FrameView = findViewById(R.id.day3frame);
        mDay3FrameView.setOnClickListener(this);

        // Day one is highlighted before any data arrives, so the first rebuild has a selection to
        // show.
        clearAndSetDaySelect(mDay1FrameView);

        mScrollView = (ObservableScrollView) findViewById(R.id.time_slot_scrollview_container);
        mParentView = (ViewGroup) findViewById(R.id.timeslot_parent);
    }

    /**
     * Resets all three tabs to the plain background. It then highlights curSelectedView and
     * records its day index only when it differs from the current tab, so passing the current tab
     * leaves all three plain.
     */
    void clearAndSetDaySelect(final View curSelectedView) {
        mDay1FrameView.setBackgroundResource(R.drawable.list_button_selector);
        mDay2FrameView.setBackgroundResource(R.drawable.list_button_selector);
        mDay3FrameView.setBackgroundResource(R.drawable.list_button_selector);

        if (curSelectedView != null && curSelectedView != mSelectedFrameView) {
            mSelectedFrameView = curSelectedView;
            if (mDay1FrameView == curSelectedView) {
                mSelectedDay = DAY_ONE;
            } else if (mDay2FrameView == curSelectedView) {
                mSelectedDay = DAY_TWO;
            } else if (mDay3FrameView == curSelectedView) {
                mSelectedDay = DAY_THREE;
            }

            mSelectedFrameView.setBackgroundResource(R.drawable.list_btn_bg_pressed);
        }
    }

    @Override
    public void onEaiResultSuccess(final String action, final ArrayList<? extends EaiResponseData> responseData) {
        // Any other action is ignored here.
        if (action.equals("queryAvailableDateTimeSlotList")) {
            // The callback can run off the main thread, and the rebuild touches views, so the work
            // is posted to the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Raw cast, because the response is typed with a wildcard and
                    // showAppointmentTimeSlots expects slot data entries.
                    showAppointmentTimeSlots((List) responseData);
                }
            });
        }
    }

    /**
     * Only the first entry is read. A null or empty response changes nothing on screen, but the
     * veil is still hidden by the finally block.
     */
    private void showAppointmentTimeSlots(List<AppointmentTimeSlotData> responseData) {
        try {
            List<AppointmentTimeSlotData> timeSlotList = (ArrayList<AppointmentTimeSlotData>) responseData;
            if ((timeSlotList != null) && (timeSlotList.size() > 0)) {
                AppointmentTimeSlotData timeSlotData = timeSlotList.get(0);
                initDayViews(timeSlotData);
                getCompleteTimeSlotList(timeSlotData);
                loadScrollViewWithTimeSlots();
            }
        } catch (Exception e) {
            // Any exception while building the screen is reported through the failure callback,
            // with code -1 and an empty message, instead of escaping the runnable.
            onEaiResultFailed("queryAvailableDateTimeSlotList", -1, "");
        } finally {
            hideVeil();
        }
    }

    /**
     * Copies the map values into a list so a day can be looked up by index. With no map, the field
     * keeps its previous value.
     */
    private void getCompleteTimeSlotList(AppointmentTimeSlotData timeSlotData) {
        Map<String, AppointmentTimeSlotData.DaysTimeSlot> timeSlotMap = timeSlotData.getTimeSlotsMap();
        if (timeSlotMap != null) {
            mTimeSlotLists = new ArrayList<AppointmentTimeSlotData.DaysTimeSlot>(timeSlotMap.values());
        }
    }

    private void loadScrollViewWithTimeSlots() {
        // Cleared first, so switching days or reloading on resume replaces the rows instead of
        // stacking them.
        mParentView.removeAllViews();
        // Null only when no response with a slot map has been handled yet.
        if (mTimeSlotLists == null) {
            Messaging.showToast(this, R.string.no_valid_timeslots);
            sLog.debug(" No Valid TimeSlots Available, The Page will be shown empty");
        } else {
            // A selected index past the end of the list is treated like a day with no slots.
            AppointmentTimeSlotData.DaysTimeSlot daysTimeSlot = mSelectedDay < mTimeSlotLists.size()
                    ? mTimeSlotLists.get(mSelectedDay) : null;
            if (daysTimeSlot != null) {
                List<Calendar> morningSlots = daysTimeSlot.getMorningList();
                List<Calendar> afternoonSlots = daysTimeSlot.getAfternoonList();
                List<Calendar> eveningSlots = daysTimeSlot.getEveningList();

                // Each of the three periods gets a row only when it has slots, in morning,
                // afternoon, evening order. The cancel row is always appended last.
                if (morningSlots.size() > 0) {
                    addParentTimeSlotItem(R.string.morning, morningSlots);
                }

                if (afternoonSlots.size() > 0) {
                    addParentTimeSlotItem(R.string.afternoon, afternoonSlots);
                }

                if (eveningSlots.size() > 0) {
                    addParentTimeSlotItem(R.string.evening, eveningSlots);
                }

                View cancelView = getLayoutInflater().inflate(R.layout.appointment_list_cancel_item, null);
                Button cancelButton = (Button) cancelView.findViewById(R.id.cancel);
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                mParentView.addView(cancelView);
            } else {
                Messaging.showToast(this, R.string.no_valid_timeslots);
                sLog.debug(" No Valid TimeSlots Available for day" + mSelectedDay);
            }
        }
    }

    private void addParentTimeSlotItem(final int titleId, final List<Calendar> timeSlots) {
        View rootView = getLayoutInflater().inflate(R.layout.expandable_list_item, null);
        TextView titleView = (TextView) rootView.findViewById(R.id.feature_title);
        TextView textView = (TextView) rootView.findViewById(R.id.feature_text);
        titleView.setText(getString(titleId));

        // Picks the plural string for two or more slots and the singular one otherwise. For
        // example, three slots give timeslot_counts with 3.
        if (timeSlots.size() > 1) {
            textView.setText(getString(R.string.timeslot_counts, timeSlots.size()));
        } else {
            textView.setText(getString(R.string.timeslot_count, timeSlots.size()));
        }
        textView.setTextColor(getResources().getColor(R.color.lightGray));
        // Type 0 is Item.DISPLAY_ITEM, so a tap on this row expands the period's slot list instead
        // of booking.
        rootView.setTag(createItem(0, timeSlots));
        rootView.setOnClickListener(this);
        mParentView.addView(rootView);
        // Hides the loading veil as soon as any period row is added; showAppointmentTimeSlots
        // hides it again in its finally block.
        hideVeil();
    }

    /**
     * Builds the slot rows lazily on the first expansion. Once the extension container has
     * children, later taps reuse them. Each slot row is followed by a one-pixel divider.
     */
    private void addExtensionList(final View rootView, final List<Calendar> timeSlots) {
        ViewGroup extensionParent = (ViewGroup) rootView.findViewById(R.id.feature_list_ext);
        if (extensionParent.getChildCount() <= 0) {
            Iterator<Calendar> calendarIt = timeSlots.iterator();
            while (calendarIt.hasNext()) {
                Calendar calendar = calendarIt.next();

                View extensionRootView = getLayoutInflater().inflate(R.layout.feature_item_small_right_image, null);
                extensionRootView.setBackgroundColor(getResources().getColor(R.color.lighterGray));
                TextView extTitleView = (TextView) extensionRootView.findViewById(R.id.feature_title);
                TextView extTextView = (TextView) extensionRootView.findViewById(R.id.feature_text);
                // The title shows the time with the zone name, and the text shows the full weekday
                // and date, both in the store's zone.
                extTitleView.setText(Utils.getCalendarString(calendar, CALENDAR_FORMAT_3, mTimeZone));
                extTextView.setText(Utils.getCalendarString(calendar, CALENDAR_FORMAT_4, mTimeZone));
                extTextView.setTextColor(getResources().getColor(R.color.lightGray));
                // Type 1 is Item.ACTION_ITEM, so tapping this row books the slot.
                extensionRootView.setTag(createItem(1, calendar));
                extensionRootView.setBackgroundResource(R.drawable.extension_list_item_selector);
                extensionRootView.setOnClickListener(this);
                extensionParent.addView(extensionRootView);

                View dividerLine = new View(this);
                // One pixel tall and the full width of the container.
                dividerLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
                dividerLine.setBackgroundColor(getResources().getColor(R.color.divider_color));
                extensionParent.addView(dividerLine);
            }
        }
    }

    /**
     * Wraps a row type and its payload for use as a view tag, which onClick reads back to decide
     * what a tap does.
     */
    private Item createItem(final int type, final Object obj) {
        Item item = new Item();
        item.setType(type);
        item.setObject(obj);
        return item;
    }

    /**
     * View tag payload. DISPLAY_ITEM rows carry a List of Calendar slots, and ACTION_ITEM rows
     * carry a single Calendar.
     */
    private class Item {
        private static final int DISPLAY_ITEM = 0;
        private static final int ACTION_ITEM = 1;

        private int mType;

        private Object mObject;

        public void setType(int type) {
            mType = type;
        }

        public int getType() {
            return mType;
        }

        public void setObject(final Object obj) {
            mObject = obj;
        }

        public Object getObject() {
            return mObject;
        }
    }

    /**
     * Reads the store zone from the response, then walks the date keys in the map's iteration
     * order. The first, second and any later keys fill the first, second and third day tabs, and
     * each filled tab and the day bar are made visible.
     */
    private void initDayViews(AppointmentTimeSlotData timeSlotData) {
        String timezone = timeSlotData.getTimeZone();
        mTimeZone = TimeZone.getTimeZone(timezone);

        Map<String, AppointmentTimeSlotData.DaysTimeSlot> timeSlotMap = timeSlotData.getTimeSlotsMap();
        if (timeSlotMap != null) {
            Iterator<String> iTimeSlots = timeSlotMap.keySet().iterator();
            // Counts only keys that parse, so an unparsable key does not use up a tab.
            int day = 0;
            while (iTimeSlots.hasNext()) {
                String key = iTimeSlots.next();
                Date date = null;
                // This is the shared formatter itself. Setting its zone makes each key parse as a
                // date in the store's zone, and the zone stays set on it afterward.
                DateFormat format = AppointmentTimeSlotData.DATE_FORMAT_SIMPLE;
                format.setTimeZone(mTimeZone);
                try {
                    date = AppointmentTimeSlotData.DATE_FORMAT_SIMPLE.parse(key);
                } catch (ParseException e) {
                    sLog.debug(" Date key cannot be parsed: " + key);
                    continue;
                }

                Calendar calendar = new GregorianCalendar(mTimeZone);
                calendar.setTime(date);

                // Only the first tab can read as today or tomorrow; the others always show the
                // weekday name.
                if (day == DAY_ONE) {
                    TextView day1Title = (TextView) findViewById(R.id.day1title);
                    if (isToday(calendar)) {
                        day1Title.setText(getString(R.string.today_text));
                    } else if (isNextDay(calendar)) {
                        day1Title.setText(getString(R.string.tommorow_text));
                    } else {
                        // Falls back to the full weekday name, for example Thursday.
                        setTitle(day1Title, calendar);
                    }

                    TextView day1Text = (TextView) findViewById(R.id.day1text);
                    // Short month and day, for example Mar 5.
                    setText(day1Text, calendar);
                    findViewById(R.id.day1frame).setVisibility(View.VISIBLE);

                } else if (day == DAY_TWO) {
                    TextView day2Title = (TextView) findViewById(R.id.day2title);
                    setTitle(day2Title, calendar);

                    TextView day2Text = (TextView) findViewById(R.id.day2text);
                    setText(day2Text, calendar);
                    findViewById(R.id.day2frame).setVisibility(View.VISIBLE);
                } else {
                    TextView day3Title = (TextView) findViewById(R.id.day3title);
                    setTitle(day3Title, calendar);

                    TextView day3Text = (TextView) findViewById(R.id.day3text);
                    setText(day3Text, calendar);
                    findViewById(R.id.day3frame).setVisibility(View.VISIBLE);
                }
                day++;
            }
            findViewById(R.id.daylayout).setVisibility(View.VISIBLE);
        } else {
            sLog.debug(" No Valid TimeSlots Available, The Page will be shown empty");
            Messaging.showToast(this, R.string.no_valid_timeslots);
        }
    }

    private void setTitle(final TextView textView, final Calendar calendar) {
        textView.setText(Utils.getCalendarString(calendar, CALENDAR_FORMAT_2, mTimeZone));
    }

    private void setText(final TextView textView, final Calendar calendar) {
        textView.setText(Utils.getCalendarString(calendar, CALENDAR_FORMAT_1, mTimeZone));
    }

    /**
     * Compares day, month and year in the store's zone, so a slot matches today by calendar date,
     * not by being within 24 hours.
     */
    private boolean isToday(final Calendar date) {
        Calendar now = Calendar.getInstance(mTimeZone);
        return now.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)
                && now.get(Calendar.MONTH) == date.get(Calendar.MONTH)
                && now.get(Calendar.YEAR) == date.get(Calendar.YEAR);
    }

    /**
     * For example, on December 31 tomorrow becomes January 1 of the next year, and a slot on that
     * date matches.
     */
    private boolean isNextDay(final Calendar date) {
        // Roll forward one day so month and year boundaries are handled
        Calendar tomorrow = Calendar.getInstance(mTimeZone);
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        return tomorrow.get(Calendar.DAY_OF_MONTH) == date.get(Calendar.DAY_OF_MONTH)
                && tomorrow.get(Calendar.MONTH) == date.get(Calendar.MONTH)
                && tomorrow.get(Calendar.YEAR) == date.get(Calendar.YEAR);
    }

    @Override
    public void onClick(View v) {
        Object obj = v.getTag();

        // Day tabs carry no tag, so an untagged view that is not the current tab switches the day.
        // Tapping the current tab does nothing.
        if (obj == null && v != mSelectedFrameView) {
            clearAndSetDaySelect(v);
            loadScrollViewWithTimeSlots();
        } else if (obj instanceof Item) {
            Item item = (Item) obj;
            if (item.getType() == Item.DISPLAY_ITEM) {
                // The slot rows are added to the container before the animation starts, so it
                // already holds them when it expands.
                View listExtension = v.findViewById(R.id.feature_list_ext);
                addExtensionList(v, (List<Calendar>) item.getObject());

                ListExpandAnimation expandAni = new ListExpandAnimation(mScrollView, this, listExtension,
                        LIST_ANIMATION_DURATION);
                expandAni.moveExpandViewToScreenView(false);
                listExtension.startAnimation(expandAni);
            } else if (item.getType() == Item.ACTION_ITEM) {
                // The chosen time is written to the shared appointment item as milliseconds; the
                // booking screen reads it back from there.
                AppointmentItem apptItem = getAppointmentItem();
                Calendar calendar = (Calendar) item.getObject();
                apptItem.setTime(calendar.getTimeInMillis());

                Intent intent = new Intent(this, BookAppointmentActivity.class);
                startActivity(intent);
            }
        }
    }
}
