package com.galvovex.nantongfabu.digital.epaper.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.nantongfabu.R;
import com.galvovex.nantongfabu.ReaderApplication;
import com.galvovex.nantongfabu.digital.EpaperBaseFragment;
import com.galvovex.nantongfabu.digital.model.EPaperRepository;
import com.galvovex.nantongfabu.digital.model.RequestCallback;
import com.galvovex.nantongfabu.digital.utils.FastClickGuard;
import com.galvovex.nantongfabu.digital.epaper.bean.EPaperLayoutResponse;
import com.galvovex.nantongfabu.digital.epaper.bean.EPaperPerResponse;
import com.galvovex.nantongfabu.digital.epaper.ui.view.EpaperPageView;
import com.galvovex.nantongfabu.digital.epaper.ui.view.NewsViewPager;
import com.galvovex.nantongfabu.digital.epaperhistory.bean.EPaperResponse;
import com.galvovex.nantongfabu.util.LogUtil;
import com.galvovex.nantongfabu.util.StringUtils;
import com.galvovex.nantongfabu.util.ToastUtil;
import com.galvovex.nantongfabu.widget.TypefaceTextView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Shows each layout of one e-paper issue as a page in a NewsViewPager. A page's image is loaded
 * only when that page is shown, and taps on an article in a page arrive through messageHandler.
 */
public class PaperLayoutFragment extends EpaperBaseFragment {

    private EpaperPageView[] pageViews;
    private Activity activity;
    private MaterialProgressBar progressBar;
    private EPaperLayoutResponse layoutResponse;
    private TypefaceTextView dateText;
    private NewsViewPager viewPager;
    public String date = "";

