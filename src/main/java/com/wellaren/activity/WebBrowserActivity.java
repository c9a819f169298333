/*
 * Loads the intent's "URL" extra in a full-screen WebView with JavaScript on and the application's
 * user agent, and titles the screen with that URL.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellaren.context.ApplicationContext;

/**
 * Shows the page of its "URL" extra in a WebView.
 */
public class WebBrowserActivity extends AppCompatActivity {
    /**
     * Protected so subclasses can reach the WebView after onCreate.
     */
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("URL");
        setTitle(url);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString(((ApplicationContext) getApplication()).userAgent);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url);
    }
}
