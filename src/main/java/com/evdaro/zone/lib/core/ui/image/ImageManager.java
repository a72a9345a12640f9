/*
 * Keeps decoded bitmaps in one process-wide LruCache sized to an eighth of the VM heap and
 * measured in kilobytes, and forwards image loading requests to ImageLoaderTask. Keys are reduced
 * by processImageUrl to the part after the last slash or colon, so get, save and remove agree on
 * the same short key, and two URLs ending in the same file name share one entry. The cache is
 * built in the static initializer and rebuilt on demand if absent; clearing evicts entries but
 * keeps the cache object.
 */
package com.evdaro.zone.lib.core.ui.image;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.data.Image;

import org.apache.log4j.Logger;

public class ImageManager {

	private final static Logger log = Logger.getLogger(ImageManager.class);

	public static final int KILOBYTE = 1024;
	public static final int PORTION_OF_TOTAL = 8;

	/**
	 * Only replaced when null; evictAll in clearImageCache empties it without setting it back to
	 * null.
	 */
	private static LruCache<String, Bitmap> IMAGE_CACHE = null;

	static {
		initializeImageCache();
	}

	public static void initializeImageCache() {
		if (IMAGE_CACHE == null) {
			final int maxMemory = (int) Runtime.getRuntime().maxMemory();
			// Converts bytes to kilobytes and takes one eighth: a 64 MB heap of 67108864 bytes
			// gives 67108864 / 8192 = 8192 KB.
			final int cacheSize = (maxMemory / (KILOBYTE * PORTION_OF_TOTAL));

			IMAGE_CACHE = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected void entryRemoved(boolean evicted, String key,
						Bitmap oldValue, Bitmap newValue) {
					// Called for evictions, explicit removals and replacements alike; the evicted
					// flag tells them apart.
					log.debug("Removing image=" + key + " oldValue=" + oldValue + " newValue" + newValue);
					
					super.entryRemoved(evicted, key, oldValue, newValue);
				}

				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// The cache size will be measured in kilobytes rather than
					// number of items.
					log.debug("size of image=" + key + " Size="
							+ (bitmap.getByteCount() / KILOBYTE) + " KB");

					// Must use the same unit as cacheSize; integer division rounds down, so a
					// bitmap under 1024 bytes counts as 0 KB.
					return bitmap.getByteCount() / KILOBYTE;
				}

			};

		}
	}

	public static Bitmap getImageCache(String key) {
		if (IMAGE_CACHE == null) {
			initializeImageCache();
		}

		return IMAGE_CACHE.get(processImageUrl(key));
	}

	public static void saveImage(String key, Bitmap image) {
		if (IMAGE_CACHE == null) {
			initializeImageCache();
		}
		
		// Processed before the lookup so the stored key matches what getImageCache and removeImage
		// compute.
		key = processImageUrl(key);

		// check if bitmap already exists
		if (IMAGE_CACHE.get(key) == null) {
			// Reached only when no entry exists; an existing bitmap is never replaced, so a new
			// image under the same processed key is dropped, and the lookup above also marks the
			// old entry as recently used.
			IMAGE_CACHE.put(key, image);
			log.debug("size of CACHE after ADD key=" + key + " Size="
					+ IMAGE_CACHE.size());
		}
	}

	public static void removeImage(String key) {
		if (IMAGE_CACHE != null) {
			IMAGE_CACHE.remove(processImageUrl(key));
			// Logs the raw key, not the processed one that was actually removed.
			log.debug("size of CACHE after remove key="
					+ key + " Size="
					+ IMAGE_CACHE.size());
		}
	}

	public static void clearImageCache() {
		if (IMAGE_CACHE != null) {
			IMAGE_CACHE.evictAll();
		}
	}
	
	/**
	 * Every loadBitmap overload delegates straight to ImageLoaderTask; this one passes a null
	 * listener.
	 */
	public static void loadBitmap(ImageView icon, Image image,
			int default_image) {
		ImageLoaderTask.loadBitmap(icon, image, default_image, null);
	}

	public static void loadBitmap(ImageView icon, Image image,
			int default_image, ImageDownloadListener listener) {
		ImageLoaderTask.loadBitmap(icon, image, default_image, listener);
	}

	public static void loadBitmap(ImageView iv, Image image, int default_image,
			PageItem pageItem, boolean halfSize, ImageDownloadListener listener) {
		ImageLoaderTask.loadBitmap(iv, image, default_image, pageItem, halfSize, listener);
	}

	/**
	 * Overloads without a scale flag pass false, and without a listener pass null, to the full
	 * seven-argument form.
	 */
	public static void loadBitmap(ImageView iv, Image image, int default_image,
			PageItem pageItem, PageItem bsi) {
		loadBitmap(iv, image, default_image, pageItem, bsi, false, null);
	}

	public static void loadBitmap(ImageView iv, Image image, int default_image,
			PageItem pageItem, PageItem bsi, ImageDownloadListener listener) {
		loadBitmap(iv, image, default_image, pageItem, bsi, false, listener);
	}

	public static void loadBitmap(ImageView iv, Image image, int default_image,
			PageItem pageItem, PageItem bsi,
			Boolean scaleHalf,
			ImageDownloadListener listener) {
		ImageLoaderTask.loadBitmap(iv, image, default_image, pageItem, bsi, scaleHalf, listener);
	}

	public static void loadBitmap(ImageView iv, Image image, int default_image,
			PageItem mGalleryItem, int[] alphaStates, int[] regularState,
			ImageDownloadListener listener) {
		ImageLoaderTask.loadBitmap(iv, image, default_image, mGalleryItem, alphaStates, regularState, listener);
	}

	// Uses the part after the last '/' (or, if there is none, the last ':') as cache key
	private static String processImageUrl(String key) {
		
		// Stays -1 when neither separator is found, so substring(0) keeps the whole key.
		int position = -1;
		
		if (key != null) {
			if (key.indexOf('/') != -1) {
				position = key.lastIndexOf('/');
			} else if (key.indexOf(':') != -1) {
				position = key.lastIndexOf(':');
			}
			
			key = key.substring(position + 1);
		}
		
		return key;
	}
	
}
