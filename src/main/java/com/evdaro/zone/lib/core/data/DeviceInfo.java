/*
 * Pairs an account device's MDN with its OS type; the OS is upper-cased once, at construction, so
 * every reader gets the same form.
 */
package com.evdaro.zone.lib.core.data;

/**
 * One device of the account, as AccountData reads it from the "devices" array.
 */
public class DeviceInfo {
    private String mMdn;
    private String mOsType;

    /**
     * @param mdn the device's MDN
     * @param os the device's operating system; kept in upper case, the form the OS filters use
     */
    public DeviceInfo(String mdn, String os) {
        mMdn = mdn;
        // For example, "android" is stored as "ANDROID"; a null os throws NullPointerException
        // here.
        mOsType = os.toUpperCase();
    }

    public String getMdn() {
        return mMdn;
    }

    public String getOsType() {
        return mOsType;
    }
}
