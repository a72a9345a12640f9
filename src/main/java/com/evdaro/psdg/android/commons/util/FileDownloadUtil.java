/*
 * Downloads files over HTTP on background worker threads, one per URL, and reports progress,
 * completion or failure to registered listeners. downloadFile records a worker in the static map
 * keyed by URL and in a FIFO queue. When the queue was empty, it starts a runner thread that
 * starts each queued worker in turn, joins it, and then drops its map entry. downloadFileSync
 * instead runs or joins a worker on the caller's thread. Each worker holds a partial wake lock and
 * sends a GET with optional username/password credentials. It then picks internal or external
 * storage by free space, streams the body to a file, and retries once after a
 * FileDownloadException.
 */
package com.evdaro.psdg.android.commons.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.log4j.Logger;

public class FileDownloadUtil {
	private static Logger log = Logger.getLogger(FileDownloadUtil.class);
	
	/**
	 * Lookups by URL let a second request for the same URL attach its listener to the existing
	 * worker instead of starting another download; entries are removed by the runner after join,
	 * or by downloadFileSync.
	 */
	public static HashMap<String, DownloadThread> mAllThreads = new HashMap<String, DownloadThread>();
	/**
	 * Holds workers the runner has not yet started; the runner exits when it finds this empty, so
	 * downloadFile checks emptiness to decide whether a new runner is needed.
	 */
	public static Queue<DownloadThread> mThreads = new LinkedList<DownloadThread>();

	public enum ErrorCode {
		SUCCESS, INSUFFICIENT_MEMORY, USER_CANCELLED, LOST_SERVICE, FILE_SIZE_MISMATCH, ATTRIBUTE_MISSMATCH, APP_AUTHENTICATION_FAILURE, APP_AUTHORIZATION_FAILURE, SERVER_ERROR, FORBIDDEN, OC,
	}

	public enum DownloadStatus {
		IDLE, IN_PROGRESS, DONE, FAILED
	}

	/**
	 * processFileDownloadException reads the carried ErrorCode to decide whether to retry and what
	 * message to pass to listeners.
	 */
	public static class FileDownloadException extends Exception {
		ErrorCode code;

		public FileDownloadException(ErrorCode code) {
			super();
			this.code = code;
		}

		public FileDownloadException(ErrorCode code, String str) {
			super(str);
			this.code = code;
		}

		public FileDownloadException(ErrorCode code, Throwable t) {
			super(t);
			this.code = code;
		}

		public FileDownloadException(ErrorCode code, String str, Throwable t) {
			super(str, t);
			this.code = code;
		}

		public ErrorCode getErrorCode() {
			return code;
		}

	}

	// Background thread to perform pack download and report of progress
	private static class DownloadThread extends Thread {
		private static final String TAG = "Zone.DownloadThread";
		// Connection time out 2 minutes
		public final static int CONNECTION_TIMEOUT = 2 * 60 * 1000;
		public final static int DOWNLOAD_BUFFER_SIZE = 50 * 1024;

		/**
		 * Permits exactly one retry; cleared on the first failure so the next
		 * FileDownloadException is reported instead of retried again.
		 */
		private boolean mRetry = true;
		private boolean mCanceled = false;
		/**
		 * IDLE until run() starts, then IN_PROGRESS; this is the value handed back to callers that
		 * attach a listener.
		 */
		DownloadStatus mStatus = DownloadStatus.IDLE;
		public Vector<StatusListener> mListeners = new Vector<StatusListener>();
		DefaultHttpClient mClient;
		PowerManager.WakeLock mWakeLock;
		/**
		 * Kept as a field so processFileDownloadException can close the response stream when a
		 * failure is raised mid-copy.
		 */
		InputStream mInputStream;

		Uri mUrl;
		String mUserId, mPassword;

		Context mContext;
		PowerManager mPowerManager;

		/**
		 * Set by findDownloadTarget, first to the bare hashed name, then to an absolute path under
		 * the files dir or external storage.
		 */
		public String mPackFilePath;

		/**
		 * The wake lock is created here but acquired only in run(); notifyFailed and
		 * notifyComplete release it.
		 */
		public DownloadThread(Context ctx, String srcUrl) {
			mContext = ctx;
			mPowerManager = (PowerManager) mContext
					.getSystemService(Context.POWER_SERVICE);
			mUrl = Uri.parse(srcUrl);
			mWakeLock = mPowerManager.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK, DownloadThread.class
							.getName());
		}

