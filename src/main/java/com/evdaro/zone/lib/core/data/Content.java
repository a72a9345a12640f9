/*
 * Holds one version of loaded content: pages, stylesheets, notifications and images, each kept in
 * a list or map with an index for lookup by id, url or key. Each add or set method updates both
 * the collection and its index, and setVersion empties them when the version changes.
 */
package com.evdaro.zone.lib.core.data;

import com.evdaro.psdg.android.commons.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class Content {
	private String mVersion;
	private String mMainPage;

	private String mImageBaseUrl = null;
	private HashMap<String, Image> mImageByUrl = new HashMap<String, Image>();
	private HashMap<Long, Image> mImageById = new HashMap<Long, Image>();

	private ArrayList<Page> mPages = new ArrayList<Page>();
	private HashMap<String, Page> mPagesById = new HashMap<String, Page>();

	private ArrayList<Stylesheet> mStylesheets = new ArrayList<Stylesheet>();
	private HashMap<String, Stylesheet> mStylesheetsById = new HashMap<String, Stylesheet>();

	private ArrayList<Notification> mNotifications = new ArrayList<Notification>();
	private HashMap<String, Notification> mNotificationsById = new HashMap<String, Notification>();

	public Content(String version, String mainPage) {
		mVersion = version;
		mMainPage = mainPage;
	}

	public String getVersion() {
		return mVersion;
	}

	/**
	 * A new or changed version clears the page, stylesheet, notification and image caches, but
	 * keeps the main page id and the image base url. Passing the current version again does
	 * nothing, so cached data survives a repeated load.
	 */
	public void setVersion(String version) {
		if (mVersion == null || mVersion.equals(version) == false) {
			mVersion = version;

			mImageByUrl.clear();
			mImageById.clear();
			mStylesheetsById.clear();
			mPages.clear();
			mPagesById.clear();
			mStylesheets.clear();
			mNotifications.clear();
			mNotificationsById.clear();
		}
	}

	public String getMainPage() {
		return mMainPage;
	}

	public boolean hasMainPage() {
		// True only when the main page exists and holds at least one item.
		return mMainPage != null ? hasPage(mMainPage) : false;
	}

	public boolean hasPage(String pageId) {
		Page page = getPage(pageId);

		return (page != null && page.getItemCount() > 0);
	}

	public ArrayList<Page> getPages() {
		return mPages;
	}

	/**
	 * Adopts the given list itself and rebuilds the id index from it; when ids repeat, the later
	 * page wins lookups.
	 */
	public void setPages(ArrayList<Page> pages) {
		mPages = pages;
		mPagesById.clear();

		for (Page page : pages) {
			mPagesById.put(page.getId(), page);
		}
	}

	public void addPage(Page page) {
		mPages.add(page);
		mPagesById.put(page.getId(), page);
	}

	/**
	 * Retrieves the page with the given identifier.
	 * 
	 * @param id
	 *            the identifier of the page to retrieve
	 * 
	 * @return the requested page, or null if not found
	 */
	public Page getPage(String id) {
		return mPagesById.get(id);
	}

	public ArrayList<Notification> getNotifications() {
		return mNotifications;
	}

	public void setNotifications(ArrayList<Notification> notifications) {
		mNotifications = notifications;
		mNotificationsById.clear();

		for (Notification notification : notifications) {
			mNotificationsById.put(notification.getId(), notification);
		}
	}

	public void addNotification(Notification notification) {
		mNotifications.add(notification);
		mNotificationsById.put(notification.getId(), notification);
	}

	public Iterable<Stylesheet> getStylesheets() {
		return mStylesheets;
	}

	public void setStylesheets(ArrayList<Stylesheet> stylesheets) {
		mStylesheets = stylesheets;
		mStylesheetsById.clear();

		for (Stylesheet stylesheet : stylesheets) {
			mStylesheetsById.put(stylesheet.getId(), stylesheet);
		}
	}

	public void addStylesheet(Stylesheet stylesheet) {
		mStylesheets.add(stylesheet);
		mStylesheetsById.put(stylesheet.getId(), stylesheet);
	}

	/**
	 * With create set, a missing stylesheet is made and registered under id, so later calls return
	 * that same object.
	 */
	public Stylesheet getStylesheet(String id, boolean create) {
		Stylesheet result = mStylesheetsById.get(id);

		if (result == null && create) {
			result = new Stylesheet(id);
			mStylesheets.add(result);
			mStylesheetsById.put(id, result);
		}

		return result;
	}

	/**
	 * With create set, a new Image is cached only under a non-empty url; an empty or null url
	 * returns null. Images made here have NO_KEY and stay out of the id index until
	 * updateCachedImage or addImage adds them.
	 */
	public Image getImage(String url, boolean create) {
		Image result = mImageByUrl.get(url);

		if (result == null && create) {
			if (Util.isNonEmptyString(url)) {
				result = new Image(url);
				mImageByUrl.put(url, result);
			}
		}

		return result;
	}

	public Image getImageById(long id) {
		return mImageById.get(id);
	}

	public void addImage(Image image) {
		mImageByUrl.put(image.getImageUrl(), image);
		mImageById.put(image.getKey(), image);
	}

	public Iterable<Image> getCachedImages() {
		return mImageByUrl.values();
	}

	public String getImageBaseUrl() {
		return mImageBaseUrl;
	}

	public void setImageBaseUrl(String url) {
		mImageBaseUrl = url;
	}

	/**
	 * Copies the bitmap and key into the cached Image that has the same url, then indexes it by
	 * that key. Sources without a bitmap, sources with NO_KEY, and urls not already cached are
	 * ignored.
	 */
	public void updateCachedImage(Image source) {
		if (source != null && source.getBitmap() != null && source.getKey() != Image.NO_KEY) {
			Image image = mImageByUrl.get(source.getImageUrl());

			if (image != null) {
				image.setBitmap(source.getBitmap());
				image.setKey(source.getKey());

				mImageById.put(image.getKey(), image);
			}
		}
	}
}
