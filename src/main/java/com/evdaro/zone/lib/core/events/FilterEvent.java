/*
 * A DataEvent whose type and data are passed unchanged to the DataEvent constructor.
 */
package com.evdaro.zone.lib.core.events;

/**
 * Tells that a filter, or the data it selects, changed; carries the new filter or data.
 */
public class FilterEvent<T> extends DataEvent<T> {

    public FilterEvent(String type, T data) {
        super(type, data);
    }
}
