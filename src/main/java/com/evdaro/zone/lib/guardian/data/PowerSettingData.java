/*
 * Describes one power setting read from JSON: fixed display texts, an action, a URI, an extra and
 * a weight, set once by the constructor. It also has a mutable string map, filled after
 * construction from the item's "config_data" object. GuardianData keeps these objects in JSON
 * order, not sorted by weight.
 */
package com.evdaro.zone.lib.guardian.data;

import java.util.HashMap;

public class PowerSettingData {
    
    /**
     * Filled by setConfigValue after construction; getConfigValue returns null for a key that was
     * never set, and setting a key again replaces the old value.
     */
    private HashMap<String, String> mConfigData = new HashMap<String, String>();
    private String mKey;
    private String mName;
    private String mLabel;
    private String mDescription;
    private String mAction;
    private String mUri;
    private String mExtra;
    private int mWeight;
    
    public PowerSettingData(String key, String name, String label, String description,
            String action, String uri, String extra, int weight) {
        super();
        mKey = key;
        mName = name;
        mLabel = label;
        mDescription = description;
        mAction = action;
        mUri = uri;
        mExtra = extra;
        mWeight = weight;
    }

    public String getKey() {
        return mKey;
    }

    public String getName() {
        return mName;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getAction() {
        return mAction;
    }

    public String getUri() {
        return mUri;
    }

    public String getExtra() {
        return mExtra;
    }
    
    public int getWeight() {
        return mWeight;
    }
    
    public void setConfigValue(String key, String value) {
        mConfigData.put(key, value);
    }
    
    public String getConfigValue(String key) {
        return mConfigData.get(key);
    }
    
}
