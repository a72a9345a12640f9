package com.evdaro.zone.lib.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDB;

import org.apache.log4j.Logger;

/**
 * WebviewActivity is a Convenience Activity for handling Webview data from zones. Call 
 * startActivity with an intent with data having a Uri for some url, or putExtra'ing a 
 * string with the com.evdaro.extra.WEBVIEW_CONTENT key, and WebviewActivity will display it.
 * 
 */
public class WebviewActivity extends Activity {
    
    private Logger log = Logger.getLogger(WebviewActivity.class);
    
    private WebView mWebView = null;
    /**
     * Covers the web view while a page loads.
     */
    private View mVeilView = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview_activity);
        mWebView = (WebView)findViewById(R.id.webview);
        mVeilView = findViewById(R.id.veilframe);

        // Do these two lines in this custom class to do webview special and/or 
        // helper stuff, or just set these two objects directly in the layout xml file.
        mWebView.setWebViewClient(createWebViewClient());
        mWebView.setWebChromeClient(createWebChromeClient());
        
        
        Intent intent = getIntent();
        
        // Any exception while reading the intent or loading is logged and dropped, so the activity
        // stays open with a blank WebView.
        try {

            Uri uri = intent.getData();
            String content = intent.getStringExtra("com.evdaro.extra.WEBVIEW_CONTENT");
            
            // A data Uri takes precedence; when both are present the content extra is ignored.
            if (uri != null) {
                log.debug("WebViewActivity.onCreate(): uri = " + uri);
                mWebView.loadUrl(uri.toString());
            } else if (content != null) {
                log.debug("WebViewActivity.onCreate(): content = " + content);
                // The markup is percent-encoded before loadData, e.g. a space becomes %20 and '<'
                // becomes %3C.
                content = Uri.encode(content);
                
                mWebView.loadData(content, "text/html", "utf-8");
            } else {
                // nothing to load!
                log.warn("No uri or content for WebViewActivity...");
            }
            
        } catch (Exception ex) {
            log.error("WebViewActivity: error handling new intent...", ex);
        }
    }
    
    /**
     * Create a custom WebViewClient to use with the WebView of this activity.
     * Will be used by this activity by default, but you can extend this to create
     * your own.
     */
    protected WebViewClient createWebViewClient () {
        WebViewClient client = new WebViewClient() {
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                log.debug("WebView URL click: " + url);
                // Returning true stops the WebView from loading the link itself; after an
                // exception false is returned and the WebView navigates in place.
                boolean handled = false;
                
                try {
                    
                    // Store webview link click.
                    ReportingDB.insert(WebviewActivity.this, ReportItem.createWebviewLink(url, System.currentTimeMillis()));
                    
                    // show link in separate mobile browser
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    // The link opens in a separate task rather than on top of this activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    
                    handled = true;
                } catch (Exception ex) {
                    log.error("Error creating intent for URL: " + url, ex);
                }
                return handled;
            }
        };
        return client;
    }
    
    /**
     * Create a custom WebChromeClient to use with the WebView of this activity.
     * Will be used by this activity by default, but you can extend this to make 
     * your own.
     */
    protected WebChromeClient createWebChromeClient() {
        // can override default functionality here
        WebChromeClient client = new WebChromeClient() {
        };
        return client;
    }
    
    /**
     * Puts the veil over the web view, e.g. while a page loads.
     */
    protected void showVeil() {
        mVeilView.setVisibility(View.VISIBLE);
    }
    
    protected void hideVeil() {
        mVeilView.setVisibility(View.GONE);
    }

}
