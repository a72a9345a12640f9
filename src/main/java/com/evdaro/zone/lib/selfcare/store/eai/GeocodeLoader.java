/*
 * Turns a latitude and longitude into a postal code. prepareUrl puts the coordinates into the
 * {latitude} and {longitude} placeholders of the request URL. onResultSuccess reads the first
 * result's address components, takes the short_name of a component whose first type is
 * postal_code, and dispatches a DataEvent with that code. If parsing fails, the event carries an
 * empty string.
 */
package com.evdaro.zone.lib.selfcare.store.eai;

import android.content.Context;
import android.util.Log;

import com.evdaro.zone.lib.core.error.IZoneErrorHandler;
import com.evdaro.zone.lib.core.events.DataEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocodeLoader extends UrlLoader
{
    private double mLatitude;
    private double mLongitude;
    
    public GeocodeLoader(double latitude, double longitude, IZoneErrorHandler errorHandler)
    {
        super(errorHandler);
        
        mLatitude = latitude;
        mLongitude = longitude;
    }
    
    public GeocodeLoader(double latitude, double longitude, IZoneErrorHandler errorHandler, Context context)
    {
        super(errorHandler, context);
        
        mLatitude = latitude;
        mLongitude = longitude;
    }
    
    @Override
    public void onResultSuccess(String data)
    {
        String code = "";
        
        try
        {
            JSONObject jsonObject = new JSONObject(data);
            // Only the first result is examined. An empty or missing "results" array throws here
            // and leaves the code empty.
            JSONArray componentList = jsonObject.getJSONArray("results").getJSONObject(0).getJSONArray("address_components");
            
            int len = componentList.length();
            
            // The loop does not stop at a match, so if several components qualify, the last one
            // wins. Only types[0] is tested: ["postal_code"] matches, ["political","postal_code"]
            // does not.
            for (int i = 0; i < len; i++)
            {
                JSONObject component = componentList.getJSONObject(i);
                JSONArray types = component.getJSONArray("types");
                String type = types.getString(0);
                
                if (type != null && type.equals("postal_code"))
                {
                    code = component.getString("short_name");
                }
            }
        }
        catch (JSONException e)
        {
            Log.e("SelfCareMapActivity", e.getMessage());
        }

        // Dispatched even after a parse error. StoreInfoConsumer then passes the empty code to
        // updateResponseList(String), which turns it into a fault event.
        DataEvent<String> evt = new DataEvent<String>(DataEvent.DATA, code);
        evt.setTarget(this);
        
        mLoading = false;
        
        dispatchEvent(evt);
    }
    
    @Override
    protected String prepareUrl(String url)
    {
        // Double.toString gives "38.9" for 38.9, but exponent form such as "1.0E-4" for very small
        // magnitudes.
        url = url.replace("{latitude}", Double.toString(mLatitude));
        url = url.replace("{longitude}", Double.toString(mLongitude));
        
        return url;
    }
}
