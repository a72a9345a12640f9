/*
 * Listeners and observers that pass loader events and Observable notifications on to
 * SelfCareMapActivity. One opens store details for a StoreLocationEvent, one reports any event it
 * receives as a filter change, one builds and filters the store list once when store data arrives,
 * and one shows an error string as a toast.
 */
package com.evdaro.zone.lib.selfcare.store.location;

import android.content.Context;
import android.widget.Toast;

import com.evdaro.zone.lib.core.events.Event;
import com.evdaro.zone.lib.core.events.EventListener;
import com.evdaro.zone.lib.selfcare.SelfCareMapActivity;
import com.evdaro.zone.lib.selfcare.store.eai.StoreInfoResponseData;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class Observers {

    /**
     * Receives StoreLocationEvent and triggers store detail activity creation.
     */
    public static class StoreLocationListener extends AbstractSelfCareMapListener {

        public StoreLocationListener(SelfCareMapActivity activity) {
            super(activity);
        }

        @Override
        public void receiveEvent(Event evt) {
            // The class must be exactly StoreLocationEvent, so subclasses also throw. An event
            // whose store is null is ignored without an error.
            if (evt != null && evt.getClass().equals(StoreLocationEvent.class) && evt.getType() != null) {
                StoreLocationEvent sle = (StoreLocationEvent) evt;
                StoreInfoResponseData store = sle.getStore();
                if (store != null) {
                    activity.startStoreDetailsActivity(store);
                }
            } else {
                throw new IllegalStateException("Event is null or is the wrong type.");
            }

        }

    }

    /**
     * Receives filter change events and notifies the activity that the filters changed.
     */
    public static class FilterEventListener extends AbstractSelfCareMapListener {
        public FilterEventListener(SelfCareMapActivity activity) {
            super(activity);
        }

        @Override
        public void receiveEvent(Event evt) {
            activity.onFiltersChange();
        }
    }

    /**
     * Once store info has been received, stops observing and builds and filters
     * the store list on the UI thread.
     */
    public static class StoreLocationSuccessObserver implements Observer {

        private SelfCareMapActivity activity;

        public StoreLocationSuccessObserver(SelfCareMapActivity activity) {
            this.activity = activity;
        }

        @Override
        public void update(Observable observable, Object data) {

            // Takes the list from the activity's consumer rather than from data, and reads it
            // before switching threads, so the UI runnable uses this snapshot.
            List<StoreInfoResponseData> list = activity.getStoreInfoConsumer().getResponseDataList();

            // Unregisters first, so later notifications from the same Observable do not rebuild
            // the list: this observer acts once.
            observable.deleteObserver(this);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The adapter must exist before startFilter runs, so these two calls stay in
                    // this order on the UI thread.
                    activity.getListController().createStoreListAdapter(list);
                    activity.getListController().startFilter();
                }
            });

        }

    }

    /**
     * Observer that alerts the user of an error state.
     */
    public static class ErrorObserver implements Observer {

        Context context;

        public ErrorObserver(Context context) {
            this.context = context;
        }

        /**
         * @param data
         *            The string resource ID representing the error.
         */
        @Override
        public void update(Observable observable, Object data) {
            // data must be an Integer holding a string resource id; it is resolved against the
            // stored context.
            int errorId = ((Integer) data).intValue();
            String errorMessage = context.getString(errorId);
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Holds the activity that the listener subclasses call back into.
     */
    protected abstract static class AbstractSelfCareMapListener implements EventListener {

        SelfCareMapActivity activity;

        public AbstractSelfCareMapListener(SelfCareMapActivity activity) {
            this.activity = activity;
        }
    }

}
