/*
 * Replaces the typeface of text views with Roboto fonts loaded from the app's fonts/ asset folder.
 * A view declared with this class reads its first CustomTextView styleable attribute and picks
 * bold, italic, bold-italic or regular from it. The static applyFonts walks an existing view tree
 * and gives each leaf TextView the regular face while keeping its current style. Both paths share
 * the static application context, which the constructor or applyFonts must set before createFont
 * runs.
 */
package com.evdaro.zone.lib.core.style;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdaro.zone.lib.core.R;

import java.util.Hashtable;

import org.apache.log4j.Logger;

public class CustomTextView extends TextView {

	private static Logger log = Logger.getLogger(CustomTextView.class);
	
	/**
	 * File names are resolved under mFonts, so bold maps to the asset path fonts/Roboto-Bold.ttf.
	 */
	private static final String CTV_BOLD = "Roboto-Bold.ttf";
	private static final String CTV_BOLDITALIC = "Roboto-BoldItalic.ttf";
	private static final String CTV_ITALIC = "Roboto-Italic.ttf";
	private static final String CTV_NORMAL = "Roboto-Regular.ttf";
	
    private static Typeface sGlobalTypeface;
    /**
     * Static, so it holds the application context of whichever view last set it; createFont needs it set
     * before use.
     */
    private static Context mContext;
	/**
	 * Keyed by the string passed to createFont and shared by every instance; Hashtable
	 * synchronizes each call.
	 */
	private static Hashtable<String, Typeface> sTypeFacecache = new Hashtable<String, Typeface>();
	private static String mFonts = "fonts/";	
	private String mTtfName = null;
	
	public CustomTextView(Context context, AttributeSet attrs) {
	
		super (context, attrs);
		
		mContext = context.getApplicationContext();
		TypedArray customAttrs = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
		// Index 0 is the first attribute of the CustomTextView styleable; it is null when the
		// layout does not set it, which init treats as regular.
		mTtfName = customAttrs.getString(0);

		customAttrs.recycle();
		
		init(mTtfName);

	}
	
	private void init(String fontName) {
	
		// Matching ignores case, so "Bold" or "BOLD" select the bold file; any unrecognised value
		// falls back to regular.
		if(fontName != null) {
			if(fontName.equalsIgnoreCase("bold")) {
				setNewTypeFace(CTV_BOLD);
			} else if(fontName.equalsIgnoreCase("italic")) {
				setNewTypeFace(CTV_ITALIC);
			} else if(fontName.equalsIgnoreCase("bolditalic")) {
				setNewTypeFace(CTV_BOLDITALIC);
			} else {
				setNewTypeFace(CTV_NORMAL);
			}
		} else {
			setNewTypeFace(CTV_NORMAL);			
		}
	}

	private void setNewTypeFace(String ctf) {
		// Loads the asset on every call without using the cache, so each constructed view reads
		// the font file again.
		Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), mFonts + ctf);
		setTypeface(typeface);
	}

	public static Typeface createFont(String font) {

    	// Always loads the regular file; when the key is already cached this fresh face is dropped
    	// and the stored one returned, so the first face cached for a key is what every later call
    	// gets.
    	Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), mFonts + CTV_NORMAL);
		if(sTypeFacecache.containsKey(font)) {
			typeface = sTypeFacecache.get(font);
		} else {
			sTypeFacecache.put(font, typeface);
		}

		return typeface;
    }

	public static void applyFonts(View v) {
	    try {
	        // Recurses depth first into every child; only leaf TextViews, including subclasses
	        // such as Button and EditText, are changed.
	        if (v instanceof ViewGroup) {
	            ViewGroup vg = (ViewGroup) v;
	            for (int i = 0; i < vg.getChildCount(); i++) {
	                View child = vg.getChildAt(i);
	                applyFonts(child);
	            }
	        } else if (v instanceof TextView) {
	        	// Keeps the view's own bold or italic style; setTypeface with a style turns on
	        	// fake bold or skew when the face lacks it.
	        	int currentStyle = Typeface.NORMAL;
	            Typeface tf = ((TextView) v).getTypeface();
	            if(tf != null) {
	            	currentStyle = tf.getStyle();
	            }
	            // Lets applyFonts run before any CustomTextView has been inflated, since
	            // createFont reads mContext.
	            if(mContext == null) {
	            	mContext = v.getContext().getApplicationContext();
	            }
	            ((TextView) v).setTypeface(CustomTextView.createFont(CTV_NORMAL), currentStyle);
	        }
	    } catch (Exception e) {
            // Each recursive call catches its own exceptions, so a failing child is skipped and
            // its siblings are still processed.
            e.printStackTrace();
	    }
	}
}
