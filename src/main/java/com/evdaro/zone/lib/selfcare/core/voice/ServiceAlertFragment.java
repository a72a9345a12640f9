/*
 * Fragment whose view is a single ticket row from ServiceAlertItem.createView, with its holder
 * tagged but no ticket bound yet.
 */
package com.evdaro.zone.lib.selfcare.core.voice;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ServiceAlertFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return ServiceAlertItem.createView(getActivity(), container);
	}
	
}
