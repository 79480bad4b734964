/*
 * Shows the web page named by the "url" extra in the base class's WebView, with back, close and
 * share buttons and an error layout that takes the web view's place when loading fails. initData
 * reads the url and title, initWebView puts the WebView into flWebView and installs the two
 * clients, and loadPage loads the url. Two flags are shared between the clients and the retry tap:
 * onReceivedError shows the error layout and sets loadError for connection, timeout and host
 * lookup errors, and onPageFinished uses both flags to decide which view stays visible. Tapping
 * the error layout clears both flags and loads again, while the loading indicator follows page
 * progress.
 */
package com.galvovex.nantongfabu.newsdetail;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvovex.nantongfabu.R;
import com.galvovex.nantongfabu.share.ShareManager;
import com.galvovex.nantongfabu.base.WebViewBaseActivity;
import com.galvovex.nantongfabu.digital.utils.FastClickGuard;
import com.galvovex.nantongfabu.util.LogUtil;
import com.wang.avi.AVLoadingIndicatorView;

public class LinkWebViewActivity extends WebViewBaseActivity {
    @Bind(R.id.fl_web_view)
    FrameLayout flWebView;
    @Bind(R.id.avloadingprogressbar)
    AVLoadingIndicatorView contentInitProgressbar;

    private String TAG = "LinkWebViewActivity";

    @Bind(R.id.img_back)
    ImageView imgBack;
    @Bind(R.id.img_close)
    ImageView imgClose;
    @Bind(R.id.img_share)
    ImageView imgShare;
    @Bind(R.id.layout_error)
    LinearLayout layoutError;

    private String title;
    private String shareDesc;
    private String url;
    private String shareEnabled;
    /**
     * Becomes true on the first finished page when loadError is not set, and stays true until a
     * retry resets it; while it is true every finished page hides the error layout.
     */
    private boolean pageLoaded = false;
    /**
     * Set only for connection, timeout and host lookup errors; other errors still show the error
     * layout but do not stop pageLoaded from becoming true.
     */
    private boolean loadError = false;

    @OnClick({R.id.img_back, R.id.img_share, R.id.img_close, R.id.layout_error})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back: {
                // Back steps through the WebView's history first and only closes the screen once
                // there is nothing left to go back to.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }

                break;
            }
            case R.id.img_close: {
                finish();
                break;
            }
            case R.id.img_share: {//分享
                shareArticle();
                break;
            }
            case R.id.layout_error: {//重新加载
                // Both flags must be reset before reloading; otherwise a loadError left from the
                // last attempt would keep the error layout up even after a good load.
                if (! FastClickGuard.isFastClick()){
                    loadError=false;
                    pageLoaded=false;
                    loadPage();
                }
                break;
            }

        }
    }

    @Override
    protected void initData(Bundle extras) {
        url = extras.getString("url");
        title = extras.getString("title");
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.link_webview_activity;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    public void initListeners() {

    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected void initWebView() {
        super.initWebView();
        // The share icon is hidden only when shareEnabled is exactly "false"; a null or any other
        // value shows it.
        if (shareEnabled != null && shareEnabled.equals("false")) {
            imgShare.setVisibility(View.GONE);
        } else {
            imgShare.setVisibility(View.VISIBLE);
        }

        // Because the WebView lives inside flWebView, setErrorVisible can hide the page just by
        // hiding this container.
        flWebView.addView(webView);

        webView.setWebViewClient(new LinkWebViewClient());
        webView.setWebChromeClient(new ProgressWebChromeClient());
    }

    @Override
    protected void loadPage() {
        LogUtil.debug(TAG, TAG + "-url-:" + url);
        webView.loadUrl(url);
    }

    private class LinkWebViewClient extends WebViewClient {

        //联网加载URL
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links ending in ".apk" are handed to the system with ACTION_VIEW instead of being
            // loaded in the page.
            if (url.endsWith(".apk")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }else if(url.startsWith("http://") || url.startsWith("https://")){
                webView.loadUrl(url);
            }else if(Uri.parse(url).getScheme() != null){
                // Another scheme, such as tel: or mailto:, goes to the app that takes it.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // No app takes it, so the page stays as it is.
                }
            }else{
                if(!url.startsWith("http://")&&!url.startsWith("https://")){
                    String newUrl="http://"+url;
                    webView.loadUrl(newUrl);
                }
            }
            // Returning true tells the WebView not to load the url by itself, so each branch above
            // alone decides what happens.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // 这里进行无网络或错误处理，具体可以根据errorCode的值进行判断，做跟详细的处理。
            setErrorVisible(true);
            // Example: a host lookup failure sets loadError, so the next onPageFinished finds
            // pageLoaded false and loadError true and keeps the error layout showing.
            if (errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT || errorCode == ERROR_HOST_LOOKUP) {
                loadError = true;
            }
            LogUtil.error("onReceivedError1 ", "" + errorCode + " : " + failingUrl);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            // Cases: no error leads to pageLoaded true and the page shown; a network error before
            // the first finish keeps the error layout; once pageLoaded is true, a later network
            // error is hidden again when that page finishes.
            if (!pageLoaded && !loadError) {
                pageLoaded = true;
            }
            if (pageLoaded) {
                setErrorVisible(false);
            } else {
                setErrorVisible(true);
            }
        }
    }

    private class ProgressWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Only a progress of exactly 100 hides the indicator; any lower value shows it again,
            // for example when a new link starts loading.
            if (newProgress == 100) {
                contentInitProgressbar.setVisibility(View.GONE);
            } else {
                contentInitProgressbar.setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * The error layout and the web container are always shown in turn, so exactly one of them is
     * visible.
     */
    public void setErrorVisible(boolean visible) {
        if (visible) {
            layoutError.setVisibility(View.VISIBLE);
            flWebView.setVisibility(View.GONE);
        } else {
            layoutError.setVisibility(View.GONE);
            flWebView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The share icon is made clickable again on each resume.
        imgShare.setClickable(true);
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    /**
     * 分享当前链接
     */

    public void shareArticle() {
        // Sharing happens only when both title and url are non-null and non-empty; shareDesc is
        // passed as it is stored.
        if (title != null && !title.equals("") && url != null && !url.equals("")) {
            ShareManager.getInstance(this).initShare("", "0", "3");
            ShareManager.getInstance(this).share(title, "", "", shareDesc, url);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsume = true;
        // Back goes back in the WebView history and consumes the key; otherwise false is returned,
        // after finishing the activity if the key was back.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {  //表示按返回键 时的操作
            // 后退
            webView.goBack();
        } else {
            isConsume = false;
            if (keyCode == KeyEvent.KEYCODE_BACK && !webView.canGoBack()) {
                this.finish();
            }
        }
        return isConsume;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (flWebView != null){
            // The container drops the WebView before it is torn down, so the WebView is no longer
            // attached to the layout when destroy is called.
            flWebView.removeAllViews();
            flWebView.destroyDrawingCache();
        }
        webView.destroyDrawingCache();
        webView.clearCache(true);
        webView.clearHistory();
        webView.removeAllViews();
        webView.destroy();
        System.gc();
    }
}
