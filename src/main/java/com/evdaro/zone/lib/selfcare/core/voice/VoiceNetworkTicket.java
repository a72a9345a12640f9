/*
 * Turns ticket elements from an XML DOM into ticket objects and passes them between Android
 * components as Parcelables. parseTickets reads the attributes of every nebticket element. It
 * copies the text fields as they are and parses the four timestamps with the same pattern the
 * parcel code uses. writeToParcel and readFromParcel move five strings and then four dates in one
 * fixed order, with the dates sent as formatted strings. The no-argument constructor sets every
 * date to epoch zero, so a new ticket formats without null dates.
 */
package com.evdaro.zone.lib.selfcare.core.voice;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VoiceNetworkTicket implements Parcelable {

	private static final Logger sLog = Logger
			.getLogger(VoiceNetworkTicket.class);

	// Parcel
	public static final String PARCEL_KEY = "Ticket";
	/**
	 * Shared formatter used only by writeToParcel and readFromParcel. The trailing Z takes a
	 * numeric zone offset such as -0500, so written strings parse back with the same pattern.
	 */
	private static final SimpleDateFormat sDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

	private static final String NODE_NEB_TICKET = "nebticket";
	private static final String ATTR_TICKET_STATUS = "ticketStatus";
	private static final String ATTR_TICKET_NUMBER = "ticketNumber";
	private static final String ATTR_TICKET_INFO = "ticketInformation";
	private static final String ATTR_TICKET_SERVICES = "servicesAffected";
	private static final String ATTR_TICKET_TYPE = "ticketType";
	private static final String ATTR_TICKET_START_DATE = "startDateTime";
	private static final String ATTR_TICKET_END_DATE = "endDateTime";
	private static final String ATTR_TICKET_UPDATE_DATE = "statusUpdateDateTime";
	private static final String ATTR_TICKET_ETR = "etr";

	private String mNumber; // Ticket number
	private String mStatus; // Status of ticket
	private String mServicesAffected; // Services affected by the ticket
	private String mInformation; // Information about trouble ticket
	private String mType; // Ticket type
	private Date mStartDateTime; // When trouble ticket was created
	private Date mEndDateTime; // Prediction when trouble ticket will be closed
	private Date mUpdateDateTime; // When trouble ticket was last updated
	private Date mETR; // Estimated Time Repair

	/**
	 * Returns an empty list when the document has no nebticket elements. Any unexpected exception
	 * ends the loop, logs, and returns the tickets gathered so far.
	 */
	public static List<VoiceNetworkTicket> parseTickets(Document document) {
		List<VoiceNetworkTicket> tickets = new LinkedList<VoiceNetworkTicket>();

		try {
			// This is a local formatter with the same pattern as sDateFormat, so parsing here does
			// not touch the static instance.
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
			NodeList ticketNodes = document.getElementsByTagName(NODE_NEB_TICKET);
			// getTickets in DOM returns an empty NodeList rather than null when nothing matches,
			// so the loop simply runs zero times.
			for (int k = 0; k < ticketNodes.getLength(); k++) {
				// Properties of parsed ticket
				Element ticketNode = (Element) ticketNodes.item(k);
				String status        = ticketNode.getAttribute(ATTR_TICKET_STATUS);
				String ticketNumber  = ticketNode.getAttribute(ATTR_TICKET_NUMBER);
				String information   = ticketNode.getAttribute(ATTR_TICKET_INFO);
				String servicesAffected  = ticketNode.getAttribute(ATTR_TICKET_SERVICES);
				String type          = ticketNode.getAttribute(ATTR_TICKET_TYPE);
				// For a missing attribute, getAttribute returns an empty string, which the checks
				// below use to skip a date and keep its epoch default.
				String startDateTime = ticketNode.getAttribute(ATTR_TICKET_START_DATE);
				String endDateTime   = ticketNode.getAttribute(ATTR_TICKET_END_DATE);
				String updateDateTime = ticketNode.getAttribute(ATTR_TICKET_UPDATE_DATE);
				String etr           = ticketNode.getAttribute(ATTR_TICKET_ETR);

				// Create object to hold info about parsed ticket
				VoiceNetworkTicket ticket = new VoiceNetworkTicket();
				// Set ticket object values
				ticket.setStatus(status);
				ticket.setNumber(ticketNumber);
				ticket.setInformation(information);
				ticket.setServicesAffected(servicesAffected);
				ticket.setType(type);

				// Any date that fails to parse drops the whole ticket, because add is skipped. The
				// loop still goes on to the next element.
				try {
					if (!"".equals(startDateTime)) {
						ticket.setStartDateTime(dateFormat.parse(startDateTime));
					}

					if (!"".equals(endDateTime)) {
						ticket.setEndDateTime(dateFormat.parse(endDateTime));
					}

					if (!"".equals(updateDateTime)) {
						ticket.setUpdateDateTime(dateFormat.parse(updateDateTime));
					}

					if (!"".equals(etr)) {
						ticket.setETR(dateFormat.parse(etr));
					}

					// Only tickets whose present dates all parsed reach the list, in document
					// order.
					tickets.add(ticket);
				} catch (ParseException e) {
					sLog.debug("\n\n===== VoiceNetworkTicket.parseTickets - ParseException: "
							+ e.getMessage() + "\n\n\n");
				}
			}
		} catch (Exception e) {
			sLog.debug("\n\n===== VoiceNetworkTicket.parseTickets - Exception: "
								+ e.getMessage() + "\n\n\n");
		}

		return tickets;
	}

	/**
	 * Parameterless constructor
	 */
	public VoiceNetworkTicket() {
		// Default values for the dates so it can be logged even when the
		// values have not been intitialized
		mStartDateTime = new Date(0);
		mEndDateTime = new Date(0);
		mUpdateDateTime = new Date(0);
		mETR = new Date(0);
	}

	/**
	 * Used by CREATOR; it does not run the no-argument constructor, so no epoch defaults are set
	 * before reading.
	 */
	public VoiceNetworkTicket(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of writes here must match the reads in readFromParcel exactly, because Parcel
		// values are read back by position. Reordering or adding a field on one side only would
		// shift every later value.
		try {
			dest.writeString(mNumber);

			dest.writeString(mStatus);

			dest.writeString(mServicesAffected);

			dest.writeString(mInformation);

			dest.writeString(mType);

			// Dates go through the shared formatter as strings rather than as long millisecond
			// values, so the time survives only to whole seconds.
			dest.writeString(sDateFormat.format(mStartDateTime));
			dest.writeString(sDateFormat.format(mEndDateTime));
			dest.writeString(sDateFormat.format(mUpdateDateTime));
			dest.writeString(sDateFormat.format(mETR));
		} catch (Exception e) {
			sLog.debug("!!! Exception: VoiceNetworkTicket.writeToParcel");
			e.printStackTrace();
		}
	}

	private void readFromParcel(Parcel in) {
		mNumber = in.readString();

		mStatus = in.readString();

		mServicesAffected = in.readString();

		mInformation = in.readString();

		mType = in.readString();

		// If one date fails to parse, the ones after it are not assigned. On the Parcel
		// constructor path they stay null.
		try {
			mStartDateTime = sDateFormat.parse(in.readString());
			mEndDateTime = sDateFormat.parse(in.readString());
			mUpdateDateTime = sDateFormat.parse(in.readString());
			mETR = sDateFormat.parse(in.readString());
		} catch (ParseException e) {
			sLog.debug("!!! ParseException: VoiceNetworkTicket.readFromParcel");
			e.printStackTrace();
		}
	}

	/**
	 * Android finds this static field by name to rebuild tickets from a Parcel, including arrays
	 * of them via newArray.
	 */
	public static final Parcelable.Creator<VoiceNetworkTicket> CREATOR = new Parcelable.Creator<VoiceNetworkTicket>() {
		public VoiceNetworkTicket createFromParcel(Parcel in) {
			return new VoiceNetworkTicket(in);
		}

		public VoiceNetworkTicket[] newArray(int size) {
			return new VoiceNetworkTicket[size];
		}
	};

	// Getters and Setters
	public String getNumber() {
		return mNumber;
	}

	public void setNumber(String number) {
		this.mNumber = number;
	}

	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String status) {
		this.mStatus = status;
	}

	public String getServicesAffected() {
		return mServicesAffected;
	}

	public void setServicesAffected(String servicesAffected) {
		this.mServicesAffected = servicesAffected;
	}

	public String getInformation() {
		return mInformation;
	}

	public void setInformation(String information) {
		this.mInformation = information;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		this.mType = type;
	}

	public Date getStartDateTime() {
		return mStartDateTime;
	}

	public void setStartDateTime(Date startDateTime) {
		mStartDateTime = startDateTime;
	}

	public Date getEndDateTime() {
		return mEndDateTime;
	}

	public void setEndDateTime(Date endDateTime) {
		mEndDateTime = endDateTime;
	}

	public Date getUpdateDateTime() {
		return mUpdateDateTime;
	}

	public void setUpdateDateTime(Date updateDateTime) {
		mUpdateDateTime = updateDateTime;
	}

	public Date getETR() {
		return mETR;
	}

	public void setETR(Date ETR) {
		mETR = ETR;
	}
}
