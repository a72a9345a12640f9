package com.evdaro.zone.lib.selfcare.core.testcases;

import java.util.HashMap;
import java.util.Map;

/**
 *  TestCaseData holds the settings and notification data of a self care testcase
 */
public class TestCaseData
{
    private String mCase_id;
    private String mType;
    /**
     * The frequency is 0 until setFrequency is called.
     */
    private long mFrequency;
    private HashMap<String, Object> mNotificationData;
    private boolean mIsEnabled;
    private DiagnosticTestCase mDiagnosticTestCase;
    
    /**
     * Built without a test case, so isEnabled() returns false until setDiagnosticTestCase is
     * called.
     */
    public TestCaseData(String case_id, String type)
    {
    	mNotificationData = new HashMap<String, Object>();
    	mCase_id = case_id;
        mType = type;
    }
    
    public TestCaseData(String case_id, String type, int sequence, DiagnosticTestCase dtc)
    {
    	mNotificationData = new HashMap<String, Object>();
    	mCase_id = case_id;
        mType = type;
        mDiagnosticTestCase = dtc;
    }
    
    public String getCaseId()
    {
        return mCase_id;
    }
    
    public String getType()
    {
        return mType;
    }
    
    public void setCaseId(String case_id)
    {
        mCase_id = case_id;
    }
    
    public void setType(String type)
    {
        mType = type;
    }
    
    public boolean isEnabled()
    {
        // Having no attached test case counts as disabled.
        return ((mDiagnosticTestCase != null) ? mDiagnosticTestCase.isEnabled() : false);
    }
    
    public void setFrequency(long frequency)
    {
        this.mFrequency = frequency;
    }
    
    public long getFrequency()
    {
        return mFrequency;
    }
    
    public void setDiagnosticTestCase(DiagnosticTestCase dtc)
    {
    	mDiagnosticTestCase = dtc;
    }
    
    public DiagnosticTestCase getDiagnosticTestCase()
    {
    	return mDiagnosticTestCase;
    }
    
    public void setNotificationValue(String key, String value)
    {
    	// This setter only stores String values, though the map accepts any Object. An existing
    	// key is overwritten.
    	mNotificationData.put(key, value);
    }
    
    /**
     * Retrieve any value set in the notification data with the given key
     * @param key the key of the notification value
     * @return the value, or null if none is set
     */
    public Object getNotification(String key)
    {
    	return (mNotificationData.get(key));
    }

    public Map<String, Object> getNotificationData()
    {
    	// Returns the backing map itself, not a copy, so changes made by callers alter this
    	// object's notification data.
    	return (Map<String, Object>) mNotificationData;
    }

}
