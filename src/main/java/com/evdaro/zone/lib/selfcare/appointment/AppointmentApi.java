/*
 * Builds request URLs for the appointment service: the reason list, available time slots, booking
 * a scheduled or walk-in appointment, and cancelling one. Each builder starts from the base URL
 * for the given Context, adds an action name and the service name, then appends its query
 * parameters taken from an AppointmentItem. Each helper returns a new string that is assigned back
 * to url, so the order of calls fixes the order of parameters. The action constants are public
 * because the screens compare them with the action reported in response callbacks.
 */
package com.evdaro.zone.lib.selfcare.appointment;

import android.content.Context;

import com.evdaro.zone.lib.core.eai.EaiUrlGenerationUtil;

public class AppointmentApi
{
	public final static String APPOINTMENT_SERVICE = "appointmentservice";
	public final static String ACTION_APPT_TIMESLOT = "queryAvailableDateTimeSlotList";
	public final static String ACTION_APPT_REASON = "queryAppointmentReason";
	public final static String ACTION_APPT_BOOK_ADHOC = "bookAppointmentAdHocWrapper";
	public final static String ACTION_APPT_BOOK = "bookAppointmentWrapper";
    public final static String ACTION_APPT_CANCEL = "cancelAppointment";

	/**
	 * Short query-parameter keys; they are private, so only the builders here decide which keys a
	 * request carries.
	 */
	private final static String PARAM_EMAIL = "email";
	private final static String PARAM_ACTIVITY = "act";
	private final static String PARAM_DURATION = "dur";
	private final static String PARAM_FNAME = "fname";
	private final static String PARAM_LNAME = "lname";
	private final static String PARAM_PHONE = "phone";
	private final static String PARAM_STORE = "store";
	private final static String PARAM_TIME = "time";
	private final static String PARAM_TIMEZONE = "tzone";
	private final static String PARAM_CAN_CONTACT = "contact";
	private final static String PARAM_CONF_NUMBER = "conf";

	/**
	 * Needs no AppointmentItem, since the reason list depends only on the action and service
	 * parameters.
	 */
	public static String getAppointmentReasonUrl(Context context)
	{
		String url = EaiUrlGenerationUtil.getBaseUrl(context);
		url = EaiUrlGenerationUtil.addActionParam(url, ACTION_APPT_REASON);
		url = EaiUrlGenerationUtil.addServiceParam(url, APPOINTMENT_SERVICE);

		url = EaiUrlGenerationUtil.getAuthUrl(context, url);
		return url;
	}

	/**
	 * Reads the store through getStoreInfo twice, so an item whose store info is null throws
	 * NullPointerException here; the duration is sent as a decimal string, e.g. 30 becomes "30".
	 */
	public static String getTimeSlotUrl(Context context, AppointmentItem appointmentItem)
	{
		String url = EaiUrlGenerationUtil.getBaseUrl(context);
		url = EaiUrlGenerationUtil.addActionParam(url, ACTION_APPT_TIMESLOT);
		url = EaiUrlGenerationUtil.addServiceParam(url, APPOINTMENT_SERVICE);
		
		url = EaiUrlGenerationUtil.addParam(url, PARAM_ACTIVITY, appointmentItem.getReasonCode());
		url = EaiUrlGenerationUtil.addParam(url, PARAM_STORE, appointmentItem.getStoreInfo().getStoreId());
		url = EaiUrlGenerationUtil.addParam(url, PARAM_TIMEZONE, appointmentItem.getStoreInfo().getTimeZone());
		url = EaiUrlGenerationUtil.addParam(url, PARAM_DURATION, Integer.toString(appointmentItem.getDuration()));
		
		url = EaiUrlGenerationUtil.getAuthUrl(context, url);
		
		return url;
	}

