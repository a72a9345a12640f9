/*
 * Loads the stores near an address or a coordinate pair, and hands the list to a success observer.
 * The coordinate path runs a GeocodeLoader, and its listener feeds the resulting postal code into
 * the address path. The address path builds a StoreInfoRequestData query and runs a
 * StoreInfoLoader. Its listener then calls bubbleUpdate, which refreshes the shared response list,
 * notifies the observer and signals progress completion. Only one loader is tracked in mUrlLoader,
 * and starting a new one cancels a running one. mLastLocation keeps an address from being
 * requested twice.
 */
package com.evdaro.zone.lib.selfcare.store.eai;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.evdaro.zone.lib.core.Prefs;
import com.evdaro.zone.lib.core.error.IZoneErrorHandler;
import com.evdaro.zone.lib.core.events.DataEvent;
import com.evdaro.zone.lib.core.events.DataEventListener;
import com.evdaro.zone.lib.core.events.ErrorEvent;
import com.evdaro.zone.lib.core.events.Event;
import com.evdaro.zone.lib.core.events.NotificationCenter;
import com.evdaro.zone.lib.core.events.ProgressEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class StoreInfoConsumer extends Observable
{
    protected Context mContext;
    
    protected Observer mSuccessObserver;
    
    protected Observer mErrorObserver;
    
    /**
     * Latest loader started. bubbleUpdate and release set it to null.
     */
    protected UrlLoader mUrlLoader;
    
    protected IZoneErrorHandler mZoneErrorHandler;
    
    protected List<StoreInfoResponseData> mResponseDataList;
    
    protected StoreDataEventListener mStoreDataEventListener;
    
    protected GeocodeDataEventListener mGeocodeDataEventListener;
    
    /**
     * Last address sent to a store load. An empty value means no address is remembered.
     */
    protected String mLastLocation = "";
    
    public StoreInfoConsumer(Context context, Observer successObserver, Observer errorObserver, IZoneErrorHandler errorHandler)
    {
        mSuccessObserver = successObserver;
        mErrorObserver = errorObserver;
        mContext = context;
        mZoneErrorHandler = errorHandler;
        
        mStoreDataEventListener = new StoreDataEventListener();
        mGeocodeDataEventListener = new GeocodeDataEventListener();
    }
    
    public void updateResponseList(String address)
    {
        if (isConnected() && !address.equals(""))
        {
            // The last requested address is not loaded again while its load runs or after it
            // succeeded. A failed or cancelled load for that address is retried.
            if (mLastLocation.equals(address) && (mUrlLoader == null || mUrlLoader.isLoading()))
            {
                Log.d("SelfCare", "already loaded " + address);
            }
            else
            {
                StoreInfoRequestData requestData = new StoreInfoRequestData();
                requestData.setAddress(address);
                
                Log.d("SelfCare", "setting mLastLocation to " + address);
                
                mLastLocation = address;
                
                processRequest(requestData.toString(), new StoreInfoLoader(mContext, mZoneErrorHandler));
            }
        }
        else
        {
            // No network, or an empty address, gives a fault event with code ZoneError.101 and
            // starts no load.
            ErrorEvent evt = new ErrorEvent("com.evdaro.zone.lib.core.events.ErrorEvent.FAULT");
            evt.setCode("ZoneError.101");
            
            NotificationCenter.getInstance().dispatchEvent(evt);
        }
    }
    
    /**
     * Starts the geocode step. The postal code it yields comes back through
     * GeocodeDataEventListener into updateResponseList(String).
     */
    public void updateResponseList(double latitude, double longitude)
    {
        processRequest(new Prefs(mContext).getGeocodeUrl(), new GeocodeLoader(latitude, longitude, mZoneErrorHandler, mContext));
    }
    
    private void processRequest(String url, UrlLoader payLoader)
    {
        // Exact class match, so only a plain GeocodeLoader takes the geocode listener.
        final boolean isGeocode = payLoader.getClass().equals(GeocodeLoader.class);
        
        // Any new request cancels a running load and takes its place: the newest location or
        // address is the one whose stores are shown.
        if (mUrlLoader != null && mUrlLoader.isLoading())
        {
            mUrlLoader.cancel();
            if (isGeocode)
            {
                // The address of the cancelled load is forgotten, so a later request for it is not
                // skipped.
                mLastLocation = "";
            }
        }
        // The listener chosen decides where the DATA event goes: a postal code re-enters the
        // address path, and a store list goes to bubbleUpdate.
        payLoader.addEventListener(isGeocode ? mGeocodeDataEventListener : mStoreDataEventListener, DataEvent.DATA);
        payLoader.load(url, null);
        
        mUrlLoader = payLoader;
    }
    
    private void dispatchProgressEvent(String state)
    {
        NotificationCenter.getInstance().dispatchEvent(new ProgressEvent(state));
    }
    
    public void setSuccessObserver(Observer observer)
    {
        mSuccessObserver = observer;
    }
    
    public void setErrorObserver(Observer observer)
    {
        mErrorObserver = observer;
    }
    
    /**
     * Created lazily and then kept, so callers always get the same list object, refilled in place
     * by bubbleUpdate.
     */
    public List<StoreInfoResponseData> getResponseDataList()
    {
        if (mResponseDataList == null)
        {
            mResponseDataList = new ArrayList<StoreInfoResponseData>();
        }
        
        return mResponseDataList;
    }
    
    /**
     * Removes all observers, cancels any load and forgets the last address, so nothing is reported
     * after this and the same address can be loaded anew.
     */
    public void release()
    {
        this.deleteObservers();
        
        mSuccessObserver = null;
        mErrorObserver = null;
        
        if (mUrlLoader != null)
        {
            mUrlLoader.cancel();
            mUrlLoader = null;
            mLastLocation = "";
        }
    }
    
    public void bubbleUpdate(List<StoreInfoResponseData> argData)
    {
        // The list is refilled in place, so anyone holding getResponseDataList() sees the new
        // stores. The observer's update gets a null argument.
        getResponseDataList().clear();
        getResponseDataList().addAll(argData);
        
        if (mSuccessObserver != null)
        {
            mSuccessObserver.update(this, null);
        }
        
        // Clearing the loader, while mLastLocation still holds the address, makes repeated
        // requests for that address be skipped.
        mUrlLoader = null;
        dispatchProgressEvent("com.evdaro.zone.lib.core.events.ProgressEvent.COMPLETE");
    }
    
    protected boolean isConnected()
    {
        ConnectivityManager connMan = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        // A network counts only if one is active and it reports itself connected.
        return connMan.getActiveNetworkInfo() != null && connMan.getActiveNetworkInfo().isConnected();
    }
    
    public class GeocodeDataEventListener extends DataEventListener<String>
    {
        @Override
        public void receiveEvent(Event argEvent)
        {
            super.receiveEvent(argEvent);
            // An empty code leads to the ZoneError.101 fault in updateResponseList.
            updateResponseList(mData);
        }
    }
    
    public class StoreDataEventListener extends DataEventListener<List<StoreInfoResponseData>>
    {
        @Override
        public void receiveEvent(Event argEvent)
        {
            super.receiveEvent(argEvent);
            
            // An empty or null list does not notify the observer and does not clear mUrlLoader.
            if (mData != null && mData.size() >= 1)
            {
                bubbleUpdate(mData);
            }
        }
    }
}
