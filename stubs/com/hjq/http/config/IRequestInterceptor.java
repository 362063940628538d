package com.hjq.http.config;

import java.util.Map;

/**
 * Stand-in for EasyHttp's request interceptor (EasyHttp is not served): sees each request's API,
 * parameters and headers before it is sent.
 */
public interface IRequestInterceptor {
    void intercept(IRequestApi api, Map<String, Object> params, Map<String, String> headers);
}
