/*
 * Each test starts a fresh PaperServer before and stops it after, launches MainActivity through
 * Robolectric and waits on real background fetches through waitFor. launchPages and showContents
 * bring up the pager and the contents list, and tap turns a point of the page image into pager
 * coordinates. The tests cover the newest issue and its page sizes, tapping articles, switching
 * views, loading a dated issue, retrying after failures and an empty paper list. Their counts, ids
 * and titles come from the data folder the server serves.
 */
package com.galvovex.nantongfabu.digital.epaper.ui;

import static com.galvovex.nantongfabu.StubServer.showsLoadedImage;
import static com.galvovex.nantongfabu.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.nantongfabu.MainActivity;
import com.galvovex.nantongfabu.R;
import com.galvovex.nantongfabu.StubServer;
import com.galvovex.nantongfabu.common.ReadStateUtils;
import com.galvovex.nantongfabu.digital.epaper.ui.view.EpaperPageView;
import com.galvovex.nantongfabu.digital.epaper.ui.view.NewsViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import paperserver.PaperServer;

/**
 * The e-paper's pages and contents, started from the launcher as a user starts them, against the
 * stand-in server's data in stubs/data.
 */
@RunWith(RobolectricTestRunner.class)
public class EpaperTest {

    private PaperServer server;
    private Activity activity;

