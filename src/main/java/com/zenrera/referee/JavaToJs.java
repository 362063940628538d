/*
 * Pushes native events into the page's JavaScript through the DWebView bridge, each method
 * invoking one named JS handler with a one-string argument array.
 */
package com.zenrera.referee;

import wendu.dsbridge.DWebView;

public class JavaToJs {

    private DWebView webView;

    /**
     * Leaves webView null, so setWebView must run before any call.
     */
    public JavaToJs() {
    }
    public JavaToJs(DWebView dWebView){
        this.webView = dWebView;
    }
    public void setWebView(DWebView webView) {
        this.webView = webView;
    }

    public void test(String msg){
        webView.callHandler("test", new String[]{msg});
    }
    public void closePage(){
        webView.callHandler("closePage", new String[]{""});
    }
    public void saveFirstPlayer(){
        webView.callHandler("saveFirstPlayer", new String[]{""});
    }
}