		public DownloadThread(Context ctx, String srcUrl, String userId,
				String password) {
			this(ctx, srcUrl);
			mUserId = userId;
			mPassword = password;
		}

		/**
		 * Callers synchronize on this thread before calling; the returned status tells them
		 * whether the download has already begun.
		 */
		public DownloadStatus addListener(StatusListener l) {
			mListeners.add(l);
			return mStatus;
		}

		public void run() {

			log.debug("worker thread starting");
			
			mClient = new DefaultHttpClient();

			// Configure timeouts
			HttpParams connectionParams = mClient.getParams();
			// Connect and socket-read timeouts are both 120000 ms (2*60*1000), so a stalled read
			// fails after two minutes and goes through the retry path.
			HttpConnectionParams.setConnectionTimeout(connectionParams,
					CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(connectionParams,
					CONNECTION_TIMEOUT);

			mStatus = DownloadStatus.IN_PROGRESS;

			// Create the GET request for downloading the pack
			HttpGet httpGetRequest = new HttpGet(mUrl.toString());

			// Acquire wake lock to keep device from sleeping and potentially
			// interrupting the download process
			mWakeLock.acquire();
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

			// Credentials are set only when the four-argument constructor supplied a user id; the
			// scope is limited to the URL's host and port, and Uri.getPort gives -1 when the URL
			// has no port, which AuthScope treats as any port.
			if (mUserId != null) {
				
				log.debug("Adding user credentials");
				
				AuthScope authScope = new AuthScope(mUrl.getHost(),
						mUrl.getPort());

				UsernamePasswordCredentials creds = new UsernamePasswordCredentials(
						mUserId, mPassword);

				mClient.getCredentialsProvider().setCredentials(authScope,
						creds);
			}

			// Runs on this worker thread, so run() returns only after the download, any retry and
			// the listener notifications finish; that is what the runner's join waits for.
			executeDownload(httpGetRequest);
		}

		private void executeDownload(HttpGet httpGetRequest) {
			
			log.debug("executeDownload()");
			
			try {
				// Execute the HTTP request; failures are retried once in
				// processFileDownloadException
				HttpResponse httpResponse = executeHttpRequest(httpGetRequest);

				String statusCodeStr = Integer.toString(httpResponse
						.getStatusLine().getStatusCode());

				// First digit of the status code, e.g. 503 gives '5' and 404 gives '4'; 403 is
				// matched before this generic check so it gets its own message.
				char statusCode = statusCodeStr.charAt(0);

				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// Start downloading pack data
					processSuccessfulResponse(httpGetRequest, httpResponse);

				} else if (httpResponse.getStatusLine().getStatusCode() == 403) {
					// Handle invalid authorization/forbidden request
					processForbiddenResponse();
				} else if (statusCode == '4' || statusCode == '5') {
					processError(ErrorCode.SERVER_ERROR);
				}

			} catch (FileDownloadException e) {
				// Failures from the request, the storage check, the copy or the size check all
				// arrive here, where the retry decision is made.
				processFileDownloadException(httpGetRequest, e);
			}
		}

		/**
		 * Any exception from execute, including timeouts and I/O errors, is wrapped as
		 * SERVER_ERROR so executeDownload sees only FileDownloadException.
		 */
		private HttpResponse executeHttpRequest(HttpGet httpGetRequest)
				throws FileDownloadException {
			
			log.debug("executeHttpRequest()");

			HttpResponse httpResponse;

			try {
				log.debug("Sending GET request to: "+httpGetRequest.getURI().toString());
				httpResponse = mClient.execute(httpGetRequest);

			} catch (Exception e) {
				throw new FileDownloadException(ErrorCode.SERVER_ERROR, e);
			}

			if (httpResponse == null) {
				throw new FileDownloadException(ErrorCode.SERVER_ERROR,
						new NullPointerException("HttpResponse was null"));
			}

			return httpResponse;
		}

