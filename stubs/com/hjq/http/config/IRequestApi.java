package com.hjq.http.config;

/**
 * Stand-in for EasyHttp's IRequestApi (EasyHttp is not served): one request's API.
 */
public interface IRequestApi {
}
