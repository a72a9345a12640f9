/*
 * Keeps one shared dispatcher for the whole process and adds a way to drop a listener from every
 * type at once.
 */
package com.evdaro.zone.lib.core.events;

import java.util.ArrayList;

/**
 * The application-wide event dispatcher: any part of the application may dispatch events on it
 * and listen to them. Listeners are called on the dispatching thread.
 */
public class NotificationCenter extends DefaultEventDispatcher {
    private static NotificationCenter sInstance = null;

    private NotificationCenter() {
    }

    /**
     * The instance is made lazily, and the method is synchronized so that two threads calling it
     * first cannot make two instances.
     */
    public static synchronized NotificationCenter getInstance() {
        if (sInstance == null) {
            sInstance = new NotificationCenter();
        }
        return sInstance;
    }

    /**
     * Remove the listener for every type it was added for.
     */
    public void removeEventListener(EventListener listener) {
        ArrayList<String> types;
        synchronized (mListeners) {
            // The types are copied under the lock, and the loop runs on that copy, so the
            // two-argument removeEventListener can change the map without breaking the iteration.
            // A type that is first added after the copy is made is not covered.
            types = new ArrayList<String>(mListeners.keySet());
        }
        for (String type : types) {
            removeEventListener(listener, type);
        }
    }
}
