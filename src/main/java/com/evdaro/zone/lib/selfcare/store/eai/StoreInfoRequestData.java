/*
 * Holds the parameters of a store location query and renders them as a URL query string. toString
 * fixes the action and service values and adds radius, result count and the URL-encoded address.
 * The Parcelable part carries only the radius, result count and address, and the reconstructing
 * constructor reads them back in the same order.
 */
package com.evdaro.zone.lib.selfcare.store.eai;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class StoreInfoRequestData implements Parcelable
{
    private static final String ACTION_KEY = "action";
    private static final String ACTION_VALUE = "queryStoreLocation";
    private static final String SERVICE_KEY = "service";
    private static final String SERVICE_VALUE = "storelocatorservice";
    private static final String RADIUS = "rad";
    private static final String NUMBER_OF_RESULTS = "nresults";

    private static final String ZIPCODE = "zip";

    /**
     * Radius and result count both default to 25 through the no-argument constructor.
     */
    private static final int DEFAULT_RADIUS = 25;
    private static final int DEFAULT_NUM_OF_RESULTS = 25;
    private static final String ADDRESS = "address";
    /**
     * These initial values remain only when the Parcel constructor gets a null Parcel.
     */
    private int mRadius = -1;
    private int mNumberOfResults = 0;
    private String mAddress = "";
    
    public StoreInfoRequestData()
    {
        mRadius = DEFAULT_RADIUS;
        mNumberOfResults = DEFAULT_NUM_OF_RESULTS;
    }
    
    /**
     * Used by CREATOR to rebuild the object from a Parcel.
     */
    public StoreInfoRequestData(Parcel in)
    {
        readFromParcel(in);
    }
    
    public void setRadius(int radius)
    {
        mRadius = radius;
    }
    
    public void setNumberOfResults(int numResults)
    {
        mNumberOfResults = numResults;
    }

    public void setAddress(String argAddress)
    {
        mAddress = argAddress;
    }

    /**
     * With defaults and address "66211" this gives
     * action=queryStoreLocation&service=storelocatorservice&rad=25&nresults=25&address=66211. The
     * address is URL encoded.
     */
    public String toString()
    {

        StringBuilder request = new StringBuilder();
        request.append(ACTION_KEY + "=" + ACTION_VALUE + "&");
        request.append(SERVICE_KEY + "=" + SERVICE_VALUE + "&");
        request.append(RADIUS + "=" + mRadius + "&");
        request.append(NUMBER_OF_RESULTS + "=" + mNumberOfResults + "&");
        request.append(ADDRESS + "=" + Uri.encode(mAddress));
        
        return request.toString();
    }
    
    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Radius, result count and address are written, in the order readFromParcel reads them.
        dest.writeInt(mRadius);
        dest.writeInt(mNumberOfResults);
        dest.writeString(mAddress);
    }
    
    public static final Parcelable.Creator<StoreInfoRequestData> CREATOR = new Parcelable.Creator<StoreInfoRequestData>()
    {
        public StoreInfoRequestData createFromParcel(Parcel in)
        {
            return new StoreInfoRequestData(in);
        }
        
        public StoreInfoRequestData[] newArray(int size)
        {
            return new StoreInfoRequestData[size];
        }
    };
    
    private void readFromParcel(Parcel in)
    {
        // A null Parcel leaves radius -1, result count 0 and an empty address.
        if (in != null)
        {
            mRadius = in.readInt();
            mNumberOfResults = in.readInt();
            mAddress = in.readString();
        }
    }
}
