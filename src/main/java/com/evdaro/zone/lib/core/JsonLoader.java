/*
 * Pairs a JSON source description with the loader that fetches it. Data.execute resolves the URL
 * and hands it, with the version, to the loader's loadJson.
 */
package com.evdaro.zone.lib.core;

import android.content.Context;

public abstract class JsonLoader {
	
	public static class Data {
		private String mType;
		private String mUrl;
		private long mVersion;
		private JsonLoader mLoader;
		private String mBaseUrl;
		
		public Data(String type, String url, long version, JsonLoader loader, String baseUrl) {
			mType = type;
			mUrl = url;
			mVersion = version;
			mLoader = loader;
			mBaseUrl = baseUrl;
		}
		
		public void execute(Context cntx) {
			String url = mUrl;
			if (!url.toLowerCase().startsWith("http")) {
				url = mBaseUrl + "/" + url;
			}
			mLoader.loadJson(cntx, url, mVersion);
		}
		
		public String getType() {
			return mType;
		}

		public String getUrl() {
			return mUrl;
		}

		public long getVersion() {
			return mVersion;
		}

		public JsonLoader getLoader() {
			return mLoader;
		}
	}
	public abstract boolean loadJson(Context context, String url, long timestamp);
}
