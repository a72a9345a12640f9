/*
 * List item showing one label rendered as HTML, which adds itself to the hosting activity's view
 * when it receives onCreate.
 */
package com.evdaro.psdg.android.widget;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdaro.psdg.android.commons.R;

public class DisplayableTextItem extends DisplayableItem {

	private String mLabel = null;
	
	public DisplayableTextItem(String label) {
		mLabel = label;
	}
	
	/**
	 * Before onCreate there is no activity, so the text is only stored and appears when the row is
	 * first built.
	 */
	public void setText(String text) {
		mLabel = text;
		DisplayableActivity context = getContext();
		if (context != null) {
			context.updateItemView(this);
		}
	}
	
	@Override
	public void onCreate(DisplayableActivity displayableActivity, Bundle savedInstanceState) {
		super.onCreate(displayableActivity, savedInstanceState);
		displayableActivity.addToView(this);
	}
	
	@Override
	public int getViewType() {
		// The layout id doubles as the view type, so all text items share one type and recycle
		// each other's rows.
		return R.layout.psdg_displayable_text_item;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled view is updated in place and returned, as updateView expects; a new one is
		// inflated only when none is given.
		if (v == null) {
			LayoutInflater inflator = getContext().getLayoutInflater();
			v = inflator.inflate(getViewType(), null);
		}

		TextView tv = (TextView) v.findViewById(R.id.item_label);
		tv.setText(Html.fromHtml(mLabel));

		return v;
	}
}
