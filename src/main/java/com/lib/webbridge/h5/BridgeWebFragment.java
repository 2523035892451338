/*
 * Hosts a bridge-enabled web view inside a fragment: it reads the URL and an optional WebConfig
 * from its arguments, builds query parameters and request headers, loads the page and registers
 * one JS-to-native handler. Native-to-page traffic goes through callJsMethod, which sends
 * visibility changes, page exposure, pull-to-refresh, login changes and pay responses to the page
 * as named bridge calls. Lifecycle order matters: onCreate runs initData (arguments, URL, handler)
 * before the view exists. onViewCreated registers for bus events and loads the URL. onDestroy
 * unregisters and then releases the layout and any pending delayed work.
 */
package com.lib.webbridge.h5;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.github.lzyzsd.jsbridge2.BridgeWebView;
import com.github.lzyzsd.jsbridge2.CallBackFunction;
import com.lib.base.ui.fragment.BaseFragment;
import com.lib.base.ui.listener.OnPageLoadListener;
import com.lib.base.ui.widget.TitleBarWithClose;
import com.lib.base.ui.widget.TwoBallHeader;
import com.lib.main_service.IMainService;
import com.lib.service.data.WebConfig;
import com.lib.webbridge.R;
import com.lib.webbridge.widget.BridgeWebLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.Map;

import json.DataItem;
import json.InfoMap;

import web.WebBridgeHelper;

import log.LogUtil;

import app.util.AppContext;
import app.util.DeviceExtraProvider;
import app.util.JsonUtils;
import util.NetworkUtils;
import app.util.ScreenUtils;
import app.util.UrlParamParser;

import app.device.EventBusKt;
import app.device.ServiceLocator;

import app.event.LoginEvent;
import app.event.PlaceholderEvent;
import app.event.WxPayRespEvent;

