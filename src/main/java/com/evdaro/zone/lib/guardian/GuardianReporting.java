/*
 * Adds guardian report types 6 to 8 on top of those in ReportItem, names them in typeToString, and
 * builds no-voice and no-data ReportItems.
 */
package com.evdaro.zone.lib.guardian;

import com.evdaro.zone.lib.core.data.ReportItem;

public class GuardianReporting {
	
	public static final int TYPE_NO_DATA = 6;
	public static final int TYPE_NO_VOICE = 7;
	public static final int TYPE_DEVICE_ACTIVATION = 8;
	
	public static String typeToString(int type) {
		
		String str;
		
		switch (type) {
			case TYPE_NO_DATA: str = "no_data";							break;
			case TYPE_NO_VOICE: str = "no_voice";						break;
			case TYPE_DEVICE_ACTIVATION: str = "device_activation";		break;
			// Any other code goes to ReportItem.typeToString, so typeToString(7) gives "no_voice"
			// while every other code gets the name ReportItem gives it.
			default: str = ReportItem.typeToString(type);				break;
		}
		
		return str;
	}

	public static ReportItem createNoVoice(String location, long timestamp) {
		
		// The last three ReportItem arguments are always null for these reports.
		return new ReportItem(TYPE_NO_VOICE, location, timestamp, null, null, null);
	}
	
	public static ReportItem createNoData(String location, long timestamp) {
		
		return new ReportItem(TYPE_NO_DATA, location, timestamp, null, null, null);
	}
}
