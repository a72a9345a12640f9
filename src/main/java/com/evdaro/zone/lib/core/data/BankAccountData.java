/*
 * Holds one bank account's reference id, account number and routing number, plus a savings flag
 * and an enabled flag. It builds masked forms of the numbers through LoginData.getEnding. A new
 * instance is a non-savings account that is enabled, and equality rests only on the three
 * identifying strings.
 */
package com.evdaro.zone.lib.core.data;

public class BankAccountData {

	private String mRefId = "";
	private String mAccountNumber = "";
	private String mRoutingNumber = "";
	private boolean mIsSavings = false;
	private boolean mIsEnabled = true;
	
	/**
	 * Stores the numeric reference id as its decimal text, so 42 becomes "42" and equals an object
	 * built with the String constructor and "42".
	 */
	public BankAccountData(int refIdNum, String accountNumber, String routingNumber) {
		mRefId = String.valueOf(refIdNum);
		mAccountNumber = accountNumber; 
		mRoutingNumber = routingNumber;
	}
	
	public BankAccountData(String refId, String accountNumber, String routingNumber) {
		mRefId = refId;
		mAccountNumber = accountNumber; 
		mRoutingNumber = routingNumber;
	}
	
	public void setRefId(String refId) {
		mRefId = refId;
	}
	
	public String getRefId() { return mRefId; }
	
	public void setAccountNumber(String accountNumber){
		mAccountNumber = accountNumber;		
	}
	
	public String getAccountNumber() { return mAccountNumber; }

	/**
	 * Prefixes four asterisks to what LoginData.getEnding returns for the account number with
	 * length 4.
	 */
	public String getAccountNumberEnding() { return "****" + LoginData.getEnding(mAccountNumber, 4); }
	
	public void setRoutingNumber(String routingNumber){
		mRoutingNumber = routingNumber;		
	}
	
	public String getRoutingNumber() { return mRoutingNumber; }

	public String getRoutingNumberEnding() { return "****" + LoginData.getEnding(mRoutingNumber, 4); }
	
	public void setIsSavings(boolean isSavings){
		mIsSavings = isSavings;		
	}
	
	public boolean isSavings(){
		return mIsSavings;		
	}
	
	public void setEnabled(boolean isEnabled){
		mIsEnabled = isEnabled;		
	}
	
	public boolean isEnabled(){
		return mIsEnabled;		
	}
	
	public String getEnding(){	
		return LoginData.getEnding(mAccountNumber, 4);
	}
	
	/**
	 * Two accounts match only when reference id, account number and routing number all match. The
	 * savings and enabled flags are ignored, and a null field on the other object makes the result
	 * false.
	 */
	public boolean equals(Object obj) {
		
		boolean isEqual = false;
		
		if (obj != null && obj instanceof BankAccountData) {

			String objRefId = ((BankAccountData)obj).getRefId();
			String objAccountNumber = ((BankAccountData)obj).getAccountNumber();
			String objRoutingNumber = ((BankAccountData)obj).getRoutingNumber();
			
			if (objRefId == null || objAccountNumber == null || objRoutingNumber == null) {
				
				isEqual = false;
								
			} else {				
			
				// use logical equals
				if (objRefId.equals(mRefId) && objAccountNumber.equals(mAccountNumber) && objRoutingNumber.equals(mRoutingNumber)) {
					isEqual = true;
				}
				
			}
						
		}	   
	        
		return isEqual;
		
	}

}
