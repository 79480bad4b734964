/*
 * Connects the link page's view fields to the views found by id in the given source, and sends
 * clicks on the back, close and share icons and on the error layout to the activity's single
 * onClick. Each of these four listeners is a DebouncingOnClickListener, so rapid repeat taps are
 * filtered before onClick runs. unbind only clears the six fields; the click listeners stay on the
 * views.
 */
package com.galvovex.nantongfabu.newsdetail;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galvovex.nantongfabu.R;
import com.wang.avi.AVLoadingIndicatorView;

public class LinkWebViewActivity$$ViewBinder<T extends LinkWebViewActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description when the id is absent, so the
        // activity's layout must contain every id bound here.
        view = finder.findRequiredView(source, R.id.fl_web_view, "field 'flWebView'");
        target.flWebView = finder.castView(view, R.id.fl_web_view, "field 'flWebView'");
        view = finder.findRequiredView(source, R.id.avloadingprogressbar, "field 'contentInitProgressbar'");
        target.contentInitProgressbar = finder.castView(view, R.id.avloadingprogressbar, "field 'contentInitProgressbar'");
        view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onClick'");
        target.imgBack = finder.castView(view, R.id.img_back, "field 'imgBack'");
        // doClick is called only for clicks the debouncing base lets through, so one quick double
        // tap on back does not step back twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.img_close, "field 'imgClose' and method 'onClick'");
        target.imgClose = finder.castView(view, R.id.img_close, "field 'imgClose'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.img_share, "field 'imgShare' and method 'onClick'");
        target.imgShare = finder.castView(view, R.id.img_share, "field 'imgShare'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The error layout is clickable as well, and its click reaches the same onClick, which
        // retries loading the page.
        view = finder.findRequiredView(source, R.id.layout_error, "field 'layoutError' and method 'onClick'");
        target.layoutError = finder.castView(view, R.id.layout_error, "field 'layoutError'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields lets the activity's views be released, but touching any of them
        // after unbind throws a NullPointerException.
        target.flWebView = null;
        target.contentInitProgressbar = null;
        target.imgBack = null;
        target.imgClose = null;
        target.imgShare = null;
        target.layoutError = null;
    }
}
