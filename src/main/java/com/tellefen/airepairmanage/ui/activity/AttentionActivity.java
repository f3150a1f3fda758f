/*
 * Screen that shows a fixed remote page in a WebView, with a back arrow. onCreate sets the layout,
 * then calls initView, initData and addListener in that order. The views must be looked up before
 * initData configures and loads the WebView. The back arrow's click reaches onClick, which
 * finishes the activity.
 */
package com.tellefen.airepairmanage.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.tellefen.airepairmanage.R;
import com.tellefen.airepairmanage.base.BaseActivity;

public class AttentionActivity extends BaseActivity {
    private ImageView iv_back_left;
    private WebView webView;
    private String TAG = AttentionActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attention_activity);
        initView();
        initData();
        addListener();
    }

    private void initView() {
        iv_back_left = (ImageView) findViewById(R.id.iv_back_left);
        webView = (WebView) findViewById(R.id.webView);
    }

    private void initData() {
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setBuiltInZoomControls(true); //设置内置的缩放控件
        setting.setSupportZoom(true);   // 综合属性,支持缩放
        // 允许访问文件
        setting.setAllowFileAccess(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        // Built-in zoom is enabled but its on-screen buttons are hidden, so zooming works by pinch
        // gesture only.
        setting.setDisplayZoomControls(false);// 不显示webview缩放按钮
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // A wide viewport makes the WebView follow the page's viewport meta tag instead of laying
        // out at the screen width.
        setting.setUseWideViewPort(true);
        webView.loadUrl("http://www.repair-service.example/index.php?s=/Mobile/agree.html");
    }

    private void addListener() {
        iv_back_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_left:
                finish();
                break;
        }
    }
}
