/*
 * Tests NewsSpecialAdapter and HomeServiceNewsListActivity. The first test builds the adapter by
 * hand over a ListView in a bare Activity, with specials parsed by Gson, and checks a row's column
 * name, its nested news list and its "more" link. The second test starts the stub server, opens
 * the list screen for a known and an unknown column, and waits for the known one to fill. The
 * server is stopped in finally so that it never outlives the test.
 */
package com.galvovex.nantongfabu.newsdetail.adapter;

import static com.galvovex.nantongfabu.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.nantongfabu.R;
import com.galvovex.nantongfabu.StubServer;
import com.galvovex.nantongfabu.home.ui.service.HomeServiceNewsListActivity;
import com.galvovex.nantongfabu.newsdetail.bean.NewsSpecialDataResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import paperserver.PaperServer;

/**
 * A news special's rows, and the column news list that their "more" opens.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsSpecialTest {

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void rowsShowEachColumnWithItsNewsAndMoreOpensTheColumn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gson's fromJson reads this lenient JSON, with unquoted names and single quotes. It gives
        // column 5 two news items and column 6 an empty list.
        ArrayList<NewsSpecialDataResponse> specials = new Gson().fromJson(
                "[{column:{columnID:5,columnName:'城市'},list:[{id:501,title:'南通发布冬季出行提示'},{id:502,title:'全市冬季供暖全面启动'}]},"
                        + "{column:{columnID:6,columnName:'空栏目'},list:[]}]",
                new TypeToken<ArrayList<NewsSpecialDataResponse>>() {
                }.getType());
        ListView list = new ListView(activity);
        activity.setContentView(list);
        list.setAdapter(new NewsSpecialAdapter(activity, specials, activity));

        // Built with no convert view, then measured at exactly 320 px wide and laid out as a list
        // would do it, before its nested news list is inspected.
        View row = list.getAdapter().getView(0, null, list);
        row.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 320, row.getMeasuredHeight());
        assertEquals("城市", text(row.findViewById(R.id.tv_special_sub_column_name)));
        ViewGroup news = row.findViewById(R.id.mlv_sub_column_list);
        assertEquals(2, news.getChildCount());
        assertEquals("全市冬季供暖全面启动", text(news.getChildAt(1)));

        row.findViewById(R.id.tv_special_sub_more).performClick();
        Intent column = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeServiceNewsListActivity.class.getName(), column.getComponent().getClassName());
        // The numeric columnID 5 arrives as the string extra "5".
        assertEquals("5", column.getStringExtra("thisAttID"));
        assertEquals("城市", column.getStringExtra("columnName"));

        // The empty column reuses the first row, and shows none of its news.
        View empty = list.getAdapter().getView(1, row, list);
        empty.layout(0, 0, 320, empty.getMeasuredHeight());
        assertEquals(0, news.getChildCount());
        empty.findViewById(R.id.tv_special_sub_more).performClick();
        // For a column with no news, "more" starts nothing and only shows a toast.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("该栏目下没有新闻数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void columnListShowsTheServersNewsAndNothingForAnUnknownColumn() throws Exception {
        PaperServer server = StubServer.start();
        try {
            // The unknown column is opened first, so its request has had at least as long as
            // column 5's by the time its adapter is checked.
            Activity unknown = Robolectric.buildActivity(HomeServiceNewsListActivity.class, new Intent()
                    .putExtra("thisAttID", "99").putExtra("columnName", "无此栏目")).setup().get();
            Activity activity = Robolectric.buildActivity(HomeServiceNewsListActivity.class, new Intent()
                    .putExtra("thisAttID", "5").putExtra("columnName", "城市")).setup().get();
            final ListView news = activity.findViewById(R.id.lv_news);
            // The list is filled from the server's answer, so the test waits for an adapter before
            // it reads the counts.
            waitFor(() -> news.getAdapter() != null);
            assertEquals("城市", text(activity.findViewById(R.id.tv_column_name)));
            // Three news items come from the stub server's data for column 5.
            assertEquals(3, news.getAdapter().getCount());
            assertEquals("冬季义诊走进乡村", text(news.getAdapter().getView(2, null, news)));
            assertNull(((ListView) unknown.findViewById(R.id.lv_news)).getAdapter());
        } finally {
            server.stop();
        }
    }
}
