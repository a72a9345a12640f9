package com.evdaro.zone.lib.core.events;

/**
 * Sends events to the listeners added for their type.
 */
public interface EventDispatcher {

    /**
     * Send the event to every listener added for its type.
     * @return true if at least one listener received it
     */
    public boolean dispatchEvent(Event evt);

    /**
     * Add a listener for events of the given type.
     */
    public void addEventListener(EventListener listener, String eventType);

    /**
     * Remove a listener for events of the given type.
     * @return true if the listener had been added for that type
     */
    public boolean removeEventListener(EventListener listener, String eventType);

    /**
     * @return true if the listener is added for any type
     */
    public boolean hasEventListener(EventListener listener);

    /**
     * @return true if a listener is added for the given type
     */
    public boolean willTrigger(String type);
}
