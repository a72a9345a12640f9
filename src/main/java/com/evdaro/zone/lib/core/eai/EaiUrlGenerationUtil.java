package com.evdaro.zone.lib.core.eai;

import android.content.Context;

import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.deviceauth.Util;
import com.evdaro.zone.lib.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.log4j.Logger;

/**
 * URL creation utility for composing EAI request URLs.
 */
public class EaiUrlGenerationUtil {
    private static final String SERVICE_PARAM = "service";
    private static final String ACTION_PARAM = "action";
    protected static Logger sLog = Logger.getLogger(EaiUrlGenerationUtil.class);

    /**
     * Gets the base EAI URL without params
     * 
     * @return
     */
    public static String getBaseUrl(Context context) {
        return context.getResources().getString(R.string.zone_sg_eai_url);
    }

    /**
     * Appends the URL-encoded param and value to the given url
     * 
     * @param url
     * @param param
     * @param value
     * @return
     */
    public static String addParam(String url, String param, String value) {
        try {
            // Always prefixes "&", so url must already hold a query string. For example,
            // ("u?service=s", "action", "get list") gives "u?service=s&action=get+list". UTF-8 is
            // always supported, so url comes back unchanged only in theory.
            url += "&" + URLEncoder.encode(param, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            sLog.warn("addParam Failed: " + ex.toString());
        }
        return url;
    }

    /**
     * Adds the action param to the given baseUrl
     * 
     * @param baseUrl
     * @param value
     * @return
     */
    public static String addActionParam(String baseUrl, String value) {
        return addParam(baseUrl, ACTION_PARAM, value);
    }

    /**
     * Adds the service param to the given baseUrl
     * 
     * @param baseUrl
     * @param value
     * @return
     */
    public static String addServiceParam(String baseUrl, String value) {
        return addParam(baseUrl, SERVICE_PARAM, value);
    }

    /**
     * Adds the authentication data to the given url
     * 
     * @param context
     * @param url
     * @return
     */
    public static String getAuthUrl(Context context, String url) {
        return Util.addAuthData(context, url);
    }
    
    /**
     * Get the action param value from the passed url
     * 
     * @param url
     * @return
     */
    public static String getActionParam(String url) {
        String actionParamValue = "";
        
        // Uses the first occurrence of "action" anywhere in url and skips one character for "=".
        // The value runs to the next "&" or the end and stays URL-encoded. For example,
        // "u?service=s&action=getList&x=1" gives "getList". Null or invalid urls give "".
        if ((Utils.isStringValid(url)) && (url.indexOf(ACTION_PARAM) != -1)) {            
            int startIndex = url.indexOf(ACTION_PARAM);
            int endIndex = url.indexOf("&", startIndex);
            if (endIndex == -1) {
                endIndex = url.length();
            }
            actionParamValue = url.substring(startIndex + ACTION_PARAM.length() + "=".length(), endIndex);
        }
        
        return actionParamValue;
    }

}
