/*
 * Nests the detail activity; the outer class holds nothing else.
 */
package com.galvovex.nantongfabu.digital.epaper.ui;

import android.os.Bundle;

import com.galvovex.nantongfabu.common.ReadStateUtils;
import com.galvovex.nantongfabu.newsdetail.LinkWebViewActivity;

/**
 * Holds the e-paper's article detail screen.
 */
public class EpaperNewsDetailService {

    /**
     * Shows the article page column_url titled news_title, as the web page screen shows a page,
     * and marks news_id read.
     */
    public static class EpapaerNewsDetailActivity extends LinkWebViewActivity {

        @Override
        protected void initData(Bundle extras) {
            // Copies the e-paper's extra names onto url and title before super.initData runs, so
            // the base gets them under those names.
            extras.putString("url", extras.getString("column_url"));
            extras.putString("title", extras.getString("news_title"));
            super.initData(extras);
            // getInt gives 0 when news_id is absent, so such a screen marks id 0 read.
            ReadStateUtils.markRead(this, extras.getInt("news_id"));
        }
    }
}
