/*
 * Supplies the body of the Google Maps marker bubble. Returning null from getInfoWindow keeps the
 * map's default frame, and the map then asks getInfoContents for a view. That view is inflated
 * fresh on each call and shows the marker's title and snippet.
 */
package com.evdaro.zone.lib.selfcare.store.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.evdaro.zone.lib.selfcare.R;

public class StoreInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	Context mContext;

	public StoreInfoWindowAdapter(Context context) {
		mContext = context;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		View v = View.inflate(mContext, R.layout.store_info_bubble_contents, null);
		TextView title = (TextView) v.findViewById(R.id.titleView);
		TextView description = (TextView) v.findViewById(R.id.descriptionView);
		title.setText(marker.getTitle());
		description.setText(marker.getSnippet());
		return v;
	}

}
