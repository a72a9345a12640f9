package com.evdaro.zone.lib.selfcare.store.eai;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.evdaro.zone.lib.core.error.IZoneErrorHandler;
import com.evdaro.zone.lib.core.events.DataEvent;
import com.evdaro.zone.lib.core.events.DefaultEventDispatcher;
import com.evdaro.zone.lib.core.events.ErrorEvent;
import com.evdaro.zone.lib.core.events.Event;
import com.evdaro.zone.lib.core.events.EventDispatcher;
import com.evdaro.zone.lib.core.events.EventListener;
import com.evdaro.zone.lib.core.events.NotificationCenter;
import com.evdaro.zone.lib.core.events.ProgressEvent;
import com.evdaro.zone.lib.core.webservice.rest.IRestResponseListener;
import com.evdaro.zone.lib.selfcare.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.log4j.Logger;

/**
 * Responsible for loading content found at a URL.
 * 
 * UrlLoader manages the state of the HTTP request, e.g. when it was made, when it was returned,
 * etc.  More specific data parsing is left to subclasses.
 */
public abstract class UrlLoader implements IRestResponseListener, EventDispatcher {

    private static Logger log = Logger.getLogger(UrlLoader.class);
    protected IZoneErrorHandler mErrorHandler;
    protected Context mContext;
    protected InfoReaderTask mInfoReaderTask;

    private EventDispatcher mEventDispatcher;
    protected boolean mLoading;

    public boolean isLoading() {
        return mLoading;
    }

    public UrlLoader(IZoneErrorHandler errorHandler) {
        mEventDispatcher = new DefaultEventDispatcher();
        mErrorHandler = errorHandler;
    }

    public UrlLoader(IZoneErrorHandler errorHandler, Context context) {
        mContext = context;
        mEventDispatcher = new DefaultEventDispatcher();
        mErrorHandler = errorHandler;
    }

    /**
     * Loads the url provided.
     * 
     * @param url
     *            The url to load.
     *            
     * @see UrlLoader#load(String, UrlLoader)
     */
    public void load(String url) {
        // Check if network is available.
        int errorCode = mErrorHandler.checkNetworkAvailablity();
        // Zero means the network is available. Any other code goes to the error handler, no task
        // is started and mLoading is left unchanged.
        if (errorCode == 0) {
            mInfoReaderTask = new InfoReaderTask(prepareUrl(url), this, mContext);
            mInfoReaderTask.setCompleteEventDispatcher(mEventDispatcher).execute();
            // Set only after the task is queued. This class clears it in onResultFailed.
            mLoading = true;
        } else {
            mErrorHandler.handleError(errorCode);
        }
    }

    /**
     * Cancels a load, if one has been initiated, and notifies that progress is complete.
     */
    public void cancel() {
        if (mInfoReaderTask != null) {
            if (!mInfoReaderTask.isCancelled()) {
                mInfoReaderTask.cancel(true);
            }
            // Dropping the reference means a second cancel only sends COMPLETE again.
            mInfoReaderTask = null;
        }
        // COMPLETE is dispatched even when no load was ever started, so a progress dialog is
        // always dismissed.
        notifyProgressComplete();
    }

    /**
     * Much like load(String url), except that this method takes an additional optional argument, pendingLoader.
     * If pendingLoader is still loading, the url is loaded once pendingLoader has dispatched its data or
     * complete event.
     * 
     * @param url
     * @param pendingLoader
     */
    public void load(String url, UrlLoader pendingLoader) {
        if (pendingLoader == null) {
            // Only this branch posts START to the NotificationCenter. The other two branches load
            // without it.
            notifyProgressStart();
            load(url);
        } else if (pendingLoader.isLoading()) {
            // Waits on DATA when anyone listens for it on the pending loader, otherwise on the
            // COMPLETE event the task dispatches after its result.
            String ev = "com.evdaro.zone.lib.core.events.ProgressEvent.COMPLETE";
            if (pendingLoader.willTrigger(DataEvent.DATA)) {
                ev = DataEvent.DATA;
            }
            // The listener removes itself after firing, so the url is loaded once per
            // registration.
            pendingLoader.addEventListener(new PendingEventListener(this, url), ev);
        } else {
            load(url);
        }
    }

