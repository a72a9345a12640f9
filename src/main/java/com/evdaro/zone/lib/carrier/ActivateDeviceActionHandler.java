/*
 * Starts device activation and chooses among three outcomes from the guardian support flags and
 * the brand name. It returns false only when DSS client support is missing, in which case a toast
 * is shown instead. Both launch paths return true.
 */
package com.evdaro.zone.lib.carrier;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.action.ActionHandler;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.BrandData;
import com.evdaro.zone.lib.guardian.data.GuardianData;

public class ActivateDeviceActionHandler implements ActionHandler {

	@Override
	public boolean doAction(Context context, Params params) {
		boolean launched = true;
		
		BrandData brandData = BrandData.instance();
		String brandName = brandData.getBrand();
		
		if (!GuardianData.instance().isDSSClientSupported()) {
			Toast toast = Toast.makeText(context,
					"Not Available - Call Customer Care", Toast.LENGTH_LONG);
			toast.show();
			launched = false;
		} else if (Util.isNonEmptyString(brandName)
				&& "Virgin".equalsIgnoreCase(brandName)
				&& !(GuardianData.instance().isDSAClientSupported())) {
			// One brand without DSA client support is sent to an explicit component of another
			// installed app, named by its package and class.
			Intent tspreeAppIntent = new Intent();
			ComponentName cn = new ComponentName(
					"com.telespree.android.client",
					"com.telespree.android.client.ssa");
			tspreeAppIntent.setComponent(cn);
			tspreeAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(tspreeAppIntent);
		} else {
			Intent myntentactiveapp = new Intent();
			myntentactiveapp.setAction("com.evdaro.dsa.DSA_ACTIVITY");
			myntentactiveapp.setType("vnd.sprint.dsa/vnd.sprint.dsa.main");
			myntentactiveapp.putExtra("com.evdaro.dsa.source", "SZONE");
			// The DSA activity is reached through its action and MIME type. FLAG_ACTIVITY_NEW_TASK
			// is needed because the context passed in need not be an Activity.
			myntentactiveapp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(myntentactiveapp);
		}
		return launched;
	}
}
