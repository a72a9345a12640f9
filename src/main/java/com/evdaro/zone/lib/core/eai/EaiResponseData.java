package com.evdaro.zone.lib.core.eai;

import org.apache.log4j.Logger;

/** Base class for EAI response data objects. */
public class EaiResponseData {
    protected static Logger sLog = Logger.getLogger(EaiResponseData.class);

    /**
     * Gives the same result as Object.toString: class name and hash code.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
