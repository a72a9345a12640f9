/*
 * Walks a byte array one octet at a time using a shared cursor, mPos, and stops at From or
 * Content-Type. Every reader both reads from and advances that cursor, so the order of the calls
 * matches the order of the bytes. Headers with a short-integer code are skipped by the shape of
 * their value, and application headers by their two NUL-ended strings. A read past the end or a
 * value of the wrong shape throws, and parseHeaders turns that into a null result.
 */
package com.evdaro.zone.lib.core.messaging;

import java.io.ByteArrayOutputStream;

import org.apache.log4j.Logger;

/**
 * Reads the header fields of an MMS PDU (OMA MMS encapsulation, WAP-209), such as the
 * notification that a WAP push delivers, as far as the From header. Headers before From are
 * skipped by the generic encoding of WSP header values.
 */
public class PduParser {

    private static Logger log = Logger.getLogger(PduParser.class);

    /** Header field codes, as short-integers (high bit set) */
    private static final int HEADER_CONTENT_TYPE = 0x84;
    private static final int HEADER_FROM = 0x89;

    /** Tokens of the From value */
    private static final int ADDRESS_PRESENT_TOKEN = 0x80;

    /** A value-length octet up to this is the length itself */
    private static final int SHORT_LENGTH_MAX = 30;
    /** A value-length octet that is followed by the length as a uintvar */
    private static final int LENGTH_QUOTE = 31;
    /** Leads a text-string whose first character has the high bit set */
    private static final int QUOTE = 127;

    private byte[] mPdu;
    /**
     * The cursor is shared by every reader, so one instance can run only one parse at a time.
     */
    private int mPos;

    public PduParser() {
    }

    /**
     * Parses the header fields up to From, or up to Content-Type, which is the last header field.
     * 
     * @return the headers read, whose From is null if the PDU has none; null if the PDU is
     *         malformed or ends inside a header field
     */
    public PduHeaders parseHeaders(byte[] pdu) {
        // Resetting the state here lets one instance parse several PDUs in turn.
        mPdu = pdu;
        mPos = 0;
        PduHeaders headers = new PduHeaders();
        try {
            while (mPos < mPdu.length) {
                int field = peek();
                if (field == HEADER_FROM) {
                    mPos++;
                    headers.setFrom(parseFrom());
                    // Nothing after From is read.
                    break;
                } else if (field == HEADER_CONTENT_TYPE) {
                    break;
                } else if (field > QUOTE) {
                    // Steps over the code octet so that skipValue starts on the value itself.
                    mPos++;
                    skipValue();
                } else {
                    // An application header: a token-text name and a text-string value.
                    readTextString();
                    readTextString();
                }
            }
        } catch (IndexOutOfBoundsException e) {
            log.warn("MMS PDU ends inside a header field at " + mPos);
            headers = null;
        } catch (IllegalArgumentException e) {
            log.warn("Malformed MMS PDU: " + e.getMessage());
            headers = null;
        }
        return headers;
    }

    /**
     * From-value = Value-length (Address-present-token Encoded-string-value | Insert-address-token)
     */
    private EncodedStringValue parseFrom() {
        int length = readValueLength();
        // end is the index just past the From value, and it bounds the encoded string. For
        // example, 0x89 0x0A 0x80 gives length 10, and end is 10 octets after the length octet.
        int end = mPos + length;
        EncodedStringValue from = null;
        if (next() == ADDRESS_PRESENT_TOKEN) {
            from = readEncodedStringValue(end);
        }
        // With the insert-address token the server fills in the sender: there is no address here.
        return from;
    }

