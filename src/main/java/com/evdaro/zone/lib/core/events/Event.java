/*
 * Carries an event's type string and the dispatcher that sent it; the subclasses add the data of
 * their own kind.
 */
package com.evdaro.zone.lib.core.events;

/**
 * Base class of the events that an {@link EventDispatcher} sends to its {@link EventListener}s.
 * The type is kept as the String given, so listeners may compare it by reference.
 */
public class Event {
    private String mType;
    private EventDispatcher mTarget;

    /**
     * With this constructor the type stays null until setType is called.
     */
    public Event() {
    }

    public Event(String type) {
        mType = type;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    /**
     * The dispatcher that sent the event; null until it is dispatched or set.
     */
    public EventDispatcher getTarget() {
        return mTarget;
    }

    public void setTarget(EventDispatcher target) {
        mTarget = target;
    }
}
