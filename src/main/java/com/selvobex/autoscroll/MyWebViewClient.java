/*
 * Routes links opened in the WebView: file URLs and hosts ending in example.com load in place, and
 * any other URL is handed to an app that can view it.
 */
package com.selvobex.autoscroll;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class MyWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        //判断url是否跳转，若不跳转继续在本页面打开
        if (url.startsWith("file:") || (uri.getHost() != null && uri.getHost().endsWith("example.com"))) {
            return false;
        }
        //其他的URL则会开启一个响应Intent.ACTION_VIEW的Activity
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // If no app can open the link, the error is only printed, and the method still returns
        // true, so the WebView does not load it either.
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        //返回true表示由应用自己处理该url，WebView不再加载
        return true;
    }

}
