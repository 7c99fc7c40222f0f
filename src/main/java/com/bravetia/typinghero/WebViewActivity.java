/*
 * Shows the bundled info.html page in the WebView of its layout; nothing else happens on this
 * screen.
 */
package com.bravetia.typinghero;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** The Info screen: how to play, from assets/info.html. */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        WebView webView = findViewById(R.id.webView);
        webView.loadUrl("file:///android_asset/info.html");
    }
}
