package com.evdaro.zone.lib.selfcare.core.art;

import com.evdaro.zone.lib.selfcare.utils.Utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * One plotted value pair with optional axis label text. The timestamp is in epoch milliseconds,
 * where 0 means unset.
 */
public class ChartDataPoint {
	private double mValueX = 0;
	private double mValueY = 0;
	private long mPointTime = 0;
	private String mLabelX = null;
	private String mLabelY = null;

	/**
	 * Zero coordinates; the labels and the time stay unset.
	 */
	public ChartDataPoint() {
		setValueX(0);
		setValueY(0);
	}

	public ChartDataPoint(double valueX, double valueY) {
		setValueX(valueX);
		setValueY(valueY);
	}

	/**
	 * @param valueX
	 *            the X axis value to set
	 */
	public void setValueX(double valueX) {
		mValueX = valueX;
	}

	/**
	 * @return the X axis value
	 */
	public double getValueX() {
		return mValueX;
	}

	/**
	 * @param valueY
	 *            the Y axis value to set
	 */
	public void setValueY(double valueY) {
		mValueY = valueY;
	}

	/**
	 * @return the Y axis value
	 */
	public double getValueY() {
		return mValueY;
	}

	/**
	 * @param mPointTime
	 *            the mPointTime to set
	 */
	public void setPointTime(long mPointTime) {
		this.mPointTime = mPointTime;
	}

	/**
	 * @return the mPointTime
	 */
	public long getPointTime() {
		return mPointTime;
	}

	/**
	 * Get formatted point time
	 * 
	 * @param timeFormat
	 *            the format used to format the point time
	 * @return the formatted point time
	 */
	public String getPointTimeFormatted(String timeFormat) {
		String result = "";
		// An unset or non-positive time gives an empty string. A null or empty format falls back
		// to "h:mm a", e.g. 3:05 PM.
		if (mPointTime > 0) {
			if (timeFormat != null && timeFormat.length() > 0) {
				result = Utils.dateString(mPointTime, timeFormat);
			} else {
				result = Utils.dateString(mPointTime, "h:mm a");
			}
		}
		return result;
	}

	/**
	 * Gets the hour of the day (24hr clock) where the point is positioned
	 * 
	 * @return the hour of the day
	 */
	public int getPointHour() {
		// Returns -1 when no timestamp is set, otherwise 0 to 23 in the default time zone.
		int result = -1;
		if (mPointTime > 0) {
			Calendar cal = GregorianCalendar.getInstance();
			cal.setTimeInMillis(mPointTime);
			result = cal.get(Calendar.HOUR_OF_DAY);
		}
		return result;
	}

	/**
	 * Gets the minute of the hour (60min) where the point is positioned
	 * 
	 * @return the minute of the hour
	 */
	public int getPointMin() {
		// Returns -1 when no timestamp is set, otherwise 0 to 59.
		int result = -1;
		if (mPointTime > 0) {
			Calendar cal = GregorianCalendar.getInstance();
			cal.setTimeInMillis(mPointTime);
			result = cal.get(Calendar.MINUTE);
		}
		return result;
	}

	/**
	 * @param labelX
	 *            the labelX to set
	 */
	public void setLabelX(String labelX) {
		mLabelX = labelX;
	}

	/**
	 * @return the labelX
	 */
	public String getLabelX() {
		return mLabelX;
	}

	/**
	 * @param labelY
	 *            the labelY to set
	 */
	public void setLabelY(String labelY) {
		mLabelY = labelY;
	}

	/**
	 * @return the labelY
	 */
	public String getLabelY() {
		return mLabelY;
	}
}
