/*
 * Runs the self-care help, web and voice screens end to end under Robolectric against the test
 * server. Most tests store the line's numbers in the commons Prefs, launch the app through
 * StartApp, tap by visible text after each settle, and then check StartApp.screen()'s text dump,
 * the top activity's class or the URL a WebView last loaded. The expected titles, numbers and
 * tickets all come from the server's responses for the feed, help articles, trending topics, link
 * set and voice status. One test drives ZoneWDSSearchAdapter directly to check how it reuses row
 * views.
 */
package com.evdaro.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SearchView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.selfcare.core.DynamicWDSPageItem;
import com.evdaro.zone.lib.selfcare.core.MDOTWebViewActivity;
import com.evdaro.zone.lib.selfcare.core.WDSWebViewActivity;
import com.evdaro.zone.lib.selfcare.core.search.ZoneWDSSearchActivity;
import com.evdaro.zone.lib.selfcare.core.search.ZoneWDSSearchAdapter;
import com.evdaro.zone.lib.selfcare.core.search.ZoneWDSSearchSuggestionProvider;
import com.evdaro.zone.lib.selfcare.core.voice.ServiceAlertDetailsActivity;
import com.evdaro.zone.lib.selfcare.core.voice.ServiceAlertListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowBuild;

/**
 * The self-care help, web and voice jobs from the app's start, against the stand-in server:
 * help-article search and paging, an article inline, the combined search, trending topics, the
 * account web view with its link set, the care call item, voice status and service alerts.
 */
