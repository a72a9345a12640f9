/*
 * Pairs an image url with an optional decoded Bitmap and a numeric key, where NO_KEY (-1) means no
 * key has been assigned.
 */
package com.evdaro.zone.lib.core.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.log4j.Logger;

public class Image {
	private static Logger log = Logger.getLogger(Image.class);
	
	public static final long NO_KEY = -1;

	/**
	 * Returns null for a reference of 0 or less. Any other reference yields an Image whose url is
	 * "res:" plus the reference, such as "res:42", with a null bitmap if decoding threw.
	 */
	public static Image loadResourceImage(Context context, int imgRef) {
		Image result = null;

		if (imgRef > 0) {
			Bitmap bitmap = null;

			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// inPurgeable lets the system reclaim the decoded pixels under memory pressure.
				options.inPurgeable = true;
				bitmap = BitmapFactory.decodeResource(context.getResources(), imgRef, options);
			}
			catch (RuntimeException re) {
				log.error("Exception decoding icon", re);
			}

			result = new Image("res:" + imgRef, bitmap);
		}

		return result;
	}

	private long mKey;
	private String mImageUrl;
	private Bitmap mBitmap;

	public Image(long key, String imageUrl, Bitmap bitmap) {
		mKey = key;
		mImageUrl = imageUrl;
		mBitmap = bitmap;
	}

	public Image(String imageUrl, Bitmap bitmap) {
		this(NO_KEY, imageUrl, bitmap);
	}

	public Image(String imageUrl) {
		this(NO_KEY, imageUrl, null);
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public long getKey() {
		return mKey;
	}

	public void setKey(long key) {
		mKey = key;
	}
}
