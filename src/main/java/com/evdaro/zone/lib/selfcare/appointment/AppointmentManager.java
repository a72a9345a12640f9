package com.evdaro.zone.lib.selfcare.appointment;

import android.content.Context;

import com.evdaro.zone.lib.core.eai.EaiManager;
import com.evdaro.zone.lib.core.eai.IEaiResponseListener;
import com.evdaro.zone.lib.core.error.IZoneErrorHandler;
import com.evdaro.zone.lib.selfcare.appointment.data.AppointmentReasonData;
import com.evdaro.zone.lib.selfcare.appointment.data.AppointmentTimeSlotData;
import com.evdaro.zone.lib.selfcare.appointment.data.BookAppointmentResponseData;
import com.evdaro.zone.lib.selfcare.appointment.data.CancelAppointmentResponseData;

import org.json.JSONException;

/**
 * This manager is responsible for appointment related invocations.
 * It sends appointment request through {@link AppointmentApi} and <br>
 * call back the listener indicating the request result.
 */

public class AppointmentManager extends EaiManager {

	/**
	 * Instantiates a new appointment manager.
	 * 
	 * @param context
	 *            the {@link Context} object the application.
	 * @param errorHandler
	 *            the error handler to handle the error hosted from the
	 *            manager.
	 */
	public AppointmentManager(Context context, IZoneErrorHandler errorHandler) {
		super(context, errorHandler);
	}

	/**
	 * Gets the appointment reason.
	 * 
	 * @param responseListener
	 *            the response listener
	 */
	public void getApptReason(IEaiResponseListener responseListener) {
        String url = AppointmentApi.getAppointmentReasonUrl(mContext);
		// Only one listener is kept. Starting another request before an earlier one completes
		// replaces its listener.
		mEaiResponseListener = responseListener;
		startAsyncClient(url);
	}

	/**
	 * Gets the appointment time slot.
	 * 
	 * @param appointment
	 *            the appointment
	 * @param responseListener
	 *            the response listener
	 */
	public void getApptTimeSlot(AppointmentItem appointment,
			IEaiResponseListener responseListener) {
        // The URL is built from the appointment's fields, so they must be filled in before this
        // call.
        String url = AppointmentApi.getTimeSlotUrl(mContext, appointment);
		mEaiResponseListener = responseListener;
		startAsyncClient(url);
	}

	/**
	 * Book appointment.
	 * 
	 * @param appointment
	 *            the appointment
	 * @param responseListener
	 *            the response listener
	 */
	public void bookAppointment(AppointmentItem appointment,
			IEaiResponseListener responseListener) {
        String url = AppointmentApi.getBookAppointmentUrl(mContext, appointment);
		mEaiResponseListener = responseListener;
		startAsyncClient(url);
	}

	/**
	 * Book appointment ad hoc.
	 * 
	 * @param appointmentItem
	 *            the appointment item
	 * @param responseListener
	 *            the response listener
	 */
	public void bookAppointmentAdHoc(AppointmentItem appointmentItem,
			IEaiResponseListener responseListener) {
        String url = AppointmentApi.getBookAppointmentAdHocUrl(mContext, appointmentItem);
		mEaiResponseListener = responseListener;
		startAsyncClient(url);
	}

	/**
	 * Cancel appointment.
	 *
	 * @param appointmentItem
	 *            the appointment
	 * @param responseListener
	 *            the response listener
	 */
	public void cancelAppointment(AppointmentItem appointmentItem,
			IEaiResponseListener responseListener) {
        String url = AppointmentApi.getCancelAppointmentUrl(mContext, appointmentItem);
		mEaiResponseListener = responseListener;
		startAsyncClient(url);
	}

	/**
	 * Handle appt reason.
	 *
	 * @param responseBody
	 *            the response body
	 * @throws Exception
	 *             if any error occurs.
	 */
	private void handleApptReason(String responseBody) throws Exception {
		// With no listener the body is not parsed at all, so a malformed response raises no error.
		if (mEaiResponseListener != null) {
            mEaiResponseListener.onEaiResultSuccess(mAction, AppointmentReasonData.parse(responseBody));
		}
	}

	/**
	 * Handle appt time slots.
	 *
	 * @param responseBody
	 *            the response body
	 * @throws Exception
	 *             if any error occurs.
	 */
	private void handleApptTimeSlots(String responseBody) throws Exception {
		if (mEaiResponseListener != null) {
			mEaiResponseListener.onEaiResultSuccess(mAction, AppointmentTimeSlotData.parse(responseBody));
		}
	}

	/**
	 * Handle book appointment.
	 *
	 * @param responseBody
	 *            the response body
	 * @throws Exception
	 *             if any error occurs.
	 */
	private void handleBookAppointment(String responseBody) throws Exception {
		if (mEaiResponseListener != null) {
			mEaiResponseListener.onEaiResultSuccess(mAction, BookAppointmentResponseData.parse(responseBody));
		}
	}

	/**
	 * Handle book appointment ad hoc.
	 *
	 * @param responseBody
	 *            the response body
	 * @throws Exception
	 *             if any error occurs.
	 */
	private void handleBookAppointmentAdHoc(String responseBody) throws Exception {
		if (mEaiResponseListener != null) {
			// Ad hoc booking parses the same response type as a normal booking.
			mEaiResponseListener.onEaiResultSuccess(mAction, BookAppointmentResponseData.parse(responseBody));
		}
	}

	/**
	 * Handle cancel appointment.
	 *
	 * @param responseBody
	 *            the response body
	 * @throws Exception
	 *             if any error occurs.
	 */
	private void handleCancelAppointment(String responseBody) throws Exception {
		if (mEaiResponseListener != null) {
            mEaiResponseListener.onEaiResultSuccess(mAction, CancelAppointmentResponseData.parse(responseBody));
		}
	}

	/**
	 * On success.
	 *
	 * @param responseBody
	 *            the response body
	 */
	@Override
	protected void onSuccess(String responseBody) {
		// Dispatches on mAction. An action not listed here gets no callback and no error.
		// JSONException must be caught before Exception; parse errors report -400 and any other
		// failure -401.
		try {
			if (mAction.equals("queryAppointmentReason")) {
				handleApptReason(responseBody);
			} else if (mAction.equals("queryAvailableDateTimeSlotList")) {
				handleApptTimeSlots(responseBody);
			} else if (mAction.equals("bookAppointmentWrapper")) {
				handleBookAppointment(responseBody);
			} else if (mAction.equals("bookAppointmentAdHocWrapper")) {
				handleBookAppointmentAdHoc(responseBody);
			} else if (mAction.equals("cancelAppointment")) {
				handleCancelAppointment(responseBody);
			}
		} catch (JSONException jex) {
			// parsing error
			onResultFailed(-400);
		} catch (Exception ex) {
			// response error
			onResultFailed(-401);
		}
	}

}
