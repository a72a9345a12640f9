package com.evdaro.zone.lib.selfcare.appointment;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdaro.zone.lib.selfcare.store.eai.StoreInfoResponseData;

/**
 * The Class holding the appointment parameter.
 */
public class AppointmentItem implements Parcelable {

	/** Constant represents the walk-in appointment. */
	public static final int WALKIN_APPT = 0;

	/** Constant represents the book new/future appointment. */
	public static final int FUTURE_APPT = 1;

	/** variable holding the store details. */
    private StoreInfoResponseData mStoreInfo;

	/** The m appointment type. */
	private int mAppointmentType = -1;

	/** The m reason code. */
	private String mReasonCode = "";

	/** The m reason text. */
	private String mReasonText = "";

	/** The m duration. */
	private int mDuration;

	/** The m time. */
	private long mTime;

	/** The m first name. */
	private String mFirstName = "";

	/** The m last name. */
	private String mLastName = "";

	/** The m phone. */
	private String mPhone = "";

	/** The m email. */
	private String mEmail = "";

	/** The b allow call followup. */
	private boolean bAllowCallFollowup;

	/** The b need notification. */
	private boolean bNeedNotification;

	/** The m confirmation number. */
	private String mConfirmationNumber;

	/** The m calendar id. */
	private long mCalendarId;

	/**
	 * Instantiates a new appointment item.
	 */
	public AppointmentItem() {

	}

	/**
	 * Instantiates a new appointment item.
	 * 
	 * @param inParcel
	 *            the in parcel
	 */
	public AppointmentItem(Parcel inParcel) {
		// Used by CREATOR; the parcel must have been produced by writeToParcel of this class.
		readFromParcel(inParcel);
	}

	/**
	 * Gets the appointment type.
	 * 
	 * @return the appointment type
	 */
	public int getAppointmentType() {
		return mAppointmentType;
	}

	/**
	 * Sets the appointment type.
	 * 
	 * @param appointmentType
	 *            the new appointment type
	 */
	public void setAppointmentType(int appointmentType) {
		// Any int is stored unchecked. The default -1 matches neither WALKIN_APPT nor FUTURE_APPT.
		mAppointmentType = appointmentType;
	}

	/**
	 * Gets the reason code.
	 * 
	 * @return the reason code
	 */
	public String getReasonCode() {
		return mReasonCode;
	}

	/**
	 * Sets the reason code.
	 * 
	 * @param reasonCode
	 *            the new reason code
	 */
	public void setReasonCode(String reasonCode) {
		mReasonCode = reasonCode;
	}

	/**
	 * Gets the reason text.
	 * 
	 * @return the reason text
	 */
	public String getReasonText() {
		return mReasonText;
	}

	/**
	 * Sets the reason text.
	 * 
	 * @param reasonText
	 *            the new reason text
	 */
	public void setReasonText(String reasonText) {
		mReasonText = reasonText;
	}

	/**
	 * Gets the duration.
	 * 
	 * @return the duration
	 */
	public int getDuration() {
		return mDuration;
	}

	/**
	 * Sets the duration.
	 * 
	 * @param duration
	 *            the new duration
	 */
	public void setDuration(int duration) {
		mDuration = duration;
	}

	/**
	 * Gets the time.
	 * 
	 * @return the time
	 */
	public long getTime() {
		return mTime;
	}

	/**
	 * Sets the time.
	 * 
	 * @param time
	 *            the new time
	 */
	public void setTime(long time) {
		mTime = time;
	}

	/**
	 * Gets the first name.
	 * 
	 * @return the first name
	 */
	public String getFirstName() {
		return mFirstName;
	}

	/**
	 * Sets the first name.
	 * 
	 * @param firstName
	 *            the new first name
	 */
	public void setFirstName(String firstName) {
		mFirstName = firstName;
	}

	/**
	 * Gets the last name.
	 * 
	 * @return the last name
	 */
	public String getLastName() {
		return mLastName;
	}

	/**
	 * Sets the last name.
	 * 
	 * @param lastName
	 *            the new last name
	 */
	public void setLastName(String lastName) {
		mLastName = lastName;
	}

	/**
	 * Gets the phone.
	 * 
	 * @return the phone
	 */
	public String getPhone() {
		return mPhone;
	}

	/**
	 * Sets the phone.
	 * 
	 * @param phone
	 *            the new phone
	 */
	public void setPhone(String phone) {
		mPhone = phone;
	}

	/**
	 * Gets the email.
	 * 
	 * @return the email
	 */
	public String getEmail() {
		return mEmail;
	}

	/**
	 * Sets the email.
	 * 
	 * @param email
	 *            the new email
	 */
	public void setEmail(String email) {
		mEmail = email;
	}

	/**
	 * Checks if is allow call followup.
	 * 
	 * @return true, if is allow call followup
	 */
	public boolean isAllowCallFollowup() {
		return bAllowCallFollowup;
	}

	/**
	 * Sets the allow call followup.
	 * 
	 * @param allowCallFollowup
	 *            the new allow call followup flag
	 */
	public void setAllowCallFollowup(boolean allowCallFollowup) {
		bAllowCallFollowup = allowCallFollowup;
	}

	/**
	 * Checks if is notification needed.
	 * 
	 * @return true, if is notification needed
	 */
	public boolean isNotificationNeeded() {
		return bNeedNotification;
	}

	/**
	 * Sets the need notification.
	 * 
	 * @param needNotification
	 *            the new need notification flag
	 */
	public void setNeedNotification(boolean needNotification) {
		bNeedNotification = needNotification;
	}

