/*
 * Describes one bundle: its id, type, uri, package name, a launch Intent, a required feature, an
 * APK prompt and a set of SOC codes, plus a map from dashboard names to package names. Account
 * checks ask an AccountData whether it has the bundle's feature or a subscription to its id, and a
 * null account counts as no. getDashboard resolves a name through that map, falling back to the
 * name itself.
 */
package com.evdaro.zone.lib.core.data;

import android.content.Intent;

import com.evdaro.zone.lib.core.tpi.Dashboard;

import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

public class SprintBundle
{
    private HashMap<String, String> mDashboards = new HashMap<String, String>();
    private String mId;
    private String mType;
    private String mUri;
    private String mPackageName;
    private Intent mIntent;
    private String mFeature;
    private TreeSet<String> mSocCodes;
    private String mApkPrompt;
    
    public SprintBundle(String id, String type, String uri, String packageName, 
            Intent intent, String feature, String apkPrompt, TreeSet<String> socList)
    {
        this.mId = id;
        this.mType = type;
        this.mUri = uri;
        this.mPackageName = packageName;
        this.mIntent = intent;
        this.mFeature = feature;
        this.mSocCodes = socList;
        this.mApkPrompt = apkPrompt;
    }
    
    public String getId()
    {
        return mId;
    }
    
    public String getType()
    {
        return mType;
    }
    
    public String getUri()
    {
        return mUri;
    }
    
    public String getPackageName()
    {
        return mPackageName;
    }
    
    public Intent createIntent()
    {
        // Returns a clone so callers can change the Intent without altering the stored one; the
        // result is null when the bundle has no Intent.
        Intent result = null;
        if (mIntent != null) {
            result = (Intent) mIntent.clone();
        }
        return result;
    }
    
    public String getFeature()
    {
        return mFeature;
    }
    
    public String getApkPrompt()
    {
        return mApkPrompt;
    }
    
    /**
     * Returns the stored TreeSet itself, sorted, not a copy.
     */
    public Set<String> getSocCodes()
    {
        return mSocCodes;
    }
    
    public boolean isAccountEligibleFor(AccountData account)
    {
        boolean result = false;
        if (account != null) {
            result = account.hasFeature(mFeature);
        }
        return result;
    }

    public boolean isAccountSubscribed(AccountData account)
    {
        boolean result = false;
        if (account != null) {
            result = account.hasBundleSubscription(mId);
        }
        return result;
    }
    
    /**
     * A name added twice keeps only the latest package name.
     */
    public void addDashboard(String name, String packageName)
    {
        mDashboards.put(name, packageName);
    }
    
    public Dashboard getDashboard(String name)
    {
        Dashboard result;
        // For example, after addDashboard("main", "pkg.a"), getDashboard("main") asks
        // Dashboard.instance for "pkg.a", while an unmapped "other" is passed to
        // Dashboard.instance unchanged.
        String packageName = mDashboards.get(name);
        if (packageName != null) {
            result = Dashboard.instance(packageName);
        } else {
            result = Dashboard.instance(name);
        }
        return result;
    }
    
    public Iterable<String> getDashboardNames() {
        return mDashboards.keySet();
    }
}