    private LayoutPagerAdapter pagerAdapter;
    /**
     * Set by openArticle so that the next onResume skips the reload. onResume clears it again, so
     * only the one resume straight after the detail screen is skipped.
     */
    private boolean fromDetail = false;
    /**
     * Index of the selected page, kept by onPageSelected. openArticle uses it for both pageViews
     * and layoutResponse.layouts.
     */
    private int currentPage = 0;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_epaperlayout, container, false);
        viewPager = (NewsViewPager) rootView.findViewById(R.id.viewPager_epaperlayout);
        progressBar = (MaterialProgressBar) rootView.findViewById(R.id.pro_newslist);
        viewPager.setOnPageChangeListener(new PageChangeListener());

        // Returns false, so this listener never marks a touch as handled.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        dateText = (TypefaceTextView) rootView.findViewById(R.id.main_date);
        return rootView;

    }

    /**
     * Looks the bar up again if the field is still null. Before onCreateView has set rootView this
     * does nothing.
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
    public void setupClickListener() {
        super.setupClickListener();
        // Retries with the last requested date. FastClickGuard drops rapid repeat taps, and a
        // later call replaces this listener.
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                loadLayouts(date);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume except the first one after returning from an opened article.
        if (!fromDetail) {
            loadLayouts(date);
        }
        fromDetail = false;
    }

    /**
     * Needs the cached paper list; without it the list is fetched first and this method runs
     * again, unless that list holds no paper. The paper id defaults to the first cached paper, and
     * "7:X" gives paper "7" and date "X". In "a:b:c" only "a" and "b" are used, while an empty date
     * or one with no colon sends an empty date.
     */
    public void loadLayouts(final String date) {
        this.date = date;
        clearData();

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

            EPaperRepository.getInstance().loadLayouts(paperId, issueDate, new RequestCallback<EPaperLayoutResponse>() {

                @Override
                public void onLoading() {
                    showProgress(true);
                }

                @Override
                public void onLoadSuccess(EPaperLayoutResponse response) {
                    showProgress(false);
                    layoutResponse = response;
                    if (layoutResponse != null)
                        dateText.setText(layoutResponse.date);
                    showLayouts(response);
                }


                @Override
                public void onLoadFailure(EPaperLayoutResponse response) {
                    showProgress(false);
                    setupClickListener();
                }

            });
        } else {
            // loadPaperList calls loadLayouts with the same date once a list with a paper arrives.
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
                    }
                }
        );
    }

    /**
     * Pages are built 300 ms later on the pager's message queue. With no layouts, pageViews and
     * the pager adapter are left as they were.
     */
    public void showLayouts(final EPaperLayoutResponse response) {

        super.clearData();
        if (response != null && response.layouts != null && response.layouts.size() > 0) {
            // The delayed task fills this array and only then hands it to pageViews, so an adapter
            // from an earlier load keeps its own pages until the new adapter is set.
            final EpaperPageView[] pages = new EpaperPageView[response.layouts.size()];

            viewPager.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // A fragment left within the 300 ms has no activity to load images for; its
                    // next onResume loads the layouts again.
                    if (getActivity() == null) {
                        return;
                    }
                    for (int i = 0; i < response.layouts.size(); i++) {
                        EpaperPageView pageView = new EpaperPageView(ReaderApplication.getInstance());
                        pageView.viewPager = viewPager;
                        EPaperLayoutResponse.EpaperLayout layout = response.layouts.get(i);
                        pageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                        pages[i] = pageView;
                        pageView.attachTo(viewPager);
                        // Width over height parsed from strings, for example "1000" / "1500" gives
                        // a ratio of about 0.667.
                        pageView.ratio = Float.parseFloat(layout.width) / Float.parseFloat(layout.height);
                        pageView.setLayout(layout);
                        pageView.setHandler(messageHandler);
                    }
                    pageViews = pages;

                    String url = response.layouts.get(0).picUrl;

                    // Only page 0 is filled here; every later page gets its image in
                    // onPageSelected.
                    if (StringUtils.isEmpty(url)) {
                        pageViews[0].setBackgroundResource(R.drawable.list_image_default_logo);
                    } else {
                        Glide.with(getActivity()).load(url + "@!md").placeholder(R.drawable.list_image_default)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(pageViews[0]);
                    }

                    pagerAdapter = new LayoutPagerAdapter();
                    viewPager.setAdapter(pagerAdapter);

                    // The page on show is attached here, the same way onPageSelected attaches each
                    // page it selects. It is page 0, unless the pager restored an earlier page.
                    viewPager.attachTo(pageViews[viewPager.getCurrentItem()]);
                }
            }, 300);

        }

        // Runs at once, before the delayed task, so it only reaches an adapter left over from an
        // earlier load, with that load's pages.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    //一个版面图占据一个版面
    class LayoutPagerAdapter extends PagerAdapter {

        /**
         * Views live in pageViews and are only taken off the container, so the same objects come
         * back in instantiateItem. The view is the one given, since pageViews may already hold a
         * newer load's pages when the pager drops this adapter.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pageViews.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // If addView throws, for example because the view still has a parent, the trace is
            // printed and the view is returned anyway.
            try {
                container.addView(pageViews[position]);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return pageViews[position];
        }

    }


    /**
     * Bound to the thread that creates the fragment. For MSG_OPEN_ARTICLE, obj carries the article
     * id as a String, and every other code is ignored.
     */
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EpaperPageView.MSG_OPEN_ARTICLE:
                    openArticle((String) msg.obj);
                    break;

                default:
                    break;
            }
        }
    };


    //监听viewpager页面切换
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int index) {
            currentPage = index;
            LogUtil.log("onPageSelected : ", index + "");

            EPaperLayoutResponse.EpaperLayout layout = null;
            // layoutResponse may be a reload's whose pages are not built yet, with fewer layouts
            // than pageViews has pages.
            if (layoutResponse != null && layoutResponse.layouts != null && layoutResponse.layouts.size() > index) {
                layout = layoutResponse.layouts.get(index);
            }
            if (layout != null) {

                final String imageUrl = layout.picUrl;


                if (StringUtils.isEmpty(imageUrl)) {
                    pageViews[index].setBackgroundResource(R.drawable.list_image_default);
                } else {
                    Glide.with(getActivity()).load(imageUrl + "@!md").placeholder(R.drawable.list_image_default)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(pageViews[index]);
                }
                // Blocks the calling thread for 5 ms before the pager is re-attached.
                SystemClock.sleep(5);

                viewPager.attachTo(pageViews[index]);
                viewPager.setCurrentItem(index);

                LogUtil.log("imageUrl : ", index + " : " + imageUrl);
            }

        }

    }

    /**
     * Clears what was drawn on the current page, then opens each article in that layout whose id
     * matches. The comparison ignores case and uses the string form of the int id. Every match
     * starts an activity, and no match opens nothing.
     */
    public void openArticle(String id) {
        if (pageViews != null && pageViews.length > currentPage) {
            pageViews[currentPage].paths.clear();
            pageViews[currentPage].invalidate();
        }

        StringBuilder sb = new StringBuilder();
        if (layoutResponse != null && layoutResponse.layouts != null && layoutResponse.layouts.size() > currentPage) {
            EPaperLayoutResponse.EpaperLayout layout = layoutResponse.layouts.get(currentPage);
            if (layout != null && layout.list != null && layout.list.size() > 0) {
                for (EPaperPerResponse p : layout.list) {
                    sb.append(p.id).append(";");
                    if (p != null && id.equalsIgnoreCase(p.id + "")) {
                        // Makes the next onResume skip the reload.
                        fromDetail = true;
                        Intent contentIntent = new Intent();

                        Bundle bundle = new Bundle();
                        bundle.putInt("news_id", p.id);
                        bundle.putInt("column_id", 999999999);
                        bundle.putString("news_title", p.title);
                        bundle.putString("column_url", p.curl);
                        bundle.putString("article_version", p.version);

                        contentIntent.putExtras(bundle);
                        // Added on every launch from this method.
                        contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        contentIntent.setClass(activity, EpaperNewsDetailService.EpapaerNewsDetailActivity.class);
                        activity.startActivity(contentIntent);
                    }
                }
            } else {
                ToastUtil.show(getActivity(), "列表里没有这个文章id:" + id + " list为空");
            }


        }

    }

}