	/**
	 * Gets the store info.
	 * 
	 * @return the store info
	 */
	public StoreInfoResponseData getStoreInfo() {
		return mStoreInfo;
	}

	/**
	 * Sets the store info.
	 * 
	 * @param mStoreInfo
	 *            the new store info
	 */
	public void setStoreInfo(StoreInfoResponseData mStoreInfo) {
		this.mStoreInfo = mStoreInfo;
	}

	/**
	 * Sets the confirmation number.
	 * 
	 * @param confNumber
	 *            the new confirmation number
	 */
	public void setConfirmationNumber(String confNumber) {
		mConfirmationNumber = confNumber;
	}

	/**
	 * Gets the confirmation number.
	 * 
	 * @return The confirmation number
	 */
	public String getConfirmationNumber() {
		return mConfirmationNumber;
	}

	/**
	 * Sets the calendar id.
	 * 
	 * @param calendarId
	 *            the new calendar id
	 */
	public void setCalendarId(long calendarId) {
		mCalendarId = calendarId;
	}

	/**
	 * Gets the calendar id.
	 * 
	 * @return the calendar id
	 */
	public long getCalendarId() {
		return mCalendarId;
	}

	/**
	 * Describe contents.
	 * 
	 * @return the int
	 * @see Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors or other special objects.
		return 0;
	}

	/**
	 * Write to parcel.
	 * 
	 * @param dest
	 *            the dest
	 * @param flags
	 *            the flags
	 * @see Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in a fixed order that readFromParcel must mirror exactly. A field
		// added, removed or moved here must change at the same place there, or every later field
		// is read from the wrong bytes.
		dest.writeInt(mAppointmentType);
		dest.writeString(mReasonCode);
		dest.writeString(mReasonText);
		dest.writeInt(mDuration);
		dest.writeLong(mTime);
		dest.writeString(mFirstName);
		dest.writeString(mLastName);
		dest.writeString(mPhone);
		dest.writeString(mEmail);
		// Each boolean takes one byte, 1 for true and 0 for false. The reader treats only the
		// value 1 as true.
		dest.writeByte((byte) (bAllowCallFollowup ? 1 : 0));
		dest.writeByte((byte) (bNeedNotification ? 1 : 0));
        dest.writeString(mConfirmationNumber);
		dest.writeLong(mCalendarId);
		// A marker byte tells the reader whether store info follows
		if (mStoreInfo != null) {
			dest.writeByte((byte) (1));
			// The same flags are passed through. On reading, StoreInfoResponseData's class loader
			// is used to find it again.
			dest.writeParcelable(mStoreInfo, flags);
		} else {
			dest.writeByte((byte) (0));
		}
	}

	/**
	 * Read from parcel.
	 * 
	 * @param in
	 *            An input parcel
	 */
	private void readFromParcel(Parcel in) {
		// A null parcel leaves every field at its declared default: type -1, empty strings, a null
		// confirmation number, zero numbers and no store info.
		if (in != null) {
			mAppointmentType = in.readInt();
			// Strings set to null are written and read back as null, so the empty-string defaults
			// do not survive a null setter.
			mReasonCode = in.readString();
			mReasonText = in.readString();
			mDuration = in.readInt();
			mTime = in.readLong();
			mFirstName = in.readString();
			mLastName = in.readString();
			mPhone = in.readString();
			mEmail = in.readString();
			bAllowCallFollowup = in.readByte() == 1;
			bNeedNotification = in.readByte() == 1;
            mConfirmationNumber = in.readString();
			mCalendarId = in.readLong();
			// A marker of 0 leaves mStoreInfo null, matching a writer that had no store info.
			if (in.readByte() == 1) {
				// The class's own loader is passed so readParcelable can locate
				// StoreInfoResponseData's CREATOR.
				mStoreInfo = in
						.readParcelable(StoreInfoResponseData.class.getClassLoader());
			}
		}
	}

	/**
	 * A parcelable creator for the {@link AppointmentItem} class.
	 */
	public static final Creator<AppointmentItem> CREATOR = new Creator<AppointmentItem>() {
		/**
		 * Create new appointment item from parcel.
		 * 
		 * @param in
		 *            the in parcel
		 * @return the {@link AppointmentItem} the created object
		 */
        @Override
        public AppointmentItem createFromParcel(Parcel in) {
            return new AppointmentItem(in);
        }

		/**
		 * Get a new array of {@link AppointmentItem} with a specific size.
		 * 
		 * @param size
		 *            the size specified
		 * @return a new array of {@link AppointmentItem}
		 */
        @Override
        public AppointmentItem[] newArray(int size) {
            return new AppointmentItem[size];
        }

		};

	/**
	 * To string.
	 * 
	 * @return the string
	 * @see Object#toString()
	 */
    @Override
    public String toString() {
		// Includes name, phone and email but not the reason text. String.valueOf prints "null"
		// when there is no store info.
		return "Appointment Item: { " + "Type = " + mAppointmentType + " " +
				"Reason Code = " + mReasonCode + " " +
				"Duration = " + mDuration + " " +
				"Time = " + mTime + " " +
				"First Name = " + mFirstName + " " +
				"LastName = " + mLastName + " " +
				"Phone = " + mPhone + " " +
				"Email = " + mEmail + " " +
				"CallFollowup = " + bAllowCallFollowup + " " +
				"Notification = " + bNeedNotification + " " +
				"Confirmation Number = " +  mConfirmationNumber + " " +
				"Calendar Id = " + mCalendarId + " " +
				String.valueOf(mStoreInfo) + "}";
	};
}
