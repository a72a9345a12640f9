// Stand-in for Google Play Services' map fragment: a Fragment showing a plain map view of its GoogleMap.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one GoogleMap for its lifetime and draws it in the view it creates.
 */
public class MapFragment extends Fragment {
    private final GoogleMap mMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapSurface(inflater.getContext(), mMap);
    }

    @Override
    public void onDestroyView() {
        mMap.mSurface = null;
        super.onDestroyView();
    }

    public final GoogleMap getMap() {
        // Never null, even before the view exists; Play Services' getMap can return null.
        return mMap;
    }
}
