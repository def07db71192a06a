/*
 * Shows a static about page. onCreate inflates the layout, looks up the WebView and loads an HTML
 * file bundled in the app's assets. The title-bar hooks inherited from TitleBarActivity supply the
 * title text, show only the left button and make that button close the screen.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cn.tc.client.eetopin_merchant.R;

public class AboutUsActivity extends TitleBarActivity {

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us_activity);

        initWebView();
        loadAboutPage();
    }

    /**
     * Must run after setContentView; otherwise findViewById returns null and the loadUrl call
     * below throws, which its catch then swallows.
     */
    private void initWebView() {
        webView = (WebView) findViewById(R.id.about_us_webview);
    }

    private void loadAboutPage() {
        try {
            webView.loadUrl("file:///android_asset/about_eetopin.html");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onTitleLeftClick() {
        finish();
    }

    @Override
    protected void onTitleRightClick() {
        // do nothing
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.setting_title_about_mellanix);
    }

    @Override
    protected void setupTitleButtons(ImageView titleLeftBtn, ImageView titleRightBtn) {
        // Because the right button is hidden here, onTitleRightClick is left as a no-op.
        titleLeftBtn.setVisibility(View.VISIBLE);
        titleRightBtn.setVisibility(View.GONE);
    }
}
