/*
 * Holds one episode entry's title, uri and src as mutable strings; TVWidgetData builds these from
 * feed items or saved preferences and keys its lookup map by the title.
 */
package com.evdaro.zone.lib.data;

public class TVWidgetInfo {
    private String mEpisode;

    private String mUri;

    private String mSrc;

    public TVWidgetInfo(String episode, String uri, String src) {
        mEpisode = episode;
        mUri = uri;
        mSrc = src;
    }

    public String getEpisode() {
        return mEpisode;
    }

    public String getTVUri() {
        return mUri;
    }

    public String getTVSrc() {
        return mSrc;
    }

    public void setEpisode(String episode) {
        mEpisode = episode;
    }

    public void setTVUri(String tvUri) {
        mUri = tvUri;
    }

    public void setTVSrc(String src) {
        mSrc = src;
    }
}
