/*
 * Holds the one page that may take taps; EpaperPageView compares this with itself before accepting
 * a touch.
 */
package com.galvovex.nantongfabu.digital.epaper.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The e-paper's pager. Of its pages only the attached one, the page on show, takes taps.
 */
public class NewsViewPager extends ViewPager {

    /**
     * Null until attachTo runs, and while null no page takes taps.
     */
    public EpaperPageView page;

    public NewsViewPager(Context context) {
        super(context);
    }

    public NewsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachTo(EpaperPageView page) {
        this.page = page;
    }
}
