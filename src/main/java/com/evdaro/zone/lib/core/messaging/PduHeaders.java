/*
 * Holds the header values that PduParser reads. Only From is kept, and only the parser in this
 * package can set it.
 */
package com.evdaro.zone.lib.core.messaging;

/**
 * The header fields of an MMS PDU, as far as {@link PduParser} reads them.
 */
public class PduHeaders {

    /**
     * Stays null unless the parser finds a From header with an address present.
     */
    private EncodedStringValue mFrom = null;

    PduHeaders() {
    }

    /**
     * The sender's address, e.g. "+15555550100/TYPE=PLMN"; null if the PDU has no From header or
     * leaves the address for the server to insert.
     */
    public EncodedStringValue getFrom() {
        return mFrom;
    }

    void setFrom(EncodedStringValue from) {
        mFrom = from;
    }
}
