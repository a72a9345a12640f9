/*
 * Helper routines for the device-auth code and its callers: lowercase hex encoding, replacement of
 * NAI, MDN and auth-token markers in URIs, an MD5 hex digest of the stored NAI, and DES encryption
 * to a file or decryption of a stream into text. addAuthData reads the NAI, MDN and MEID from
 * Prefs only when a marker may be present. It calls DeviceAuthenticator.createAuthToken only for
 * the token marker.
 */
package com.evdaro.zone.lib.core.deviceauth;

import android.content.Context;
import android.net.Uri;

import com.evdaro.zone.lib.core.Prefs;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.log4j.Logger;

/**
 * General Utilities
 *
 */
public class Util {

    /**
     * Indexed by a nibble value from 0 to 15, so the hex output is always lowercase.
     */
    private static final byte[] HEX_CHAR_TABLE = {(byte) '0', (byte) '1',
    (byte) '2', (byte) '3', (byte) '4', (byte) '5', (byte) '6', (byte) '7',
    (byte) '8', (byte) '9', (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd',
    (byte) 'e', (byte) 'f'};

    private static final String ALGORITHM = "DES";

	//Hexes map byte arrays to their hex equivalent strings
    public static String toHexString(byte[] raw) throws UnsupportedEncodingException {
        byte[] hex = new byte[2 * raw.length];

        int index = 0;

        for (byte b : raw) {
			// The mask stops sign extension: byte -1 becomes 255 and prints as "ff" instead of
			// giving a negative index. Example: 0x4A gives "4a".
			int v = b & 0xFF;
			hex[index++] = HEX_CHAR_TABLE[v >>> 4];
			hex[index++] = HEX_CHAR_TABLE[v & 0xF];
        }

        return new String(hex, "ASCII");
    }

	//Helper to allow Strings to be used directly
    public static String toHexString(String raw) {
        String result=null;

        try
        {
        	// Takes the bytes in the platform default charset. If the ASCII conversion throws, the
        	// exception is swallowed and null is returned.
        	result = Util.toHexString(raw.getBytes());
        }
        catch (UnsupportedEncodingException e) {
        }

        return result;
    }

    //Auth Data Marker Strings
    private static final String NAI_AUTH_TOKEN_PATTERN = "%NAI_AUTH_TOKEN%";
    private static final String MDN_PATTERN = "%MDN%";
    private static final String NAI_PATTERN_PREFIX = "%NAI";
    private static final String NAI_PATTERN = "%NAI%";

    private static Logger log=Logger.getLogger(Util.class);

    /**
     * Add authorization data to the specified uri.
     *
     * @param context
     * @param uri
     * @return the uri with the markers replaced, or the given uri if nothing changed
     */
    public static Uri addAuthData(Context context, Uri uri)
    {
        String uriString=uri.toString();
        String result=addAuthData(context, uriString);
        // A reference check is enough here. The String overload returns its argument itself unless
        // a replace ran, and each replace builds a new string, so only a changed URI is parsed
        // again.
        if(uriString != result)
        {
		    return Uri.parse(result);
        }
        else
        {
        	return uri;
        }
    }

    /**
     * Add authorization data to the specified String representation of a uri.
     *
     * @param context
     * @param uriString
     * @return the uri string with the markers replaced
     */
    public static String addAuthData(Context context, String uriString)
    {
        // "%NAI" is a prefix of both "%NAI%" and "%NAI_AUTH_TOKEN%", so this one test covers every
        // marker. Without a marker, Prefs is never read.
        if(uriString.contains(NAI_PATTERN_PREFIX) || uriString.contains(MDN_PATTERN))
        {
	    	Prefs prefs = new Prefs(context);
	    	String nai = prefs.getNai();
	    	String encodedNai=nai;
	        try
	        {
				// Only the %NAI% replacement uses this encoded form; the token below is built from
				// the raw NAI. If encoding fails, the raw NAI is used for %NAI% too.
				encodedNai = URLEncoder.encode(nai, "UTF-8");
			}
	        catch (UnsupportedEncodingException e)
	        {
	        	log.error("Encoding token", e);
			}

	    	if(uriString.contains(NAI_PATTERN))
	    	{
	    		// replace substitutes every occurrence. "%NAI%" never matches inside
	    		// "%NAI_AUTH_TOKEN%", so the token marker survives this step.
	    		uriString = uriString.replace(NAI_PATTERN, encodedNai);
	    	}

	    	if(uriString.contains(MDN_PATTERN))
	    	{
	    		String mdn = prefs.getMdn();
	    		uriString = uriString.replace(MDN_PATTERN, mdn);
	    	}

	    	if(uriString.contains(NAI_AUTH_TOKEN_PATTERN))
	    	{
		    	DeviceAuthenticator esnAuthenticator = new DeviceAuthenticator();
	        	String meid = prefs.getMeidString();

	        	Date now = new Date();
				// If token creation throws, the error is logged and the marker stays in the
				// returned string.
				try
				{
					String authToken = esnAuthenticator.createAuthToken(nai, meid, now);
		    		uriString = uriString.replace(NAI_AUTH_TOKEN_PATTERN, authToken);
				}
				catch (Exception e)
				{
					log.error("Exception - Couldn't create NAI_AUTH_TOKEN", e);
				}
	    	}
        }

        return uriString;
    }

    public static String getEncryptionKey(Context context)
    {
    	String naiToMD5hash = null;
    	Prefs prefs = new Prefs(context);
		String nai = prefs.getNai();
        // Without a stored NAI the key is null; otherwise it is the 32-character hex MD5 of the
        // NAI.
        if(nai!=null){
        	naiToMD5hash = Util.convertToMD5(nai);
        }
        return naiToMD5hash;
    }

    public static String convertToMD5(String base) {
        String md5Hash=null;
        try
        {
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        byte[] array = md.digest(base.getBytes("UTF-8"));
	        StringBuffer sb = new StringBuffer();
	        for (int i = 0; i < array.length; ++i) {
	          // OR-ing with 0x100 forces three hex digits, and substring(1,3) keeps the last two,
	          // which gives zero padding. Example: byte 0x0A becomes 0x10A, "10a", then "0a".
	          sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
	        }
	        md5Hash=sb.toString();
		}
        catch (Throwable e)
        {
        	log.error("Alogrithm failed", e);
		}
        return md5Hash;
    }

    public static String encryptOrdecrypt(String key, int operationMode, FileOutputStream fos, InputStream is, byte[] data) throws Throwable {
        String strJsondata = null;
        // DESKeySpec reads the first 8 bytes of the key in the platform default charset and
        // rejects shorter keys. It is built before the mode check, so a bad key throws in every
        // mode.
        DESKeySpec dks = new DESKeySpec(key.getBytes());
        SecretKeyFactory skf = SecretKeyFactory.getInstance(ALGORITHM);
        SecretKey desKey = skf.generateSecret(dks);
        Cipher cipher = Cipher.getInstance(ALGORITHM);

        // Encrypt mode writes data through the cipher into fos, ignores is and returns null. A
        // mode that is neither encrypt nor decrypt does nothing and returns null.
        if (operationMode == Cipher.ENCRYPT_MODE) {
            cipher.init(Cipher.ENCRYPT_MODE, desKey);
            CipherOutputStream cos = new CipherOutputStream(fos, cipher);
            cos.write(data);
            cos.flush();
            // Closing the cipher stream writes the final block and also closes fos.
            cos.close();
        } else if (operationMode == Cipher.DECRYPT_MODE) {
            cipher.init(Cipher.DECRYPT_MODE, desKey);
            CipherInputStream cis = new CipherInputStream(is, cipher);
            StringBuilder  sb = new StringBuilder ();
            BufferedReader  br = new BufferedReader(new InputStreamReader(cis));
            String read;
            try {
            while ((read=br.readLine()) != null) {
               // Each line gets "\n" appended, so non-empty text always ends with a newline and
               // "\r\n" endings come back as "\n". Closing the reader in the finally block also
               // closes is.
               sb.append(read + "\n");
            }
            } finally{
            br.close();
            }

            strJsondata = sb.toString();

        }

        return (strJsondata);
    }
}
