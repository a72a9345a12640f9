/*
 * Implements the default carrier zone. On create it wipes all zone data when the stored reseller
 * ID differs from the current one. It then registers the feed listener, the activate action
 * handler, a connectivity-test page item type and the carrier brand loader. Static helpers read
 * device identity through Prefs: isFactoryDefault drives onLaunch's redirect to the activation
 * page, and setFactoryDefault writes values with the same six-zero prefix and then reboots.
 * hexMeidToDec serves both getMeid and setFactoryDefault. isResellerSupported matches the reseller
 * ID against CarrierBrand data and falls back to the NAI check in isMVNO.
 */
package com.evdaro.zone.lib.carrier;

import android.content.Context;
import android.content.Intent;

import com.evdaro.internal.Platform;
import com.evdaro.internal.SystemProperties;
import com.evdaro.internal.SystemPropertiesException;
import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.CoreZoneParser;
import com.evdaro.zone.lib.core.FeedUpdateListener;
import com.evdaro.zone.lib.core.FeedUpdateService;
import com.evdaro.zone.lib.core.LaunchZone;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.Zone;
import com.evdaro.zone.lib.core.Zones;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.RefreshAction;
import com.evdaro.zone.lib.core.data.AccountData;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Default Carrier Zone. All carrier zones should extend this class
 * default behavior is to do nothing.
 */
public class CarrierZone implements Zone, FeedUpdateListener {
	
	private static Logger log = Logger.getLogger(CarrierZone.class);

	/**
	 * Prefix that marks an MDN or MSID as uninitialized; setFactoryDefault writes values starting
	 * with it, so isFactoryDefault reports true after the reboot.
	 */
	private static final String SIX_ZEROS = "000000";

	private static boolean sIsFactoryDefault = false;
	/**
	 * Holds the value last passed to setAvailablePrlVersion, with the text "null" stored as a real
	 * null.
	 */
	private static String sAvailablePrlVersion;
	private static boolean sIsDebugBuild = false;
	
	public static void setDebugBuild(boolean isDebugBuild){
		sIsDebugBuild = isDebugBuild;
	}

	@Override
	public void onBoot(Context context, Intent boot) {
		log.debug("####################### CarrierZone::onBoot #######################");
		// Does nothing but should be implemented by CarrierZone
	}
	
	@Override
	public void onCreate(Context context) {
		log.debug("########CarrierZone.onLaunch()");
		
		//
		// Detect reseller change and clear ALL data.
		//
		Prefs prefs = new Prefs(context);
		try {
			String newResellerId = prefs.getResellerId();
			String lastResellerId = prefs.getLastResellerId();
			// An empty stored ID means first run, so the current ID is only recorded. Any other
			// mismatch clears every zone's data before recording the new ID, so the wipe happens
			// once per change. Failures are logged and startup continues.
			if(Util.isNonEmptyString(lastResellerId)){
				if(!lastResellerId.equals(newResellerId)){
					//
					// Reseller ID has changed, wipe the slate clean!!
					//
					Zones zones = new Zones();
					zones.clearData(context);
					// Recorded only after clearing, so if clearData throws, the old ID stays and
					// the wipe is tried again on the next create.
					prefs.setLastResellerId(newResellerId);
				}
			}else{
				//
				// We have no last reseller yet, remember the current one.
				//
				prefs.setLastResellerId(newResellerId);
			}
		} catch (Exception e) {
			log.error("Unable to get SystemProperties alpha", e);
		} catch (Throwable t) {
			log.warn("Unable to get SystemProperties beta", t);
	    }		
		
		//
		// Register for feed update events
		//
		FeedUpdateService.addUpdateListener(this);
		
		//
		// Setup an custom action tag handler.
		//
		Action.instance().installActionHandler(Constants.ACTION_ACTIVATE, new ActivateDeviceActionHandler());
		
		//
		// Register the new connectivity test item factory
		//
		PageItemFactory.addType("connectivity_test", new ConnectivityTestItem.Factory());
		
		//
		// Load the Carrier Brand settings
		//
		CarrierBrand.initialize(context, false);
        CoreZoneParser.addJsonLoader("carrier_data", new CarrierBrand.Loader());
		// instance() is read only after initialize(context, false) above. isCheckAccount then
		// decides whether account data is added to the refresh handlers.
		final CarrierBrand cb = CarrierBrand.instance();
		//
		// Check CheckAccount
		//
		if(cb.isCheckAccount()){
			RefreshAction.addRefreshHandler(new AccountData.RefreshAccountData());
		}
		//
		// Register to get content updates.
		//
		FeedUpdateService.addUpdateListener(this);
	}

