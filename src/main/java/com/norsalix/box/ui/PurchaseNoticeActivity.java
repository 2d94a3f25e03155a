/*
 * Shows an HTML page from the app's assets, named by the "HTML" extra, in a WebView. Followed
 * links stay inside that WebView, and Back walks its history before closing.
 */
package com.norsalix.box.ui;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.norsalix.box.base.BaseActivity;

import sandbox.pixel.art.no.draw.color.by.number.R;

public class PurchaseNoticeActivity extends BaseActivity {

    @BindView(R.id.web_view)
    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String html = intent.getStringExtra("HTML");
        mWebView.setWebViewClient(new WebViewClient() {
            // Loading the URL here and returning true keeps every link in this WebView instead of
            // handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mWebView.loadUrl(url);
                return true;
            }
        });
        mWebView.loadUrl("file:///android_asset/" + html);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_purchase_notice;
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
