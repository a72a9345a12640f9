/*
 * Event for errors that also holds a code string, given through setCode after the event is made
 * with its type.
 */
package com.evdaro.zone.lib.core.events;

/**
 * Tells of an error, with its code. Its types are
 * <em>com.evdaro.zone.lib.core.events.ErrorEvent.ERROR</em> and <em>.FAULT</em>.
 */
public class ErrorEvent extends Event {
    private String mCode;

    public ErrorEvent(String type) {
        super(type);
    }

    public void setCode(String code) {
        mCode = code;
    }
}
