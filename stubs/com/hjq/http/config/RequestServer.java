package com.hjq.http.config;

/**
 * Stand-in for EasyHttp's RequestServer (EasyHttp is not served): the host that requests go to.
 */
public class RequestServer {
    private final String host;

    public RequestServer(String host) {
        this.host = host;
    }
}
