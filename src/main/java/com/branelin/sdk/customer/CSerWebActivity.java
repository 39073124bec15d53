/*
 * Hosts the customer service web page. On create it stops the CSerLoopManager listening that the
 * unread-message callbacks are registered with, binds a CSerManager to the WebView, and loads the
 * URL passed in the intent extra "customer_url". On destroy it releases the WebView and restarts
 * that listening.
 */
package com.branelin.sdk.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.valderia.core.func.analysis.JMData;
import com.valderia.core.utils.LogUtil;
import com.branelin.sdk.R;

public class CSerWebActivity extends Activity {
    private WebView wb;
    private CSerManager manager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.branelin_activity_cser_webview);
        // Listening is paused for as long as this page is open and is resumed in onDestroy, so the
        // two calls must stay paired.
        CSerLoopManager.getInstance().stopListen();
        initView();
        loadData();
        LogUtil.i("CSerWebActivity onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        JMData.onResume();
        LogUtil.i("CSerWebActivity onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        JMData.onPause();
        LogUtil.i("CSerWebActivity onPause");
    }

    private void initView() {
        wb = (WebView) findViewById(R.id.cus_ser_web_view);
        // This must run before loadData, which uses wb, and before any activity result arrives,
        // since onActivityResult forwards to manager.
        manager = new CSerManager(this, wb);
    }

    private void loadData() {
        Intent intent=getIntent();
        String url=intent.getStringExtra("customer_url");
        wb.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wb.destroy();
        CSerLoopManager.getInstance().starListen();
        LogUtil.i("CSerWebActivity onDestroy");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("CSerWebActivity---requestCode="+requestCode);
        // Results from pages that this activity starts are handed to the CSerManager bound to the
        // WebView.
        manager.onActivityResult(requestCode,resultCode,data);
    }
}
