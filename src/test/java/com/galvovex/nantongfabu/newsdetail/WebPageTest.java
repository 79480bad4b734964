/*
 * Robolectric tests that start LinkWebViewActivity and the e-paper detail activity from intents,
 * take the WebView each screen puts first in fl_web_view, and drive its shadow's clients by hand
 * to check loading, link routing, the error layout, back handling and sharing. Each test must call
 * open first, because open stores the built screen in the shared activity field that tap and the
 * assertions read. A later open replaces that field, so the taps after it go to the newest screen.
 */
package com.galvovex.nantongfabu.newsdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvovex.nantongfabu.R;
import com.galvovex.nantongfabu.common.ReadStateUtils;
import com.galvovex.nantongfabu.digital.epaper.ui.EpaperNewsDetailService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/**
 * The web page screen and the e-paper's article detail screen, started by intents as the app's
 * other screens start them.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    /**
     * Robolectric's WebView shadow only records loadUrl calls and fetches nothing, so no server
     * has to listen on this address.
     */
    private static final String URL = "http://localhost:18080/article-801.html";

    /**
     * Set by open and read by tap and the started-activity checks; it always holds the most
     * recently opened screen.
     */
    private Activity activity;

    /**
     * setClass fills in the component on the caller's intent, and setup() runs the screen up to
     * resumed. The cast to WebView assumes that child 0 of fl_web_view is the screen's WebView.
     */
    private ShadowWebView open(Class<? extends Activity> screen, Intent extras) {
        activity = Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
        return shadowOf((WebView) ((ViewGroup) activity.findViewById(R.id.fl_web_view)).getChildAt(0));
    }

    /**
     * The screen reads the "url" and "title" extras; a null title is stored as a null string
     * extra, which the share test relies on.
     */
    private ShadowWebView openPage(String title) {
        return open(LinkWebViewActivity.class, new Intent().putExtra("url", URL).putExtra("title", title));
    }

    /** Taps a view, then lets ButterKnife's debounce and FastClickGuard's interval pass. */
    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Advancing the paused main looper's clock also runs any work the click posted, so
        // assertions after tap see its effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void articleDetailShowsTheArticlePageAndMarksItRead() {
        // Checked first so the assertTrue after opening proves that the screen itself marked 811
        // read.
        assertFalse(ReadStateUtils.isRead(RuntimeEnvironment.getApplication(), 811));
        // The detail screen loads column_url and uses news_title as the share subject, as the
        // assertions below show.
        ShadowWebView web = open(EpaperNewsDetailService.EpapaerNewsDetailActivity.class, new Intent()
                .putExtra("news_id", 811).putExtra("news_title", "老旧小区改造惠及万户居民")
                .putExtra("column_url", "http://localhost:18080/article-811.html"));
        assertEquals("http://localhost:18080/article-811.html", web.getLastLoadedUrl());
        assertTrue(ReadStateUtils.isRead(RuntimeEnvironment.getApplication(), 811));

        tap(R.id.img_share);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("老旧小区改造惠及万户居民", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void pageLoadsWithASpinnerUntilDone() {
        ShadowWebView web = openPage("沪通铁路二期工程进展顺利");
        assertEquals(URL, web.getLastLoadedUrl());
        View spinner = activity.findViewById(R.id.avloadingprogressbar);
        // The chrome client is called with a null view: at 40 percent the spinner stays, and at
        // 100 it is hidden.
        web.getWebChromeClient().onProgressChanged(null, 40);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        web.getWebChromeClient().onProgressChanged(null, 100);
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void linksOpenApksAndOtherSchemesOutsideAndLoadTheRestInPlace() {
        ShadowWebView web = openPage("title");
        WebViewClient client = web.getWebViewClient();

        // An .apk link is claimed (true) and handed to ACTION_VIEW, while the WebView keeps its
        // last URL.
        assertTrue(client.shouldOverrideUrlLoading(null, "http://localhost:18080/app.apk"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost:18080/app.apk", view.getDataString());
        assertEquals(URL, web.getLastLoadedUrl());

        // An https link is loaded in the same WebView.
        client.shouldOverrideUrlLoading(null, "https://localhost:18080/article-802.html");
        assertEquals("https://localhost:18080/article-802.html", web.getLastLoadedUrl());
        client.shouldOverrideUrlLoading(null, "www.example.org");
        assertEquals("http://www.example.org", web.getLastLoadedUrl());
        // Neither in-place link started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A link of another scheme goes to the app that takes it.
        client.shouldOverrideUrlLoading(null, "tel:051312345");
        assertEquals("tel:051312345", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("http://www.example.org", web.getLastLoadedUrl());
    }

    @Test
    public void aLoadErrorShowsTheErrorLayoutAndATapReloads() {
        ShadowWebView web = openPage("title");
        WebViewClient client = web.getWebViewClient();
        View error = activity.findViewById(R.id.layout_error);
        View page = activity.findViewById(R.id.fl_web_view);

        // -2 is WebViewClient.ERROR_HOST_LOOKUP; the error layout is only checked after the
        // page-finished callback that follows.
        client.onReceivedError(null, -2, "host lookup", URL);
        client.onPageFinished(null, URL);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, page.getVisibility());

        // A link followed before the tap shows that the reload goes back to URL, not to the latest
        // link.
        client.shouldOverrideUrlLoading(null, "http://localhost:18080/article-802.html");
        tap(R.id.layout_error);
        assertEquals(URL, web.getLastLoadedUrl());
        client.onPageFinished(null, URL);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());

        // Once a page has loaded, a later error no longer keeps the error layout up.
        client.onReceivedError(null, -2, "host lookup", URL);
        // The error callback on its own still shows the layout; only the next onPageFinished takes
        // it down.
        assertEquals(View.VISIBLE, error.getVisibility());
        client.onPageFinished(null, URL);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void backGoesBackInHistoryThenCloses() {
        ShadowWebView web = openPage("title");
        // With history, both img_back and the back key call goBack, so two invocations are counted
        // and the screen stays open.
        web.setCanGoBack(true);
        tap(R.id.img_back);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        web.setCanGoBack(false);
        // Without history, the key is not consumed (false), yet the screen has already finished
        // itself.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());

        // Each openPage replaces the activity field, so these taps go to the new screens: img_back
        // finishes when there is no history, and img_close finishes even when there is.
        openPage("title").setCanGoBack(false);
        tap(R.id.img_back);
        assertTrue(activity.isFinishing());
        openPage("title").setCanGoBack(true);
        tap(R.id.img_close);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareHandsTitleAndUrlToTheChooserOnlyWithATitle() {
        openPage("沪通铁路二期工程进展顺利");
        tap(R.id.img_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the title, a newline, then the loaded URL.
        assertEquals("沪通铁路二期工程进展顺利\n" + URL, send.getStringExtra(Intent.EXTRA_TEXT));

        // With no title, the share tap starts nothing at all.
        openPage(null);
        tap(R.id.img_share);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
