/*
 * Fixes the order in which a web-page screen is built, while subclasses answer the questions that
 * order asks. The window options must be chosen first, then the layout set, then the views bound,
 * and only then can the data and the web view be set up.
 */
package com.galvovex.nantongfabu.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import butterknife.ButterKnife;

/**
 * Base of the screens that show a web page. onCreate sets getLayoutId()'s layout, binds the views,
 * hands the intent's extras to initData, creates webView, then calls initWebView, initListeners
 * and loadPage. onDestroy unbinds the views before the subclass goes on.
 */
public abstract class WebViewBaseActivity extends Activity {

    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the platform throws, so both
        // window choices are made first.
        if (!hasTitleBar()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        if (isFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(getLayoutId());
        // Binding looks views up in the layout, so it must follow setContentView.
        ButterKnife.bind(this);
        // getExtras returns null when the intent carries none, and initData then gets that null.
        initData(getIntent().getExtras());
        String titleText = getTitleText();
        if (titleText != null) {
            setTitle(titleText);
        }
        // Made in code, not found in the layout, so it is in no view tree unless a subclass adds
        // it; it exists before initWebView and loadPage touch it.
        webView = new WebView(this);
        initWebView();
        initListeners();
        loadPage();
    }

    protected void initWebView() {
        // A subclass that overrides this loses JavaScript unless it calls super.
        webView.getSettings().setJavaScriptEnabled(true);
    }

    protected abstract void initData(Bundle extras);

    protected abstract int getLayoutId();

    protected abstract boolean hasTitleBar();

    /** No swipe-back is offered; the answer is not used. */
    protected abstract boolean isSwipeBackEnabled();

    protected abstract String getTitleText();

    protected abstract boolean isFullScreen();

    protected abstract void initListeners();

    protected abstract void loadPage();

    @Override
    protected void onDestroy() {
        // Unbinding comes before super, while the bound views are still valid.
        ButterKnife.unbind(this);
        super.onDestroy();
    }
}