	/**
	 * A scheduled booking sends reason code, store, contact details, duration, time zone, the
	 * start as epoch milliseconds through Long.toString, and the follow-up flag as "true" or
	 * "false".
	 */
	public static String getBookAppointmentUrl(Context context, AppointmentItem appointmentItem) {

		String url = EaiUrlGenerationUtil.getBaseUrl(context);
		url = EaiUrlGenerationUtil.addActionParam(url, ACTION_APPT_BOOK);

		url = EaiUrlGenerationUtil.addServiceParam(url, APPOINTMENT_SERVICE);

		url = EaiUrlGenerationUtil.addParam(url, PARAM_ACTIVITY, appointmentItem.getReasonCode());
		url = EaiUrlGenerationUtil.addParam(url, PARAM_STORE, appointmentItem.getStoreInfo().getStoreId());
		url = EaiUrlGenerationUtil.addParam(url, PARAM_FNAME, appointmentItem.getFirstName());
		url = EaiUrlGenerationUtil.addParam(url, PARAM_LNAME, appointmentItem.getLastName());
		url = EaiUrlGenerationUtil.addParam(url, PARAM_EMAIL, appointmentItem.getEmail());
		url = EaiUrlGenerationUtil.addParam(url, PARAM_PHONE, appointmentItem.getPhone());
		url = EaiUrlGenerationUtil.addParam(url, PARAM_DURATION, Integer.toString(appointmentItem.getDuration()));
		url = EaiUrlGenerationUtil.addParam(url, PARAM_TIMEZONE, appointmentItem.getStoreInfo().getTimeZone());
		url = EaiUrlGenerationUtil.addParam(url, PARAM_TIME, Long.toString(appointmentItem.getTime()));
		url = EaiUrlGenerationUtil.addParam(url, PARAM_CAN_CONTACT, Boolean.toString(appointmentItem.isAllowCallFollowup()));

		// Every builder calls getAuthUrl last, after all parameters have been added.
		url = EaiUrlGenerationUtil.getAuthUrl(context, url);

		return url;
	}
	
	/**
	 * A walk-in booking sends a subset of the scheduled one: no reason code, email, duration or
	 * contact flag.
	 */
	public static String getBookAppointmentAdHocUrl(Context context, AppointmentItem appointmentItem)
	{
		String url = EaiUrlGenerationUtil.getBaseUrl(context);
		url = EaiUrlGenerationUtil.addActionParam(url, ACTION_APPT_BOOK_ADHOC);
		url = EaiUrlGenerationUtil.addServiceParam(url, APPOINTMENT_SERVICE);
		
		url = EaiUrlGenerationUtil.addParam(url, PARAM_STORE, appointmentItem.getStoreInfo().getStoreId());
		url = EaiUrlGenerationUtil.addParam(url, PARAM_FNAME, appointmentItem.getFirstName());
		url = EaiUrlGenerationUtil.addParam(url, PARAM_LNAME, appointmentItem.getLastName());
		url = EaiUrlGenerationUtil.addParam(url, PARAM_PHONE, appointmentItem.getPhone());
		url = EaiUrlGenerationUtil.addParam(url, PARAM_TIMEZONE, appointmentItem.getStoreInfo().getTimeZone());
		url = EaiUrlGenerationUtil.addParam(url, PARAM_TIME, Long.toString(appointmentItem.getTime()));
		
		url = EaiUrlGenerationUtil.getAuthUrl(context, url);
		
		return url;
	}

	/**
	 * Cancellation identifies the appointment only by the confirmation number that a booking
	 * result stored on the item.
	 */
	public static String getCancelAppointmentUrl(Context context, AppointmentItem appointmentItem) {

		String url = EaiUrlGenerationUtil.getBaseUrl(context);
		url = EaiUrlGenerationUtil.addActionParam(url, ACTION_APPT_CANCEL);

		url = EaiUrlGenerationUtil.addServiceParam(url, APPOINTMENT_SERVICE);
		url = EaiUrlGenerationUtil.addParam(url, PARAM_CONF_NUMBER, appointmentItem.getConfirmationNumber());

		url = EaiUrlGenerationUtil.getAuthUrl(context, url);

		return url;
	}
}
