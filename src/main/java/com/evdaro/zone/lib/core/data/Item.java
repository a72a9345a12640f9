/*
 * Represents one displayable content item: a key, an id, display texts, an Image, an action with
 * uri and extra, a cost, a rating and a Stylesheet. Its getters back the UserViewable overrides,
 * and toString renders the text fields as one XML element named through ContentTags.
 */
package com.evdaro.zone.lib.core.data;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class Item extends UserViewable implements Cloneable {
	/**
	 * Key for an item that has not been given one; the shorter constructor uses it.
	 */
	public static final long NO_KEY = -1;

	public static final String USER_VIEWABLE_TYPE = "item";

	private long mKey;
	private String mId;
	private String mType;
	private String mTemplate;
	private String mTitle;
	private String mHeader;
	private String mText;
	private Image mImage;
	private String mAction;
	private String mUri;
	private String mExtra;
	private String mCost;
	private Integer mRating;
	private Stylesheet mStylesheet;

	public Item(long key, String id, String type, String template, String title, String header, String text,
			Image image, String action, String uri, String extra, String cost, Integer rating, Stylesheet stylesheet) {
		mKey = key;
		mId = id;
		mType = type;
		mTemplate = template;
		mTitle = title;
		mHeader = header;
		mText = text;
		mImage = image;
		mAction = action;
		mUri = uri;
		mExtra = extra;
		mCost = cost;
		mRating = rating;
		mStylesheet = stylesheet;
	}

	public Item(String id, String type, String template, String title, String header, String text, Image image,
			String action, String uri, String extra, String cost, Integer rating, Stylesheet stylesheet) {
		this(NO_KEY, id, type, template, title, header, text, image, action, uri, extra, cost, rating, stylesheet);
	}

	/**
	 * A shallow copy. Strings, rating and key carry over, but the new item shares the same Image
	 * and Stylesheet objects, so changing those objects affects both items.
	 */
	public Item clone() {
		Item result = new Item(mKey, mId, mType, mTemplate, mTitle, mHeader, mText, mImage, mAction, mUri, mExtra, mCost,
				mRating, mStylesheet);

		return result;
	}

	@Override
	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	@Override
	public String getUserViewableType() {
		return USER_VIEWABLE_TYPE;
	}

	@Override
	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}

	@Override
	public String getTemplate() {
		return mTemplate;
	}

	public void setTemplate(String template) {
		mTemplate = template;
	}

	@Override
	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	@Override
	public String getHeader() {
		return mHeader;
	}

	public void setHeader(String header) {
		mHeader = header;
	}

	@Override
	public String getText() {
		return mText;
	}

	public void setText(String text) {
		mText = text;
	}

	@Override
	public Image getImage() {
		return mImage;
	}

	public void setImage(Image image) {
		mImage = image;
	}

	@Override
	public String getAction() {
		return mAction;
	}

	public void setAction(String action) {
		mAction = action;
	}

	@Override
	public String getUri() {
		return mUri;
	}

	public void setUri(String uri) {
		mUri = uri;
	}

	@Override
	public String getExtra() {
		return mExtra;
	}

	public void setExtra(String extra) {
		mExtra = extra;
	}

	public String getCost() {
		return mCost;
	}

	public void setCost(String cost) {
		mCost = cost;
	}

	public Integer getRating() {
		return mRating;
	}

	public void setRating(Integer rating) {
		mRating = rating;
	}

	@Override
	public Stylesheet getStylesheet() {
		return mStylesheet;
	}

	public void setStylesheet(Stylesheet stylesheet) {
		mStylesheet = stylesheet;
	}

	@Override
	public long getKey() {
		return mKey;
	}

	public void setKey(long key) {
		mKey = key;
	}

	/**
	 * An empty namespace, so the element and its attributes are written without a prefix.
	 */
	private final static String XML_NAMESPACE = "";

	/**
	 * Writes one element with id, type, template, title, header, text, action, uri and extra; key,
	 * cost, rating, image and stylesheet are left out. If serializing throws, the stack trace is
	 * printed and the superclass's toString is returned instead.
	 */
	public String toString() {
		String result = null;

		XmlSerializer ser = Xml.newSerializer();
		StringWriter sw = new StringWriter();

		try {
			ser.setOutput(sw);
			// Writes the XML declaration with UTF-8 encoding and standalone set to no.
			ser.startDocument("UTF-8", false);
			ser.setPrefix(XML_NAMESPACE, "");
			ser.startTag(XML_NAMESPACE, ContentTags.TAG_ITEM);
			ser.attribute(XML_NAMESPACE, ContentTags.ATTR_ID, stripNull(mId));
			ser.attribute(XML_NAMESPACE, ContentTags.ATTR_TYPE, stripNull(mType));
			ser.attribute(XML_NAMESPACE, ContentTags.ATTR_TEMPLATE, stripNull(mTemplate));
			ser.attribute(XML_NAMESPACE, ContentTags.ATTR_TITLE, stripNull(mTitle));
			ser.attribute(XML_NAMESPACE, ContentTags.ATTR_HEADER, stripNull(mHeader));
			ser.attribute(XML_NAMESPACE, ContentTags.ATTR_TEXT, stripNull(mText));
			ser.attribute(XML_NAMESPACE, ContentTags.ATTR_ACTION, stripNull(mAction));
			ser.attribute(XML_NAMESPACE, ContentTags.ATTR_URI, stripNull(mUri));
			ser.attribute(XML_NAMESPACE, ContentTags.ATTR_EXTRA, stripNull(mExtra));
			ser.endTag(XML_NAMESPACE, ContentTags.TAG_ITEM);
			ser.endDocument();

			result = sw.toString();

		} catch (Exception ex) {
			result = super.toString();
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Turns null into an empty string so every attribute is still written; an item with id "a" and
	 * no type gives id="a" type="".
	 */
	private String stripNull(String string) {
		String result = string != null ? string : "";

		return result;
	}
}
