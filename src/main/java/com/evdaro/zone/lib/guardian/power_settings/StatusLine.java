/*
 * Holds a power setting's fixed label along with its latest value and power usage. setValue
 * replaces the value and usage together, so the two always describe the same report.
 */
package com.evdaro.zone.lib.guardian.power_settings;

/**
 * One labelled line of a power setting's status, such as "Wi-Fi: On". The value and its power
 * usage are set each time the setting reports its status; until then the usage is UNKNOWN.
 */
public class StatusLine {
    private String mLabel;
    /**
     * Null until the first setValue.
     */
    private String mValue = null;
    private PowerUsage mUsage = PowerUsage.UNKNOWN;

    public StatusLine(String label) {
        mLabel = label;
    }

    public void setValue(String value, PowerUsage usage) {
        mValue = value;
        mUsage = usage;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getValue() {
        return mValue;
    }

    public PowerUsage getUsage() {
        return mUsage;
    }
}
