/*
 * Gives the network library an IRequestHandler. It has one callback for a completed response and
 * one for a failed request, and both receive the lifecycle owner and the request description.
 */
package com.zenrera.referee.utils;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestHandler;

import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * 网络请求相应处理类
 */
public class RequestHandler implements IRequestHandler {

    @Override
    public Object requestSucceed(LifecycleOwner lifecycle, IRequestApi api, Response response,
                                 Type type) throws Exception {
        return null;
    }

    /**
     * Returns the exception it was given.
     */
    @Override
    public Exception requestFail(LifecycleOwner lifecycle, IRequestApi api, Exception e) {
        return e;
    }
}
