/*
 * Static helpers for string, email, phone and hex-colour checks, a random index, an airplane-mode
 * prompt and a value read from Prefs. It also runs a background reverse geocode whose postal code
 * is delivered to the caller's Handler as a ZIP_CODE_RESULT message instead of being returned.
 */
package com.evdaro.zone.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.AirplaneModeActivity;
import com.evdaro.zone.lib.core.Prefs;

import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils
{

	public static final String SEARCH_SEPARATOR = "|search:=";
	public static final String PROD_ZONE_PACKAGE_NAME = "com.evdaro.zone";
	public static final String QUERY_SEPERATOR = "?";
	public static final String KEY_VALUE_SEPERATOR = "=";
	public static final String PARAM_SEPERATOR = "&";
	public static final String EMPTY_STRING = "";

	private static final String HEX_PATTERN = "^#?([A-Fa-f0-9]{8}|[A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$";


	private static Pattern sPattern;
	private static Matcher sMatcher;



	/**
	 * The what code of each Message that getAddress sends to its handler.
	 */
	public static final int ZIP_CODE_RESULT = 100;

    /**
     * True only for a non-null string of length at least one.
     */
    public static final boolean isStringValid(String origString)
    {
        boolean ret = false;

        if (origString != null)
        {
            if (origString.length() > 0)
            {
                ret = true;
            }
        }

        return ret;
    }


    public static final void checkAirplaneMode (Activity context)
    {
    	if (Util.isAirplaneMode(context))
    	{
    		Intent intent = new Intent (context, AirplaneModeActivity.class);
    		// Request code 1234 identifies this launch in the calling activity's onActivityResult.
    		context.startActivityForResult(intent, 1234);
    	}
    }


	/**
	 * Returns null at once; the postal code arrives later on the handler, so callers must read it
	 * from the message.
	 */
	public static String getAddress(final Context context, final Handler handler, final double latitude, final double longitude) {

		// zipcode
		String zipcode = null;

		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... arg0) {
				String res = null;

				// try to get zipcode 5 times before return an error
				for (int i = 0; i < 5; i++) {

					// Any exception, such as get(0) on an empty address list, moves on to the next
					// of the five attempts; a latitude and longitude both exactly 0.0 show a toast
					// and skip geocoding for that attempt.
					try {

						Geocoder geocoder = new Geocoder(context);

						if (latitude == 0.0 && longitude == 0.0) {
							// no current lat/lon, pop error, retry.
							Toast.makeText(context, "latitude and longitude are null", Toast.LENGTH_LONG).show();
							continue;
						}
						// get address, only one
						List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
						// can have multiple address, return error onfailure
						Address addr = addresses.get(0);
						// should only be 1 zipcode
						res = addr.getPostalCode();

						// create handler message for results
						Message msg = Message.obtain();
						// set message to zip code result
						msg.what = ZIP_CODE_RESULT;
						// zipcode
						msg.obj = res;
						// send result
						handler.sendMessage(msg);

						// The success path sends its message and returns, so the null-result
						// message below goes out only after all five attempts fail.
						return res;
					} catch (Exception ex) {
						ex.printStackTrace();

					}
				}

				// all attempts failed, report a null zip code result
				Message msg = Message.obtain();
				msg.what = ZIP_CODE_RESULT;
				msg.obj = null;
				handler.sendMessage(msg);

				return null;
			}

		};

		task.execute();

		return zipcode;
	}

	public static boolean isHexColorValid(String hexColorCode)
	{
		boolean isValid = false;

		// Accepts an optional leading '#' and exactly 3, 6 or 8 hex digits: "#FFF" and "80FF0000"
		// match, but "#FFFF" does not.
		sPattern = Pattern.compile(HEX_PATTERN);

		sMatcher = sPattern.matcher(hexColorCode);

		isValid = (sMatcher.matches()) ? true : false;

		return isValid;
	}

    public static int randomizeItem (int size)
    {
    	Log.e("randomize size", "" + size);
    	Random rand = new Random();
    	// Returns 0 to size - 1; Random.nextInt throws IllegalArgumentException when size is zero
    	// or negative.
    	return  rand.nextInt(size);
    }

    public static boolean isEmailValid(String email)
	{
		boolean isValid = false;

		if (Utils.isStringValid(email))
		{
			isValid = Patterns.EMAIL_ADDRESS.matcher(email).matches();
		}

		return isValid;
	}

	public static boolean isPhoneValid(String number)
	{
		boolean isValid = false;

		if (Utils.isStringValid(number))
		{
			// Separators are stripped before counting, so "(555) 123-4567" becomes "5551234567",
			// which has ten characters and passes.
			number = PhoneNumberUtils.stripSeparators(number);
			isValid = number.length() == 10;
		}

		return isValid;
	}



	public static final String getMdn(Context context)
	{
		Prefs prefs = new Prefs(context);

		return prefs.getMdn();
	}

}
