package com.evdaro.zone.lib.core.events;

/**
 * Use this event to notify listeners of data changes.
 * e.g. "I found 10 contacts."
 */
public class DataEvent<T> extends Event {
    /**
     * Event type <em>(com.evdaro.zone.lib.core.events.DataEvent.DATA)</em>
     * indicating data updated.
     */
    public static String DATA = "com.evdaro.zone.lib.core.events.DataEvent.DATA";

    private T mData;

    public DataEvent(String type, T data) {
        super(type);
        mData = data;
    }

    public T getData() {
        return mData;
    }

    /**
     * Null when the event was built with null data, so a null payload and an unknown payload type
     * look the same.
     */
    public Class<?> getParameterClass() {
        return mData == null ? null : mData.getClass();
    }
}