		private void processSuccessfulResponse(HttpGet httpGetRequest,
				HttpResponse httpResponse) throws FileDownloadException {
			// Buffered stream on top of network socket input stream
			InputStream inputStream = null;

			// Get the pack file size from the response header
			Header cLengthHdr = httpResponse
					.getFirstHeader("content-length");

			// Stays 0 when the header is absent; findDownloadTarget then skips its space checks,
			// and the final size check is skipped too.
			int contentLength = 0;
			if (cLengthHdr != null) {
				// A header value above Integer.MAX_VALUE makes parseInt throw
				// NumberFormatException, which is not a FileDownloadException and so does not
				// reach the retry handler.
				contentLength = Integer.parseInt(cLengthHdr.getValue());
				log.debug("SP size="
						+ contentLength);
			}

			// Check if there is enough space for file download
			if (!findDownloadTarget(contentLength)) {
				// findDownloadTarget has already notified the listeners; INSUFFICIENT_MEMORY is
				// excluded from both the retry and a second notification.
				throw new FileDownloadException(ErrorCode.INSUFFICIENT_MEMORY);
			}

			// Get the response entity data stream (file data)

			try {
				inputStream = new BufferedInputStream(
						httpResponse.getEntity().getContent());
				mInputStream = inputStream;
			} catch (Exception e) {
				throwFileDownloadException(ErrorCode.SERVER_ERROR, e);
			}

			// determine output stream for the pack file
			FileOutputStream fos;
			try {
				// Paths under external storage are opened directly. Otherwise only the name after
				// the last separator goes to openFileOutput, which writes into the app files dir,
				// the same place findDownloadTarget built the internal path.
				if (mPackFilePath.startsWith(Environment
						.getExternalStorageDirectory().getPath())) {
					fos = new FileOutputStream(mPackFilePath);
				} else {
					fos = mContext.openFileOutput(
							mPackFilePath.substring(mPackFilePath
									.lastIndexOf(File.separator) + 1),
							Context.MODE_PRIVATE);
				}
			} catch (FileNotFoundException e) {
				throw new FileDownloadException(ErrorCode.OC, e);
			}
			// Buffer file output for efficiency
			BufferedOutputStream bos = new BufferedOutputStream(fos);

			// Fill small buffer from network and write it to the pack file
			byte buffer[] = new byte[DOWNLOAD_BUFFER_SIZE];
			int nRead = 0;
			int nTotal = 0;
			long lastUpdate = 0;
			try {
				while ((false == mCanceled)
						&& -1 != (nRead = inputStream.read(buffer))) {

					try {
						bos.write(buffer, 0, nRead);
					} catch (IOException e) {
						log.error("Error writing file to disk");
						throw new FileDownloadException(ErrorCode.OC, e);
					}

					nTotal += nRead;
					// E.g. 25600 of 102400 bytes gives 25. With contentLength 0 the double
					// division yields Infinity, and the cast gives Integer.MAX_VALUE.
					int percentComplete = (int) (100.0 * nTotal / contentLength);

					// Update the progress at most once every second
					long timeNow = System.currentTimeMillis();
					// lastUpdate starts at 0, so the first chunk always reports; after that,
					// reports come at most once per 1000 ms.
					if (lastUpdate + 1000 < timeNow) {
						lastUpdate = timeNow;

						if (!mCanceled) {
							updateChanged(percentComplete);
						}

					}
				}

			} catch (IOException e) {
				// The output is closed before rethrowing so the partial file's handle is released;
				// processFileDownloadException then deletes the file.
				try {
					if (bos != null) {
						bos.flush();
						bos.close();
					}
				} catch (Exception ee) {
					// ignore
				}

				// Only read-side (network) errors reach this catch, because write failures were
				// already converted to OC inside the loop.
				throwFileDownloadException(ErrorCode.SERVER_ERROR, e);

			}

			try {
				// Flush any buffered data
				bos.flush();
				bos.close();

				// A normal finish closes the response stream, while a cancelled one aborts the
				// request.
				if (!mCanceled) {
					inputStream.close();
				} else {
					httpGetRequest.abort();
				}

			} catch (IOException e) {
				throw new FileDownloadException(ErrorCode.OC, e);
			}

			log.debug("Download done; canceled=" + mCanceled);

			// Trigger listener notifications
			if (false == mCanceled && contentLength > 0
					&& nTotal != contentLength) {
				// Checked only when the header gave a positive length: e.g. a header of 102400
				// with 51200 bytes read is a mismatch, which leads to the retry path.
				throw new FileDownloadException(
						ErrorCode.FILE_SIZE_MISMATCH,
						"Pack file shorter than expected");
			} else {
				if (!mCanceled) {
					// notifyComplete also releases the wake lock, ending this worker's hold on the
					// CPU.
					notifyComplete(mPackFilePath);
				}
			}
		}
		
