/*
 * Contract for error handlers: callers check checkNetworkAvailablity before a request and isError
 * on its response, pass errors to handleError by response data or by id, and learn the outcome
 * through the observer given to setErrorHandlerObserver.
 */
package com.evdaro.zone.lib.core.error;

/**
 * Handles the errors of a request: checks the network before it, and shows or reports errors
 * after it. The outcome of handling an error reaches the {@link IErrorHandlingObserver}.
 */
public interface IZoneErrorHandler {

    /**
     * Sets the observer that receives onErrorHandlingCompleted once an error has been handled.
     */
    public void setErrorHandlerObserver(IErrorHandlingObserver errorHandlingObserver);

    /**
     * @return 0 if a network is usable, otherwise a negative error id
     */
    public int checkNetworkAvailablity();

    /**
     * Handle an error given by the response data.
     */
    public void handleError(String responseData);

    /**
     * Handle an error given by its id.
     */
    public void handleError(int errorId);

    /**
     * @return true if the response data tells of an error
     */
    public boolean isError(String data);
}
