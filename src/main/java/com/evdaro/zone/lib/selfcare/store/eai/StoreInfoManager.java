/*
 * Process-wide manager for store lookups made through the EaiManager asynchronous client.
 * getStoreInfo keeps the request and the listener, builds the authenticated URL and starts the
 * client. onSuccess parses storeList.storeInfo into a fresh list and gives it to the listener. The
 * kept request lets the second getStoreInfo overload repeat the last query.
 */
package com.evdaro.zone.lib.selfcare.store.eai;

import android.content.Context;

import com.evdaro.zone.lib.core.eai.EaiManager;
import com.evdaro.zone.lib.core.eai.EaiUrlGenerationUtil;
import com.evdaro.zone.lib.core.eai.IEaiResponseListener;
import com.evdaro.zone.lib.core.error.IZoneErrorHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreInfoManager extends EaiManager
{
    private StoreInfoRequestData mStoreInfoRequestData;
    /**
     * Single shared instance created on the first getInstance call.
     */
    private static StoreInfoManager sStoreInfoManagerInstance;
    protected ArrayList<StoreInfoResponseData> mStoreInfoResponseData;
    
    private StoreInfoManager(Context context, IZoneErrorHandler errorHandler)
    {
        super(context, errorHandler);
    }
    
    /**
     * Later calls return the first instance and ignore their context and handler arguments.
     */
    public static StoreInfoManager getInstance(Context context, IZoneErrorHandler errorHandler)
    {
        if (sStoreInfoManagerInstance == null)
        {
            sStoreInfoManagerInstance = new StoreInfoManager(context,errorHandler);
        }
        
        return sStoreInfoManagerInstance;
    }
    
    /**
     * The request is kept, so the overload below can repeat it later.
     */
    public void getStoreInfo(StoreInfoRequestData requestData, IEaiResponseListener listener)
    {
        mStoreInfoRequestData = requestData;
        mEaiResponseListener = listener;
        
        final String url = generateURL();
        // The generated URL carries authentication data, so it is not logged.
        sLog.debug("Store Locator Rest request started");
        
        startAsyncClient(url);
    }
    
    /**
     * Does nothing until a request has been stored by the other overload or by
     * setStoreInfoRequestData.
     */
    public void getStoreInfo(Context context, IEaiResponseListener listener)
    {
        if (mStoreInfoRequestData != null)
        {
            mEaiResponseListener = listener;
            startAsyncClient(generateURL());
        }
    }
    
    private final String generateURL()
    {
        // The base URL and the query are joined with "?", where StoreInfoLoader joins with "&".
        String genUrl = EaiUrlGenerationUtil.getBaseUrl(mContext) + "?" + mStoreInfoRequestData.toString();
        return EaiUrlGenerationUtil.getAuthUrl(mContext, genUrl);
    }
    
    public void setEaiListener(IEaiResponseListener eaiResponseListener)
    {
        mEaiResponseListener = eaiResponseListener;
    }
    
    public void setStoreInfoRequestData(StoreInfoRequestData storeInfoRequestData)
    {
        mStoreInfoRequestData = storeInfoRequestData;
    }
    
    @Override
    protected void onSuccess(String response)
    {
        try
        {
            // Each response replaces the previous list. On a parse error, the listener still gets
            // the stores parsed so far.
            mStoreInfoResponseData = new ArrayList<StoreInfoResponseData>();
            
            JSONObject list = new JSONObject(response);
            
            // The response is parsed as received, so its keys must be exactly storeList and
            // storeInfo.
            JSONArray storeInfoVector = list.getJSONObject("storeList").getJSONArray("storeInfo");
            
            for (int i = 0; i < storeInfoVector.length(); i++)
            {
                JSONObject object = storeInfoVector.getJSONObject(i);
                
                StoreInfoResponseData storeInfoResponseData = new StoreInfoResponseData(object);
                
                mStoreInfoResponseData.add(storeInfoResponseData);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        if (mEaiResponseListener != null)
        {
            // The listener receives the manager's current action with the list.
            mEaiResponseListener.onEaiResultSuccess(mAction, mStoreInfoResponseData);
        }
    }
}
