/*
 * Pairs an app's display name with its package name; GuardianData keys its protection-app lookup
 * by the package.
 */
package com.evdaro.zone.lib.guardian.data;

public class ProtectionAppData {
	
	
	private String mName;
	private String mPackage;
	
	public ProtectionAppData(String name, String packageName) {
		super();
		mName = name;
		mPackage = packageName;
	}
	
	public String getName() {
		return mName;
	}
	public String getPackage() {
		return mPackage;
	}
	
}
