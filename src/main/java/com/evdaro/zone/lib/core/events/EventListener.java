package com.evdaro.zone.lib.core.events;

/**
 * Receives the events of the types it was added for on an {@link EventDispatcher}.
 */
public interface EventListener {

    /**
     * Called on the thread that dispatches the event.
     */
    public void receiveEvent(Event evt);
}
