package com.evdaro.zone.lib.core.ui.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Told by ImageLoaderTask when the image it loads for a view has arrived, or failed to.
 */
public interface ImageDownloadListener {

	/**
	 * Called on the UI thread.
	 * @param imageView the view the image was loaded for
	 * @param bitmap the image, or null if it could not be loaded
	 */
	public void onImageDownloaded(ImageView imageView, Bitmap bitmap);
}
