/*
 * Gathers in one place the string names of content markup elements (TAG_) and their attributes
 * (ATTR_). Item.toString writes its element and attributes using TAG_ITEM and the id, type,
 * template, title, header, text, action, uri and extra names, so changing one of those values
 * changes that output.
 */
package com.evdaro.zone.lib.core.data;

public class ContentTags {
	// tags
	public final static String TAG_APP = "app";
	public final static String TAG_CONTENT = "content";
	public final static String TAG_INTENT = "intent";
	/**
	 * Shares its value with Item.USER_VIEWABLE_TYPE, so the element Item.toString writes and the
	 * type Item reports are the same string.
	 */
	public final static String TAG_ITEM = Item.USER_VIEWABLE_TYPE;
	public final static String TAG_PAGE = "page";
	public final static String TAG_PROMO = "promo";
	public final static String TAG_REPORT = "report";
	public final static String TAG_REQUEST = "request";
	public final static String TAG_SETTING = "setting";
	public final static String TAG_STYLESHEET = "stylesheet";
	public final static String TAG_WEBVIEW = "webview";

	public final static String TAG_NOTIFICATION = "notification";

	public final static String TAG_APPS = "apps";
	public final static String ATTR_APP = "app";
	public final static String ATTR_APP_STATUS = "appStatus";
	public final static String ATTR_RATING = "rating";
	public final static String ATTR_COST = "cost";

	public final static String ATTR_STYLE = "style";

	public final static String ATTR_PAGE = "page";

	public final static String TAG_POLL = "poll";
	/**
	 * Mixed case, unlike the others. String.equals is case-sensitive, so this exact spelling must
	 * be used when matching.
	 */
	public final static String TAG_AIRPLANE_MODE = "Airplane_Mode";
	public final static String TAG_ENTRY = "entry";
	public final static String ATTR_TITLE = "title";
	public final static String ATTR_VALUE = "value";
	public final static String ATTR_EXPIRES = "expires";

	public final static String TAG_INTENTS = "intents";

	public final static String TAG_VERSION = "version";

	public final static String ATTR_IMG_BASE_URL = "imgBaseUrl";

	public final static String TAG_DICTIONARY = "dictionary";

	// attributes
	public final static String ATTR_ACTION = "action";
	public final static String ATTR_EXTRA = "extra";
	public final static String ATTR_HEADER = "header";
	public final static String ATTR_ID = "id";
	public final static String ATTR_IMG = "img";
	public final static String ATTR_TEXT = "text";
	public final static String ATTR_TYPE = "type";
	public final static String ATTR_TEMPLATE = "template";
	public final static String ATTR_URI = "uri";
	public final static String ATTR_TIME = "time";
	public final static String ATTR_INTERVAL = "interval";
	public final static String ATTR_KEY = "key";

	public final static String ATTR_MAIN_PAGE = "mainPage";

	public final static String ATTR_PACKAGE = "package";
	public final static String ATTR_NAME = "name";
	public final static String ATTR_VERSION_CODE = "versionCode";
	public final static String ATTR_VERSION_NAME = "versionName";

	public final static String ATTR_VERSION = "version";
	public final static String ATTR_TAG = "tag";
	public final static String ATTR_SLOT = "slot";
	public final static String ATTR_VARIES = "varies";

	// stylesheet attributes
	public final static String ATTR_URL = "url";

	/**
	 * Background look: a shape, a solid color, a gradient given by start color, end color and
	 * orientation, an image, and a width and height.
	 */
	public final static String ATTR_SHAPE = "shape";
	public final static String ATTR_BG_COLOR = "bgColor";
	public final static String ATTR_BG_GRAD_START_COLOR = "bgGradStartColor";
	public final static String ATTR_BG_GRAD_END_COLOR = "bgGradEndColor";
	public final static String ATTR_BG_GRADORIENTATION = "bgGradOrientation";
	public final static String ATTR_BG_IMG = "bgImg";
	public final static String ATTR_WIDTH = "width";
	public final static String ATTR_HEIGHT = "height";

	/**
	 * Text look: color, style, size and font family.
	 */
	public final static String ATTR_COLOR = "color";
	public final static String ATTR_TEXT_STYLE = "textStyle";
	public final static String ATTR_TEXT_SIZE = "textSize";
	public final static String ATTR_FONT_FAMILY = "fontFamily";

	/**
	 * The selected, pressed and focused groups each repeat the background's four color names: a
	 * solid color plus gradient start, gradient end and orientation.
	 */
	public final static String ATTR_SELECTED_COLOR = "selectedColor";
	public final static String ATTR_SELECTED_GRAD_START_COLOR = "selectedGradStartColor";
	public final static String ATTR_SELECTED_GRAD_END_COLOR = "selectedGradEndColor";
	public final static String ATTR_SELECTED_GRADORIENTATION = "selectedGradOrientation";

	public final static String ATTR_PRESSED_COLOR = "pressedColor";
	public final static String ATTR_PRESSED_GRAD_START_COLOR = "pressedGradStartColor";
	public final static String ATTR_PRESSED_GRAD_END_COLOR = "pressedGradEndColor";
	public final static String ATTR_PRESSED_GRADORIENTATION = "pressedGradOrientation";

	public final static String ATTR_FOCUSED_COLOR = "focusedColor";
	public final static String ATTR_FOCUSED_GRAD_START_COLOR = "focusedGradStartColor";
	public final static String ATTR_FOCUSED_GRAD_END_COLOR = "focusedGradEndColor";
	public final static String ATTR_FOCUSED_GRADORIENTATION = "focusedGradOrientation";

	public final static String ATTR_LAST_UPDATETIME = "lastUpdateTime";

	public static final String ATTR_LOGO = "logo";

	public static final String ATTR_OPT = "opt";

	public static final String ATTR_DIALOG_IMG = "dialogImg";

	public static final String ATTR_STYLESHEET = "stylesheet";

	public static final String TAG_STYLE = "style";

	public static final String ATTR_ONCLICK = "onclick";
	
	public static final String ATTR_UNITS = "units";
}