	@Override
	public void onLaunch(Context context) {
		// Only a factory-default device gets a launch intent here; it opens the care intercept on
		// the activation page with the audio message turned off.
		if(isFactoryDefault(context)){
			//
			// Launch the ActivateDevice page directly without audio
			// on a device with no min/mdn.
			//
			Intent intent = new Intent(context,CareInterceptActivity.class);
			intent.putExtra(Constants.EXTRA_PLAY_AUDIO_MESSAGE, false);
			intent.putExtra(Constants.EXTRA_CARE_PAGE, Constants.PAGE_ACTIVATE_DEVICE);
			LaunchZone.setLaunchIntent(intent);
		}
	}

	@Override
	public void exportData(Context context, File destPath) {
		//
		// We export nothing.
		//
	}

	/**
	 * Re-initializes CarrierBrand with the flag set to true, unlike the call in onCreate.
	 */
	@Override
	public void clearData(Context context) {
		//
		// We are told to clear data by CoreZone.  Reset the Carrier Brand settings
		//
		CarrierBrand.initialize(context, true);
	}
	
	
	/**
	 * Determine if min/mdn are uninitialized.
	 * @param context
	 * @return
	 */
    public static boolean isFactoryDefault(Context context){
    	// Starts true, so any failure reading the MDN or MSID, including a null value, reports the
    	// device as factory default. For example, an MDN of "0000001234" returns true even when
    	// the MSID is set.
    	boolean rval = true;
    	Prefs prefs = new Prefs(context);
		try {
			String mdn = prefs.getMdn();
			String msid = prefs.getMsid();
			if(mdn.startsWith(SIX_ZEROS) || msid.startsWith(SIX_ZEROS)){
				rval = true;
			}else{
				rval = false;
			}
		} catch (Exception e) {
			log.error("Unable to get SystemProperties alpha", e);
		} catch (Throwable t) {
			log.warn("Unable to get SystemProperties beta", t);
		}
    	return rval;
    }
    
	public static String getMeid(Context context, boolean hex){
	    // With hex set, the stored MEID is returned upper-cased; otherwise hexMeidToDec converts
	    // it. Any exception, such as a null or too-short MEID, yields the empty string.
	    Prefs prefs = new Prefs(context);
    	String meidStrTxt = "";
		try {
			String meidStr = prefs.getMeidString();
			if(hex) {
				meidStrTxt = meidStr.toUpperCase();
			} else {
				meidStrTxt = hexMeidToDec(meidStr);
			}
		} catch (Exception e) {}
    	return meidStrTxt;
    }

    /**
     * Splits the hex MEID after its first 8 characters, converts each part to decimal, and
     * left-pads the first part to 10 digits and the second to 8. For example, "A1000000ABCDEF"
     * gives 2701131776 and 11259375, so the result is "270113177611259375". Input under 8
     * characters throws from substring; exactly 8 leaves an empty second part that parseInt
     * rejects; a second part above 7FFFFFFF overflows int and throws.
     */
    public static String hexMeidToDec(String meidHex) {
  		StringBuilder part1 = new StringBuilder(meidHex.substring(0,8));
  		StringBuilder part2 = new StringBuilder(meidHex.substring(8));
  		
  		// Long is needed because 8 hex digits can exceed the int range, as 0xA1000000 does.
  		part1.replace(0, part1.length(), Long.toString(Long.parseLong(part1.toString(), 16)));
  		part2.replace(0, part2.length(), Integer.toString(Integer.parseInt(part2.toString(), 16)));
 
  		while (part1.length() < 10 ){
  			part1.insert(0, "0");
  		}

  		while (part2.length() < 8 ){
  			part2.insert(0, "0");
  		}

  		for (int i = part2.length(); i < 6 ; i++) {
  			part2.insert(0, "0");
  		}

  		return (part1.toString() + part2.toString());
  	  }
    
