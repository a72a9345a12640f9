/*
 * Builds map bounds around a single point.
 */
package com.evdaro.zone.lib.selfcare.utils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class GeoUtils {

	static LatLngBounds.Builder boundsBuilder = null;
	
	public static LatLngBounds findMinimumBounds(LatLng geoPoint){
		// Each call replaces the shared builder, so bounds never build up across calls.
		boundsBuilder = new LatLngBounds.Builder();
		return boundsBuilder.include(geoPoint).build();
	}
	
}
