package com.lib.base.ui.listener;

import android.content.Intent;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.Map;

/**
 * 网页加载过程的回调
 */
public interface OnPageLoadListener {

    void onPageStarted(String url);

    void onPageFinished(String url);

    void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);

    void onReceivedError();

    void onReceivedTitle(WebView view, String title);

    /**
     * 页面可以后退时显示关闭按钮
     */
    void showCloseView();

    /**
     * 页面打开了一个非网页链接 (deeplink)
     */
    void onPageDeepLinkJump(String url);

    /**
     * deeplink 没有可以打开的应用
     */
    void onDeepLinkAppUninstall(String uri);

    /**
     * deeplink 是否允许打开
     */
    boolean isDeeplinkWhite(Intent intent);

    /**
     * 加载链接时带的请求头
     */
    Map<String, String> getHeaderMap(String url);
}
