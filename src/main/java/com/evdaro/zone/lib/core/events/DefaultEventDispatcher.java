/*
 * Maps event type names to ordered lists of listeners, and every access locks the map.
 * addEventListener and removeEventListener edit the lists under that lock. dispatchEvent copies
 * the list for the event's type under the lock and then calls the listeners outside it, so a
 * listener can change the registrations without disturbing the dispatch in progress.
 */
package com.evdaro.zone.lib.core.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An {@link EventDispatcher} that keeps its listeners by event type and calls them in the order
 * they were added, on the dispatching thread. A listener may remove itself while it is called.
 */
public class DefaultEventDispatcher implements EventDispatcher {
    /**
     * Neither add nor remove ever leaves an empty list here, so a type that is present has at
     * least one listener.
     */
    protected HashMap<String, List<EventListener>> mListeners = new HashMap<String, List<EventListener>>();

    /**
     * An event with no target gets this dispatcher as its target.
     */
    @Override
    public boolean dispatchEvent(Event evt) {
        List<EventListener> listeners;
        synchronized (mListeners) {
            List<EventListener> added = mListeners.get(evt.getType());
            if (added == null || added.isEmpty()) {
                // With no listener, the event's target is left as it is and false is returned.
                return false;
            }
            // Because of the copy, a listener removed during this dispatch is still called this
            // time, and one added during it is not.
            listeners = new ArrayList<EventListener>(added);
        }

        // Set only when missing, so a target that the sender already gave is kept.
        if (evt.getTarget() == null) {
            evt.setTarget(this);
        }

        for (EventListener listener : listeners) {
            // A listener that throws stops the rest of the listeners, and the exception reaches
            // the caller.
            listener.receiveEvent(evt);
        }
        return true;
    }

    @Override
    public void addEventListener(EventListener listener, String eventType) {
        synchronized (mListeners) {
            List<EventListener> listeners = mListeners.get(eventType);
            if (listeners == null) {
                listeners = new ArrayList<EventListener>();
                mListeners.put(eventType, listeners);
            }
            // A listener added twice for the same type is kept once, so it is called once per
            // event.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public boolean removeEventListener(EventListener listener, String eventType) {
        synchronized (mListeners) {
            List<EventListener> listeners = mListeners.get(eventType);
            boolean removed = listeners != null && listeners.remove(listener);
            // Drops an emptied list, so that willTrigger and the map's keys stay in step.
            if (listeners != null && listeners.isEmpty()) {
                mListeners.remove(eventType);
            }
            return removed;
        }
    }

    @Override
    public boolean hasEventListener(EventListener listener) {
        synchronized (mListeners) {
            // Searches every type, because the listener may be registered under any of them.
            for (Map.Entry<String, List<EventListener>> entry : mListeners.entrySet()) {
                if (entry.getValue().contains(listener)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean willTrigger(String type) {
        synchronized (mListeners) {
            List<EventListener> listeners = mListeners.get(type);
            return listeners != null && !listeners.isEmpty();
        }
    }
}
