/*
 * Downloads a package archive over HTTP on a background thread, saves it to a temporary file and
 * then hands that file to ZoneInstaller for installation. doInBackground picks the file with
 * findDownloadTarget and streams the response into it while publishing DOWNLOADING progress. It
 * then closes the file, publishes INSTALLING and returns a final COMPLETE or ERROR status. Every
 * status reaches the listener on the UI thread through updateListener, which also keeps the latest
 * one for getInstallStatus. cleanup may be called at any time to cancel the task, report CANCELLED
 * and delete the temporary file; once cancelled, later progress and results are dropped.
 */
package com.evdaro.zone.lib.installer;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;

import com.evdaro.psdg.android.http.HTTPRequestHelper;
import com.evdaro.zone.lib.core.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;

import org.apache.log4j.Logger;

public class InstallerTask extends AsyncTask<Void, InstallStatus, InstallStatus> {
    
    public interface Listener {
        void updateProgress(InstallStatus s);
    }

    private Context mContext;
    private Listener mListener;
    private String mPackageName;
    private String mUrl;
    /**
     * Last status given to the listener; it starts as DOWNLOADING with the preparing message, so
     * getInstallStatus never returns null.
     */
    private InstallStatus mStatus;
    private Logger log = Logger.getLogger(InstallerTask.class);
    /**
     * Set by findDownloadTarget, then read to build the install URI and, in cleanup, to delete the
     * download.
     */
    private File mTempFile = null;
    
    public InstallerTask(Context context, Listener listener,
                String packageName, String url) {
        mContext = context.getApplicationContext();
        mListener = listener;
        mPackageName = packageName;
        mUrl = url;
        mStatus = new InstallStatus(this,
                InstallStatus.Stage.DOWNLOADING,
                mContext.getString(R.string.bundle_preparing));
    }
    
    public String getPackageName() {
        return mPackageName;
    }
    
    public String getUrl() {
        return mUrl;
    }
    
    /**
     * Records the status before notifying, so a listener attached later through setListener can
     * still read it from getInstallStatus.
     */
    private void updateListener(InstallStatus s) {
        mStatus = s;
        if (mListener != null) {
            mListener.updateProgress(mStatus);
        }
    }
    
    /**
     * Cancels first so the progress and post-execute callbacks stop forwarding, then reports
     * CANCELLED; the delete does not wait for the background work to stop.
     */
    public void cleanup() {
        cancel(true);
        updateListener(new InstallStatus(this, 
                InstallStatus.Stage.CANCELLED, 
                mContext.getString(R.string.bundle_canceled)));
        File tempFile;
        // Reads the field under the task's lock, so the null check and the delete use the same
        // reference.
        synchronized (this) {
            tempFile = mTempFile;
        }
        if(tempFile != null) {
            tempFile.delete();
        }
    }
    
    public InstallStatus getInstallStatus() {
        return mStatus;
    }

    public void setListener(Listener l) {
        mListener = l;
    }
    
    public void clearListener() {
        mListener = null;
    }

