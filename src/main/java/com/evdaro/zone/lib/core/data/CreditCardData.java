/*
 * Holds one payment card's reference id, number, expiry month and year, zip code, type and flags.
 * It renders masked numbers and month/year expiry strings, with a four-part or two-part year,
 * through LoginData.getEnding. The expiry can be set from a millisecond timestamp or from separate
 * month and year values. Both routes fill the same month and year fields that the getters and
 * equals read.
 */
package com.evdaro.zone.lib.core.data;

import java.util.Calendar;
import java.util.Date;

public class CreditCardData {

	private String mRefId = "";
	private String mCardNumber = "";
	private String mExpDate = "";
	private String mExpDateMonth = "";
	private String mExpDateYear = "";
	private String mZipCode = "";
	private String mCardType = "";
	private boolean mIsDebitCard = false;
	private boolean mIsEnabled = true;
	
	public CreditCardData(int refIdNum, String cardNumber, String zipCode) {
		mRefId = String.valueOf(refIdNum);
		mCardNumber = cardNumber; 
		mZipCode = zipCode;
	}
	
	public CreditCardData(String refId, String cardNumber, String zipCode) {
		mRefId = refId;
		mCardNumber = cardNumber; 
		mZipCode = zipCode;
	}
		
	public void setRefId(String refId) {
		mRefId = refId;
	}
	
	public String getRefId() { return mRefId; }
	
	public void setCardNumber(String cardNumber){
		mCardNumber = cardNumber;		
	}
	
	public String getCardNumber() { return mCardNumber; }

	public String getCardNumberEnding() { return "****" + LoginData.getEnding(mCardNumber, 4); }
	
	// expDate is a timestamp in milliseconds
	public void setExpDate(String expDate){				
		// Throws NumberFormatException for text that is not a whole number. Month and year come
		// from the device's default time zone, so a timestamp near the end of a month can fall in
		// a different month elsewhere.
		long timestamp = Long.parseLong(expDate);
		Date date = new Date(timestamp);					
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		mExpDateYear = Integer.toString(cal.get(Calendar.YEAR));
		// Calendar.MONTH counts from 0, so a timestamp in March yields 2 and is stored as "3".
		mExpDateMonth = Integer.toString(cal.get(Calendar.MONTH)+1);
		
	}
	
	public String getExpDate() { return getExpDateMonth() + "/" + getExpDateYear(); }		
	public String getExpDate2() { return getExpDateMonth() + "/" + getExpDateYear2(); }		
	
	/**
	 * Prepends a zero to the stored month before LoginData.getEnding takes it with length 2, the
	 * same length used for the short year.
	 */
	public String getExpDateMonth() { return LoginData.getEnding("0" + mExpDateMonth, 2); }
	/**
	 * Unlike the int overload below, this takes the month as written, with January as "1" rather
	 * than as a zero-based Calendar value.
	 */
	public void setExpDateMonth(String expDateMonth) { mExpDateMonth = expDateMonth; }
	public void setExpDateMonth(int expMonth) { mExpDateMonth = Integer.toString(expMonth + 1); } // +1 since Calendar.MONTH starts with 0 for January

	public String getExpDateYear() { return mExpDateYear; }
	public String getExpDateYear2() { return LoginData.getEnding(mExpDateYear, 2); }
	public void setExpDateYear(String expDateYear) { mExpDateYear = expDateYear; }
	public void setExpDateYear(int expYear) { mExpDateYear = Integer.toString(expYear); }
	
	public void setZipCode(String zipCode){
		mZipCode = zipCode;		
	}
	public String getZipCode() { return mZipCode; }

	public void setCardType(String cardType){
		mCardType = cardType;		
	}
	public String getCardType() { return mCardType; }
	
	public void setIsDebitCard(boolean isDebitCard){
		mIsDebitCard = isDebitCard;		
	}
	
	public boolean isDebitCard(){
		return mIsDebitCard;		
	}
	
	public void setEnabled(boolean isEnabled){
		mIsEnabled = isEnabled;		
	}
	
	public boolean isEnabled(){
		return mIsEnabled;		
	}
	
	public String getEnding(){	
		return LoginData.getEnding(mCardNumber, 4);
	}
	
	/**
	 * Cards match when reference id, card number and the formatted expiry from getExpDate agree.
	 * Zip code, card type and both flags are ignored.
	 */
	public boolean equals(Object obj) {
	    
		boolean isEqual = false;
		
		if (obj != null && obj instanceof CreditCardData) {

			String objRefId = ((CreditCardData)obj).getRefId();
			String objCardNumber = ((CreditCardData)obj).getCardNumber();
			String objExpDate = ((CreditCardData)obj).getExpDate();
			
			if (objRefId == null || objCardNumber == null || objExpDate == null) {
				
				isEqual = false;
				
			} else {				
			
				// use logical equals
				if (objRefId.equals(mRefId) && objCardNumber.equals(mCardNumber) && objExpDate.equals(getExpDate())) {
					isEqual = true;
				}
				
			}
						
		}	   
	        
		return isEqual;
		
	}

}
