/*
 * Shows the privacy statement held by the PrivacyStatement singleton in a WebView and lets the
 * user acknowledge it. onCreate reads the statement source and picks one of three paths by its
 * prefix. A value starting with "http" is loaded as a URL. A "res:" value names a raw resource
 * whose text is read by readInputStream and loaded as HTML. Anything else is treated as inline
 * HTML, and an empty source hides the WebView and shows a no-statement view instead. Links
 * followed inside the page go through the client from createWebViewClient, which records a report
 * item and hands the URL to the system.
 */
package com.evdaro.zone.lib.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.psdg.android.commons.PrivacyStatement;
import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDB;
import com.evdaro.zone.lib.core.style.TextViewStyle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * Activity to display a readable version of the user's privacy policy
 */
public class PrivacyPolicyActivity extends DisplayableActivity {

    private Logger log = Logger.getLogger(PrivacyPolicyActivity.class);

    public static final String HIDE_BUTTONS = "hide_buttons";

    private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");

    private WebView mWebView = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Prep the default WebView used on this activity
        setContentView(R.layout.privacy_policy_activity2);
        // This class's refreshContentImpl, clearView and refreshView are all empty, so whatever
        // this call does comes from DisplayableActivity and adds no items here.
        refreshContent(false, savedInstanceState);

        final TextView tv = (TextView) findViewById(R.id.actionbar_title);
        tv.setText(R.string.privacy_statement_title);

        // Hide the over flow menu
        final ImageView imageView = (ImageView) this.findViewById(R.id.action_overflow_button);
        imageView.setVisibility(ImageView.GONE);

        mWebView = (WebView) findViewById(R.id.privacy_webview);

        try {
            // Any exception from here through the navigate-back text is logged and swallowed,
            // including a failing statement lookup or a missing view, so the acknowledge button
            // below is still wired.
            final PrivacyStatement privacyStatement = PrivacyStatement.instance();
            final String content = privacyStatement.getStatementSource();

            if (Util.isNonEmptyString(content)) {

                // Update our internals to process html
                mWebView.setWebViewClient(createWebViewClient());
                mWebView.setWebChromeClient(createWebChromeClient());

                // The lower-cased copy is used only for the prefix tests; the original string is
                // what gets parsed, stripped or loaded.
                final String lcContent = content.toLowerCase();

                // Any value beginning with http, https included, is loaded directly as a URL.
                if (lcContent.startsWith("http")) {
                    final Uri uri = Uri.parse(content);
                    log.debug("PrivacyPolicy.onCreate(): uri = " + uri);
                    mWebView.loadUrl(uri.toString());
                } else if (lcContent.startsWith("res:")) {
                    InputStream is = null;
                    // replace removes every occurrence of "res:", so "res:privacy_text" becomes
                    // the raw resource name "privacy_text".
                    final String resourceName = content.replace("res:", "");
                    final int rid = getResources().getIdentifier(resourceName, "raw", getPackageName());
                    log.debug("resource name: " + resourceName);
                    log.debug("package name: " + getPackageName());
                    // getIdentifier returns 0 when no raw resource of that name exists in this
                    // package; then nothing is loaded and the WebView stays empty.
                    if (rid > 0) {
                        log.warn("Found local bitmap resource: " + resourceName + " -> " + rid);

                        try {
                            is = getResources().openRawResource(rid);
                            // loadData reads its data as URL-encoded, so the HTML is
                            // percent-encoded first; characters such as '#' or '%' would otherwise
                            // be misread.
                            final String contentHtml = Uri.encode(readInputStream(is));
                            mWebView.loadData(contentHtml, "text/html", "utf-8");
                        } catch (final RuntimeException e) {
                            log.error("Exception displaying webview", e);
                        } finally {
                            // readInputStream already closes its reader and the stream with it, so
                            // any error from this second close is only logged.
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (final Throwable t) {
                                    log.debug("Error closing input stream: ", t);
                                }
                            }
                        }
                    }
                } else {
                    log.debug("PrivacyPolicy.onCreate(): content = " + content);
                    // Inline HTML gets the same percent-encoding as resource text before loadData.
                    final String encoded = Uri.encode(content);
                    mWebView.loadData(encoded, "text/html", "utf-8");
                }
            } else {
                // Hide our webview, display the no content view
                mWebView.setVisibility(View.GONE);
                final View noPolicy = findViewById(R.id.no_privacy_statement);
                noPolicy.setVisibility(View.VISIBLE);
            }

            final TextView navigateBack = (TextView) findViewById(R.id.navigate_back);
            navigateBack.setText(Html.fromHtml(getString(R.string.navigate_to_privacy)));
        } catch (final Exception ex) {
            log.error("WebViewActivity: error handling new intent...", ex);
        }

        final TextView ackButton = (TextView) findViewById(R.id.acknowledge_privacy_policy);
        // Acknowledgement is recorded only by this button; leaving through handleUpArrow finishes
        // without setting it.
        ackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                PrivacyStatement.instance().setPrivacyStatementAcknowledged(true);
                finish();
            }
        });

        // Both views take the shared feature_text style; the null check covers a layout that lacks
        // either id.
        for (final Integer tvId : new Integer[] { R.id.no_privacy_statement, R.id.navigate_back }) {
            final TextView textView = (TextView) findViewById(tvId);
            if (textView != null) {
                sTextStyle.apply(textView);
            }
        }

    }

    @Override
    public void handleUpArrow(final View view) {
        finish();
    }

    /**
     * No DisplayableItem list is shown on this screen, so this and the following item and refresh
     * hooks do nothing.
     */
    @Override
    public void addToView(DisplayableItem item) {
    }

    @Override
    protected void clearView() {
    }

    @Override
    public void refreshContentImpl(boolean forceUpdate, Bundle savedInstanceState) {
    }

    @Override
    protected void refreshView() {
    }

    /**
     * Every link the user follows is sent out of the WebView: a report item holding the URL and
     * the current time is stored, then an ACTION_VIEW intent is started in a new task. Returning
     * true tells the WebView not to load the URL itself. If storing the report or starting the
     * intent throws, false is returned and the WebView loads the link in place.
     */
    protected WebViewClient createWebViewClient() {
        final WebViewClient client = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                log.debug("WebView URL click: " + url);

                boolean result = false;

                try {
                    // Add report item
                    ReportingDB.insert(PrivacyPolicyActivity.this,
                            ReportItem.createWebviewLink(url, System.currentTimeMillis()));

                    // Attempt to let the system handle this URL.
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(intent);
                    result = true;
                } catch (final Exception ex) {
                    log.error("Error creating intent for URL: " + url, ex);
                }

                return result;
            }
        };

        return client;
    }

    /**
     * Returns a WebChromeClient with no overridden callbacks; being protected, a subclass may
     * override this method to supply another.
     */
    protected WebChromeClient createWebChromeClient() {
        final WebChromeClient client = new WebChromeClient() {};
        return client;
    }

    /**
     * Reads the stream line by line and appends "\n" after each line, so line endings become "\n"
     * and a last line without one gains it; an empty stream yields "". Bytes are decoded with the
     * platform default charset, and the finally closes the reader together with the stream.
     */
    private static String readInputStream(final InputStream is) throws IOException {
        final StringBuilder sb = new StringBuilder();
        final BufferedReader br = new BufferedReader(
                new InputStreamReader(is));

        try {
            String read = br.readLine();
            while (read != null) {
                sb.append(read + "\n");
                read = br.readLine();
            }
        } finally {
            br.close();
        }

        final String html = sb.toString();
        return html;
    }
}
