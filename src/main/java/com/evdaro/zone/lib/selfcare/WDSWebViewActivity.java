/*
 * Shows one WDS article in a WebView, taking the page address from the launching intent's data
 * URI. onCreate sets the layout and title and checks for an active network. It then either calls
 * loadWebview or swaps the WebView for a no-content panel through showNoContent. The WebView
 * client shows a progress dialog until the page finishes and hands clicked links to another app.
 * The DisplayableActivity hooks are left empty because the content comes only from that URL. The
 * options menu opens settings, refresh or about.
 */
package com.evdaro.zone.lib.selfcare;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.AboutActivity;
import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.DisplayableItem;
import com.evdaro.zone.lib.core.SettingsActivity;
import com.evdaro.zone.lib.core.action.RefreshAction;

/**
 * Webview activity for presenting WDS content for given WDS article.
 */
public class WDSWebViewActivity extends DisplayableActivity
{

    /**
     * TAG to use while logging 
     */
    private static final String TAG = "Zone-Care";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, or those lookups find
        // nothing.
        setContentView(R.layout.wds_webview);

        // set the correct title
        TextView tv = (TextView) findViewById(R.id.actionbar_title);
        tv.setText(R.string.wds_help_title);

        View actionOverflow = findViewById(R.id.action_overflow_button);
        // The overflow button may be absent from the layout; the menu is then reached only through
        // the platform menu key path.
        if (actionOverflow != null) {
            actionOverflow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    // Opening the menu leads to onCreateOptionsMenu and onOptionsItemSelected
                    // below.
                    WDSWebViewActivity.this.openOptionsMenu();
                }
            });
        }

        // check if we have connectivity
        Context context = getApplicationContext();
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();

        // Only a null NetworkInfo, meaning no default network, counts as offline here; any
        // non-null network goes on to load.
        if (networkInfo != null) {
            Intent intent = getIntent();
            // Without a data URI the URL is "", which leads to the no-content panel.
            String url = intent.getData() != null ? intent.getData().toString() : "";
            Log.d(TAG, "onCreate - got URL [" + url + "]");

            if (Util.isNonEmptyString(url)) {
                loadWebview(url);
            }
            else {
                // Passing null keeps whatever text the layout already shows in the no-content
                // panel.
                showNoContent(null);
            }
        } else {
            String msg = context.getString(R.string.wds_host_error);
            showNoContent(msg);
        }
        
    }

    /**
     * The DisplayableActivity hooks are no-ops because this screen shows only the URL page, not
     * displayable items.
     */
    @Override
    public void addToView(DisplayableItem item)
    {
    }

    @Override
    protected void refreshView()
    {
    }

    @Override
    protected void clearView()
    {
    }

    @Override
    public void refreshContentImpl(boolean forceUpdate, Bundle savedInstanceState)
    {
    }

    /**
     * @return a client that shows a progress dialog while loading and opens
     *         clicked links externally
     */
    protected WebViewClient createWebViewClient()
    {
        WebViewClient webviewClient = new WebViewClient() {

            // The dialog appears as soon as the client is created in loadWebview, before loadUrl,
            // and stays up until onPageFinished dismisses it.
            ProgressDialog pd = ProgressDialog.show(WDSWebViewActivity.this, "", "Loading...", true);

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.d(TAG, "WebView URL click: " + url);
                // Returning true stops the WebView from loading the link itself; if startActivity
                // throws, for example when no app handles the URI, false lets the WebView load it
                // in place.
                boolean result = false;
                try {
                    // open clicked link in default browser app, if available
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // Starts the target in its own task, so the browser does not stack on this
                    // activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(intent);

                    result = true;

                } catch (Exception e) {
                    Log.e(TAG, "Error creating intent for URL: " + url, e);
                }
                return result;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Without this dismiss the indeterminate dialog would cover the page indefinitely.
                pd.dismiss();
            }
        };

        return webviewClient;
    }

    /**
     * @return
     */
    protected WebChromeClient createWebChromeClient()
    {
        WebChromeClient client = new WebChromeClient();
        return client;
    }

    /**
     * Loads the webview with respect to this article url
     * 
     * @param url
     *            the url to load the webview with
     */
    private void loadWebview(String url)
    {
        // A RuntimeException while setting up the view is only logged, leaving the screen in its
        // layout's default state.
        try {
            WebView webview = (WebView) findViewById(R.id.webview_compontent);

            if (Util.isNonEmptyString(url)) {
                webview.setVisibility(View.VISIBLE);
                // Both clients are attached before loadUrl so the first load already gets the
                // progress dialog and external-link handling.
                webview.setWebViewClient(createWebViewClient());
                webview.setWebChromeClient(createWebChromeClient());
                webview.loadUrl(url);
            } else {
                showNoContent(null);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Error occured launching webview:", e);
        }

    }

    /**
     * Only show the 'no wds article content'
     */
    private void showNoContent(String msg)
    {
        WebView webview = (WebView) findViewById(R.id.webview_compontent);
        // Hiding the WebView and showing the panel are done together, so only one of the two is
        // ever visible after this call.
        webview.setVisibility(View.GONE);

        View v = findViewById(R.id.no_wds_content_layout);
        v.setVisibility(View.VISIBLE);

        if (msg != null) {
            TextView tv = (TextView) findViewById(R.id.no_wds_content);
            if (tv != null) {
                tv.setText(msg);

            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        Log.d(TAG, "Menu item: title=" + item.getTitle() 
            + ", id=" + item.getItemId());

        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.settings) {
            Intent settingsActivityIntent = new Intent(WDSWebViewActivity.this, SettingsActivity.class);
            Intent activityIntent = this.getIntent();
            if (activityIntent != null) {
                Bundle activityExtras = activityIntent.getExtras();
                if (activityExtras != null) {
                    // The launching intent's extras are forwarded so the settings screen receives
                    // the same context this activity was started with.
                    settingsActivityIntent.putExtras(activityExtras);
                }
            }
            startActivity(settingsActivityIntent);
        } else if (itemId == R.id.refresh) {
            RefreshAction.refresh(this);
        } else if (itemId == R.id.about) {
            Intent aboutIntent = new Intent(WDSWebViewActivity.this, AboutActivity.class);
            startActivity(aboutIntent);
        } else {
            Log.e(TAG, "Unknown menu item: title='" + item.getTitle() + "', id=" + item.getItemId());
            // false reports the item as unhandled so the framework may process it elsewhere.
            result = false;
        }

        return result;
    }

}