		public String getFileName(String srcUrl)
		{
			// "." plus String.hashCode of the URL, so the same URL always maps to the same hidden
			// name. hashCode can be negative, giving a name like ".-123", and URLs with equal
			// hashes share a file.
			return "."+srcUrl.hashCode();
		}

		private void processForbiddenResponse() {
			// Goes through notifyFailed, which also releases the wake lock.
			notifyFailed("403 Forbidden");
		}

		private void processError(ErrorCode errorCode) {
			String errorMessage = "Download Failed with ErrorCode: "
					+ errorCode;
			notifyFailed(errorMessage);
		}

		/**
		 * Closes the stream and deletes any partial file. It then either reruns executeDownload
		 * once with the same HttpGet, or aborts the request and reports the failure.
		 */
		private void processFileDownloadException(HttpGet httpGetRequest,
				FileDownloadException e) {

			if (mInputStream != null) {
				try {
					mInputStream.close();
				} catch (IOException e2) {

				}
			}

			log.error("Error while downloading a pack. CODE: "
					+ e.getErrorCode(), e);

			if (mPackFilePath != null) {
				// Null when the request failed before findDownloadTarget ran on the first attempt;
				// on a retry it still holds the previous attempt's absolute path.
				new File(mPackFilePath).delete();
			}

			// If this is the first exception then try once more
			if (mRetry && e.getErrorCode() != ErrorCode.INSUFFICIENT_MEMORY) {
				// Clearing the flag before the recursive call limits recursion to one extra level.
				mRetry = false;

				// retry
				executeDownload(httpGetRequest);

			} else {
				// Second consecutive failure
				try {
					httpGetRequest.abort();
				} catch (Exception e1) {
					// ignore
				}

				// Notify the listeners of the failure
				if (!mCanceled && e.getErrorCode() != ErrorCode.INSUFFICIENT_MEMORY) {
					// The message is the cause's toString (set by super(t)) or "Pack file shorter
					// than expected"; the code-only constructor is used only for
					// INSUFFICIENT_MEMORY, which never reaches this call.
					notifyFailed(e.getMessage() + ": ErrorCode: "
							+ e.getErrorCode());
				}
			}
		}

		/**
		 * Always throws. It uses LOST_SERVICE when hasLostSevice reports true and the given code
		 * otherwise; since hasLostSevice returns false here, the given code is used.
		 */
		private void throwFileDownloadException(ErrorCode errorCode,
				Throwable t) throws FileDownloadException {
			if (hasLostSevice()) {
				// Error is due to loss of network connection
				throw new FileDownloadException(
						ErrorCode.LOST_SERVICE, t);
			} else {
				// Error is for another reason such as server side problem
				throw new FileDownloadException(errorCode, t);
			}
		}

		private boolean hasLostSevice() {
			return false;
		}