import app.bridge.BridgeDataFactory;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BridgeWebFragment extends BaseFragment {

    public static final String TAG = "BridgeWebFragment";
    public static final String KEY_URL = "url";
    public static final String KEY_WEB_CONFIG = "param_web_config";
    public static final long DELAY_THRESHOLD_MS = 500L;

    public SmartRefreshLayout refreshLayout;
    public TwoBallHeader headerView;
    public BridgeWebView webView;
    public BridgeWebLayout webLayout;
    public TitleBarWithClose titleBar;
    public Handler mainHandler;
    /**
     * Time of the last page load or exposure report, used by reportPageExposure to drop repeats
     * within 500 ms; 0 forces the next report through.
     */
    public long lastLoadTime = 0L;

    public WebConfig webConfig;
    public String url;
    public WebBridgeHelper jsHandler;
    /**
     * Last value sent by dispatchVisibility (1 shown, 0 hidden), or 1 preset in onViewCreated when
     * the user-visible hint is already set.
     */
    public int visibility;

    private void onTitleClick(View view) {
        this.handleBack(2);
    }

    /**
     * The bundle keys are the same strings as KEY_URL and KEY_WEB_CONFIG; with a null config
     * nothing is stored, so initData leaves webConfig null and every config-driven option takes
     * its null branch.
     */
    public static BridgeWebFragment newInstance(String url, WebConfig webConfig) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        if (webConfig != null) {
            bundle.putParcelable("param_web_config", webConfig);
        }

        BridgeWebFragment fragment = new BridgeWebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Wraps the call as {"method": method, "data": data} (data omitted when null) and sends it
     * under the handler name method; the page's reply is only logged. Does nothing while webView
     * is null.
     */
    public void callJsMethod(String method, InfoMap data) {
        if (webView != null) {
            InfoMap param = new InfoMap();
            param.put("method", method);
            if (data != null) {
                param.put("data", data);
            }

            String json = JsonUtils.toJson(param);
            LogUtil.d("BridgeWebFragment", this.getClass().getSimpleName() + " callJsMethod, method: " + method + ", data: " + json);
            webView.callHandler(method, json, new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    LogUtil.d("BridgeWebFragment", getClass().getSimpleName() + " callHandler: " + data);
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bridge_web;
    }

    @Override
    public void initView() {
        // webConfig is read below, so initData (run from onCreate) must already have filled it;
        // webView is taken from the layout before initWebView, which does nothing without it.
        View root = this.rootView();
        if (root != null) {
            this.titleBar = (TitleBarWithClose) root.findViewById(R.id.title_bar);
            this.refreshLayout = (SmartRefreshLayout) root.findViewById(R.id.smart_refresh_layout);
            this.webLayout = (BridgeWebLayout) root.findViewById(R.id.web_layout);
            this.webView = this.webLayout.getWebView();
            this.webLayout.setActivity(this.getActivity());
            this.initWebView();
            this.initRefresh();
            if (this.webConfig != null && this.webConfig.getShowTitleBar()) {
                this.titleBar.setVisibility(View.VISIBLE);
                this.titleBar.setTitle(this.webConfig.getTitle());
                this.titleBar.setOnTitleClickListener((view) -> {
                    this.onTitleClick(view);
                });
            } else {
                this.titleBar.setVisibility(View.GONE);
            }

            if (WebConfig.isImmersiveStatusBar(this.webConfig)) {
                DeviceExtraProvider.applyImmersivePadding(this.titleBar);
            }

            if (WebConfig.isBgTransparent(this.webConfig)) {
                // Colour 0 is fully transparent, letting the fragment or activity background show
                // through the page.
                this.webView.setBackgroundColor(0);
            }

        }
    }

    /**
     * Builds the map in layers: service common params without "timestamp", status bar height
     * converted to dp, then ticket and uid only when non-empty, then config extras, which
     * overwrite any earlier key of the same name.
     */
    public Map<String, String> getCommonParams() {
        Map<String, String> params = IMainService.opt().getCommonQueryParams();
        params.remove("timestamp");
        params.put("statusBarHeight", String.valueOf(ScreenUtils.px2dip(AppContext.getContext(), DeviceExtraProvider.getStatusBarHeight())));
        String ticket = ServiceLocator.getAccountService().getTicket();
        if (!TextUtils.isEmpty(ticket)) {
            params.put("ticket", ticket);
        }

        String uid50 = ServiceLocator.getStatisticsService().get50Uid();
        if (!TextUtils.isEmpty(uid50)) {
            params.put("uid", uid50);
        }

        // Extras from the config are added as plain string params, null values skipped
        if (this.webConfig != null && !TextUtils.isEmpty(this.webConfig.getExtras())) {
            InfoMap extraParams = JsonUtils.fromJson(this.webConfig.getExtras(), InfoMap.class);
            if (extraParams != null) {
                for (String key : extraParams.keySet()) {
                    DataItem dataItem = extraParams.get(key);
                    if (dataItem != null && !dataItem.isEmpty()) {
                        params.put(key, dataItem.getValue());
                    }
                }
            }
        }

        return params;
    }

    public final void initWebView() {
        if (this.webView != null) {
            // One native handler, jsCallJavaAllInOne, receives every JS call; jsHandler is kept
            // because interceptBack reads its back-disabled flag.
            this.jsHandler = new WebBridgeHelper(this);
            WebBridgeHandler handler = new WebBridgeHandler(this.jsHandler, this.getActivity());
            JsCallHandler function = new JsCallHandler(handler);
            this.webView.registerHandler("jsCallJavaAllInOne", function);
            // A config that allows the system long click keeps default behaviour; with no config
            // or a forbidding config, the listener returns true and so consumes each long press
            // before the web view handles it.
            if (this.webConfig != null && !this.webConfig.getForbidSysLongClick()) {
                this.webView.setLongClickable(true);
            } else {
                this.webView.setLongClickable(true);
                this.webView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
            }

            this.webLayout.setOnPageLoadListener(new OnPageLoadListener() {
                @Override
                public void onPageStarted(String url) {
                    BridgeWebFragment.this.onLoadStarted();
                }

                @Override
                public void onPageFinished(String url) {
                    BridgeWebFragment.this.onLoadFinished();
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                }

                @Override
                public void onReceivedError() {
                    BridgeWebFragment.this.onLoadError();
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    // Titles are applied only when autoTitle is on; an empty original URL lets any
                    // non-empty title through unchecked.
                    if (BridgeWebFragment.this.webConfig != null && BridgeWebFragment.this.webConfig.getAutoTitle() && BridgeWebFragment.this.titleBar != null && !TextUtils.isEmpty(title)) {
                        String originUrl = view.getOriginalUrl();
                        // Skip titles that are just the page URL
                        if (TextUtils.isEmpty(originUrl) || !UrlParamParser.stripQuery(originUrl).equals(UrlParamParser.stripQuery(title))) {
                            BridgeWebFragment.this.titleBar.setTitle(title);
                        }
                    }

                }

                @Override
                public void showCloseView() {
                    if (BridgeWebFragment.this.titleBar != null) {
                        BridgeWebFragment.this.titleBar.showClose();
                    }

                }

                @Override
                public void onPageDeepLinkJump(String url) {
                }

                @Override
                public void onDeepLinkAppUninstall(String uri) {
                }

                @Override
                public boolean isDeeplinkWhite(Intent intent) {
                    return true;
                }

                @Override
                public Map<String, String> getHeaderMap(String getUrl) {
                    // The requested URL is ignored, so every request gets the same header map.
                    return BridgeWebFragment.this.getHeaders();
                }
            });

        }
    }

    public int getVisibility() {
        return this.visibility;
    }

    /**
     * Header values from the config JSON are laid over the common params, so on a clash the header
     * wins; for example a header "uid" replaces the uid from the statistics service.
     */
    public final Map<String, String> getHeaders() {
        Map<String, String> headerMap = this.webConfig == null ? null : JsonUtils.toMap(this.webConfig.getHeader());
        Map<String, String> params = this.getCommonParams();
        if (headerMap != null && headerMap.size() > 0) {
            params.putAll(headerMap);
        }

        return params;
    }

    public final void notifyLoginChanged(String reqId) {
        // Hidden or not-user-visible fragments drop the event entirely; the page is not told later
        // when it becomes visible.
        if (this.isVisible() && this.getUserVisibleHint()) {
            InfoMap param = BridgeDataFactory.createUserInfo().toJsonObject();
            param.put("isLogin", ServiceLocator.getAccountService().isLogin());
            if (!TextUtils.isEmpty(reqId)) {
                param.put("reqId", reqId);
            }

            this.callJsMethod("jsx_onLoginChanged", param);
        }
    }

    // Lets the page handle back first, then the web history
    public final boolean interceptBack(int type) {
        // Returns true when back was consumed, either handed to the page as jsx_backHandle with
        // the caller's type or used to step back in web history; false when not visible, without a
        // web view, or with no history, letting handleBack finish the activity.
        boolean result = false;
        if (this.isVisible() && this.webView != null) {
            InfoMap param;
            if (this.jsHandler != null && this.jsHandler.getBackDisabled()) {
                param = new InfoMap();
                param.put("type", type);
                this.callJsMethod("jsx_backHandle", param);
                result = true;
            } else if (this.webLayout.goBack()) {
                result = true;
            }
        }

        return result;
    }

    public final void initRefresh() {
        // Refresh starts fully disabled; only setRefreshEnabled turns pull-to-refresh on, normally
        // at the page's request.
        this.refreshLayout.setEnableRefresh(false);
        this.refreshLayout.setEnableHeaderTranslationContent(false);
        this.refreshLayout.setEnabled(false);
        this.refreshLayout.setEnableLoadMore(false);
        this.refreshLayout.setEnableFooterTranslationContent(false);
        if (this.getActivity() != null) {
            this.headerView = new TwoBallHeader(this.getActivity());
            this.refreshLayout.setRefreshHeader(this.headerView);
        }

        this.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Zeroing lastLoadTime means the next reportPageExposure is never throttled after
                // a pull.
                BridgeWebFragment.this.lastLoadTime = 0L;
                BridgeWebFragment.this.onPullRefresh();
            }
        });
    }

    public final void initData() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // A missing URL becomes "", not null.
            this.url = bundle.getString("url", "");
            this.webConfig = (WebConfig) bundle.getParcelable("param_web_config");
            LogUtil.i("BridgeWebFragment", "initData: " + this.url + ", " + this.webConfig);
        }

        if (this.webConfig != null && this.webConfig.getAppendCommonParams()) {
            // Common params are appended once, at creation; loadUrl later compares the web view's
            // URL against this extended string.
            this.url = UrlParamParser.appendParams(this.url, this.getCommonParams());
        }

        // Created here, so before onCreate and after releaseResources the delayed visibility
        // re-check in onUserVisibilityChanged cannot be posted.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public boolean isWebVisibleOnScreen() {
        return this.webView != null && this.webView.getGlobalVisibleRect(new Rect());
    }

    public void loadUrl() {
        if (this.webView != null) {
            String currentUrl = this.webView.getUrl();
            LogUtil.i("BridgeWebFragment", "loadUrl, url = " + currentUrl + ", mUrl = " + this.url);
            // If the page already shows this exact URL it is not reloaded; only an exposure report
            // is sent, still subject to the 500 ms throttle.
            if (TextUtils.equals(this.url, currentUrl)) {
                this.reportPageExposure();
            } else {
                Map<String, String> headers = this.getHeaders();
                LogUtil.i("BridgeWebFragment", "loadUrl: " + this.url + ", headers = " + (headers == null ? null : headers.keySet()));
                if (headers == null) {
                    this.webView.loadUrl(this.url);
                } else {
                    this.webView.loadUrl(this.url, headers);
                }

                // Stamping the load time suppresses an exposure report that would follow
                // immediately, such as setVisibleToUser from onResume right after this first load.
                this.lastLoadTime = System.currentTimeMillis();
            }
        }
    }

    public void releaseResources() {
        try {
            if (this.webLayout != null) {
                this.webLayout.release();
            }

            if (this.mainHandler != null) {
                // A null token removes every pending callback, including a queued 100 ms
                // visibility re-check; nulling the field stops new ones from being posted.
                this.mainHandler.removeCallbacksAndMessages((Object) null);
                this.mainHandler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void dispatchVisibility(int state) {
        this.visibility = state;
        InfoMap param = new InfoMap();
        // The page receives 1 for shown and 0 for hidden, the same value getVisibility later
        // returns.
        param.put("visibility", this.visibility);
        this.callJsMethod("jsx_onVisibilityChanged", param);
    }

    public void forwardActivityResult(int requestCode, Intent data) {
        if (this.webLayout != null) {
            this.webLayout.onActivityResult(requestCode, data);
        }

    }

    /**
     * Title clicks pass 2 as the type forwarded to the page when back is intercepted.
     */
    public void handleBack(int result) {
        if (!this.interceptBack(result)) {
            Activity activity = this.getActivity();
            if (activity != null) {
                activity.finish();
            }
        }

    }

    public void onPullRefresh() {
        // Offline, no page calls are made, but the spinner is still stopped below, so a pull never
        // stays stuck refreshing.
        if (NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
            this.callJsMethod("jsx_initPage", (InfoMap) null);
            this.callJsMethod("jsx_onPullRefresh", (InfoMap) null);
        }
        finishRefreshIfNeeded();
    }

    public void onUserVisibilityChanged(boolean visible) {
        // A web view not yet laid out or fully off screen has no visible rect, so the request is
        // deferred; for example setUserVisibleHint(true) before layout posts a check that reports
        // 1 once the view is on screen.
        if (this.isWebVisibleOnScreen()) {
            this.setVisibleToUser(visible);
        } else if (this.mainHandler != null) {
            // Re-check once layout has settled
            this.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (BridgeWebFragment.this.isWebVisibleOnScreen()) {
                        BridgeWebFragment.this.setVisibleToUser(visible);
                    } else {
                        // Still off screen after the delay, the page is told it is hidden even if
                        // visible was requested.
                        BridgeWebFragment.this.setVisibleToUser(false);
                    }

                }
            }, 100L);
        }

    }

    /**
     * Empty hooks called from the page-load listener, for subclasses to override.
     */
    public void onLoadError() {
    }

    public void onLoadStarted() {
    }

    public void onLoadFinished() {
    }

    public void reportPageExposure() {
        // Math.abs also lets a report through if the clock moved backwards. Example: loaded at
        // 10000 ms, a call at 10300 is skipped (300 ≤ 500), a call at 10600 fires and moves
        // lastLoadTime to 10600. The literal equals DELAY_THRESHOLD_MS.
        if (Math.abs(System.currentTimeMillis() - this.lastLoadTime) > 500L) {
            this.callJsMethod("jsx_initPage", (InfoMap) null);
            this.callJsMethod("jsx_onPageExposed", (InfoMap) null);
            this.lastLoadTime = System.currentTimeMillis();
        }

    }

    public void setRefreshEnabled(boolean enabled) {
        if (this.refreshLayout != null) {
            this.refreshLayout.setEnableRefresh(enabled);
            this.refreshLayout.setEnabled(enabled);
            this.refreshLayout.setEnableHeaderTranslationContent(enabled);
        }

    }

    public void setContentBackground(int color) {
        if (this.refreshLayout != null) {
            this.refreshLayout.setBackgroundColor(color);
        }

    }

    public void setVisibleToUser(boolean visible) {
        // Only showing resumes the layout; pausing is left to onPause, so hiding merely notifies
        // the page.
        if (visible) {
            this.dispatchVisibility(1);
            this.reportPageExposure();
            if (this.webLayout != null) {
                this.webLayout.resume();
            }
        } else {
            this.dispatchVisibility(0);
        }

    }

    public final void finishRefreshIfNeeded() {
        if (this.refreshLayout != null && this.refreshLayout.isRefreshing()) {
            this.refreshLayout.finishRefresh();
        }

    }

    public void setHeaderColor(int color) {
        if (this.headerView != null) {
            this.headerView.setColor(color);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initData();
    }

    @Override
    public void onDestroy() {
        // Unregistering before release keeps bus events from reaching a web layout that is being
        // torn down.
        EventBusKt.unregister(this);
        this.releaseResources();
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.onUserVisibilityChanged(!hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.webLayout != null) {
            this.webLayout.pause();
        }

        // Sent on every pause regardless of current visibility, so the page may get 0 twice.
        this.dispatchVisibility(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveAccountCancelEvent(PlaceholderEvent event) {
        this.notifyLoginChanged((String) null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveLoginEvent(LoginEvent event) {
        this.notifyLoginChanged(event == null ? null : event.getReqId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveWxPayRespEvent(WxPayRespEvent event) {
        if (this.isVisible() && this.getUserVisibleHint()) {
            InfoMap param = new InfoMap();
            if (event != null) {
                param.put("respCode", event.getRespCode());
            }

            this.callJsMethod("jsx_onWxPayResponse", param);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fragments hidden via onHiddenChanged stay silent on resume.
        if (this.isVisible()) {
            this.setVisibleToUser(true);
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (this.getUserVisibleHint()) {
            // Presets the stored state without telling the page; the first dispatch comes from a
            // later visibility change or resume.
            this.visibility = 1;
        }

        // Registered here and unregistered in onDestroy; loadUrl follows, and does nothing if the
        // web view is not yet bound.
        EventBusKt.register(this);
        this.loadUrl();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.onUserVisibilityChanged(isVisibleToUser);
    }


}
