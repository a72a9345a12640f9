/*
 * Full-screen activity that shows the URL passed as the launching intent's data in a WebView,
 * titled with the intent's "title" extra or "Self Help". Without an active network it shows the
 * host-error string; with a network but no URL it shows the no-content layout with its layout
 * text. Link taps are handed to other activities. A progress dialog opens when the web client is
 * created and closes when a page finishes loading. The PageActivity view hooks are empty because
 * this activity holds no page items.
 */
package com.evdaro.zone.lib.selfcare.core;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.DisplayableItem;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.selfcare.R;

public class WDSWebViewActivity extends PageActivity {

	private static final String TAG = "Zone-Care";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wds_webview);

		// get the extras from the intent
		String mTitle = getIntent().getExtras().getString("title", "Self Help");

		Context context = getApplicationContext();

		// Checking for internet connectivity.
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();

		if (networkInfo != null) {

			Intent intent = getIntent();

			// Intent data is turned into an empty string when absent, so the check below sends it
			// to showNoContent.
			String url = intent.getData() != null ? intent.getData().toString() : "";

			Log.d(TAG, "onCreate - got URL [" + url + "]");

			if (Util.isNonEmptyString(url)) {

				loadWebview(url);

			} else {

				// A null message keeps whatever text the layout already holds.
				showNoContent(null);
			}

		} else {

			String msg = context.getString(R.string.wds_host_error);

			showNoContent(msg);

		}

		// Runs on every branch, so the title is set even when no page is shown.
		mZoneActionBar.setActionBarTitle(mTitle);
	}

	@Override
	public void updateItemView(DisplayableItem item) {
		// doesn't apply to this class.

	}

	@Override
	public void addToView(DisplayableItem item) {

	}

	@Override
	protected void refreshView() {

	}

	@Override
	protected void clearView() {

	}

	@Override
	public void refreshContentImpl(boolean force, Bundle savedInstanceState) {

	}

	/**
	 * Override to customize the client used for webview interaction.
	 * 
	 * @return The Customized client.
	 */
	protected WebViewClient createWebViewClient() {
		WebViewClient webviewClient = new WebViewClient() {

			// Created as soon as loadWebview builds the client, i.e. before loadUrl, and dismissed
			// only by onPageFinished.
			ProgressDialog pd = ProgressDialog.show(WDSWebViewActivity.this,
					"", "Loading...", true);

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean retval = false;
				Log.d(TAG, "WebView URL click: " + url);
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Links open in another activity; returning true keeps the WebView on the
					// current page, while a failure returns false so the WebView loads the link
					// itself.
					startActivity(intent);
					retval = true;
				} catch (Exception e) {
					Log.e(TAG, "Error creating intent for URL: " + url, e);
				}
				return retval;

			}

			@Override
			public void onPageFinished(WebView view, String url) {

				pd.dismiss();

			}

		};
		return webviewClient;
	}

	/**
	 * Override to customize the client used for webview interaction.
	 * 
	 * @return The Customized client.
	 */
	protected WebChromeClient createWebChromeClient() {
		WebChromeClient client = new WebChromeClient();
		return client;
	}

	/**
	 * Loads the URL on the webview.
	 * 
	 * @param url
	 *            The URL to be loaded on the webview.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebview(String url) {
		try {
			WebView webview = (WebView) findViewById(R.id.webview_compontent);
			if (Util.isNonEmptyString(url)) {
				webview.setVisibility(View.VISIBLE);
				webview.setWebViewClient(createWebViewClient());
				webview.setWebChromeClient(createWebChromeClient());
				// JavaScript is enabled only on this path, just before loading.
				webview.getSettings().setJavaScriptEnabled(true);
				webview.loadUrl(url);
			} else {
				showNoContent(null);
			}
		} catch (RuntimeException e) {
			Log.e(TAG, "Error occured launching webview:", e);
		}

	}

	/**
	 * Hide the webview and show a message onscreen
	 * 
	 * @param msg
	 */
	private void showNoContent(String msg) {
		((WebView) findViewById(R.id.webview_compontent))
				.setVisibility(View.GONE);
		findViewById(R.id.no_wds_content_layout).setVisibility(View.VISIBLE);

		// Null keeps the layout's text; the text view is also checked, since the layout may not
		// contain it.
		if (msg != null) {

			TextView view = (TextView) findViewById(R.id.no_wds_content);

			if (view != null) {
				view.setText(msg);
			}

		}

	}

}