    @Before
    public void startServer() throws IOException {
        // A test that stops this server and starts another must store the new one here, so
        // stopServer stops the one running.
        server = StubServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private NewsViewPager launchPages() {
        // Kept in a field, as date, showContents and the checks on started activities all need it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final NewsViewPager pager = activity.findViewById(R.id.viewPager_epaperlayout);
        // An attached page with a loaded image means the issue and its pages have arrived.
        waitFor(() -> pager.page != null && showsLoadedImage(pager.page));
        return pager;
    }

    private ListView showContents() {
        activity.findViewById(R.id.btn_epaper_list).performClick();
        // The replace commits asynchronously, so the list may not exist right after the click.
        waitFor(() -> activity.findViewById(R.id.fragment2_lv) != null);
        return activity.findViewById(R.id.fragment2_lv);
    }

    private String date() {
        return ((TextView) activity.findViewById(R.id.main_date)).getText().toString();
    }

    /** Taps the pager where the shown page has the given point of its 300 x 450 image. */
    private static void tap(NewsViewPager pager, float imageX, float imageY) {
        EpaperPageView page = pager.page;
        // The page's left is in the pager's scrolled content, so the scroll is subtracted; image
        // points scale by the view's size over the image's. Example: a 600 x 900 page at left 0
        // with no scroll puts image point (150, 200) at (300, 400). The pager scrolls only
        // sideways, so y needs no scroll.
        float x = page.getLeft() - pager.getScrollX() + imageX * page.getWidth() / 300;
        float y = page.getTop() + imageY * page.getHeight() / 450;
        // Down and up at one point 50 ms apart stay within touch slop and so count as a tap.
        long now = SystemClock.uptimeMillis();
        // Sent to the pager, not the page, so the pager's own touch handling sees the gesture
        // first as on a device.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void pagesShowTheNewestIssueAndLoadEachPageShown() {
        NewsViewPager pager = launchPages();
        // The app opens on the newest issue with no date chosen.
        assertEquals("2026-12-08", date());
        assertEquals(3, pager.getAdapter().getCount());
        EpaperPageView first = pager.page;
        // The measured size keeps the image's 300 by 450 shape, which onMeasure derives from
        // ratio.
        assertEquals(300f / 450, (float) first.getWidth() / first.getHeight(), 0.01f);

        pager.setCurrentItem(1);
        // Swiping attaches the new page, so pager.page changes and that page's image has to load
        // too.
        waitFor(() -> pager.page != first && showsLoadedImage(pager.page));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void tapOnAnArticleHighlightsItAndOpensItsDetail() {
        NewsViewPager pager = launchPages();
        EpaperPageView page = pager.page;

        // This point lies in no article's area, so nothing is highlighted or opened.
        tap(pager, 5, 150);
        assertTrue(page.paths.isEmpty());

        tap(pager, 150, 200);
        // The hit draws one highlight at once, before the open message is handled.
        assertEquals(1, page.paths.size());
        // The open message is handled only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(EpaperNewsDetailService.EpapaerNewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail's extras come from the tapped article: its id, title and url.
        assertEquals(802, detail.getIntExtra("news_id", 0));
        assertEquals("南通发布冬季出行提示", detail.getStringExtra("news_title"));
        assertEquals("http://localhost:18080/article-802.html", detail.getStringExtra("column_url"));
        // Once the article is opened the highlight is expected to be gone.
        assertTrue(page.paths.isEmpty());
        // One tap opens one detail only.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backFromTheContentsATapReachesThePageShown() {
        // Without smooth scrolling the pager jumps straight to the third page before the switch.
        launchPages().setCurrentItem(2, false);
        showContents();
        // Re-adding the pages fragment builds its views anew, so the pager is looked up again.
        activity.findViewById(R.id.btn_epaper_layouts).performClick();
        waitFor(() -> activity.findViewById(R.id.viewPager_epaperlayout) != null);
        final NewsViewPager pager = activity.findViewById(R.id.viewPager_epaperlayout);
        waitFor(() -> pager.page != null && showsLoadedImage(pager.page));
        assertEquals(2, pager.getCurrentItem());

        tap(pager, 150, 200);
        shadowOf(Looper.getMainLooper()).idle();
        // The article under this point on the third page, not on the first.
        assertEquals(822, shadowOf(activity).getNextStartedActivity().getIntExtra("news_id", 0));
    }

    @Test
    public void contentsListTheLayoutsWithTheirTitlesAndGreyReadOnes() {
        // Marked before launch, so the contents draw that article grey from the start.
        ReadStateUtils.markRead(RuntimeEnvironment.getApplication(), 802);
        launchPages();
        final ListView list = showContents();
        // One row per layout of the newest issue.
        waitFor(() -> list.getAdapter().getCount() == 3);
        // The contents header shows the weekday after the date, which the pages header does not.
        assertEquals("2026-12-08   星期二", date());

        // getView builds a detached row, so no scrolling or layout is needed.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("A01 要闻", ((TextView) row.findViewById(R.id.fragment2_columnitem_title)).getText().toString());
        ListView articles = row.findViewById(R.id.fragment2_columnitem_LV);
        assertEquals(3, articles.getAdapter().getCount());
        int grey = activity.getColor(R.color.dark_gray);
        // The second article is the one marked read before launch.
        TextView read = (TextView) articles.getAdapter().getView(1, null, articles);
        assertEquals(grey, read.getCurrentTextColor());
        TextView unread = (TextView) articles.getAdapter().getView(0, null, articles);
        assertEquals("沪通铁路二期工程进展顺利", unread.getText().toString());
        assertEquals(activity.getColor(R.color.new_list_text_color_nomal), unread.getCurrentTextColor());

        // A click greys the row at once and opens the detail.
        unread.performClick();
        assertEquals(grey, unread.getCurrentTextColor());
        // This start goes through the application, so it is read from the application's shadow,
        // not the activity's.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EpaperNewsDetailService.EpapaerNewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(801, detail.getIntExtra("news_id", 0));
        assertEquals("http://localhost:18080/article-801.html", detail.getStringExtra("column_url"));
    }

    @Test
    public void aDatedIssueLoadsOnEitherView() {
        launchPages();
        // While the pages are shown, the container's fragment is the pages fragment.
        PaperLayoutFragment pages = (PaperLayoutFragment) activity.getFragmentManager().findFragmentById(R.id.epaper_container);
        // A dated issue of a given paper, passed as one string.
        pages.loadLayouts("7:2026-12-01");
        final NewsViewPager pager = activity.findViewById(R.id.viewPager_epaperlayout);
        // A swipe, and then a switch to the contents, each before the reloaded pages are built.
        waitFor(() -> "2026-12-01".equals(date()));
        pager.setCurrentItem(2);
        // The dated issue has two pages, so the swipe to a third page must not upset building
        // them.
        waitFor(() -> pager.getAdapter().getCount() == 2);
        // An empty argument goes back to the newest issue.
        pages.loadLayouts("");
        waitFor(() -> "2026-12-08".equals(date()));

        final ListView list = showContents();
        // Lets delayed work from the switch run before the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> list.getAdapter().getCount() == 3);
        // After the switch the container holds the contents fragment, which offers the same
        // loadLayouts.
        PaperListFragment contents = (PaperListFragment) activity.getFragmentManager().findFragmentById(R.id.epaper_container);
        contents.loadLayouts("7:2026-12-01");
        // The contents header starts with the date and adds the weekday, hence startsWith.
        waitFor(() -> date().startsWith("2026-12-01") && list.getAdapter().getCount() == 2);
    }

    @Test
    public void aFailedLoadShowsRetryAndATapLoadsAgain() throws IOException {
        // With the server down, the first load fails and shows the retry view.
        server.stop();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View retry = activity.findViewById(R.id.retry_view);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);

        // Stored in the field so that stopServer stops this one.
        server = StubServer.start();
        // Moves the looper's clock on a second and runs pending main-thread work before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        retry.performClick();
        final NewsViewPager pager = activity.findViewById(R.id.viewPager_epaperlayout);
        waitFor(() -> "2026-12-08".equals(date()) && pager.page != null);
        // A successful load hides the retry view again.
        assertEquals(View.GONE, retry.getVisibility());

        // An issue the server does not have fails too, and so does the contents' load of it.
        PaperLayoutFragment pages = (PaperLayoutFragment) activity.getFragmentManager().findFragmentById(R.id.epaper_container);
        // An issue the server does not have.
        pages.loadLayouts("7:1999-01-01");
        waitFor(() -> retry.getVisibility() == View.VISIBLE);

        showContents();
        PaperListFragment contents = (PaperListFragment) activity.getFragmentManager().findFragmentById(R.id.epaper_container);
        // The contents fragment has its own retry view, found again after the switch.
        final View listRetry = activity.findViewById(R.id.retry_view);
        contents.loadLayouts("7:1999-01-01");
        waitFor(() -> listRetry.getVisibility() == View.VISIBLE);
        // A failed contents load also shows a toast.
        assertEquals("网络繁忙,请稍后重试", ShadowToast.getTextOfLatestToast());

        // An empty date asks for the newest issue when the retry reloads.
        contents.date = "";
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        listRetry.performClick();
        // The retry view hides at once on the tap, before the reload answers.
        assertEquals(View.GONE, listRetry.getVisibility());
        waitFor(() -> "2026-12-08   星期二".equals(date()));
    }

    @Test
    public void anEmptyPaperListShowsRetryOnBothViews() throws IOException {
        server.stop();
        // A temporary data folder whose papers file lists no paper.
        Path data = Files.createTempDirectory("papers");
        Files.write(data.resolve("papers.json"), "{\"papers\": []}".getBytes(StandardCharsets.UTF_8));
        server = StubServer.start(data);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View retry = activity.findViewById(R.id.retry_view);
        final View progress = activity.findViewById(R.id.pro_newslist);
        // loadPapers fails the empty list, so retry shows although the server answered.
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        PaperLayoutFragment pages = (PaperLayoutFragment) activity.getFragmentManager().findFragmentById(R.id.epaper_container);
        // A second load of the list fails the same way and must leave the progress view hidden.
        pages.loadPaperList();
        waitFor(() -> retry.getVisibility() == View.VISIBLE && progress.getVisibility() == View.GONE);

        showContents();
        final View listRetry = activity.findViewById(R.id.retry_view);
        // The contents fail on the empty list too, with the same toast.
        waitFor(() -> listRetry.getVisibility() == View.VISIBLE);
        assertEquals("网络繁忙,请稍后重试", ShadowToast.getTextOfLatestToast());
    }
}