		/**
		 * Check if there is enough space for file. It checks internal memory
		 * first and resorts to external SD card if there is not enough room for
		 * the pack.
		 * 
		 * @param size
		 *            Size of the file to be saved
		 * @return TRUE if there is enough space to store the specified size,
		 *         otherwise FALSE.
		 */
		private boolean findDownloadTarget(long size) {
			boolean hasSpace = false;

			if (mUrl != null) {
				hasSpace = true;
				// The bare hashed name is kept until a target directory is chosen below, and then
				// a directory is prefixed.
				mPackFilePath = getFileName(mUrl.toString());
						
				if (size > 0) {
					// Try to clean previous files first before looking at
					// available space; delete the copies in both the
					// external storage and the internal files dir
					new File(Environment.getExternalStorageDirectory()
							.getPath() + File.separator + mPackFilePath)
							.delete();
					// Old copies in both places are deleted before free space is measured, so
					// their bytes count as available.
					new File(mContext.getFilesDir(), mPackFilePath).delete();

					boolean hasInternalSpace = false;
					boolean hasSDSpace = false;

					StatFs stat;
					long availSize;
					
					stat = new StatFs(Environment.getDataDirectory().getPath());
					// The cast to long comes before the multiply, because e.g. 2,000,000 blocks ×
					// 4096 bytes is about 8.2e9, beyond int range.
					availSize = (long) stat.getAvailableBlocks()
							* stat.getBlockSize();
					// Internal storage needs more than 1.5× the size, e.g. a 100 MB file needs
					// over 150 MB free, while the SD card below needs only more than the size.
					hasInternalSpace = (availSize > (size / 2 + size));				
					log.debug("Internal available: "
							+ availSize);

					if (!hasInternalSpace) {

						// Internal memory is not available

						String storageState = Environment
								.getExternalStorageState();
						// The SD card is measured only when it is mounted; otherwise hasSDSpace
						// stays false and the method reports no space.
						if (Environment.MEDIA_MOUNTED.equals(storageState)) {
							stat = new StatFs(Environment
									.getExternalStorageDirectory().getPath());
							availSize = (long) stat.getAvailableBlocks()
									* stat.getBlockSize();
							hasSDSpace = (availSize > size);							
							log.debug("SD card available: "
									+ availSize);
						}
					}

					if (hasInternalSpace) {
						mPackFilePath = mContext.getFilesDir() + File.separator + mPackFilePath;
						log.debug("Using internal: " + mPackFilePath);
					} else if (hasSDSpace) {
						mPackFilePath = Environment.getExternalStorageDirectory().getPath() + File.separator + mPackFilePath;
						log.debug("Using SD: "
								+ mPackFilePath);
					} else {
						hasSpace = false;
					}
				} else {
					// An unknown or zero length goes to internal storage with no space check.
					mPackFilePath = mContext.getFilesDir() + File.separator + mPackFilePath;
				}
				log.debug("Content-Length was 0, defaulting to TRUE");

				if (!hasSpace) {
					// The failure is reported here; the caller then throws INSUFFICIENT_MEMORY,
					// which processFileDownloadException deliberately does not report again.
					notifyFailed("Not enough storage space.");
				}
			}

			return hasSpace;
		}

		/**
		 * Notify the data download has failed.
		 * 
		 * @param errorMessage
		 */
		private void notifyFailed(String errorMessage) {
			for (StatusListener l : mListeners) {
				log.debug("notifyFailed: "
						+ errorMessage);
				l.downloadFailed(errorMessage);
			}
			// notifyFailed and notifyComplete are the terminal notifications, and the wake lock
			// acquired in run() is released in them.
			mWakeLock.release();
		}

		/**
		 * Notify the data download has completed.
		 * 
		 * @param filePath
		 */
		private void notifyComplete(String filePath) {
			for (StatusListener l : mListeners) {
				log.debug("notifyComplete: "
						+ filePath);
				l.downloadCompleted(filePath);
			}
			mWakeLock.release();
		}

