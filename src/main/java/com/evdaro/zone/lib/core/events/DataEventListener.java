/*
 * Base listener that casts each event it receives to DataEvent and stores the event's data in
 * mData for subclasses to read.
 */
package com.evdaro.zone.lib.core.events;

/**
 * A listener for {@link DataEvent}s that keeps the data of the last event received in mData.
 * Subclasses call super.receiveEvent first, then use mData.
 */
public abstract class DataEventListener<T> implements EventListener {
    protected T mData;

    @Override
    @SuppressWarnings("unchecked")
    public void receiveEvent(Event evt) {
        // An event that is not a DataEvent throws ClassCastException here; T itself is not checked
        // at runtime.
        mData = ((DataEvent<T>) evt).getData();
    }
}
