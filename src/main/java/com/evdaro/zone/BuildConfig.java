package com.evdaro.zone;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
