/*
 * getInstance returns the last config passed to into(), or null before any into(). Unlike
 * EasyHttp, the stub only stores the settings; nothing here sends, retries, logs or intercepts
 * requests.
 */
package com.hjq.http;

import com.hjq.http.config.IRequestHandler;
import com.hjq.http.config.IRequestInterceptor;
import com.hjq.http.config.RequestServer;

import okhttp3.OkHttpClient;

/**
 * Stand-in for EasyHttp's EasyConfig (EasyHttp is not served): holds the HTTP layer's settings;
 * into() makes them the configuration in force.
 */
public class EasyConfig {
    private static EasyConfig sConfig;

    private final OkHttpClient client;
    private boolean logEnabled;
    private IRequestHandler handler;
    private RequestServer server;
    private int retryCount;
    private IRequestInterceptor interceptor;

    private EasyConfig(OkHttpClient client) {
        this.client = client;
    }

    public static EasyConfig with(OkHttpClient client) {
        return new EasyConfig(client);
    }

    public static EasyConfig getInstance() {
        return sConfig;
    }

    public EasyConfig setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
        return this;
    }

    public EasyConfig setHandler(IRequestHandler handler) {
        this.handler = handler;
        return this;
    }

    public IRequestHandler getHandler() {
        return handler;
    }

    public EasyConfig setServer(RequestServer server) {
        this.server = server;
        return this;
    }

    public EasyConfig setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public EasyConfig setInterceptor(IRequestInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public void into() {
        sConfig = this;
    }
}