    @Override
    protected InstallStatus doInBackground(Void... params) {        
        final String downloadMsg = mContext.getString(R.string.bundle_downloading);
        HttpURLConnection conn = null;
        FileOutputStream fos = null;
        InstallStatus status = null;

        String logPre = "InstallTask: " + mPackageName;
        log.info(logPre);
        
        try {
            log.info(logPre + ": Downloading");
            final String bundleUrl = mUrl;
            log.debug("Downloading " + bundleUrl);
            // Any failure from here through the file write, including a non-200 reply, lands in
            // the catch below and becomes a download ERROR.
            conn = HTTPRequestHelper.prepareGetRequest(bundleUrl);
            
            final int rc = conn.getResponseCode();
            
            if (rc != HttpURLConnection.HTTP_OK) {
                final String err =
                        "HTTP protocol error: " + rc;
                log.error(logPre + ": " + err);
                throw new Exception(err);
            }
            
            HTTPRequestHelper.ProgressMonitor monitor = null;
            // Content length in bytes, or -1 when the server does not send one; this value drives
            // both the space check and the progress total.
            final int length = conn.getContentLength();

            /*
             * Find the download target
             */
            final DownloadTarget downloadTarget =
                    findDownloadTarget(bundleUrl, length);
            
            // A null file or stream means no storage had room or the length was 0, which is
            // reported as a no-space error rather than a download error; the finally block still
            // disconnects.
            if (downloadTarget == null || !downloadTarget.isValid()) {
            	status = new InstallStatus(this, 
                        InstallStatus.Stage.ERROR, 
                        mContext.getString(R.string.bundle_error_no_space));
            	return status;
            }
            
            final File dest = downloadTarget.getDest();
            
            log.info(logPre + ": Length=" + length + ", target=" + dest);
            
            fos = downloadTarget.getStream();
            
            // Progress is only reported when the total is known; with an unknown length no monitor
            // is passed, so the listener keeps the last DOWNLOADING status until INSTALLING.
            if (length > 0) {
                monitor = new HTTPRequestHelper.ProgressMonitor() {
                    private int mDownloaded = 0;
                    
                    @Override
                    public void updateProgress(int progress) {
                        // Throwing here aborts readResult once the task is cancelled; the outer
                        // catch handles it like any other download failure.
                        if (isCancelled()) {
                            throw new RuntimeException("Interrupted");
                        }
                        // Each call adds an increment to the running total, e.g. chunks of 4096
                        // and 2048 bytes report 6144 out of length.
                        mDownloaded += progress;
                        publishProgress(new InstallStatus(InstallerTask.this, 
                                InstallStatus.Stage.DOWNLOADING, 
                                mDownloaded, 
                                length, downloadMsg));
                    }};
            }
            /*
             * Read the result, then write out the file
             */
            final byte[] result = HTTPRequestHelper.readResult(conn, monitor);
            
            log.info(logPre + ": Download complete");
            log.debug("Downloaded " + result.length
                    + " bytes (content length=" + length 
                    + ", writing to " + dest.getPath());
            
            // The whole body is held in memory before this single write, so the file only receives
            // data after the full download has succeeded.
            fos.write(result);
        }
        catch (Throwable t) {
            log.error("Downloading bundle", t);
            status = new InstallStatus(this, 
                    InstallStatus.Stage.ERROR, 
                    mContext.getString(R.string.bundle_error_download));
            return status;
        }
        finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                }
                catch (Throwable t) {
                    log.error("Disconnecting", t);
                }
            }
            
            // Closing here, before the install step, ensures all bytes are on disk when the
            // installer opens the file.
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (Throwable t) {
                    log.error("Closing", t);
                }
            }
        }
        
        final String installMsg = mContext.getString(R.string.bundle_installing);

        publishProgress(new InstallStatus(this, 
                InstallStatus.Stage.INSTALLING, installMsg));
        
        try {
            // mTempFile is non-null here because an invalid target returned before the download;
            // the URI points at either external storage or the app's files directory.
            final String filePath = "file://" + mTempFile.getPath();
            
            log.info(logPre + ": Installing from '" + filePath + "'");
            
            final Uri fileUri = Uri.parse(filePath);
            // Passes true for replaceExisting; a false return and any exception both end as the
            // same install-failed error.
            final boolean installed = ZoneInstaller.installPackage(fileUri, true, mPackageName);
            if (!installed) {
                log.error(logPre + ": install failed");
                return new InstallStatus(this, 
                        InstallStatus.Stage.ERROR, 
                        mContext.getString(R.string.bundle_error_install_failed));
            }
            else {
                log.info(logPre + ": install success");
            }
            
            Thread.sleep(500);
        }
        catch (Throwable t) {
            log.error("Bundle install failed: ", t);
            return new InstallStatus(this, 
                    InstallStatus.Stage.ERROR, 
                    mContext.getString(R.string.bundle_error_install_failed));
        }
        
        return new InstallStatus(this, InstallStatus.Stage.COMPLETE, 
                "Completed.");
    }
    
    @Override
    protected void onProgressUpdate(InstallStatus... progress) {
        // Drops updates arriving after cleanup, so a late DOWNLOADING status cannot overwrite the
        // CANCELLED one.
        if (!isCancelled()) {
            updateListener(progress[0]);
        }
    }
    
    @Override
    protected void onPostExecute(InstallStatus result) {
        if (!isCancelled()) {
            // A null result becomes an ERROR status, so the listener always receives a final
            // stage.
            if (result == null) {
                result = new InstallStatus(this, 
                        InstallStatus.Stage.ERROR, 
                        "Null result.");
            }
            
            log.info("InstallTask: " + mPackageName + " " 
                    + result.getStage());
            
            updateListener(result);
        }
    }
    
    /**
     * Picks a temporary file for the download, on external storage if it is
     * mounted and has room, otherwise in internal storage.
     *
     * @param url the download URL, used to name the temporary file
     * @param length the expected content length in bytes, or -1 if unknown
     * @return the download target; its file and stream are null if no
     * suitable location with enough space was found.
     * @throws FileNotFoundException if the output stream cannot be opened
     */
    private DownloadTarget findDownloadTarget(String url, 
                long length) throws FileNotFoundException {
        // Cleared first so that a target from an earlier call is never reused when every check
        // below fails.
        mTempFile = null;
        FileOutputStream fos = null;
        
        if(url != null) {
            // The name depends only on the URL, so repeated downloads of the same URL reuse one
            // hidden file; a hash of 0x1a2b gives .1a2b.apk.
            final String basePath = "." + Integer.toHexString(url.hashCode()) + ".apk";
            
            // An unknown length (-1) passes the space checks below.
            if(length != 0) {
                // first, try sdcard
                
                File sdPath = new File(Environment.getExternalStorageDirectory().getPath()
                        + File.separator + basePath);
                sdPath.delete();
                
                final String extState = Environment.getExternalStorageState();
                
                if( Environment.MEDIA_MOUNTED.equals(extState) ) {
                    final StatFs sfs = new StatFs(Environment.getExternalStorageDirectory().getPath());
                    final long mBlocksAvail = sfs.getAvailableBlocks();
                    final long mBsize = sfs.getBlockSize();
                    // Free bytes are available blocks times block size, e.g. 1000 blocks of 4096
                    // bytes give 4096000.
                    final long sdcardAvail = mBlocksAvail * mBsize;
                    
                    // Only the archive itself must fit on external storage; with length -1, any
                    // free space passes.
                    if(sdcardAvail > length) {
                        mTempFile = sdPath;
                    }
                }
                
                if(mTempFile == null) {
                    // sdcard unavailable or too small, try internal storage
                    File internalPath = new File(mContext.getFilesDir(), basePath);
                    internalPath.delete();
                    
                    final StatFs sfs = new StatFs(Environment.getDataDirectory().getPath());
                    final long mBlocksAvail = sfs.getAvailableBlocks();
                    final long mBsize = sfs.getBlockSize();
                    final long internalAvail = mBlocksAvail * mBsize;
                    // Internal storage needs two and a half times the length: for 1000 bytes this
                    // is 1000 + 500 + 1000 = 2500; for -1 it is -2, since -1/2 is 0.
                    final long requiredBytes = length + (length/2) + length;
                    
                    if(internalAvail > requiredBytes) {
                        mTempFile = internalPath;
                        mTempFile.delete();
                        // openFileOutput writes to the same file as internalPath, since both name
                        // basePath inside the app's files directory.
                        fos = mContext.openFileOutput(basePath, 
                                Context.MODE_WORLD_READABLE);
                    }
                }
                else {
                    mTempFile.delete();
                    fos = new FileOutputStream(mTempFile);
                }
            }
        }
        
        // Both fields stay null when the length is 0, the URL is null or neither storage has room,
        // and isValid then returns false.
        return new DownloadTarget(mTempFile, fos);
    }
    
    /**
     * Temporary container for the download target.
     */
    private class DownloadTarget {
        private File mDest;
        private FileOutputStream mStream;
        
        public DownloadTarget(File dest, FileOutputStream stream) {
            mDest = dest;
            mStream = stream;
        }
        
        public boolean isValid() {
            return mDest != null && mStream != null;
        }
        
        public File getDest() {
            return mDest;
        }
        
        public FileOutputStream getStream() {
            return mStream;
        }
    }
}
