/*
 * Holds the arguments passed to action handlers and intent factories: an action, a URI, one extra
 * string, content, an extras Bundle and optionally an Intent. Fields start as null and are filled
 * through a constructor or setters, and no value is checked.
 */
package com.evdaro.zone.lib.core.action;

import android.content.Intent;
import android.os.Bundle;

public class Params {

	private String mAction = null;
	private String mUri = null;
	private String mExtra = null;
	private String mContent = null;
	private Bundle mExtras = null;
	private Intent mIntent = null;
	
	public Params() {
	}
	
	/**
	 * Stores only the intent, so getUri, getAction and the other getters return null.
	 */
	public Params(Intent i) {
		mIntent = i;
	}

	public Params(String action, String uri, String extra, String content, Bundle extras) {
		mAction = action;
		mUri = uri;
		mExtra = extra;
		mContent = content;
		mExtras = extras;
	}

	public String getAction() {
		return mAction;
	}

	public void setAction(String action) {
		this.mAction = action;
	}

	public String getUri() {
		return mUri;
	}

	public void setUri(String uri) {
		this.mUri = uri;
	}

	public String getExtra() {
		return mExtra;
	}

	public void setExtra(String extra) {
		this.mExtra = extra;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		this.mContent = content;
	}

	public Bundle getExtras() {
		return mExtras;
	}

	public void setExtras(Bundle extras) {
		this.mExtras = extras;
	}
	
	public Intent getIntent() {
		return mIntent;
	}
	
	public void setIntent(Intent intent) {
		this.mIntent = intent;
	}
	
	@Override
	public String toString() {
		// Starts from Object's default text and appends each field; the intent's URI form is
		// appended only when an intent is set.
		StringBuilder sb = new StringBuilder(super.toString());
		sb.append(";action=").append(mAction);
		sb.append(";uri=").append(mUri);
		sb.append(";extra=").append(mExtra);
		sb.append(";content=").append(mContent);
		sb.append(";extra=").append(mExtras);
		sb.append(";intent=").append(mIntent);
		if (mIntent != null) {
			sb.append(mIntent.toUri(0));
		}
 		return sb.toString();
	}
	
}
