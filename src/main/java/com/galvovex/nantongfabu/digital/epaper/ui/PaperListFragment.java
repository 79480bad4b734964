/*
 * Shows one e-paper issue as a list of layout sections, where each section row holds a nested list
 * of its article titles. loadLayouts picks a paper id and issue date from the cached paper list
 * and asks the repository for that issue's layouts. If the cache is empty, it fetches the paper
 * list first and then runs again. A successful load replaces the layouts field that ColumnAdapter
 * reads, and each section row reuses an ArticleAdapter kept on its tag. Tapping an article opens
 * the detail activity and sets fromDetail, so onResume does not reload while it stays true;
 * failures show the retry view and post a toast through messageHandler.
 */
package com.galvovex.nantongfabu.digital.epaper.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.nantongfabu.R;
import com.galvovex.nantongfabu.ReaderApplication;
import com.galvovex.nantongfabu.common.ReadStateUtils;
import com.galvovex.nantongfabu.digital.EpaperBaseFragment;
import com.galvovex.nantongfabu.digital.model.EPaperRepository;
import com.galvovex.nantongfabu.digital.model.RequestCallback;
import com.galvovex.nantongfabu.digital.utils.FastClickGuard;
import com.galvovex.nantongfabu.digital.epaper.bean.EPaperLayoutResponse;
import com.galvovex.nantongfabu.digital.epaper.bean.EPaperPerResponse;
import com.galvovex.nantongfabu.digital.epaperhistory.bean.EPaperResponse;
import com.galvovex.nantongfabu.util.StringUtils;
import com.galvovex.nantongfabu.widget.ListViewOfNews;
import com.galvovex.nantongfabu.widget.TypefaceTextView;