		/**
		 * Notifies given completion percentage has been reached in data
		 * download.
		 * 
		 * @param percentage
		 */
		private void updateChanged(int percentage) {
			// Listeners run on the worker thread between buffer reads, so a slow callback delays
			// the copy loop.
			for (StatusListener l : mListeners) {
				log.debug("updateChanged: "
						+ percentage);
				l.progressChanged(percentage);
			}
		}
	}

	/**
	 * All three callbacks are invoked on the worker thread, not on the thread that requested the
	 * download.
	 */
	public interface StatusListener {
		public void downloadCompleted(String filePath);
		public void downloadFailed(String reason);
		public void progressChanged(int percentage);
	}
	
	/**
	 * Returns IDLE when no worker exists for the URL, which is also the status of a worker still
	 * waiting in the queue.
	 */
	public static DownloadStatus addStatusListener(String url, StatusListener l){
		DownloadThread t = mAllThreads.get(url);
		DownloadStatus status = DownloadStatus.IDLE;
		if(null != t){
			synchronized (t) {
				status = t.addListener(l);
			}
		}
		return status;
	}
	
	/**
	 * For an existing worker, the listener is only added. Otherwise a new worker is created,
	 * mapped, queued, and a runner is started when the queue was empty.
	 */
	public static void downloadFile(Context ctx, String url, StatusListener l){
		DownloadThread t = null;
		synchronized (mAllThreads) {
			t = mAllThreads.get(url);			
		}
		
		if(null != t){
			synchronized (t) {
				log.debug(
						"downloadFile: adding listener");
				t.addListener(l);
			}
			
		}else{
			log.debug(
					"downloadFile: creating new Thread worker");
			t = new DownloadThread(ctx, url);
			if(null != l){
				log.debug(
						"downloadFile: adding the listener");
				t.addListener(l);
			}
			// Emptiness is sampled before offer: an empty queue means the runner has exited, so a
			// new one must be started.
			boolean startThread = mThreads.isEmpty();
			synchronized (mAllThreads) {
				mAllThreads.put(url, t);
			}
			mThreads.offer(t);
			if(startThread){
				downloadFiles();
			}

		}

	}
	
	/**
	 * Blocks the caller until the download ends; the class lock and the map's monitor are both
	 * held across join.
	 */
	public static synchronized void downloadFileSync(Context ctx, String url, StatusListener l){
		DownloadThread t = null;
		synchronized (mAllThreads) {
			t = mAllThreads.get(url);			
		
			if(null != t){
				synchronized (t) {
					log.debug(
							"downloadFile: adding listener");
					t.addListener(l);
				}
				
				synchronized (t) {
					// A worker still NEW is taken out of the queue and started here so the runner
					// won't start it again; one already running is only joined.
					if(t.getState() == Thread.State.NEW){
						// remove from the queued up downloads
						mThreads.remove(t);
						t.start();
					}
				}
				try{
					t.join();
					// If the runner already removed the entry, remove returns null, and the branch
					// below then creates and runs a fresh download.
					t = mAllThreads.remove(url);
				}catch (InterruptedException e) {
					log.error("error downloading file", e);
				}
			}
		}
		
		if(null == t){
			log.debug(
					"downloadFile: creating new Thread worker");
			// This worker is neither mapped nor queued, so other callers cannot attach listeners
			// to it.
			t = new DownloadThread(ctx, url);
			if(null != l){
				log.debug(
						"downloadFile: adding the listener");
				t.addListener(l);
			}
			t.start();
			try{
				t.join();
			}catch (InterruptedException e) {
				log.error("error downloading file", e);
			}
			
		}
	}

	/**
	 * Same flow as the three-argument form, except that a new worker carries credentials; an
	 * existing worker for the URL keeps whatever credentials it was built with.
	 */
	public static void downloadFile(Context ctx, String url, StatusListener l, String userId, String password) {
		DownloadThread t = null;
		synchronized (mAllThreads) {
			t = mAllThreads.get(url);			
		}
		
		if (null != t) {
			synchronized (t) {
				t.addListener(l);
			}
			
		} else {
			t = new DownloadThread(ctx, url, userId, password);
			if(null != l){
				t.addListener(l);
			}
			boolean startThread = mThreads.isEmpty();
			mAllThreads.put(url, t);
			mThreads.offer(t);
			if (startThread) {
				downloadFiles();
			}
		}

	}

	/**
	 * The runner drains the queue one worker at a time, so queued downloads run sequentially,
	 * never in parallel.
	 */
	private static void downloadFiles() {
		log.debug(
				"downloadFiles() called");
		Thread t = new Thread() {
			public void run() {
				DownloadThread t = null;
				while (null != (t = mThreads.peek())) {
					log.debug(
							"downloadFiles() getting next worker thread");
					t = mThreads.poll();
					synchronized (t) {
						// downloadFileSync may already have started this worker; the check avoids
						// calling start twice, which Thread forbids.
						if (t.getState() == Thread.State.NEW) {
							t.start();
						}
					}
					try {
						log.debug(
								"downloadFiles() waiting for worker thread");
						t.join();
					} catch (InterruptedException e) {
						log.error("downloadFiles() InterruptedException", e);
						// Interrupted before join returned.
					}
					
					log.debug(
							"downloadFiles() removing worker thread");
					synchronized (mAllThreads) {
						// The entry is removed only after join, so later requests for the same URL
						// attach to this worker until it finishes and then create a fresh one.
						mAllThreads.remove(t.mUrl.toString());
					}
				}
			}
		};
		t.start();
	}
}
