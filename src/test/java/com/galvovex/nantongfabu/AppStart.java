/*
 * Drives the real MainActivity under Robolectric against a local PaperServer and prints what the
 * user would see. It visits three pages of the pager and prints each page's size, then switches to
 * the contents and prints every column with its article titles. Each step waits through waitFor,
 * which runs the main looper until the loaded state holds. The server is stopped in finally,
 * whether the waits pass or fail.
 */
package com.galvovex.nantongfabu;

import static com.galvovex.nantongfabu.StubServer.waitFor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.nantongfabu.digital.epaper.ui.view.NewsViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import paperserver.PaperServer;

/**
 * Starts the app the way this machine can, with Robolectric as its host and the stand-in server
 * serving stubs/data, and prints what the start screen shows. The README's start command runs it;
 * the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        PaperServer server = StubServer.start();
        try {
            // setup runs create, start and resume, so the pages fragment is attached and its first
            // load is under way.
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            final NewsViewPager pager = activity.findViewById(R.id.viewPager_epaperlayout);
            // Assumes three pages at least: ViewPager clamps an item beyond the count, and the
            // wait for that page would then fail.
            for (int i = 0; i < 3; i++) {
                final int page = i;
                pager.setCurrentItem(page);
                // pager.page is the attached page, so this waits until the pager shows page i and
                // that page's image has come in.
                waitFor(() -> pager.getAdapter() != null && pager.getCurrentItem() == page
                        && StubServer.showsLoadedImage(pager.page));
                System.out.println("Pages " + text(activity, R.id.main_date) + ": page " + (page + 1) + " of "
                        + pager.getAdapter().getCount() + " shows its image, " + pager.page.getWidth() + "x" + pager.page.getHeight());
            }

            // The click replaces the pages fragment, so the list only exists once the transaction
            // has run, hence the first wait.
            activity.findViewById(R.id.btn_epaper_list).performClick();
            waitFor(() -> activity.findViewById(R.id.fragment2_lv) != null);
            final ListView list = activity.findViewById(R.id.fragment2_lv);
            // Rows appear only after the contents load answers on the main looper.
            waitFor(() -> list.getChildCount() > 0);
            System.out.println("Contents " + text(activity, R.id.main_date));
            // Only rows laid out on screen are printed, not every adapter item.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                System.out.println("  " + ((TextView) row.findViewById(R.id.fragment2_columnitem_title)).getText());
                // Each row nests a list of its articles whose children are TextViews.
                ViewGroup articles = row.findViewById(R.id.fragment2_columnitem_LV);
                for (int j = 0; j < articles.getChildCount(); j++) {
                    System.out.println("    - " + ((TextView) articles.getChildAt(j)).getText());
                }
            }
        } finally {
            server.stop();
        }
    }

    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
