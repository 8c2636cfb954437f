/*
 * Shows a web page inside the activity's layout, with the page source, titles and options passed
 * as intent extras. Once the views are bound, setupWebView checks login state, sets the bar title,
 * enables JavaScript, attaches a page client and a bridge object named load, then loads either a
 * bundled asset or a network URL.
 */
package com.ralrevel.android.activity;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralrevel.android.BaseActivity;
import com.ralrevel.android.R;
import com.fu.baseframe.log.Logger;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
@EActivity(R.layout.activity_webview_layout)
public class WebViewActivity extends BaseActivity {
    @ViewById
    WebView webView;

    @Extra
    String url;

    @Extra
    String assetPath;

    @Extra
    String title;

    @Extra
    String subtitle;

    @Extra
    String tag;

    @Extra
    int timeout = 300;

    @Extra
    boolean debug = false;

    @Extra
    boolean fromAsset = false;

    @AfterViews
    public void setupWebView() {
        super.checkLoginState();
        setBarTitle(title);
        final WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        webView.setWebViewClient(new PageClient());
        webView.addJavascriptInterface(new JsBridge(), "load");
        if (fromAsset) {
            webView.loadUrl("file:///android_asset/" + assetPath);
        } else {
            Logger.log("-----NET-----");
            webView.loadUrl(url);
        }
    }

    public class PageClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    public class JsBridge {
    }

}
