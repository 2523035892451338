/*
 * Hosts a BridgeWebView and wires two clients to it. The WebViewClient forwards page start, finish
 * and errors to an OnPageLoadListener, and routes links by scheme. http(s) links stay in the
 * WebView, reloaded with headers when the listener supplies any, and every other scheme is opened
 * as a deep link through an Intent. The ChromeClient forwards titles and hands file picks to the
 * FileChooser singleton. Page callbacks, deep links and file picks depend on the listener and the
 * Activity being set beforehand. release() detaches the listener and destroys the WebView, after
 * which the null-checked methods do nothing.
 */
package com.lib.webbridge.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.github.lzyzsd.jsbridge2.BridgeWebView;
import com.github.lzyzsd.jsbridge2.BridgeWebViewClient;
import com.lib.base.ui.listener.OnPageLoadListener;

import java.lang.ref.WeakReference;
import java.util.Map;

import web.FileChooser;

/**
 * Description: H5 容器：承载 BridgeWebView，把加载过程交给 OnPageLoadListener，
 * 非网页链接按 deeplink 打开，网页的文件选择交给 FileChooser。
 */
public class BridgeWebLayout extends FrameLayout {

    /**
     * Set to null by release(); the public methods check for that.
     */
    public BridgeWebView webView;
    public OnPageLoadListener pageLoadListener;
    /**
     * Weak, so this view does not keep a finished Activity alive. getActivity() may therefore
     * return null.
     */
    public WeakReference<Activity> activityRef;

    public BridgeWebLayout(Context context) {
        this(context, null);
    }

    public BridgeWebLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Settings are applied before the clients are attached, so the first load already uses
        // them.
        webView = new BridgeWebView(context);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initSettings();
        webView.setWebViewClient(new LayoutWebViewClient(webView));
        webView.setWebChromeClient(new LayoutChromeClient());
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void initSettings() {
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are needed for the bridge and the H5 pages to run.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Stops pages from reading file URLs through this WebView.
        settings.setAllowFileAccess(false);
        // Wide viewport with overview mode lays pages out to the view's width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // On https pages, the WebView itself decides by resource type whether http subresources
        // load.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    public BridgeWebView getWebView() {
        return webView;
    }

    public void setActivity(Activity activity) {
        activityRef = activity == null ? null : new WeakReference<>(activity);
    }

    public Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    public void setOnPageLoadListener(OnPageLoadListener listener) {
        this.pageLoadListener = listener;
    }

    /**
     * 网页能后退时后退并返回 true
     */
    public boolean goBack() {
        // Returns false when there is no back history or after release(), leaving the back press
        // to the caller.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void resume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void pause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * 文件选择页 (请求码 444) 的结果
     */
    public void onActivityResult(int resultCode, Intent data) {
        // No request code is taken here, so the caller decides which results reach the chooser.
        FileChooser.getInstance().onActivityResult(resultCode, data);
    }

    public void release() {
        // The listener is cleared first, so client callbacks still arriving during teardown do
        // nothing.
        pageLoadListener = null;
        if (webView != null) {
            // Loading stops and the view is detached before destroy(). Nulling the field then
            // turns the later goBack, resume and pause calls into no-ops.
            webView.stopLoading();
            removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * 打开非网页链接；没有应用能打开时通知 onDeepLinkAppUninstall
     */
    public final boolean openDeepLink(String url) {
        // Returns true on every path, so the WebView never loads these URLs itself. The listener
        // is told about the jump before parsing, even if the link later fails.
        OnPageLoadListener listener = pageLoadListener;
        Activity activity = getActivity();
        if (listener != null) {
            listener.onPageDeepLinkJump(url);
        }
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and selector leaves resolution to intent filters, so a link
            // cannot name a specific component. The BROWSABLE category limits matching to
            // activities that accept links.
            intent.setComponent(null);
            intent.setSelector(null);
            // An intent the listener rejects is dropped quietly but still counts as handled.
            if (listener != null && !listener.isDeeplinkWhite(intent)) {
                return true;
            }
            if (activity != null) {
                activity.startActivity(intent);
            } else {
                // Starting from a non-Activity context needs NEW_TASK, or Android throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onDeepLinkAppUninstall(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public class LayoutWebViewClient extends BridgeWebViewClient {

        public LayoutWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // A null URI gives url "" and a null scheme, and then goes to the deep-link path.
            Uri uri = request.getUrl();
            String url = uri == null ? "" : uri.toString();
            String scheme = uri == null ? null : uri.getScheme();
            if (TextUtils.equals(scheme, "http") || TextUtils.equals(scheme, "https")) {
                // 网页链接带上请求头在本页打开；子框架的跳转交给 WebView
                if (!request.isForMainFrame() || pageLoadListener == null) {
                    return false;
                }
                Map<String, String> headers = pageLoadListener.getHeaderMap(url);
                if (headers == null || headers.isEmpty()) {
                    return false;
                }
                view.loadUrl(url, headers);
                return true;
            }
            // Every non-http(s) scheme, such as a custom app scheme, is opened as a deep link.
            return openDeepLink(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // super is called first so the bridge client's own handling runs before the listener.
            super.onPageStarted(view, url, favicon);
            if (pageLoadListener != null) {
                pageLoadListener.onPageStarted(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (pageLoadListener != null) {
                pageLoadListener.onPageFinished(url);
                // Once there is back history, the listener is asked to show its close view.
                if (view.canGoBack()) {
                    pageLoadListener.showCloseView();
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only main-frame errors reach the listener; a failed subresource does not count as a
            // page error.
            if (request.isForMainFrame() && pageLoadListener != null) {
                pageLoadListener.onReceivedError();
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // HTTP errors from any frame are passed on with the request, so the listener can
            // filter them.
            if (pageLoadListener != null) {
                pageLoadListener.onReceivedHttpError(view, request, errorResponse);
            }
        }
    }

    public class LayoutChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (pageLoadListener != null) {
                pageLoadListener.onReceivedTitle(view, title);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
            // Returning false tells the WebView that the callback will not be used.
            Activity activity = getActivity();
            if (activity == null) {
                return false;
            }
            String acceptTypes = params == null || params.getAcceptTypes() == null
                    ? "" : TextUtils.join(";", params.getAcceptTypes());
            // 直接拍摄时按首个类型选择相机、摄像机或录音
            String capture = null;
            if (params != null && params.isCaptureEnabled()) {
                String type = acceptTypes.split(";")[0];
                capture = type.startsWith("video") ? "camcorder" : type.startsWith("audio") ? "microphone" : "camera";
            }
            FileChooser chooser = FileChooser.getInstance();
            // The chooser singleton is attached to the current Activity before it shows. It then
            // owns filePathCallback, so true is returned.
            chooser.attachActivity(activity);
            chooser.showChooserForUris(filePathCallback, acceptTypes, capture);
            return true;
        }
    }
}
