/*
 * Encrypts text to hexadecimal and back with AES, building the key from a bit string. encrypt and
 * decrypt both use createKey to pack the bits into keySize / 8 bytes and then run the cipher on
 * UTF-8 bytes; decrypt first turns the hexadecimal back into bytes with fromHexString. The only
 * state is the group width set at construction, so one instance can serve any number of calls with
 * different keys.
 */
package com.evdaro.zone.lib.core.deviceauth;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of text with a key given as a string of '0' and '1' characters. The bits are
 * read in groups, one group per key byte, the first bit of a group being the most significant.
 * The cipher text is written as lower case hexadecimal.
 */
public class AES
{
    /**
     * Needs no IV, so encrypt and decrypt only have to agree on the key; padding rounds the output
     * up to whole 16-byte blocks, so 5 text bytes become 16 cipher bytes, or 32 hex characters.
     */
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final String CHARSET = "UTF-8";

    /**
     * With 8, each key byte takes 8 characters; a smaller width leaves the high bits of every byte
     * zero, and a larger one keeps only the low 8 bits after the cast.
     */
    private int mBitsPerKeyByte;

    /**
     * @param bitsPerKeyByte how many characters of the bit string make one key byte
     */
    public AES(int bitsPerKeyByte)
    {
        mBitsPerKeyByte = bitsPerKeyByte;
    }

    /**
     * Encrypts the text.
     *
     * @param text the text to encrypt
     * @param bitKey the key as a string of '0' and '1' characters
     * @param keySize the key size in bits (128, 192 or 256)
     * @return the cipher text in hexadecimal
     */
    public String encrypt(String text, String bitKey, int keySize)
    {
        try
        {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // A key size other than 128, 192 or 256 gives a key length that AES rejects; for
            // example, 100 gives 12 bytes, which ends up as a GeneralSecurityException.
            cipher.init(Cipher.ENCRYPT_MODE, createKey(bitKey, keySize));
            return Util.toHexString(cipher.doFinal(text.getBytes(CHARSET)));
        }
        catch (GeneralSecurityException e)
        {
            // Checked failures are wrapped in an unchecked exception, so callers of encrypt do not
            // have to handle them.
            throw new IllegalStateException("AES encryption failed", e);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException("AES encryption failed", e);
        }
    }

    /**
     * Decrypts cipher text that encrypt made with the same key.
     *
     * @param hexText the cipher text in hexadecimal
     * @param bitKey the key as a string of '0' and '1' characters
     * @param keySize the key size in bits (128, 192 or 256)
     * @return the text, or an empty string if the cipher text does not decrypt with the key
     */
    public String decrypt(String hexText, String bitKey, int keySize)
    {
        try
        {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, createKey(bitKey, keySize));
            return new String(cipher.doFinal(fromHexString(hexText)), CHARSET);
        }
        catch (GeneralSecurityException e)
        {
            // Cipher text that fails the padding check, for example because the key is wrong,
            // comes back as an empty string, the same result as an encrypted empty text.
            return "";
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException("AES decryption failed", e);
        }
    }

    /**
     * Packs the first keySize / 8 groups of the bit string into key bytes.
     */
    private SecretKeySpec createKey(String bitKey, int keySize)
    {
        // For example, 128 gives 16 bytes, read from the first 16 groups of the bit string.
        byte[] key = new byte[keySize / 8];
        for (int i = 0; i < key.length; i++)
        {
            int value = 0;
            for (int j = 0; j < mBitsPerKeyByte; j++)
            {
                // Shifts in one bit per character, and any character other than '1' counts as 0;
                // with groups of 8, "00000101" gives 5. The string needs at least keySize / 8
                // times the group width characters, or charAt throws.
                value = (value << 1) | (bitKey.charAt(i * mBitsPerKeyByte + j) == '1' ? 1 : 0);
            }
            key[i] = (byte) value;
        }
        return new SecretKeySpec(key, "AES");
    }

    private static byte[] fromHexString(String hex)
    {
        // Two hex characters make one byte; the integer division drops a trailing odd character.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++)
        {
            // "ff" parses to 255 and is stored as byte -1; a pair that is not hexadecimal throws
            // NumberFormatException, which decrypt does not catch.
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}
