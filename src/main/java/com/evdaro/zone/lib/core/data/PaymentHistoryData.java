/*
 * Records one payment: the bank account or card number it drew on, its date as epoch milliseconds,
 * its amount and an enabled flag. The payment method is inferred from whether a card number is
 * present, and masked numbers come from LoginData.getEnding.
 */
package com.evdaro.zone.lib.core.data;

import java.text.DateFormat;

public class PaymentHistoryData {

	public enum PaymentMethod {	ACCOUNT, CARD }
	
	private String mBankAccountNumber = "";
	private String mCreditCardNumber = "";
	private long mPayDate = 0;
	private double mPayAmount = 0.0;
	private boolean mIsEnabled = true;

	public PaymentHistoryData(String bankAccountNumber, String creditCardNumber) {
		mBankAccountNumber = bankAccountNumber;
		mCreditCardNumber = creditCardNumber;
	}
			
	public void setBankAccountNumber(String bankAccountNumber) {
		mBankAccountNumber = bankAccountNumber;
	}
	
	public String getBankAccountNumber() { return mBankAccountNumber; } 
	
	public String getBankAccountNumberEnding() { return "****" + LoginData.getEnding(mBankAccountNumber, 4); }

	public void setCreditCardNumber(String creditCardNumber) {
		mCreditCardNumber = creditCardNumber;
	}
	
	public String getCreditCardNumber() { return mCreditCardNumber; }
	
	public String getCreditCardNumberEnding() { return "****" + LoginData.getEnding(mCreditCardNumber, 4); }
	
	public void setPayDate(long payDate) {
		mPayDate = payDate;
	}
	
	public long getPayDate() { return mPayDate; } 	
	
	public String getFormattedPayDate() { 
		// Uses the default locale's default date style. The long is boxed and DateFormat treats a
		// Number as milliseconds, so a pay date of 0 formats as the epoch day in the local time
		// zone.
		DateFormat df = DateFormat.getDateInstance();
		String sPayDate = df.format(mPayDate);
		return sPayDate;
	}

	public void setPayAmount(double payAmount) { 
		mPayAmount = payAmount;
	}	
	
	public double getPayAmount() { return mPayAmount; }

	public PaymentMethod getPaymentMethod() {
		// An empty card number means the payment came from the bank account. Any other value, even
		// blank spaces, counts as a card.
		PaymentMethod paymentMethod = (mCreditCardNumber.equals("") == true) ? PaymentMethod.ACCOUNT : PaymentMethod.CARD; 
		return paymentMethod;  
	}
   
	public void setEnabled(boolean isEnabled){
		mIsEnabled = isEnabled;		
	}

	public boolean isEnabled(){
		return mIsEnabled;		
	}	
	
	/**
	 * Always reads the bank account number, whatever getPaymentMethod reports.
	 */
	public String getEnding(){	
		return LoginData.getEnding(mBankAccountNumber, 4);
	}
	
	public boolean equals(Object obj) {
		
		boolean isEqual = false;
		
		if (obj != null && obj instanceof PaymentHistoryData) {

			String objBankAccountNumber = ((PaymentHistoryData)obj).getBankAccountNumber();
			String objCreditCardNumber = ((PaymentHistoryData)obj).getCreditCardNumber();
			
			// Both numbers must match. The account test can set the result, and the card test then
			// clears it on a mismatch or null, so date, amount and flag play no part.
			if (objBankAccountNumber != null && objBankAccountNumber.equals(mBankAccountNumber)) {
				isEqual = true;
			}

			if (objCreditCardNumber == null || !objCreditCardNumber.equals(mCreditCardNumber)) {
				isEqual = false;
			}

		}	   
	        
		return isEqual;
		
	}

}
