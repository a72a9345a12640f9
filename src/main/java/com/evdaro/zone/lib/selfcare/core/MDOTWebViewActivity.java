/*
 * Shows a self-care web page in a WebView, driven by a link set chosen through a JSON extra on the
 * launching intent. onCreate reads the target URL and linkSetId, then looks up the LinkSetData
 * that the options menu, URL routing, CSS rewriting and element hiding all consult. The client
 * built in createWebViewClient keeps the first WebView it sees in mWebView and applies web
 * settings once. It sends URLs matching a browser pattern to an outside app, injects display-none
 * rules into matching stylesheets and runs generated JavaScript after each page load. Menu items
 * clear stored credentials and cookies and close the activity, and cookies are synced on resume
 * and pause.
 */
package com.evdaro.zone.lib.selfcare.core;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;

import com.evdaro.zone.lib.core.AboutActivity;
import com.evdaro.zone.lib.core.SettingsActivity;
import com.evdaro.zone.lib.core.WebviewActivity;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.data.CssPattern;
import com.evdaro.zone.lib.selfcare.core.data.LinkData;
import com.evdaro.zone.lib.selfcare.core.data.LinkSetData;
import com.evdaro.zone.lib.selfcare.core.data.LinkSetInfo;
import com.evdaro.zone.lib.selfcare.core.data.UriPattern;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the setJavaScriptEnabled(true) call in setWebSettings.
 */
@SuppressLint("SetJavaScriptEnabled")
public class MDOTWebViewActivity extends WebviewActivity {

    public static final String DEFAULT_TITLE = "Manage your Example account";
    /**
     * Appended after each selector key in buildSuppressCss, so the key "footer" becomes the rule
     * "footer { display: none }".
     */
    public static final String CSS_DISPLAY_NONE = "{ display: none }";

    /**
     * Key looked up in the JSON extra by parseJSONString.
     */
    public static final String LINK_SET_ID_PARM = "linkSetId";
    public static final String LINK_SET_TITLE_PARM = "title";

    private Logger log = Logger.getLogger(MDOTWebViewActivity.class);

