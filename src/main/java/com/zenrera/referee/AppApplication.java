/*
 * Configures the shared HTTP request library once at process start with a default OkHttp client,
 * logging, the app's request handler, a fixed base server, one retry and a global interceptor that
 * does nothing.
 */
package com.zenrera.referee;

import android.app.Application;

import com.hjq.http.EasyConfig;
import com.hjq.http.config.RequestServer;
import com.zenrera.referee.utils.RequestHandler;

import okhttp3.OkHttpClient;

public class AppApplication extends Application {
    /**
     * Runs once per process before any activity is created, so this configuration is in place
     * before screens start.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // 初始化请求类
        EasyConfig.with(new OkHttpClient.Builder().build())
                // 是否打印日志
                .setLogEnabled(true)
                // 设置请求处理策略
                .setHandler(new RequestHandler())
                .setServer(new RequestServer("https://api.app-server.example"))
                // 设置请求重试次数
                .setRetryCount(1)
                // 添加全局拦截器（不做任何处理）
                .setInterceptor((api, params, headers) -> {})
                .into();
    }
}
