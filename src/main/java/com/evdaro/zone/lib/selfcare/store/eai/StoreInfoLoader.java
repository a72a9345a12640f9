/*
 * Fetches and parses the store list for a StoreInfoRequestData query string. prepareUrl prefixes
 * the base service URL and wraps the result in the authenticated form. onResultSuccess hands the
 * response to getAsList: if the error handler claims the response, it receives it and no list is
 * made; otherwise the JSON is parsed into StoreInfoResponseData objects. The list is sorted by
 * distance with this class's compare, sent as a DataEvent, and followed by a progress complete
 * event.
 */
package com.evdaro.zone.lib.selfcare.store.eai;

import android.content.Context;

import com.evdaro.zone.lib.core.eai.EaiUrlGenerationUtil;
import com.evdaro.zone.lib.core.error.IZoneErrorHandler;
import com.evdaro.zone.lib.core.events.DataEvent;
import com.evdaro.zone.lib.core.events.ErrorEvent;
import com.evdaro.zone.lib.core.events.EventDispatcher;
import com.evdaro.zone.lib.core.events.NotificationCenter;
import com.evdaro.zone.lib.core.events.ProgressEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreInfoLoader extends UrlLoader implements EventDispatcher, Comparator<StoreInfoResponseData>
{
    private Context mContext;
    private IZoneErrorHandler mErrorHandler;
    
    public StoreInfoLoader(Context context, IZoneErrorHandler errorHandler)
    {
        super(errorHandler, context);
        
        mContext = context;
        mErrorHandler = errorHandler;
    }
    
    /**
     * Returns null only when the error handler claims the response. Otherwise it returns the
     * parsed stores, possibly an empty list.
     */
    private List<StoreInfoResponseData> getAsList(String data)
    {
        List<StoreInfoResponseData> storeList = new ArrayList<StoreInfoResponseData>();
        
        try
        {
            if (mErrorHandler.isError(data))
            {
                mErrorHandler.handleError(data);
                return null;
            }
            
            storeList = new ArrayList<StoreInfoResponseData>();
            
            // Removes every "tns:" occurrence, in keys and values alike, so namespaced keys such
            // as "tns:storeList" become "storeList".
            Pattern nsPrefix = Pattern.compile("tns:");
            Matcher m = nsPrefix.matcher(data);
            data = m.replaceAll("");
            
            JSONObject list = new JSONObject(data);
            
            // Expects {"storeList":{"storeInfo":[...]}}. A missing key or a non-array storeInfo
            // throws.
            JSONArray storeInfoVector = list.getJSONObject("storeList").getJSONArray("storeInfo");
            
            for (int i = 0; i < storeInfoVector.length(); i++)
            {
                JSONObject object = storeInfoVector.getJSONObject(i);
                
                StoreInfoResponseData storeInfoResponseData = new StoreInfoResponseData(object);
                
                storeList.add(storeInfoResponseData);
            }
            
        }
        catch (JSONException e)
        {
            // On a parse error, the stores read before the failure are still returned.
            e.printStackTrace();
        }
        
        return storeList;
        
    }
    
    /**
     * Fires a fault event with the object's errorCode. If that key is missing, it throws
     * JSONException and dispatches nothing.
     */
    private void dispatchFaultEvent(JSONObject errorObj) throws JSONException
    {
        ErrorEvent evt = new ErrorEvent("com.evdaro.zone.lib.core.events.ErrorEvent.FAULT");
        String errorCode = errorObj.getString("errorCode");
        evt.setCode(errorCode);
        
        NotificationCenter.getInstance().dispatchEvent(evt);
    }
    
    @Override
    public void onResultSuccess(String response)
    {
        List<StoreInfoResponseData> dataList = getAsList(response);
        
        // null means the error handler took the response; no data event is sent, but the load is
        // over, so the same address can be requested again.
        if (dataList != null)
        {
            // Nearest first, by the numeric distance compare below.
            Collections.sort(dataList, this);
            DataEvent<List<StoreInfoResponseData>> evt = new DataEvent(DataEvent.DATA, dataList);
            mLoading = false;
            
            evt.setTarget(this);
            
            dispatchEvent(evt);
            
            // The progress complete event is also dispatched from
            // StoreInfoConsumer once the data event is handled there.
            NotificationCenter nc = NotificationCenter.getInstance();
            nc.dispatchEvent(new ProgressEvent("com.evdaro.zone.lib.core.events.ProgressEvent.COMPLETE"));
        }
        else
        {
            mLoading = false;
        }
    }
    
    /**
     * Tells whether this loader triggers the given event type.
     * 
     * @return true for data events, otherwise the superclass answer
     */
    public boolean willTrigger(String type)
    {
        return (type.equals(DataEvent.DATA)) ? true : super.willTrigger(type);
    }
    
    @Override
    protected String prepareUrl(String url)
    {
        // The request query is joined to the base URL with "&".
        String genUrl = EaiUrlGenerationUtil.getBaseUrl(mContext) + "&" + url;
        return EaiUrlGenerationUtil.getAuthUrl(mContext, genUrl);
    }
    
    /**
     * Sends the global progress start event that pairs with the COMPLETE event sent after data.
     */
    protected void notifyProgressStart()
    {
        NotificationCenter.getInstance().dispatchEvent(new ProgressEvent("com.evdaro.zone.lib.core.events.ProgressEvent.START"));
    }
    
    @Override
    public int compare(StoreInfoResponseData one, StoreInfoResponseData another)
    {
        // Sorts by distance read as a float, so "1.5" sorts before "10", which a text sort would
        // reverse. A distance that is null or not a number leaves the result at 0, so the two
        // stores count as equal.
        int result = 0;
        try
        {
            float f1 = Float.parseFloat(one.getDistance());
            float f2 = Float.parseFloat(another.getDistance());
            
            if (f1 < f2)
            {
                result = -1;
            }
            else if (f2 < f1)
            {
                result = 1;
            }
            
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return result;
    }
}
