/*
 * Hosts a bundled HTML page in a DWebView, exposes JsToJava to that page under the bridge's
 * default namespace, and keeps a JavaToJs for calling back into it. JsToJava gets this activity as
 * its Context, which its permission check relies on. The listener registered here turns JS update
 * requests into a native update dialog. Back presses and pauses are forwarded to page handlers.
 */
package com.zenrera.referee;

import android.os.Bundle;
import android.webkit.WebSettings;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.zenrera.referee.utils.OnUpdateListenner;
import com.zenrera.referee.utils.StringUtils;
import com.zenrera.referee.utils.UpdateDialog;

import wendu.dsbridge.DWebView;

public class MainActivity extends AppCompatActivity{
    private DWebView dWebView;
    private JsToJava jsToJava;
    private JavaToJs javaToJs;
    private final int REQUEST_MANAGER_PERMISSION = 100;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dWebView = findViewById(R.id.mwebview);
        dWebView.setVerticalScrollBarEnabled(false);
        dWebView.setHorizontalScrollBarEnabled(false);
        // The setter is static, so it enables remote debugging of web contents for every WebView
        // in the app, not just this one.
        DWebView.setWebContentsDebuggingEnabled(true);


        WebSettings webSettings = dWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);


        jsToJava = new JsToJava(this);
        javaToJs = new JavaToJs(dWebView);
        // Registered before loadUrl so the page can call native methods as soon as it loads.
        dWebView.addJavascriptObject(jsToJava, null);
        dWebView.loadUrl("file:///android_asset/index.html");
        jsToJava.setOnUpdateListenner(new OnUpdateListenner() {
            @Override
            public void benginUpdate(Object arg) {
                // arg is expected to be JSON with updateUrl, message and versionNo. getString
                // gives null for a missing key, and showUpdateDialog replaces an empty URL or
                // message with defaults.
                JSONObject jsonObject = JSONObject.parseObject(arg.toString());
                String updateUrl = jsonObject.getString("updateUrl");
                String message = jsonObject.getString("message");
                String versionNo = jsonObject.getString("versionNo");

                // Bridge calls arrive on the WebView's JavaScript thread, not the main thread, so
                // the dialog is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showUpdateDialog(updateUrl, message, versionNo);
                    }
                });
            }
        });

    }
    /**
     * Builds a non-forced update dialog and falls back to a built-in changelog text and download
     * link when the message or URL is empty.
     */
    private void showUpdateDialog(String url, String message, String versionNo){
        new UpdateDialog.Builder(this)
                .setVersionName(versionNo) // 版本名
                .setForceUpdate(false) // 是否强制更新
                .setUpdateLog(StringUtils.isEmpty(message) ? "修复已知Bug，优化性能。" : message) // 更新日志
                .setDownloadUrl(StringUtils.isEmpty(url) ? "https://downloads.app-files.example/default-resources/theFourRecord.apk" : url) // 下载地址
                .show();
    }


    /**
     * Back does not navigate or finish the activity here; the page's closePage handler decides
     * what happens.
     */
    @Override
    public void onBackPressed() {
        javaToJs.closePage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        jsToJava.onDestroy();
    }

    /**
     * When the current page URL contains "FirstEntry", asks the page's saveFirstPlayer handler to
     * save its state before the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        String url = dWebView.getUrl();
        boolean firstEntry = url.indexOf("FirstEntry") != -1;
        if (firstEntry){
            javaToJs.saveFirstPlayer();
        }
    }
}
