/*
 * Event that reports how a load is going. It holds an optional message and a byte count.
 */
package com.evdaro.zone.lib.core.events;

/**
 * Tells of the progress of a load. Its types are
 * <em>com.evdaro.zone.lib.core.events.ProgressEvent.START</em>, <em>.PROGRESS</em>,
 * <em>.COMPLETE</em> and <em>.CANCEL</em>.
 */
public class ProgressEvent extends Event {
    /**
     * This type is private, so callers get it only from the no-argument constructor.
     */
    private static final String PROGRESS = "com.evdaro.zone.lib.core.events.ProgressEvent.PROGRESS";

    private String mMessage;
    /**
     * Stays 0 unless setBytesLoaded is called.
     */
    private int mBytesLoaded;

    /**
     * A progress event: the load goes on.
     */
    public ProgressEvent() {
        super(PROGRESS);
    }

    public ProgressEvent(String type) {
        super(type);
    }

    /**
     * A message to show with the event; null if there is none.
     */
    public String getMessage() {
        return mMessage;
    }

    public void setBytesLoaded(int bytesLoaded) {
        mBytesLoaded = bytesLoaded;
    }
}
