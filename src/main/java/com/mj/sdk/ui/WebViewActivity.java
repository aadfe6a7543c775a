/*
 * Full-screen, title-less activity that loads the agreement page for the configured game id into a
 * WebView with JavaScript enabled. A WebViewClient keeps followed links inside the same WebView. A
 * WebChromeClient drives a progress bar that shows while a page loads and hides at 100 percent,
 * and onPageFinished hides it as well. The back icon simply finishes the activity.
 */
package com.mj.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.mj.sdk.R;
import com.mj.sdk.constants.UrlConstants;
import com.mj.sdk.constants.XMLConstants;
import com.mj.sdk.util.LogUtil;
import com.mj.sdk.util.XmlUtil;

public class WebViewActivity extends Activity {
    private ProgressBar mProgressBar;

    /**
     * Takes nothing beyond the context, since the URL is built inside onCreate from the app's
     * configuration.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, WebViewActivity.class);
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView or Android throws, which is why the
        // window setup comes before the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mj_activity_webview);
        WebView webView = findViewById(R.id.webView);
        mProgressBar = findViewById(R.id.progressBar);
        findViewById(R.id.iv_sw_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in the same view and returning true keeps navigation inside this
                // activity instead of handing links to an outside browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // Progress of 100 hides the bar and any lower value shows it again, so a later
                // navigation brings the bar back.
                if (newProgress >= 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    if (mProgressBar.getVisibility() != View.VISIBLE) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // The SetJavaScriptEnabled lint suppression on onCreate covers this call.
        webView.getSettings().setJavaScriptEnabled(true);

        // The game id is read under MG_GAME_ID and appended to the query without URL encoding.
        String gameId = XmlUtil.getStringValue(this, XMLConstants.MG_GAME_ID);
        String url = UrlConstants.AGREEMENT_URL + gameId;
        LogUtil.logD("url=>" + url);
        webView.loadUrl(url);
    }
}