    private String mUrl;
    /**
     * Stays -1 when the extra is absent, cannot be parsed or lacks linkSetId, and -1 is still
     * passed to LinkSetInfo.getLinkSet.
     */
    private int mLinkSetId = -1;
    /**
     * When this is null, the menu gets no link items, every URL loads in the WebView, no CSS is
     * rewritten and no hiding script runs.
     */
    private LinkSetData mLinkSet;
    /**
     * Overwritten on every intercepted CSS request with the pattern matching that request's URL,
     * or null.
     */
    private CssPattern mCssPattern;
    /**
     * Not set in onCreate; the client stores the first WebView it is handed in onPageStarted,
     * shouldOverrideUrlLoading or onPageFinished. Until then back presses always finish the
     * activity and clearCookies skips the cache clear.
     */
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The overflow button may be absent from the layout; when present it opens the same
        // options menu that onCreateOptionsMenu builds.
        View actionOverflow = findViewById(R.id.action_overflow_button);
        if (actionOverflow != null) {
            actionOverflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // show the options menu
                    openOptionsMenu();
                }
            });
        }

        Intent intent = getIntent();
        if (intent != null) {
            // mUrl keeps the string form of the intent's data URI and is used for logging in this
            // class.
            mUrl = intent.getData().toString();

            // The extra is a JSON object string; for example {"linkSetId":3} sets mLinkSetId to 3,
            // and other keys are ignored.
            String extras = intent.getStringExtra("com.evdaro.extra.WEBVIEW_EXTRA");

            log.debug("onCreate - intent string extra for tag [com.evdaro.extra.WEBVIEW_EXTRA]");
            if (extras != null) {
                log.debug("onCreate - json string data <<" + extras + ">>");
                parseJSONString(extras);

            }
        }

        // Runs after parsing so the lookup uses the parsed id, or -1 when none was given.
        populateLinkSet();

        log.debug("onCreate - intent URL [" + mUrl + "] - extras linkSetId [" + mLinkSetId + "]");

        // Creates the CookieSyncManager singleton that onResume, onPause and the background task
        // reach through getInstance, so it has to exist before onResume runs.
        CookieSyncManager.createInstance(getApplicationContext());
    }

    /**
     * Only ever changes mLinkSetId. A null string leaves it as is, and malformed JSON or a
     * linkSetId that getInt cannot convert is logged at info level and ignored.
     */
    public void parseJSONString(String jsonStr) {
        if (jsonStr != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);

                if (jsonObj.has(LINK_SET_ID_PARM)) {
                    mLinkSetId = jsonObj.getInt(LINK_SET_ID_PARM);
                }
            } catch (JSONException e) {
                log.info("parseJsonString - encountered JSONException parsing extras string [" + jsonStr + "]");
            }
        }
    }

    /**
     * Replaces mLinkSet with the set for mLinkSetId from the LinkSetInfo singleton; when the
     * singleton is null, mLinkSet keeps its previous value.
     */
    public void populateLinkSet() {
        final LinkSetInfo linkSetInfo = LinkSetInfo.instance();

        if (linkSetInfo != null) {
            // get the linkset from the configured list
            mLinkSet = linkSetInfo.getLinkSet(mLinkSetId);
        }
    }

    @Override
    public void onResume() {

        // Syncs cookies between memory and persistent storage on both resume and pause, so the
        // session survives the activity leaving the foreground.
        CookieSyncManager.getInstance().sync();

        super.onResume();
    }

    @Override
    public void onPause() {

        CookieSyncManager.getInstance().sync();

        super.onPause();
    }

    @Override
    public void onBackPressed() {

        // Back walks the WebView's history only while the WebView has focus and has a page to go
        // back to; in every other case the default back handling runs and the activity is
        // finished.
        if ((mWebView != null) && (mWebView.isFocused())) {
            if (mWebView.canGoBack()) {
                // The history copy is taken only to log its size.
                WebBackForwardList history = mWebView.copyBackForwardList();

                int histSize = 0;
                if (history != null) {
                    histSize = history.getSize();
                }

                log.debug("onBackPressed - history size [" + histSize + "] - mWebView is null? [" + (mWebView == null) + "] - is webview focused [" + mWebView.isFocused() + "] - can webview go back [" + mWebView.canGoBack() + "]");

                mWebView.goBack();
            } else {
                super.onBackPressed();

                finishActivity();
            }

        } else {
            super.onBackPressed();

            finishActivity();
        }

    }

    /**
     * Shared exit point for back presses, sign-out, clear cache and reaching the logout page.
     */
    private void finishActivity() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Builds on the parent's menu; when the parent returns false or the menu is null, nothing
        // is added and false is passed back so no menu is shown.
        boolean result = super.onCreateOptionsMenu(menu);

        if ((menu != null) && (result)) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.mdot_webview, menu);

            // find and remove "refresh" menu item from inflated menu
            for (int i = 0; i < menu.size(); i++) {
                MenuItem mi = menu.getItem(i);
                if (mi.getTitle() != null) {
                    // The refresh item is found by its title text, compared ignoring case, not by
                    // its id.
                    if (mi.getTitle().toString().equalsIgnoreCase("refresh")) {
                        menu.removeItem(mi.getItemId());
                    }
                }
            }

            int relativeSequence;
            // Link items are ordered after the items already present: with 4 items left and a link
            // sequence of 2, the item's order value is 6.
            if (menu.size() >= 0) {
                relativeSequence = menu.size();
            } else {
                relativeSequence = 0;
            }

            // get the linkset from the configured list
            if (mLinkSet == null) {
                // Retries the lookup when onCreate left mLinkSet null.
                populateLinkSet();
            }

            if (mLinkSet != null) {
                log.debug("onCreateOptionsMenu - menu - got LinkSet - linkSetId [" + mLinkSetId + "]");

                ArrayList<LinkData> links = mLinkSet.getLinks();
                if (links != null) {
                    log.debug("onCreateOptionsMenu - menu - got Links - linkSetId [" + mLinkSetId + "]");

                    for (LinkData ld : links) {

                        // Disabled links are skipped. Each added item uses the link id as its menu
                        // item id, which onOptionsItemSelected later passes to getLink to find the
                        // same LinkData.
                        if (ld.isEnabled()) {
                            log.debug("onCreateOptionsMenu - menu - adding menu item - linkSetId [" + mLinkSetId + "] - id [" + ld.getLinkId() + "]");

                            int relSeq = relativeSequence + ld.getSequence();
                            menu.add(Menu.NONE, ld.getLinkId(), relSeq, ld.getTitle());

                        }
                    }

                }

            }

            log.debug("onCreateOptionsMenu - menu at end - first title [" + menu.getItem(0).getTitle() + "] - menu size [" + menu.size() + "]");

        }

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true only for settings, about, sign-out, clear cache and link items that have a
        // non-empty target URI; refresh and unmatched ids return false.
        log.debug("MDOTWebViewActivity.onOptionsItemSelected():");

        boolean handled = false;

        int itemId = item.getItemId();

        log.debug("onOptionsItemSelected - menu item - title [" + item.getTitle() + "] - id [" + item.getItemId() + "]");

        if (itemId == R.id.settings) {
            handled = true;

            // Forwards the launching intent's extras so the settings screen receives the same JSON
            // extra with the linkSetId.
            Intent intent = new Intent(MDOTWebViewActivity.this, SettingsActivity.class);

            Intent webViewIntent = getIntent();
            if (webViewIntent != null) {
                Bundle bundle = webViewIntent.getExtras();
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
            }

            startActivity(intent);
        } else if (itemId == R.id.refresh) {

            handled = false;
        } else if (itemId == R.id.about) {
            handled = true;

            Intent intent = new Intent(MDOTWebViewActivity.this, AboutActivity.class);

            startActivity(intent);
        } else if (itemId == R.id.mdot_signout) {

            log.debug("Signing out");
            handled = true;

            // Sign-out removes cookies and cached pages but keeps saved passwords and form data,
            // which only clear cache removes.
            clearCookies();

            finishActivity();

        } else if (itemId == R.id.mdot_clear_cache) {

            log.debug("Clearing cache");
            handled = true;

            // Clears stored credentials first, then cookies and cache, then closes the activity.
            clearAuth();

            clearCookies();

            finishActivity();

        } else {
            if (mLinkSet != null) {

                // A link with a null or empty target URI is not opened and the item is reported
                // unhandled.
                LinkData ld = mLinkSet.getLink(itemId);
                String uri = (ld != null) ? ld.getTargetUri() : null;
                if ((ld != null) && (uri != null) && (uri.length() > 0)) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

                    log.debug("onOptionsItemSelected - starting browser for menu item - title [" + item.getTitle() + "] - id [" + itemId + "] - target uri [" + uri + "]");

                    startActivity(browserIntent);

                    handled = true;
                } else {

                    log.debug("onOptionsItemSelected - unable to find link data for menu item - title [" + item.getTitle() + "] - id [" + itemId + "]");

                    handled = false;
                }

            } else {

                log.debug("onOptionsItemSelected - unknown menu item - title [" + item.getTitle() + "] - id [" + itemId + "] and/or no link set available");

                handled = false;
            }
        }

        return handled;
    }

    /**
     * Runs a cookie sync off the main thread; onPostExecute adds nothing to the default behaviour.
     */
    private class AsyncMDOTWebViewHandler extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            CookieSyncManager.getInstance().sync();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }
    }

    /**
     * Clears the WebView database's saved site passwords, HTTP auth credentials and form autofill
     * data.
     */
    private void clearAuth() {
        WebViewDatabase.getInstance(this).clearUsernamePassword();
        WebViewDatabase.getInstance(this).clearHttpAuthUsernamePassword();
        WebViewDatabase.getInstance(this).clearFormData();
    }

    /**
     * Removes all cookies and then turns cookie acceptance off; acceptance comes back on only when
     * setWebSettings runs on a client's first page start.
     */
    private void clearCookies() {
        // Makes sure the sync manager exists before getInstance is called at the end of this
        // method.
        CookieSyncManager.createInstance(this);

        CookieManager cookieManager = CookieManager.getInstance();

        cookieManager.removeAllCookie();
        CookieManager.getInstance().setAcceptCookie(false);

        if (mWebView != null) {
            // Passing true also deletes the WebView's cached files on disk, not just those in
            // memory.
            mWebView.clearCache(true);
        }

        CookieSyncManager.getInstance().sync();
    }

    @Override
    protected WebViewClient createWebViewClient() {
        // State in this anonymous client lives as long as the client: mAllowMoreQueries turns off
        // for good once the logout page loads, and mShouldSetWebSettings makes setWebSettings run
        // only once.
        WebViewClient client = new WebViewClient() {

            private boolean mAllowMoreQueries = true;
            private boolean mShouldSetWebSettings = true;

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                // Runs for every resource request, on a thread other than the UI thread. A null
                // result lets the WebView fetch the resource itself; this happens for non-CSS URLs
                // and when buildSuppressCss returns an empty string because no pattern matched or
                // the fetch failed.
                WebResourceResponse result = null;

                // Any URL containing ".css" anywhere is checked, including ones with a query
                // string such as "/a.css?v=2".
                if (url.contains(".css")) {

                    log.debug("shouldInterceptRequest - found a CSS url [" + url + "]");

                    String cssText = buildSuppressCss(url);

                    if ((cssText != null) && (cssText.length() > 0)) {
                        try {
                            // The fetched stylesheet with the appended rules is encoded as UTF-8
                            // and served as text/css in place of the network response.
                            result = new WebResourceResponse("text/css", "UTF-8", new ByteArrayInputStream(cssText.getBytes("UTF-8")));

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }

                return result;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true stops the WebView from loading the URL and false lets it load.
                // After the logout page clears mAllowMoreQueries, handled stays true, so every
                // later navigation is blocked.
                boolean handled = true;
                if (mWebView == null) {
                    mWebView = view;
                }

                if (mAllowMoreQueries) {

                    log.debug("shouldOverrideUrlLoading - should override for URL [" + url + "]");

                    if (mLinkSet != null) {
                        UriPattern up = mLinkSet.findMatchingUriPattern(url);
                        if (up != null) {

                            log.debug("shouldOverrideUrlLoading - found matching pattern [" + up.getPattern() + "] for URL [" + url + "]");

                            if (up.isActionNone()) {
                                // An action of none returns false at once, so the URL loads in
                                // this WebView.
                                return false;
                            } else if (up.isActionBrowser()) {
                                log.debug("shouldOverrideUrlLoading - starting browser for URL [" + url + "]");

                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                                // The URL opens in an outside app and true keeps the WebView from
                                // also loading it.
                                startActivity(browserIntent);

                                handled = true;
                            } else {

                                log.debug("shouldOverrideUrlLoading - configured action is webview for this URL [" + url + "]");

                                // The base WebViewClient returns false here, so the URL loads in
                                // this WebView.
                                handled = super.shouldOverrideUrlLoading(view, url);

                            }
                        } else {
                            log.debug("shouldOverrideUrlLoading - unable to find matching pattern for this URL [" + url + "] - launching URL by default (webview)");

                            handled = super.shouldOverrideUrlLoading(view, url);
                        }

                    } else {

                        log.debug("shouldOverrideUrlLoading - unable to find link data to match for this URL [" + url + "] - launching URL by default (webview)");
                        handled = super.shouldOverrideUrlLoading(view, url);
                    }
                } else {
                    log.debug("shouldOverrideUrlLoading - should NOT override for URL [" + url + "]");
                }

                return handled;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                log.debug("finished: " + url);

                if (mWebView == null) {
                    mWebView = view;
                }

                // Order after each load: hide the veil that onPageStarted showed, run the hiding
                // script, then check for the logout page.
                hideVeil();

                // hide the link set's suppressed ids and tag names on the loaded page
                String suppressJavascript = buildSuppressJavascript();
                if (suppressJavascript != null) {
                    // Loading a javascript: URL runs the generated script in the current page
                    // instead of navigating away.
                    view.loadUrl(suppressJavascript);
                }

                // stop handling further loads once the logout page has been reached
                if (url.startsWith("https://m.carrier.example/myMobile/homepage.jsp?smlogout=true")) {

                    // Clearing the flag makes shouldOverrideUrlLoading refuse every further
                    // navigation while the activity finishes.
                    mAllowMoreQueries = false;
                    finishActivity();

                }

            }

            // Reads one byte at a time until end of stream and decodes the bytes with the platform
            // default charset. An IOException part way through returns an empty string, dropping
            // the bytes already read.
            private String readStream(InputStream inputStream) {
                String text = "";
                try {

                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                    int nRead;

                    nRead = inputStream.read();
                    while (nRead != -1) {
                        buffer.write(nRead);
                        nRead = inputStream.read();
                    }

                    text = buffer.toString();

                } catch (IOException e) {
                }

                return text;
            }

            // Fetches the stylesheet itself over HttpURLConnection and appends one hiding rule per
            // selector key, with no separator between rules. With keys " #banner " and "footer",
            // the result ends "#banner { display: none }footer { display: none }". It returns an
            // empty string when there is no link set, no matching pattern, or the fetch fails
            // before any text is read.
            public String buildSuppressCss(String cssUrl) {

                log.debug("buildSuppressCss - at start - for URL [" + cssUrl + "]");

                StringBuilder cssBuilder = new StringBuilder();
                String cssText = null;

                if (mLinkSet != null) {
                    mCssPattern = mLinkSet.findMatchingCssPattern(cssUrl);
                    if (mCssPattern != null) {

                        log.debug("buildSuppressCss - found override CSS pattern for URL [" + cssUrl + "]");

                        try {
                            URL urlObj = new URL(cssUrl);

                            HttpURLConnection urlConnection = (HttpURLConnection) urlObj.openConnection();
                            if (urlConnection != null) {
                                try {
                                    InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                                    cssText = readStream(inputStream);

                                    if (cssText != null) {
                                        cssBuilder.append(cssText);

                                        int keyCount = mCssPattern.getSelectorKeyCount();

                                        log.debug("buildSuppressCss - got CSS file for URL [" + cssUrl + "] - override selector key count [" + keyCount + "]");

                                        String key;
                                        if (keyCount > 0) {
                                            for (int i = 0; i < keyCount; i++) {
                                                key = mCssPattern.getSelectorKey(i);
                                                // Null keys are skipped and the others are trimmed
                                                // before the rule is appended.
                                                if (key != null) {

                                                    cssBuilder.append(key.trim()).append(" ").append(CSS_DISPLAY_NONE);
                                                }
                                            }
                                        }
                                    }

                                } finally {
                                    // Disconnecting in finally releases the connection even when
                                    // reading throws.
                                    urlConnection.disconnect();
                                }

                            }

                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                return cssBuilder.toString();
            }

            // Generates a javascript: URL that defines and calls a function hiding each element
            // whose id is in the link set and every element of each listed tag name. For example,
            // suppress id "ad" at index 0 and tag "footer" produce the variables idVar0 and
            // tagVarfooter. It returns null when no non-null id or tag was found, so
            // onPageFinished injects nothing.
            public String buildSuppressJavascript() {
                StringBuilder sb = new StringBuilder();
                String result = null;

                int suppressCount = 0;

                sb.append("javascript:");
                sb.append("function onload()");
                sb.append("{");

                if (mLinkSet != null) {

                    int idCount = mLinkSet.getSuppressIdCount();
                    int tagCount = mLinkSet.getSuppressTagNameCount();

                    if ((idCount > 0) || tagCount > 0) {
                        String idVar = "idVar";
                        String tagVar = "tagVar";
                        String sid;
                        String stag;

                        String varname;
                        for (int i = 0; i < idCount; i++) {
                            sid = mLinkSet.getSuppressId(i);

                            if (sid != null) {
                                suppressCount++;

                                // Id variables are named by index, so each id gets its own
                                // variable even when two ids are equal.
                                varname = idVar + i;
                                sb.append("var ").append(varname).append("=document.getElementById('").append(sid).append("');");

                                sb.append("if (").append(varname).append(" != null) {");

                                sb.append("   ").append(varname).append(".style.display = 'none';");

                                sb.append("}");
                            }
                        }

                        for (int j = 0; j < tagCount; j++) {
                            stag = mLinkSet.getSuppressTagName(j);
                            if (stag != null) {
                                suppressCount++;
                                // Tag variables are named after the tag itself, not its index.
                                varname = tagVar + stag;
                                sb.append("var ").append(varname).append("=document.getElementsByTagName('").append(stag).append("');");

                                sb.append("if (").append(varname).append(" != null) {");

                                sb.append("   ");
                                sb.append("   for (var f=0;f<").append(varname)
                                        .append(".length;f++) {");

                                sb.append("      ").append(varname).append("[f].style.display = 'none';");

                                sb.append("   }");
                                sb.append("}");
                            }
                        }
                    }
                }

                // The closing of the function and its call are appended only when something was
                // added; otherwise the partly built string is thrown away.
                if (suppressCount > 0) {

                    sb.append("return false;");

                    sb.append("};");
                    sb.append("onload();");
                    result = sb.toString();

                }

                return result;
            }

            // Builds a fixed script that hides the element with id addBanner and every footer and
            // header element, without consulting the link set.
            public String buildSuppressJavascriptHardcode() {
                StringBuilder sb = new StringBuilder();

                sb.append("javascript:");
                sb.append("function onload()");
                sb.append("{");

                sb.append("var addBanner=document.getElementById('addBanner');");

                sb.append("if (addBanner != null) {");

                sb.append("   addBanner.style.display = 'none';");

                sb.append("}");

                sb.append("var footers=document.getElementsByTagName('footer');");

                sb.append("if (footers != null) {");

                sb.append("   for (var f=0;f<footers.length;f++) {");

                sb.append("      footers[f].style.display = 'none';");

                sb.append("   }");
                sb.append("}");

                sb.append("var headers=document.getElementsByTagName('header');");

                sb.append("if (headers != null) {");

                sb.append("   for (var h=0;h<headers.length;h++) {");

                sb.append("      headers[h].style.display = 'none';\t\t");

                sb.append("   }");
                sb.append("}");

                sb.append("return false;");

                sb.append("};");
                sb.append("onload();");

                return sb.toString();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shows the veil that onPageFinished hides. mWebView is stored just before
                // setWebSettings runs, since setWebSettings reads it.
                super.onPageStarted(view, url, favicon);

                if (mWebView == null) {
                    mWebView = view;
                }

                MDOTWebViewActivity.this.showVeil();

                MDOTWebViewActivity.this.log.debug("started: " + url);

                if (mShouldSetWebSettings) {
                    mShouldSetWebSettings = false;
                    setWebSettings();
                }
            }


            /**
             * Configures the web view settings and registers the javascript interface
             */
            private void setWebSettings() {

                // Turns cookies back on, which clearCookies switches off.
                CookieManager.getInstance().setAcceptCookie(true);

                WebSettings webSettings = mWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                // LOAD_NO_CACHE makes every load go to the network rather than the WebView cache.
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                // Starts pages at 100 percent zoom instead of letting the WebView choose.
                mWebView.setInitialScale(100);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    mWebView.addJavascriptInterface(new DebugTestingJavascriptInterface(), "HTMLOUT");
                }
            }

            /**
             * Java javascript interface to retrieve the html when it is loaded
             */
            private class DebugTestingJavascriptInterface {
                @SuppressWarnings("unused")
                public void showHTML(String html) {
                    MDOTWebViewActivity.this.log.debug("markup: " + html);
                }
            }


        };
        return client;
    }
}
