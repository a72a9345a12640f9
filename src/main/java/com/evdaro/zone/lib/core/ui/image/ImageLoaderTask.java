/*
 * Shows a bitmap in an ImageView right away if one is at hand, and otherwise runs an AsyncTask to
 * fetch it. The public loadBitmap overloads all pass through load. load tags the view with the
 * URL, checks the Image and then the cache, and either shows the bitmap or shows the default and
 * starts the task. doInBackground fetches and decodes the bitmap off the UI thread. onPostExecute
 * stores the result, paints it only if the view's tag still matches, redraws the page items and
 * tells the listener.
 */
package com.evdaro.zone.lib.core.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.evdaro.psdg.android.http.HTTPRequestHelper;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.data.ContentDB;
import com.evdaro.zone.lib.core.data.Image;

import java.net.HttpURLConnection;

import org.apache.log4j.Logger;

/**
 * Loads the bitmap of an Image into an ImageView. A bitmap the Image already holds, or one in the
 * ImageManager cache, is shown at once; otherwise the default image is shown while the bitmap is
 * loaded in the background ("res:" names from the drawables, other URLs over HTTP). A loaded
 * bitmap is kept in the Image and the cache, and the page items given are told to bind their
 * views again.
 */
public class ImageLoaderTask extends AsyncTask<Void, Void, Bitmap> {

	private final static Logger log = Logger.getLogger(ImageLoaderTask.class);

	/** Alpha of the image in the alpha states (0 to 255). */
	private static final int STATE_ALPHA = 128;

	private ImageView mImageView;
	private Image mImage;
	private String mUrl;
	private PageItem mPageItem;
	private PageItem mSecondPageItem;
	private boolean mHalfSize;
	private int[] mAlphaStates;
	private int[] mRegularState;
	private ImageDownloadListener mListener;
	private Context mContext;

	private ImageLoaderTask(ImageView iv, Image image, PageItem pageItem, PageItem secondPageItem,
			boolean halfSize, int[] alphaStates, int[] regularState, ImageDownloadListener listener) {
		mImageView = iv;
		mImage = image;
		// The URL is captured when the task is made, so later tag comparisons use the URL that was
		// asked for.
		mUrl = image.getImageUrl();
		mPageItem = pageItem;
		mSecondPageItem = secondPageItem;
		mHalfSize = halfSize;
		mAlphaStates = alphaStates;
		mRegularState = regularState;
		mListener = listener;
		// The application context is held, rather than the view's own context, because it outlives
		// the view's activity while the task runs.
		mContext = iv.getContext().getApplicationContext();
	}

	public static void loadBitmap(ImageView iv, Image image, int default_image,
			ImageDownloadListener listener) {
		load(iv, image, default_image, null, null, false, null, null, listener);
	}

	public static void loadBitmap(ImageView iv, Image image, int default_image,
			PageItem pageItem, boolean halfSize, ImageDownloadListener listener) {
		load(iv, image, default_image, pageItem, null, halfSize, null, null, listener);
	}

	public static void loadBitmap(ImageView iv, Image image, int default_image,
			PageItem pageItem, PageItem bsi, Boolean scaleHalf, ImageDownloadListener listener) {
		// A null scaleHalf counts as false.
		load(iv, image, default_image, pageItem, bsi, scaleHalf != null && scaleHalf.booleanValue(),
				null, null, listener);
	}

	/**
	 * The image is shown at full opacity in regularState and half transparent in alphaStates.
	 */
	public static void loadBitmap(ImageView iv, Image image, int default_image,
			PageItem pageItem, int[] alphaStates, int[] regularState, ImageDownloadListener listener) {
		load(iv, image, default_image, pageItem, null, false, alphaStates, regularState, listener);
	}

	private static void load(ImageView iv, Image image, int default_image, PageItem pageItem,
			PageItem secondPageItem, boolean halfSize, int[] alphaStates, int[] regularState,
			ImageDownloadListener listener) {
		if (image == null || image.getImageUrl() == null) {
			// The tag is cleared so that a task still pending for this view no longer matches it
			// and does not paint over the default.
			iv.setTag(null);
			iv.setImageResource(default_image);
			return;
		}

		ImageLoaderTask task = new ImageLoaderTask(iv, image, pageItem, secondPageItem, halfSize,
				alphaStates, regularState, listener);
		// The tag tells which image the view is waiting for, so a recycled view shows only its own.
		iv.setTag(task.mUrl);

		// The bitmap already held by the Image is used first, then the ImageManager cache entry
		// for the same URL.
		Bitmap bitmap = image.getBitmap();
		if (bitmap == null) {
			bitmap = ImageManager.getImageCache(task.mUrl);
		}

		if (bitmap != null) {
			task.showBitmap(bitmap);
			if (listener != null) {
				// On this path the listener is called synchronously, before loadBitmap returns.
				listener.onImageDownloaded(iv, bitmap);
			}
		} else {
			iv.setImageResource(default_image);
			// AsyncTask requires execute to be called on the UI thread, so load must be too.
			task.execute();
		}
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (mHalfSize) {
			// A sample size of 2 halves each side, so a 400x300 image decodes as 200x150. The
			// options are passed only to the HTTP decode.
			options.inSampleSize = 2;
		}

		if (mUrl.startsWith("res:")) {
			bitmap = ContentDB.loadResourceImage(mContext, mUrl);
		} else {
			HttpURLConnection conn = null;
			try {
				conn = HTTPRequestHelper.prepareGetRequest(mUrl);
				// Any status other than 200 leaves the bitmap null, and the request is only
				// logged.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					byte[] data = HTTPRequestHelper.readResult(conn);
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				} else {
					log.error("Image '" + mUrl + "': HTTP " + conn.getResponseCode());
				}
			} catch (Exception e) {
				log.error("Error loading image '" + mUrl + "'", e);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// The result is kept in the cache and in the Image even if the view has moved on, so the
		// next request for this URL is found at once.
		if (bitmap != null) {
			ImageManager.saveImage(mUrl, bitmap);
			mImage.setBitmap(bitmap);

			// The view may have been given another image meanwhile.
			if (mUrl.equals(mImageView.getTag())) {
				showBitmap(bitmap);
			}

			if (mPageItem != null) {
				mPageItem.invalidateView();
			}
			if (mSecondPageItem != null) {
				mSecondPageItem.invalidateView();
			}
		}

		// The listener is told even when the view now waits for another URL, so it has to check
		// the view itself.
		if (mListener != null) {
			mListener.onImageDownloaded(mImageView, bitmap);
		}
	}

	private void showBitmap(Bitmap bitmap) {
		// Both state arrays are needed for the state list; if either is null, the bitmap is set
		// plainly.
		if (mAlphaStates != null && mRegularState != null) {
			// Two drawables are made so that the alpha set on one leaves the other fully opaque.
			BitmapDrawable alpha = new BitmapDrawable(mImageView.getResources(), bitmap);
			alpha.setAlpha(STATE_ALPHA);
			BitmapDrawable regular = new BitmapDrawable(mImageView.getResources(), bitmap);

			StateListDrawable states = new StateListDrawable();
			// A StateListDrawable uses the first state set that matches, so when a view matches
			// both sets, the alpha states win.
			states.addState(mAlphaStates, alpha);
			states.addState(mRegularState, regular);
			mImageView.setImageDrawable(states);
		} else {
			mImageView.setImageBitmap(bitmap);
		}
	}
}