    /**
     * Simple event listener that loads the url specified when the awaited event is received.  Essentially,
     * this listener allows certain functions to be performed once a url has been loaded.
     */
    protected static class PendingEventListener implements EventListener {

        UrlLoader mPendingLoader;
        String mUrl;

        /**
         * 
         * @param pendingLoader The UrlLoader that loads the url when the event occurs.
         * @param url The url
         */
        public PendingEventListener(UrlLoader pendingLoader, String url) {
            mPendingLoader = pendingLoader;
            mUrl = url;
        }

        @Override
        public void receiveEvent(Event evt) {
            mPendingLoader.load(mUrl);
            evt.getTarget().removeEventListener(this, evt.getType());
        }

    }

    protected void notifyProgressStart() {
        NotificationCenter.getInstance().dispatchEvent(
                new ProgressEvent("com.evdaro.zone.lib.core.events.ProgressEvent.START"));
    }

    protected void notifyProgressComplete() {
        dispatchEvent(new ProgressEvent("com.evdaro.zone.lib.core.events.ProgressEvent.COMPLETE"));
    }

    @Override
    public void onResultFailed(int errorResultId) {
        mLoading = false;
    }

    @Override
    public void onResultFailed(String error) {
        mLoading = false;
    }

    @Override
    public boolean dispatchEvent(Event evt) {
        return mEventDispatcher.dispatchEvent(evt);
    }

    @Override
    public void addEventListener(EventListener listener, String eventType) {
        mEventDispatcher.addEventListener(listener, eventType);
    }

    @Override
    public boolean removeEventListener(EventListener listener, String eventType) {
        return mEventDispatcher.removeEventListener(listener, eventType);
    }

    @Override
    public boolean hasEventListener(EventListener listener) {
        return mEventDispatcher.hasEventListener(listener);
    }

    @Override
    public boolean willTrigger(String type) {
        return mEventDispatcher.willTrigger(type);
    }

    /**
     * Reads the whole response as one string. Lines are joined without their line breaks.
     */
    protected static class InfoReaderTask extends AsyncTask<Void, Integer, String> {

        private String mUrlString = null;
        private String result = null;
        private Integer bytesLoaded = 0;
        private IRestResponseListener mResponseListener;
        private Context mContext;
        private int asyncErrorType = 0;
        private AlertDialog.Builder builder;
        private boolean errorDialogOpen = false;

        private EventDispatcher completeEventDispatcher;

        public InfoReaderTask setCompleteEventDispatcher(EventDispatcher completeEventDispatcher) {
            this.completeEventDispatcher = completeEventDispatcher;
            return this;
        }

        public InfoReaderTask(String url, IRestResponseListener listener) {
            mUrlString = url;
            mResponseListener = listener;
        }

