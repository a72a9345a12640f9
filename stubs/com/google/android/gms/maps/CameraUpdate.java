// Stand-in for Google Play Services' camera update: a change of the map camera, made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Computes the new camera from the current one and the size of the map view.
 */
public final class CameraUpdate {

    interface Change {
        CameraPosition apply(CameraPosition current, Projection view);
    }

    final Change mChange;

    CameraUpdate(Change change) {
        mChange = change;
    }
}