    /**
     * Encoded-string-value = Text-string | Value-length Char-set Text-string
     */
    private EncodedStringValue readEncodedStringValue(int limit) {
        int first = peek();
        // An octet above 30 other than 31 starts a text string. For example, '+' (0x2B) is read as
        // plain text with CHARSET_ANY, while 0x0C starts a 12-octet charset form.
        if ((first > SHORT_LENGTH_MAX) && (first != LENGTH_QUOTE)) {
            return new EncodedStringValue(EncodedStringValue.CHARSET_ANY, readTextString());
        }

        int length = readValueLength();
        int end = mPos + length;
        // The encoded string may not claim more octets than the From value holds.
        if (end > limit) {
            throw new IllegalArgumentException("encoded string longer than its header");
        }
        // A short-integer charset such as 0xEA gives 0xEA & 0x7F = 106, which is UTF-8.
        int charset = readIntegerValue();
        byte[] text = readTextString();
        if (mPos > end) {
            throw new IllegalArgumentException("encoded string text longer than its length");
        }
        return new EncodedStringValue(charset, text);
    }

    /**
     * Skips a header value: a value-length and its octets, a text-string, or a short-integer.
     */
    private void skipValue() {
        int first = peek();
        // Octets 0 to 31 start a length-prefixed value, 32 to 127 a text string, and 128 to 255 a
        // single-octet short integer.
        if ((first <= SHORT_LENGTH_MAX) || (first == LENGTH_QUOTE)) {
            int length = readValueLength();
            // skip checks the length against the remaining bytes, so a length that is too large
            // throws instead of moving the cursor past the end.
            skip(length);
        } else if (first <= QUOTE) {
            readTextString();
        } else {
            mPos++;
        }
    }

    /**
     * Value-length = Short-length | Length-quote Length, where Length is a uintvar.
     */
    private int readValueLength() {
        int first = next();
        // For example, 0x05 gives 5, and 0x1F 0x81 0x00 gives the uintvar 128.
        if (first <= SHORT_LENGTH_MAX) {
            return first;
        } else if (first == LENGTH_QUOTE) {
            return readUintvar();
        }
        throw new IllegalArgumentException("no value length at " + (mPos - 1));
    }

    /**
     * Integer-value = Short-integer | Long-integer (a short length and that many octets, most
     * significant first).
     */
    private int readIntegerValue() {
        int first = next();
        if (first > QUOTE) {
            // For example, 0x81 gives 1.
            return first & 0x7F;
        } else if (first <= SHORT_LENGTH_MAX) {
            // A long integer is a count octet followed by that many octets. For example, 0x02 0x01
            // 0x2C gives 300.
            int value = 0;
            for (int i = 0; i < first; i++) {
                value = (value << 8) | next();
            }
            return value;
        }
        throw new IllegalArgumentException("no integer at " + (mPos - 1));
    }

    /**
     * A variable-length unsigned integer: 7 bits an octet, most significant first, the high bit
     * set on every octet but the last.
     */
    private int readUintvar() {
        int value = 0;
        int octet;
        do {
            octet = next();
            // Each octet shifts in seven bits. For example, 0x81 0x00 gives (1 << 7) | 0 = 128.
            value = (value << 7) | (octet & 0x7F);
        } while ((octet & 0x80) != 0);
        return value;
    }

    /**
     * The octets of a text-string up to its terminating NUL, without a leading quote.
     */
    private byte[] readTextString() {
        // The quote octet is dropped and is not part of the text.
        if (peek() == QUOTE) {
            mPos++;
        }
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        int octet;
        // The NUL is consumed but not kept. If no NUL is found, the read runs off the end and
        // throws.
        while ((octet = next()) != 0) {
            text.write(octet);
        }
        return text.toByteArray();
    }

    private int peek() {
        // Java bytes are signed, so the mask gives 0 to 255, which lets the comparisons with 0x80,
        // QUOTE and the others work.
        return mPdu[mPos] & 0xFF;
    }

    private int next() {
        return mPdu[mPos++] & 0xFF;
    }

    private void skip(int count) {
        // Comparing against the remaining length avoids the int overflow that mPos + count could
        // cause.
        if ((count < 0) || (count > mPdu.length - mPos)) {
            throw new IndexOutOfBoundsException();
        }
        mPos += count;
    }
}