        public InfoReaderTask(String url, IRestResponseListener listener, Context context) {
            mContext = context;
            mUrlString = url;
            mResponseListener = listener;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mResponseListener.onResultFailed(0);
        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
            mResponseListener.onResultFailed(0);

            // -102: timeout, -200: other I/O failure
            if (this.asyncErrorType == -102
                    || this.asyncErrorType == -200) {
                // Guards against stacking a second dialog from the same task.
                if (!errorDialogOpen) {
                    // Needs the Context passed to the three-argument constructor. The cancel
                    // button casts it to Activity.
                    builder = new AlertDialog.Builder(mContext);

                    builder.setMessage("Find a Store isn't responding.  Try with an alternate map app?");

                    builder.setPositiveButton(R.string.try_map, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            Uri uri = Uri.parse(mUrlString);
                            String sAddress = uri.getQueryParameter("address");
                            
                            // Without a non-empty "address" query parameter on the requested url,
                            // this button does nothing.
                            if (sAddress != null && sAddress.isEmpty() == false) {
                                // The address is encoded so that spaces or '&' cannot break the
                                // query string.
                                String sUrl = "https://maps.google.com/maps?address=" + Uri.encode(sAddress)
                                        + "&q=sprint+store&sensor=true";

                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
                                mContext.startActivity(intent);
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            errorDialogOpen = false;
                            ((Activity)mContext).finish();
                        }
                    });

                    errorDialogOpen = true;
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    NotificationCenter.getInstance().dispatchEvent(
                            new ErrorEvent("com.evdaro.zone.lib.core.events.ErrorEvent.ERROR"));
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The listener gets the result before COMPLETE goes out, so loaders waiting on
            // COMPLETE run after the data is handled.
            mResponseListener.onResultSuccess(result);
            super.onPostExecute(result);
            if (completeEventDispatcher != null) {
                completeEventDispatcher.dispatchEvent(
                        new ProgressEvent("com.evdaro.zone.lib.core.events.ProgressEvent.COMPLETE"));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Holds the last published length. It counts characters of the joined lines, not raw
            // bytes.
            bytesLoaded = values[0];
            ProgressEvent evt = new ProgressEvent();
            evt.setBytesLoaded(values[0]);
            NotificationCenter.getInstance().dispatchEvent(evt);
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(Void... params) {
            int len = 0;
            StringBuilder sb = new StringBuilder("");

            try {
                URL url = new URL(mUrlString);
                URLConnection con = url.openConnection();

                // Only urls starting with one of these prefixes get 10 s connect and read
                // timeouts. Others keep the URLConnection defaults, as does a task without a context.
                if (mContext != null && (mUrlString.startsWith(mContext.getString(R.string.short_zone_sg_eai_url_prod)) 
                        || mUrlString.startsWith(mContext.getString(R.string.short_zone_sg_eai_url_dev))
                        || mUrlString.startsWith(mContext.getString(R.string.short_zone_sg_eai_url_qa))
                        || mUrlString.startsWith(mContext.getString(R.string.short_zone_sg_eai_url_wcl)))) {
                    con.setConnectTimeout(10 * 1000);
                    con.setReadTimeout(10 * 1000);
                }

                con.connect();
                int contentLength = con.getContentLength();
                if (contentLength == -1) {
                    // TODO: don't know what to do here yet, just don't carry
                    // about notifying
                    // progress I guess.
                }
                InputStream stream = con.getInputStream();
                BufferedReader buff = new BufferedReader(new InputStreamReader(stream));
                // TODO: support HTTP status codes, detailed errors
                String str = null;
                while ((str = buff.readLine()) != null) {
                    sb.append(str);

                    // Running total of characters read so far. For lines "ab" then "cde" this
                    // gives 2, then 5.
                    len = sb.toString().length();
                    // Notify progress only if line data has increased. If the
                    // server happens to be downsizing,
                    // this will prevent drastic notification updates.
                    if (len > bytesLoaded) {
                        publishProgress(len);
                    }
                }
            } catch (MalformedURLException e) {
                // TODO: handle invalid store lookup url
                e.printStackTrace();
                // cancel(true) makes AsyncTask call onCancelled(result) instead of onPostExecute.
                cancel(true);
            } catch (SocketTimeoutException e) {
                // This catch must stay above IOException, since SocketTimeoutException is a
                // subclass of it.
                asyncErrorType = -102;
                e.printStackTrace();
                cancel(true);
            } catch (IOException e) {
                asyncErrorType = -200;
                e.printStackTrace();
                cancel(true);
            } catch (Exception e) {
                asyncErrorType = -200;
                e.printStackTrace();
                cancel(true);
            }
            // After a failure, whatever text was read before the error is still returned.
            result = sb.toString();
            return result;
        }
    }

    /**
     * Builds the url that is actually requested from the url passed to load.
     * 
     * @param url
     * @return
     */
    protected abstract String prepareUrl(String url);

}
