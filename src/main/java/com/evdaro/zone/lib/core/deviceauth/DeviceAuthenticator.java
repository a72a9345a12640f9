/*
 * Builds and checks device tokens that bind a lowercased NAI to a timestamp, encrypted with a key
 * derived from the device MEID. createAuthToken joins the NAI and a formatted time with "/".
 * generateKey stretches or cuts the lowercased MEID to 32 characters, getBitString turns that into
 * a string of 0/1 digits, and both go to the AES class. validateAuthToken derives the same key,
 * decrypts, checks the NAI and then whether the timestamp lies within a window of the given time.
 * The reason for a failed check stays in mLastAuthenticationError until the next validation.
 */
package com.evdaro.zone.lib.core.deviceauth;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class DeviceAuthenticator
{
   /**
    * Both creation and validation use this pattern, so a token's timestamp parses back. It has
    * second precision and contains no "/", so the timestamp is always the single token after the
    * NAI.
    */
   private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss Z";
    /**
     * Null after a successful validation, otherwise the reason for the latest failure;
     * createAuthToken never changes it.
     */
    private String mLastAuthenticationError = null;

    public String getLastAuthenticationError()
    {
        return mLastAuthenticationError;
    }
    
    /**
     * Creates an authentication token using the given information.
     * 
     * @param nai Network Access Identifier of the user
     * @param meid hexadecimal MEID.
     * @param dateTime Date and Time stamp for the token creation
     * @return Returns a encrypted string.
     */
	public String createAuthToken(String nai, String meid, Date dateTime)
	{
		AES aes = new AES(8);

		// Example: NAI "Ab@X" gives "ab@x/" followed by the formatted time. Milliseconds are
		// dropped here, so validation compares against a time truncated to the second.
		String inputStr = nai.toLowerCase() + "/" + new SimpleDateFormat(TIMESTAMP_FORMAT).format(dateTime);	    
	    String encryptionKey = generateKey(meid.toLowerCase());

	    // The MEID is lowercased before key derivation here and in validateAuthToken, so one MEID
	    // written in any letter case gives the same key.
	    String bitStr = getBitString(encryptionKey);		// Get bit string from MEID

		return aes.encrypt(inputStr, bitStr, 256);
	}

	/**
     * Validate an authentication token using the given information.
     * 
     * @param authToken The token to analyze
     * @param nai Network Access Identifier of the user
	 * @param meid MEID of the device.
	 * @param dateTime Current date and time to compare the token's timestamp with
	 * @param timeWindow Maximum allowed difference between the timestamps, in milliseconds
	 * @return true if the token is valid; otherwise the reason is in getLastAuthenticationError()
	 */
    public boolean validateAuthToken(String authToken, String nai, String meid, Date dateTime, long timeWindow)
    {
        // Cleared first so that a success leaves no stale reason from an earlier call.
        mLastAuthenticationError = null;
        nai = nai.toLowerCase();
        AES aes = new AES(8);

        String encryptionKey = generateKey(meid.toLowerCase());

        String bitStr = getBitString(encryptionKey);		// Get bit string from MEID

        String t = aes.decrypt(authToken, bitStr, 256);

        // StringTokenizer skips empty tokens, so an empty decryption result or one made only of
        // slashes ends in the "No data" branch.
        StringTokenizer st = new StringTokenizer(t, "/");

        if (!st.hasMoreTokens())
        {
            mLastAuthenticationError = createExceptionMessage(authToken, nai, meid, t, "No data");
            return false;
        }

        String decryptedNai = st.nextToken();

        // Both sides are lowercase at this point, so the NAI match ignores case, as token creation
        // does.
        if (!decryptedNai.equals(nai))
        {
            mLastAuthenticationError = createExceptionMessage(authToken, nai, meid, t, "Invalid NAI '" + decryptedNai + "'");
            return false;
        }
        if (!st.hasMoreTokens())
        {
            mLastAuthenticationError = createExceptionMessage(authToken, nai, meid, t, "No timestamp");
            return false;
        }

        String decryptedTimestamp = st.nextToken();
        Date decryptedDate;
        try
        {
            decryptedDate = new SimpleDateFormat(TIMESTAMP_FORMAT).parse(decryptedTimestamp);
        }
        catch (ParseException e)
        {
            // Unlike the other failures, this message holds only the parse error, without the
            // token, NAI or MEID.
            mLastAuthenticationError = e.toString();
            return false;
        }

        long diff = dateTime.getTime() - decryptedDate.getTime();
        // Both directions count and the limit is inclusive. With a window of 30000, a token
        // stamped 10:00:00 passes at 10:00:30.000 and fails at 10:00:30.001. A token stamped in
        // the future is judged the same way.
        if (Math.abs(diff) > timeWindow)
        {
            mLastAuthenticationError = createExceptionMessage(authToken, nai, meid, t, 
                    "Decrypted Timestamp (" + decryptedTimestamp + ") more than " + timeWindow + " ms away from current timestamp (" + dateTime + ")");
            return false;
        }

        return true;
    }

    private static String createExceptionMessage(String authToken, String nai, String meid, String t, String string)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("Auth Token '");
        builder.append(authToken);
        builder.append("' decrypted to '");
        // The decrypted text is shown in hex so that unprintable bytes from a wrong key stay
        // readable in the message.
        builder.append(Util.toHexString(t));
        builder.append("' with nai='");
        builder.append(nai);
        builder.append("', meid='");
        builder.append(meid);
        builder.append("': ");
        builder.append(string);
        return builder.toString();
    }

    // Brings the MEID to exactly 32 characters: shorter input is extended
	// by repeating its own start, longer input is cut, empty input gets
	// a fixed fallback key
    private String generateKey(String meid)
    {
        String key;
        int meidLength = meid.length();
        if (meidLength <= 0)
        {
        	key = "ThisIsA32CharacterInvalidKey1234";
        }
        else if (meidLength < 32)
        {
        	key = meid;
        	// Math.min keeps each step from passing 32. Example: a 14-character MEID grows to 28
        	// by appending all 14, then to 32 by appending the first 4 of the 28-character key. A
        	// 20-character MEID takes one step that appends its first 12.
        	while (meidLength != 32)
        	{
        		key = key + key.substring(0, Math.min(meidLength, 32 - meidLength));
        		meidLength = key.length();
        	}
        }
        else if (meidLength > 32)
        {
        	key = meid.substring(0, 32);
        }
        else
        {
        	key = meid;
        }
		
    	return key;
    }

	/**
	 *  Turn each character into eight '0'/'1' digits, least significant bit first
	 */
	private static String getBitString(String meid)
	{
		int currPos;
        StringBuffer val = new StringBuffer(meid.length());

		for (int i = 0; i < meid.length(); i++)
		{
			currPos = 8;
			
			for (int j = 0; j < 8; j++)
			{
				// currPos runs from 8 down to 1, which makes bitPos 0, 1, ..., 7 after the flip,
				// so the shifts rise from the lowest bit.
				int bitPos = currPos % 8;
				
				if (bitPos != 0)
				{
					bitPos = 8 - bitPos;
				}
	
				// Only the low 8 bits of each char are read. Example: 'a' is 0x61, binary
				// 01100001, which gives "10000110". A 32-character key gives 256 digits, the same
				// count passed to encrypt.
				val.append((meid.charAt(i) >> bitPos) & 1);
				
				currPos--;
			}
		}

        return val.toString();
	}
	
	// Convert a hex string to a byte array
	// Must have even number of chars in string
	private static byte[] hexStringToByteArray(String s) 
	{
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) 
		{
			// Each pair of characters fills one byte, high nibble first. Example: "1f" gives (1 <<
			// 4) + 15 = 31.
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i+1), 16));
		}

		return data;
	} 
}
