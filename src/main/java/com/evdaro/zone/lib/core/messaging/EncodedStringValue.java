/*
 * Holds the raw octets of a header string with their charset number and turns them into Java text
 * when asked.
 */
package com.evdaro.zone.lib.core.messaging;

import java.io.UnsupportedEncodingException;

/**
 * An Encoded-string-value of an MMS header: the text octets and the MIBenum number of their
 * character set.
 */
public class EncodedStringValue {

    /** MIBenum numbers of the character sets */
    static final int CHARSET_ANY = 0;
    static final int CHARSET_UTF_8 = 106;

    private int mCharset;
    private byte[] mText;

    EncodedStringValue(int charset, byte[] text) {
        mCharset = charset;
        mText = text;
    }

    /**
     * The text, decoded as UTF-8 if its character set is UTF-8 and octet for octet otherwise
     * (US-ASCII and ISO-8859-1).
     */
    public String getString() {
        // Only 106 decodes as UTF-8. Every other number, CHARSET_ANY included, maps one octet to
        // one character.
        String charsetName = (mCharset == CHARSET_UTF_8) ? "UTF-8" : "ISO-8859-1";
        try {
            return new String(mText, charsetName);
        } catch (UnsupportedEncodingException e) {
            // Both are charsets every Java platform has.
            throw new IllegalStateException(e);
        }
    }
}
