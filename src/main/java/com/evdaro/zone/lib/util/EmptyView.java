/*
 * Having only the context constructor, it can be created in code but not inflated from XML.
 */
package com.evdaro.zone.lib.util;

import android.content.Context;
import android.view.View;

/**
 * A view that shows nothing; it only takes up the space its layout parameters give it.
 */
public class EmptyView extends View {

	public EmptyView(Context context) {
		super(context);
	}
}
