package com.evdaro.zone.lib.core.error;

/**
 * Told by an {@link IZoneErrorHandler} when it has finished handling an error.
 */
public interface IErrorHandlingObserver {

    /**
     * @param errorId the id of the error handled
     * @param message a message suitable for display
     */
    public void onErrorHandlingCompleted(int errorId, String message);
}