    public static void setFactoryDefault(Context cx) {
    	
		final SystemProperties sp = new SystemProperties(cx);

    	// Reset the properties to factory default values and reboot
		try {
			// Keeps only the last four decimal digits of the converted MEID and writes them after
			// six zeros to two properties; for example, a decimal MEID ending in 1375 yields
			// "0000001375". Two other properties are then blanked and the device reboots. Since
			// reboot comes last in the try, any earlier failure is logged and no reboot happens.
			String MEID=sp.getString(30);
			String decMEID=hexMeidToDec(MEID);
			MEID=decMEID.substring(decMEID.length()-4);
			sp.setString(1, "000000"+MEID);
  		    sp.setString(35, "000000"+MEID);
			sp.setString(2,"");
			sp.setString(43, "");
			Platform pf = new Platform(cx);
			pf.reboot();
		} catch (SystemPropertiesException e) {
			log.error("System Prop error",e);
		} catch (Throwable t) {
			log.error("Set Factory Default",t);
		}
    }
    //
    // Available software information.
    //
    public static void setAvailablePrlVersion(final String availablePrlVersion){
    	// Only the literal text "null" becomes a real null; a null argument is stored as is.
    	if (availablePrlVersion !=null && availablePrlVersion.equals("null")) {
        	sAvailablePrlVersion = null;
    	} else {
        	sAvailablePrlVersion = availablePrlVersion;
    	}
    }
    public static String getAvailablePrlVersion(){
    	return sAvailablePrlVersion;
    }

	/**
	 * Both feed callbacks do nothing here, and the error callback always returns false.
	 */
	@Override
	public void onFeedUpdate(boolean manualUpdate, int updateType) { 
	}
	
	@Override
	public boolean onFeedUpdateError(boolean manualUpdate, int updateType, String errorMsg) {
		return false;
	}
	
    /**
     * Is the reseller ID of this build supported by this carriers brand settings
     * file?
     * @param context
     * @return yes or no
     */
    public static boolean isResellerSupported(Context context){
    	// Matching is case-insensitive and skips empty candidates, stopping at the first hit.
    	boolean rval = false;
    	Prefs prefs = new Prefs(context);
    	try {
			String resellerId = prefs.getResellerId();
			log.info("Reseller ID:" + resellerId);
			if(Util.isNonEmptyString(resellerId)){
				CarrierBrand cb = CarrierBrand.instance();
				log.info("CarrierBrand version: " + cb.getVersion());
				String[] data = cb.getResellerID();
				log.debug("CarrierBrand reseller data: " + data);
				if(data != null){
					for(int i=0; i<data.length; i++){
						String id = data[i];
						log.debug("resellerId candidate:" + id);
						if(Util.isNonEmptyString(id)){
							if(resellerId.equalsIgnoreCase(id)){
								rval = true;
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			log.error("Unable to retrieve resellerId:", e);
		} catch (Throwable t) {
			log.error("Unable to retrieve resellerId:", t);
		}	
    	
    	// No match, an empty reseller ID or an exception all lead here. The reseller then counts
    	// as supported unless isMVNO reports true.
    	if(!rval){
    		log.error("Fallback: checking NAI just in case.");
    		if(isMVNO(context)){
    			rval = false;
    		}else{
    			rval = true;
    		}
    	}
    	
    	log.info("isResellerSupported: " + rval);
    	return rval;
    }
    
    /**
     * Is this an MVNO account based on the NAI?
     * @param context
     * @return
     */
    @Deprecated
    public static boolean isMVNO(Context context){
	    Prefs prefs = new Prefs(context);
	    boolean isMVNO = isMVNO(prefs.getNai());
	    return isMVNO;
    }

    /**
     * Is this an MVNO account based on the NAI?
     * @param nai
     * @return
     */
    @Deprecated
    public static boolean isMVNO(String nai){
    	// The NAI is lowercased and searched for an "@" realm ending in the fixed domain. The
    	// captured label is greedy, so it can include dots, and it marks an MVNO unless it
    	// contains either excluded substring. No match or an empty NAI returns false.
    	boolean isMVNO = false;
    	
    	if(Util.isNonEmptyString(nai)){
    		nai = nai.toLowerCase();
    		Pattern p = Pattern.compile("\\@(\\S+)\\.sprintpcs\\.com");
    		Matcher m = p.matcher(nai);
    		if(m.find()){
    			String mName = m.group(1);
    			if(mName!=null && mName.length()>0){
    				//First check for virgin/boost
    				if(!mName.contains("boost") && !mName.contains("virgin")){
    					isMVNO = true;
    				}else{
    					isMVNO = false;
    				}
    			}
    		}
    	}	
    	return isMVNO;
	}
	
}
