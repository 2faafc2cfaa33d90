/*
 * Swaps the base screen's empty content for a WebView, titles the header from the title extra, and
 * loads the url extra into it.
 */
package com.zalralin.chat.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalralin.chat.base.BaseActivity;

/**
 * Shows the page of the url extra under the title extra.
 */
public class CommonWebViewActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected View getContentView() {
        // Created here because BaseActivity.onCreate calls getContentView before onContentAdded,
        // so mWebView is set by the time the page is loaded.
        mWebView = new WebView(this);
        return mWebView;
    }

    @Override
    protected void onContentAdded() {
        setTitle(getIntent().getStringExtra("title"));
        // Links open in this view rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }
}
