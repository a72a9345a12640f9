/*
 * Shows search history from a Cursor in the platform's single-line list item layout, one text per
 * row, taken from the cursor's second column.
 */
package com.evdaro.zone.lib.selfcare.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class SearchHistoryCursorAdapter extends CursorAdapter{
	public static final int LAYOUT_ID = android.R.layout.simple_list_item_1;

	public SearchHistoryCursorAdapter(Context context, Cursor c,
			boolean autoRequery) {
		super(context, c, autoRequery);
	}

	public SearchHistoryCursorAdapter(Context context, Cursor c) {
		// Flags of 0 register no content observer and request no automatic requery.
		super(context, c, 0);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		int iRow = cursor.getPosition();
		TextView tv = (TextView) view.findViewById(android.R.id.text1);
		// Reads column index 1, so the cursor's second column must hold the text to show.
		String val = cursor.getString(1);
		tv.setText(val);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = View.inflate(context, LAYOUT_ID, null);
		v.setTag(LAYOUT_ID);
		return v;
	}

	
	
}