@RunWith(AppProcessRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class SelfCareHelpJobsTest extends WithStandInServer {

    /** The app on an activated phone of the number, past the privacy statement. */
    private static StartApp launch(String mdn) throws Exception {
        // The commons Prefs, not the lib.core one the diagnostics tests use, gets the number as
        // both MDN and MSID before the launch reads them.
        com.evdaro.psdg.android.commons.Prefs prefs = new com.evdaro.psdg.android.commons.Prefs(RuntimeEnvironment.getApplication());
        prefs.setMdn(mdn);
        prefs.setMsid(mdn);
        return StartApp.launch(server.url("/feed"));
    }

    private static StartApp selfCare() throws Exception {
        // The default line, for tests whose screens do not depend on which number is used.
        return selfCare("5550002222");
    }

    private static StartApp selfCare(String mdn) throws Exception {
        StartApp app = launch(mdn);
        app.tap("Self-care");
        app.settle();
        return app;
    }

    private static String loaded(StartApp app, int webViewId) {
        // Robolectric's record of the last URL passed to loadUrl on the top activity's WebView
        // with that id.
        return shadowOf((WebView) app.top().findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void helpArticlesListPageByPageAndOpenInWebView() throws Exception {
        StartApp app = selfCare();
        app.tap("Help articles");
        app.settle();
        String screen = app.screen();
        // The first page shows ten numbered articles, 1 through 10, and nothing numbered 11.
        assertTrue(screen, screen.contains("1. Set up your voicemail") && screen.contains("10. Texts do not send"));
        assertFalse(screen, screen.contains("11. "));

        app.tap("More");
        app.settle();
        screen = app.screen();
        // the next page of ten; the stand-in's video is not a doc type the app keeps
        assertTrue(screen, screen.contains("11. How do group texts work?") && screen.contains("15. How do I pay my bill?"));
        // After the second page there is no further page, so the More row is gone.
        assertFalse(screen, screen.contains("A tour of the network") || screen.contains("More"));

        app.tap("11. How do group texts work?");
        app.settle();
        assertTrue(app.top() instanceof WDSWebViewActivity);
        // The article URL carries a wdsSessionId parameter whose value varies, so only the prefix
        // is compared.
        assertTrue(loaded(app, R.id.webview_compontent).startsWith(server.url("/wds/articles/texts-group?wdsSessionId=")));
        // a link in the article leaves for the browser
        WebView web = (WebView) app.top().findViewById(R.id.webview_compontent);
        // True means the WebView does not load the link itself; the app starts an ACTION_VIEW
        // intent instead, which Robolectric records.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:8080/wds/articles/texts-fail"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void searchFromThePageBarRerunsTheList() throws Exception {
        StartApp app = selfCare();
        app.tap("Help articles");
        app.settle();
        // The search view is revealed by its button first; setQuery with true also submits the
        // query.
        app.top().findViewById(R.id.actionbar_search_button).performClick();
        ((SearchView) app.top().findViewById(R.id.actionbar_search_view)).setQuery("battery", true);
        app.settle();
        String screen = app.screen();
        assertTrue(screen, screen.contains("1. Battery runs down fast") && screen.contains("2. How long does the battery take to charge?"));
        // "battery" finds exactly two articles.
        assertFalse(screen, screen.contains("3. "));

        // a search that finds one article opens it, titled with the page's bar
        app.top().findViewById(R.id.actionbar_search_button).performClick();
        ((SearchView) app.top().findViewById(R.id.actionbar_search_view)).setQuery("greeting", true);
        app.settle();
        assertTrue(app.top() instanceof WDSWebViewActivity);
        // The single hit opens straight in the article view, which takes its title extra from the
        // page it was searched from.
        assertEquals("Help articles", app.top().getIntent().getStringExtra("title"));
        assertTrue(loaded(app, R.id.webview_compontent).startsWith(server.url("/wds/articles/voicemail-setup?wdsSessionId=")));
    }

    @Test
    public void singleArticleShowsInlineUnderItsTitle() throws Exception {
        StartApp app = selfCare();
        app.tap("Help articles");
        app.settle();
        app.tap("Set up your voicemail");
        app.settle();
        String screen = app.screen();
        assertTrue(screen, screen.contains("Set up your voicemail"));
        // The article's page loads in the WebView below its title, on the same screen.
        assertTrue(loaded(app, R.id.webview_compontent).startsWith(server.url("/wds/articles/voicemail-setup?wdsSessionId=")));
    }

    @Test
    public void combinedSearchFindsFeedItemsAndArticlesFiveAPage() throws Exception {
        StartApp app = launch("5550002222");
        // The search intent is delivered as the platform's search dispatch would, with the class
        // set directly and the query in SearchManager.QUERY.
        app.startActivity(new Intent(Intent.ACTION_SEARCH)
                .setClass(RuntimeEnvironment.getApplication(), ZoneWDSSearchActivity.class)
                .putExtra(SearchManager.QUERY, "network"));
        app.settle();
        String screen = app.screen();
        // The app's own feed items come under "In the app"; articles are numbered five to a page
        // with a More row.
        assertTrue(screen, screen.contains("In the app") && screen.contains("Network and software")
                && screen.contains("5. Calls drop or do not connect") && screen.contains("More"));
        assertFalse(screen, screen.contains("6. "));
        app.tap("More");
        app.settle();
        screen = app.screen();
        assertTrue(screen, screen.contains("6. Texts do not send"));

        // the query is kept among the recent ones
        Cursor recent = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://"
                + ZoneWDSSearchSuggestionProvider.getAuthority() + "/suggestions"), null, null, null, null);
        assertTrue(recent.moveToFirst());
        assertEquals("network", recent.getString(recent.getColumnIndex("query")));
    }

    @Test
    public void aReusedSearchRowShowsNoTextOfTheRowBefore() {
        // The adapter is built on the Application alone, with no activity or list behind it.
        ZoneWDSSearchAdapter rows = new ZoneWDSSearchAdapter(RuntimeEnvironment.getApplication());
        // 0 is a row of the app's own items (the adapter's ZONE_ITEM)
        rows.addItem(0, DynamicWDSPageItem.createItem("voicemail", "Voicemail", "Set up your voicemail", null));
        rows.addItem(0, DynamicWDSPageItem.createItem("network", "Network", null, null));
        // Position 1 is drawn into the view made for position 0, as a list recycles rows; its
        // empty text must replace "Set up your voicemail".
        View row = rows.getView(1, rows.getView(0, null, null), null);
        assertEquals("Network", ((TextView) row.findViewById(R.id.feature_title)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.feature_text)).getText().toString());
    }

    @Test
    public void trendingTopicsForTheDeviceAndCustomerOpenTheirArticles() throws Exception {
        // A second number, for which the server also returns the topic tied to the hash of the
        // line.
        StartApp app = selfCare("5550001111");
        app.tap("Trending topics");
        app.settle();
        String screen = app.screen();
        // the phone's own topic, and the one for the hash of its number
        assertTrue(screen, screen.contains("1. Wi-Fi calling") && screen.contains("4. Software updates for your phone")
                && screen.contains("5. Calls in your area"));
        // The topic for another phone model must not be listed.
        assertFalse(screen, screen.contains("Roaming with a Kyocera phone"));
        app.tap("1. Wi-Fi calling");
        app.settle();
        assertTrue(app.top() instanceof WDSWebViewActivity);
        // The trending article opens by its topic number, so the URL prefix includes it.
        assertTrue(loaded(app, R.id.webview_compontent), loaded(app, R.id.webview_compontent).startsWith(server.url("/trending/article?topic=101")));
    }

    @Test
    public void trendingTopicsLoadOnAPhoneWhoseModelHasASpace() throws Exception {
        // The trending topics must still load when Build.MODEL contains a space.
        ShadowBuild.setModel("Galaxy Nexus");
        StartApp app = selfCare();
        app.tap("Trending topics");
        app.settle();
        String screen = app.screen();
        assertTrue(screen, screen.contains("1. Wi-Fi calling") && screen.contains("4. Software updates for your phone"));
    }

    @Test
    public void accountWebViewAppliesItsLinkSet() throws Exception {
        StartApp app = selfCare();
        app.tap("My account");
        app.settle();
        Activity account = app.top();
        assertTrue(account instanceof MDOTWebViewActivity);
        WebView web = (WebView) account.findViewById(R.id.webview);
        // The account page is the index of the MDOT site on the test server.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(server.url("/mdot/index.html")));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // the site's CSS comes back with the link set's selectors hidden
        String css = new String(client.shouldInterceptRequest(web, server.url("/mdot/css/site.css")).getData().readAllBytes(), "UTF-8");
        assertTrue(css, css.contains("body {") && css.contains("#site-header { display: none }"));
        // a PDF goes to the browser
        assertTrue(client.shouldOverrideUrlLoading(web, server.url("/mdot/statement.pdf")));
        assertFalse(client.shouldOverrideUrlLoading(web, server.url("/mdot/billing.html")));
        // Only the PDF started an activity, so the next recorded start is its ACTION_VIEW.
        assertEquals(server.url("/mdot/statement.pdf"), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // the loaded page's suppressed ids and tag names are hidden
        client.onPageFinished(web, server.url("/mdot/index.html"));
        String script = shadowOf(web).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:") && script.contains("getElementById('site-header')")
                && script.contains("getElementsByTagName('footer')"));

        // the menu holds the link set's links, which open in the browser
        RoboMenu menu = new RoboMenu(account);
        // A RoboMenu is filled by the activity itself, without any action bar, so the link set's
        // items can be looked up by title.
        account.onCreateOptionsMenu(menu);
        assertTrue(account.onOptionsItemSelected(menu.findMenuItem("Pay my bill")));
        assertEquals(server.url("/mdot/billing.html"), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void careCallShowsOnlyTheEnglishItemInEnglish() throws Exception {
        // With the default locale only the English care-call item appears on the self-care page.
        String screen = selfCare().screen();
        assertTrue(screen, screen.contains("Call customer care"));
        assertFalse(screen, screen.contains("Llamar a servicio al cliente"));
    }

    @Test
    @Config(qualifiers = "es-rUS-w360dp-h2000dp")
    public void careCallShowsOnlyTheSpanishItemInSpanish() throws Exception {
        // With the es-rUS qualifier only the Spanish item appears.
        String screen = selfCare().screen();
        assertTrue(screen, screen.contains("Llamar a servicio al cliente"));
        assertFalse(screen, screen.contains("Call customer care"));
    }

    @Test
    public void voiceStatusAndServiceAlertsOfTheNumber() throws Exception {
        // The number whose voice status and market tickets the server returns.
        StartApp app = selfCare("5550001111");
        app.tap("Network and software");
        app.settle();
        String screen = app.screen();
        // the line's status and the first two tickets of its market
        assertTrue(screen, screen.contains("Some calls in your area may not connect.")
                && screen.contains("NEB-1001:") && screen.contains("NEB-1002:") && screen.contains("Signal strength"));
        // The page shows the first two tickets; NEB-0990 comes only in the full list.
        assertFalse(screen, screen.contains("NEB-0990:"));
        app.tap("See all tickets");
        app.settle();
        screen = app.screen();
        assertTrue(screen, app.top() instanceof ServiceAlertListActivity && screen.contains("NEB-0990:"));
        // Tapping the ticket's text opens its details, which show the full description.
        app.tap("NEB-0990:");
        app.settle();
        screen = app.screen();
        assertTrue(screen, app.top() instanceof ServiceAlertDetailsActivity);
        assertTrue(screen, screen.contains("Calls failed on the east side; fixed."));
    }
}
