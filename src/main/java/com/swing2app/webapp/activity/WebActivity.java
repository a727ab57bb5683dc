/*
 * Hosts the app's single full-screen WebView, with JavaScript enabled. onCreate first copies the
 * device's ANDROID_ID and the package name into ServerConfig, where request headers read them. It
 * then registers the activity in AppState so other code can reach the web view. HandleIntent loads
 * a given URL into that view.
 */
package com.swing2app.webapp.activity;

import android.os.Bundle;
import android.provider.Settings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import core.AppState;
import core.ServerConfig;

public class WebActivity extends AppCompatActivity {
    private WebView mainWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServerConfig.uuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        ServerConfig.packageName = getPackageName();
        mainWebView = new WebView(this);
        mainWebView.getSettings().setJavaScriptEnabled(true);
        setContentView(mainWebView);
        AppState.instance.webActivity = this;
    }

    public WebView getMainWebView() {
        return mainWebView;
    }

    public void HandleIntent(String url) {
        mainWebView.loadUrl(url);
    }
}
