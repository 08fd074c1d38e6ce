/*
 * Runs named page functions from native code by evaluating calls to window.androidCallJs in the
 * WebView, then passes the JavaScript result to a callback.
 */
package com.dranodor.ncoi;

import android.webkit.ValueCallback;
import android.webkit.WebView;

public class JsFunction {
    public static JsFunction instance;

    private WebView webView;

    JsFunction(WebView webView) {
        this.webView = webView;
        // The static instance points at the most recently constructed object.
        instance = this;
    }

    public void call(String name, ValueCallback<String> valueCallback) {
        String js = String.format("javascript:window.androidCallJs(\"%s\")", name);
        Logg.e(js);
        webView.evaluateJavascript(js, valueCallback);
    }

    public void call(String name, String info, ValueCallback<String> valueCallback) {
        String js = String.format("javascript:window.androidCallJs(\"%s\",\"%s\")", name, info);
        Logg.e(js);
        webView.evaluateJavascript(js, valueCallback);
    }
}