import java.util.Calendar;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class PaperListFragment extends EpaperBaseFragment {

    /**
     * Rows shown by ColumnAdapter, one per layout; null counts as zero rows. Replaced only by a
     * successful load with a non-null response.
     */
    private List<EPaperLayoutResponse.EpaperLayout> layouts;
    /**
     * Application context, set in onCreate and used to inflate rows, show toasts and start the
     * detail activity, which is why openArticle adds FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;
    ColumnAdapter columnAdapter;
    private ListViewOfNews listView;
    private MaterialProgressBar progressBar;
    private EPaperLayoutResponse layoutResponse;
    private TypefaceTextView dateText;
    public String date = "";

    /**
     * Set to true by openArticle; onResume reloads only while this is false.
     */
    private boolean fromDetail = false;
    /**
     * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday, so slot 0
     * is never read. A DAY_OF_WEEK of 2 picks weeks[2], the Monday entry.
     */
    String[] weeks = new String[]{
            "", "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = ReaderApplication.getInstance();
    }

    @Override
    public void setupClickListener() {
        super.setupClickListener();
        // Set again on each failure, because both failure callbacks call setupClickListener. A tap
        // hides the retry view and reloads with the last requested date.
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                retryView.setVisibility(View.GONE);
                loadLayouts(date);
            }
        });
    }

    /**
     * Finds the bar again when the field is still null but the root view exists. Before
     * onCreateView has run, it does nothing.
     */
    public void showProgress(boolean show) {
        if (progressBar == null && rootView != null) {
            progressBar = (MaterialProgressBar) rootView.findViewById(R.id.pro_newslist);
        }
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_epaperlist, container, false);
        listView = (ListViewOfNews) rootView.findViewById(R.id.fragment2_lv);
        progressBar = (MaterialProgressBar) rootView.findViewById(R.id.pro_newslist);
        dateText = (TypefaceTextView) rootView.findViewById(R.id.main_date);

        columnAdapter = new ColumnAdapter();
        listView.bindAdapter(columnAdapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the saved date unless an article was opened from this list.
        if (!fromDetail) {
            loadLayouts(date);
        }
    }

    /**
     * Defaults to the first cached paper's id with an empty issue date. "7:X" gives paper "7" and
     * date "X", and in "a:b:c" only "a" and "b" are used; a date with no colon also sends an empty
     * issue date.
     */
    public void loadLayouts(final String date) {
        this.date = date;

        String paperId;
        String issueDate;
        EPaperResponse ePaperResponse = EPaperRepository.getInstance().getCachedPapers();
        if (ePaperResponse != null && ePaperResponse.papers != null && ePaperResponse.papers.size() > 0) {
            paperId = ePaperResponse.papers.get(0).id + "";
            if (TextUtils.isEmpty(date)) {
                issueDate = "";
            } else {
                // the date argument may carry the paper id as "paperId:date"
                String[] parts = date.split(":");
                if (parts != null && parts.length >= 2) {
                    paperId = parts[0];
                    issueDate = parts[1];
                } else {
                    issueDate = "";
                }
            }

            // Progress shows in onLoading and hides in both outcomes.
            EPaperRepository.getInstance().loadLayouts(paperId, issueDate, new RequestCallback<EPaperLayoutResponse>() {

                @Override
                public void onLoading() {
                    showProgress(true);
                }

                @Override
                public void onLoadSuccess(EPaperLayoutResponse response) {
                    // clearData runs only once new data has arrived, not when the load starts,
                    // unlike a failure, which leaves the previous data in place.
                    clearData();
                    showProgress(false);
                    layoutResponse = response;
                    if (layoutResponse != null) {
                        // The header shows the response date, three spaces and the weekday name.
                        // If getWeekday cannot parse the date, it returns "" and only the date and
                        // spaces remain.
                        dateText.setText(layoutResponse.date + "   " + getWeekday(layoutResponse.date));
                    }
                    // A null response leaves the old layouts and does not notify the adapter.
                    if (response != null) {
                        layouts = layoutResponse.layouts;
                        columnAdapter.notifyDataSetChanged();
                    }
                }


                @Override
                public void onLoadFailure(EPaperLayoutResponse response) {
                    showProgress(false);
                    setupClickListener();
                    // Code 1 marks a failed layout load; messageHandler shows the same toast for
                    // codes 1 and 2.
                    messageHandler.sendEmptyMessage(1);
                }

            });
        } else {
            // Hides progress before fetching the paper list. That fetch's success calls
            // loadLayouts again with the saved date, which then reads the newly cached list.
            showProgress(false);
            loadPaperList();
        }

    }

    public void loadPaperList() {
        EPaperRepository.getInstance().loadPapers(new RequestCallback<EPaperResponse>() {
                    @Override
                    public void onLoading() {
                        showProgress(true);
                    }

                    @Override
                    public void onLoadSuccess(EPaperResponse obj) {
                        loadLayouts(date);
                    }

                    @Override
                    public void onLoadFailure(EPaperResponse obj) {
                        showProgress(false);
                        setupClickListener();
                        // Code 2 marks a failed paper-list load.
                        messageHandler.sendEmptyMessage(2);
                    }
                }
        );
    }

    /**
     * Sets fromDetail before starting the activity, so the resume after returning skips the
     * reload. The column id is the fixed value 999999999. Starting from the application context,
     * not an activity, is why the new-task flag is set.
     */
    protected void openArticle(EPaperPerResponse p) {
        fromDetail = true;
        Intent contentIntent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putInt("news_id", p.id);
        bundle.putInt("column_id", 999999999);
        bundle.putString("news_title", p.title);
        bundle.putString("column_url", p.curl);
        bundle.putString("article_version", p.version);

        contentIntent.putExtras(bundle);
        contentIntent.setClass(context, EpaperNewsDetailService.EpapaerNewsDetailActivity.class);
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(contentIntent);
    }

    /**
     * Measures every row with an unspecified spec and sets the list's height to their sum plus one
     * divider between each pair. Three 40 px rows with 1 px dividers give 122 px, and no rows give
     * 0 px. This lets a list nested inside another list show all rows without scrolling.
     */
    public static void setListViewHeight(ListView listview) {
        ListAdapter adapter = listview.getAdapter();
        if (adapter == null) {
            return;
        }
        int sumHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listview);
            listItem.measure(0, 0);
            sumHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams layoutParams = listview.getLayoutParams();
        int dividerHeight = listview.getDividerHeight();
        layoutParams.height = sumHeight + (dividerHeight * Math.max(adapter.getCount() - 1, 0));

        listview.setLayoutParams(layoutParams);
    }

    /**
     * Expects "year-month-day" with exactly three numeric parts. Calendar months start at 0, hence
     * month - 1. A wrong part count, a non-number or a null date all end in the empty string,
     * because the exception is caught.
     */
    public String getWeekday(String date) {
        try {
            String[] parts = date.split("-");
            if (parts != null && parts.length == 3) {

                int year = Integer.parseInt(parts[0]);
                int month = Integer.parseInt(parts[1]);
                int day = Integer.parseInt(parts[2]);
                Calendar cal = Calendar.getInstance();
                cal.set(year, month - 1, day);
                int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
                return weeks[dayOfWeek];
            }
        } catch (Exception ex) {

        }
        return "";
    }

    /**
     * Outer list adapter: each row shows a layout's name and a nested list of that layout's
     * articles.
     */
    class ColumnAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return layouts == null ? 0 : layouts.size();
        }

        @Override
        public Object getItem(int position) {
            return layouts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ColumnViewHolder holder;
            ArticleAdapter articleAdapter;
            // A new row gets its own ArticleAdapter, stored under a second tag key next to the
            // holder, so a recycled row reuses both.
            if (convertView == null) {
                holder = new ColumnViewHolder();
                convertView = View.inflate(context, R.layout.digital_fragment2_columnitem, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.fragment2_columnitem_title);
                holder.articleList = (ListView) convertView.findViewById(R.id.fragment2_columnitem_LV);
                articleAdapter = new ArticleAdapter();
                convertView.setTag(holder);
                convertView.setTag(R.id.epaper_list_tag1, articleAdapter);
            } else {
                articleAdapter = (ArticleAdapter) convertView.getTag(R.id.epaper_list_tag1);
                holder = (ColumnViewHolder) convertView.getTag();
            }

            EPaperLayoutResponse.EpaperLayout layout = layouts.get(position);
            holder.titleView.setText(layout.name);
            // The layout is set before setAdapter, and setAdapter is called again on every bind,
            // so the inner ListView rebuilds its rows for the current layout. setListViewHeight
            // must come after it, since it measures the rows of the list's current adapter.
            articleAdapter.setLayout(layout);
            holder.articleList.setAdapter(articleAdapter);
            setListViewHeight(holder.articleList);
            return convertView;
        }

    }

    private static class ColumnViewHolder {
        private TextView titleView;
        private ListView articleList;
    }

    private static final class ArticleViewHolder {
        private TextView titleView;
    }

    /**
     * Inner adapter for one layout's articles; it reports zero rows while the layout or its list
     * is null.
     */
    class ArticleAdapter extends BaseAdapter {
        EPaperLayoutResponse.EpaperLayout layout;

        public ArticleAdapter() {
        }

        private void setLayout(EPaperLayoutResponse.EpaperLayout layout) {
            this.layout = layout;
        }

        @Override
        public int getCount() {
            return (layout != null && layout.list != null) ? layout.list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return layout.list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ArticleViewHolder holder;
            if (null == convertView) {
                holder = new ArticleViewHolder();
                convertView = View.inflate(context, R.layout.digital_fragment2_columnt_listitem, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.fragment2_column_list_TV);
                convertView.setTag(holder);
            } else {
                holder = (ArticleViewHolder) convertView.getTag();
            }

            // Final so the click listener below opens the article bound to this row at bind time.
            final EPaperPerResponse article = layout.list.get(position);
            String title = article.title;
            if (!StringUtils.isEmpty(title)) {
                holder.titleView.setText(title);
            } else {
                holder.titleView.setText("");
            }

            // Read state is checked on each bind: read articles are gray and others use the normal
            // list color. This calls getActivity(), so the fragment must be attached when rows
            // bind.
            if (ReadStateUtils.isRead(getActivity(), article.id)) {
                holder.titleView.setTextColor(getActivity().getResources().getColor(R.color.dark_gray));
            } else {
                holder.titleView.setTextColor(getActivity().getResources().getColor(R.color.new_list_text_color_nomal));
            }

            //加载listview的事件
            // Replaced on every bind so a recycled row opens its current article. The title turns
            // gray at once, without waiting for the next bind.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openArticle(article);
                    holder.titleView.setTextColor(getActivity().getResources().getColor(R.color.dark_gray));
                }
            });
            return convertView;
        }

    }

    /**
     * Created on the thread that creates the fragment, so failure callbacks show their toast
     * there. Codes 1 and 2 give the same message, and any other code is ignored.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(context, "网络繁忙,请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(context, "网络繁忙,请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

}
