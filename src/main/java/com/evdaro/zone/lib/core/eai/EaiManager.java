package com.evdaro.zone.lib.core.eai;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evdaro.zone.lib.core.error.IErrorHandlingObserver;
import com.evdaro.zone.lib.core.error.IZoneErrorHandler;
import com.evdaro.zone.lib.core.webservice.rest.AsyncRestClient;
import com.evdaro.zone.lib.core.webservice.rest.IRestResponseListener;

import org.apache.log4j.Logger;

/**
 * This class provides a common infrastructure for making EAI requests. It
 * encapsulates creation of the asynchronous client to make the request,
 * notification of result success or failure by the client, and error handling
 * communication.
 */
public abstract class EaiManager implements IRestResponseListener, IErrorHandlingObserver {

    protected static Logger sLog = Logger.getLogger(EaiManager.class);
    protected Context mContext;

    protected IEaiResponseListener mEaiResponseListener;
    protected Handler mHandler;
    protected IZoneErrorHandler mErrorHandler;
    protected String mAction;
    protected String mRequestUrl;

    /**
     * Registers this manager as the observer of the supplied error handler.
     * 
     * @param context
     * @param errorHandler Child class must supply the error handling.
     */
    protected EaiManager(Context context, IZoneErrorHandler errorHandler) {
        mContext = context;
        mErrorHandler = errorHandler;
        // With GenericErrorHandler the observer field is replaced, so a handler shared by several
        // managers reports only to the last one constructed.
        mErrorHandler.setErrorHandlerObserver(this);
        // Failure handling is posted to the main looper because it shows toasts and dialogs.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Creates a new {@link AsyncRestClient} to fetch the request for the event
     * source indicated by the request URL (a valid request URL contains
     * "action", see {@link EaiUrlGenerationUtil#getActionParam(String)}). All
     * result will come back through the {@link #onResultSuccess(String)} or
     * {@link #onResultFailed} callback.
     * 
     * @param requestURL
     */
    protected void startAsyncClient(String requestURL) {

        mRequestUrl = requestURL;

        AsyncRestClient rClient = new AsyncRestClient(requestURL);

        // Recorded before the request runs so every failure report carries it. It is an empty
        // string when the URL has no "action".
        mAction = EaiUrlGenerationUtil.getActionParam(requestURL);

        rClient.setListener(this);

        // A nonzero code (-100 or -101) skips the request entirely and goes straight to failure
        // handling.
        int errorCode = mErrorHandler.checkNetworkAvailablity();
        if (errorCode != 0) {
            onResultFailed(errorCode);
        } else {
            rClient.startAsyncTask();
        }
    }

    /**
     * 
     * @return errorHandler | The error handler used by this manager.
     */
    public IZoneErrorHandler getZoneErrorHandler() {
        return mErrorHandler;
    }

    @Override
    public final void onResultSuccess(String jsonContent) {
        // A delivered response can still describe an error in its body, so the error handler
        // decides which path it takes.
        if (!mErrorHandler.isError(jsonContent)) {
            onSuccess(jsonContent);
        } else {
            onResultFailed(jsonContent);
        }
    }

    /**
     * Abstract onSuccess method for sub-classes to implement logic to handle a
     * successful request
     * 
     * @param jsonContent
     */
    protected abstract void onSuccess(String jsonContent);

    @Override
    public final void onResultFailed(final int errorResultId) {
        // Nothing is handled or reported unless mEaiResponseListener has been set.
        if (mEaiResponseListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    sLog.warn("onResultFailed: " + errorResultId);
                    mErrorHandler.handleError(errorResultId);
                }
            });
        }
    }

    @Override
    public final void onResultFailed(final String errorResponse) {

        if (mEaiResponseListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    sLog.warn("onResultFailed: " + errorResponse);
                    mErrorHandler.handleError(errorResponse);
                }
            });
        }
    }

    @Override
    public void onErrorHandlingCompleted(int errorId, String message) {
        // Reports the final outcome with the action captured when the request started.
        mEaiResponseListener.onEaiResultFailed(mAction, errorId, message);
    }
}
