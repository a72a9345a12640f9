package com.evdaro.zone.lib.selfcare.appointment.data;

import com.evdaro.zone.lib.core.eai.EaiResponseData;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Appointment Time Slot Data class holds the list of time slots for an appointment.
 */
public class AppointmentTimeSlotData extends EaiResponseData {

    /**
     * parse sets this shared format's time zone for every slot, so later formatting uses the zone
     * of the last parsed response.
     */
    public static DateFormat DATE_FORMAT_SIMPLE = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 'Z' is matched as a literal, not as an offset. The text is read in whatever time zone parse
     * sets just before parsing.
     */
    private static DateFormat sGregorianFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    /**
     * No more than three distinct days are kept.
     */
    private static final int MAX_DAYS = 3;

    // JSON Keys
    /** Timezone JSON key. */
    private static final String APPT_TIME_ZONE_KEY = "timezone";

    /** Time slots JSON key. */
    private static final String APPT_TIME_SLOTS_KEY = "timeSlots";

    /** Appointment slot time JSON key. */
    private static final String APPT_SLOT_TIME_KEY = "appointmentSlotTime";

    private Map<String, DaysTimeSlot> mTimeSlotsMap;

    private String mTimeZone;

    /**
     * Default Constructor.
     */
    public AppointmentTimeSlotData() {
        // LinkedHashMap keeps the days in the order they first appear in the response.
        mTimeSlotsMap = new LinkedHashMap<String, DaysTimeSlot>();
    }

    /**
     * Add the time slot for the given day.
     *
     * @param date The calendar date to be used as key.
     * @param timeSlot The time slot to add.
     * @return True if the time slot was added, false otherwise.
     */
    private boolean addTimeSlot(String date, Calendar timeSlot) {
        boolean valid = true;

        // A slot on a day already stored is always accepted. A new day is accepted only while
        // fewer than MAX_DAYS are stored.
        if (mTimeSlotsMap.containsKey(date)) {
            DaysTimeSlot daysTimeSlot = mTimeSlotsMap.get(date);
            daysTimeSlot.addTimeSlot(timeSlot);
        } else if (mTimeSlotsMap.size() < MAX_DAYS) {
            mTimeSlotsMap.put(date, new DaysTimeSlot(timeSlot));
        } else {
            valid = false;
        }

        return valid;
    }

    /**
     * Returns the map that holds all the time slot data to be consumed to
     * generate the calendar view.
     *
     * @return Map of time slot data organized by day.
     */
    public Map<String, DaysTimeSlot> getTimeSlotsMap() {
        return mTimeSlotsMap;
    }

    /**
     * Returns the timezone from the response data.
     * @return the Timezone.
     */
    public String getTimeZone() {
        return mTimeZone;
    }

    /**
     * @param timeZone the timezone to set
     */
    public void setTimeZone(String timeZone) {
        mTimeZone = timeZone;
    }

    /**
     * Class representing the responses organized by date.
     */
    public class DaysTimeSlot {
        /**
         * Hours below 12 are morning, 12 to 15 are afternoon, and 16 or later are evening. For
         * example, 11:59 is morning, 12:00 is afternoon and 16:00 is evening.
         */
        private static final int MORNING_END_HOUR = 12;
        private static final int AFTERNOON_END_HOUR = 16;

        List<Calendar> mMorningSlotList;
        List<Calendar> mAfternoonSlotList;
        List<Calendar> mEveningSlotList;

        DaysTimeSlot(Calendar timeSlot) {
            mMorningSlotList = new ArrayList<Calendar>();
            mAfternoonSlotList = new ArrayList<Calendar>();
            mEveningSlotList = new ArrayList<Calendar>();
            addTimeSlot(timeSlot);
        }

        /**
         * Categorize time slot into morning, afternoon and evening categories.
         *
         * @param timeSlot The time slot to add.
         */
        private void addTimeSlot(Calendar timeSlot) {
            int hrs = timeSlot.get(Calendar.HOUR_OF_DAY);
            if (hrs < MORNING_END_HOUR) {
                mMorningSlotList.add(timeSlot);
            } else if (hrs < AFTERNOON_END_HOUR) {
                mAfternoonSlotList.add(timeSlot);
            } else {
                mEveningSlotList.add(timeSlot);
            }
        }

        public List<Calendar> getMorningList() {
            return mMorningSlotList;
        }

        public List<Calendar> getAfternoonList() {
            return mAfternoonSlotList;
        }

        public List<Calendar> getEveningList() {
            return mEveningSlotList;
        }
    };

    /**
     * Parse Time Slot response.
     *
     * @param responseData The data from which the response is parsed.
     * @return ArrayList containing AppointmentTimeSlotData object.
     * @throws Exception Parsing exception.
     */
    public static ArrayList<AppointmentTimeSlotData> parse(final String responseData)
            throws Exception {
        try {
            // Creating main JSON object from response data
            JSONObject jsonMainObject = new JSONObject(responseData);
            String timeZone = jsonMainObject.getString(APPT_TIME_ZONE_KEY);
            JSONArray jsonArrayResponse = jsonMainObject.getJSONArray(APPT_TIME_SLOTS_KEY);

            AppointmentTimeSlotData apptTimeSlotData = new AppointmentTimeSlotData();
            apptTimeSlotData.setTimeZone(timeZone);
            // TimeZone.getTimeZone falls back to GMT for an ID it does not recognise.
            TimeZone tz = TimeZone.getTimeZone(timeZone);

            for (int slot = 0; slot < jsonArrayResponse.length(); ++slot) {
                JSONObject jsonChildObject = jsonArrayResponse.getJSONObject(slot);

                String timeSlot = jsonChildObject.getString(APPT_SLOT_TIME_KEY);

                // Translate the date to particular timezone
                sGregorianFormat.setTimeZone(tz);
                // Parsed in the response's zone, so the slot keeps its wall-clock time there.
                Date date = sGregorianFormat.parse(timeSlot);

                Calendar calendar = new GregorianCalendar(tz);
                calendar.setTime(date);

                // Creating yyyy-MM-dd format date to be used as key in Map
                DATE_FORMAT_SIMPLE.setTimeZone(tz);
                // The day key is formatted in the same zone, so a slot lands on its local day.
                String mapKey = DATE_FORMAT_SIMPLE.format(calendar.getTime());
                if (!apptTimeSlotData.addTimeSlot(mapKey, calendar)) {
                    // Stops at the first slot on a fourth day. Every later slot is dropped,
                    // including slots on days already stored.
                    break;
                }
            }

            // Always a single-element list holding all parsed days.
            ArrayList<AppointmentTimeSlotData> dataList = new ArrayList<>();
            dataList.add(apptTimeSlotData);

            return dataList;
        } catch (JSONException jsonException) {
            sLog.warn("AppointmentTimeSlotData JSON Parsing Failed: "
                    + jsonException.toString());
            throw jsonException;
        }  catch (ParseException parseException) {
            sLog.warn("AppointmentTimeSlotData Time Parsing Failed: "
                    + parseException.toString());
            throw parseException;
        }
    }
}
