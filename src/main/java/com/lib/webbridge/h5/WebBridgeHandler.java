/*
 * Answers calls from a web page's JavaScript bridge by running native app features and replying
 * through the bridge callback. Each jsx method reads its JSON string argument, does its work, and
 * replies through BridgeResult with a code: 200 for success, -100 when required input is empty or
 * missing, and 400 when parsing or the work throws. The page and its activity are held only
 * through weak references, so every handler that needs them first checks that they still exist.
 * Some calls also reply later and separately, by having the page run named JavaScript functions
 * such as jsx_onAliPayResponse and jsx_onLoginChanged.
 */
package com.lib.webbridge.h5;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.github.lzyzsd.jsbridge2.CallBackFunction;
import com.lib.base.callback.ICallback;
import com.lib.main_service.IMainService;
import com.lib.service.data.WebConfig;
import com.lib.service.data.WlbEvent;
import com.lib.service_alipay.IAliPayService;
import com.lib.webbridge.data.BUserInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import json.InfoMap;

import web.WebBridgeHelper;

import app.util.AppContext;
import app.util.AppInfo;
import util.CryptoUtils;
import app.util.JsonUtils;
import app.util.LocalCache;

import app.device.ServiceLocator;

import app.bridge.BridgeDataFactory;

import constutil.ConstantUtils;

import task.TaskScheduler;

import kotlin.Unit;

import org.json.JSONObject;

/**
 * One handler serves one web page. The weak references let the page and the activity be collected
 * while bridge calls or payment and server callbacks are still pending.
 */
public class WebBridgeHandler implements IBridgeHandler {
    /**
     * Read through getPage or a null check; once the page is collected, get() returns null and
     * page-dependent handlers reply with -100 or 400.
     */
    public WeakReference<WebBridgeHelper> pageRef;
    public WeakReference<Activity> activityRef;

    public WebBridgeHandler(WebBridgeHelper page, Activity activity) {
        pageRef = new WeakReference<>(page);
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Returns null if the reference was never set or the activity has been collected; callers such
     * as jsxAliPay pass the result on without checking it.
     */
    public final Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    public final WebBridgeHelper getPage() {
        return pageRef == null ? null : pageRef.get();
    }

    /**
     * Replies 200 as soon as the payment is started, not when it finishes; the payment outcome
     * reaches the page later through sendAliPayResult. An empty orderInfo gives -100 without
     * starting a payment, and a parse failure gives 400.
     */
    @Override
    public void jsxAliPay(String str, CallBackFunction callBackFunction) {
        int result_code = 200;
        try {
            InfoMap infoMap = JsonUtils.fromJson(str, InfoMap.class);
            String orderInfo = JsonUtils.getString(infoMap, "orderInfo", "");
            if (TextUtils.isEmpty(orderInfo)) {
                result_code = -100;
            } else {
                result_code = 200;
                IAliPayService.opt().toPay(getActivity(), orderInfo, map -> sendAliPayResult(map));
            }
        } catch (Exception e) {
            e.printStackTrace();
            result_code = 400;
        }
        if (callBackFunction != null) {
            callBackFunction.onCallBack(BridgeResult.resultOf(result_code));
        }
    }

    /**
     * Returns Unit (as null) so the method can serve as the Kotlin function-typed result callback
     * of toPay. If the page has been collected by then, the result is dropped.
     */
    private Unit sendAliPayResult(Map map) {
        WebBridgeHelper page = getPage();
        if (page != null) {
            // 支付结果在支付线程回调，WebView 只能在主线程调用
            TaskScheduler.post(() -> page.callPage("jsx_onAliPayResponse", JsonUtils.toJsonObject(map)));
        }
        return null;
    }

    /**
     * Reports, for each requested bridge method name, 1 if it is one of the constants in
     * BridgeConstant.MethodJsCallJava and 0 if not. For example, a methodList of two names where
     * only the first is a constant gives result {first:1, second:0}.
     */
    @Override
    public void jsxCanIUse(String str, CallBackFunction callBackFunction) {
        InfoMap payload = new InfoMap();
        int result_code = 200;
        if (TextUtils.isEmpty(str)) {
            result_code = -100;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(str);
                // A missing methodList becomes an empty string, so methodList is null or empty and
                // the reply is 200 with an empty result map rather than an error.
                String methods = jsonObject.has("methodList") ? jsonObject.optString("methodList") : "";
                List<String> methodList = JsonUtils.toList(methods, String.class);
                InfoMap methodInfo = new InfoMap();
                if (methodList != null && !methodList.isEmpty()) {
                    List<String> enableFuncs = ConstantUtils.valuesOf(BridgeConstant.MethodJsCallJava.class);
                    for (String funcName : methodList) {
                        // Empty names are skipped, so they appear in neither the 1 nor the 0 set.
                        if (!TextUtils.isEmpty(funcName)) {
                            methodInfo.put(funcName, enableFuncs.contains(funcName) ? 1 : 0);
                        }
                    }
                }
                payload.putObject("result", methodInfo);
            } catch (Exception e) {
                e.printStackTrace();
                result_code = 400;
            }
        }
        if (callBackFunction != null) {
            callBackFunction.onCallBack(BridgeResult.resultOf(result_code, payload));
        }
    }

    /**
     * Finishes the current activity before parsing, so if parsing the url or config throws, the
     * old page is already closed while the reply is 400. The config is optional and a missing one
     * is passed as null.
     */
    @Override
    public void jsxCloseAndNewWindow(String str, CallBackFunction callBackFunction) {
        int result_code = 200;
        WebBridgeHelper web = pageRef == null ? null : pageRef.get();
        if (TextUtils.isEmpty(str) || web == null) {
            result_code = -100;
        } else {
            try {
                web.finishActivity();
                JSONObject jsonObject = new JSONObject(str);
                String url = jsonObject.has("url") ? jsonObject.getString("url") : "";
                WebConfig config = jsonObject.has("config") ?
                        JsonUtils.fromJson(jsonObject.optString("config", ""), WebConfig.class) : null;
                BridgeWebActivity.start(url, config);
            } catch (Exception e) {
                e.printStackTrace();
                result_code = 400;
            }
        }
        if (callBackFunction != null) {
            callBackFunction.onCallBack(BridgeResult.resultOf(result_code));
        }
    }

    /**
     * Starts at 400 so that a collected or missing page is reported as a failure; the argument is
     * ignored.
     */
    @Override
    public void jsxCloseWindow(String str, CallBackFunction callBackFunction) {
        int result_code = 400;
        if (pageRef != null) {
            WebBridgeHelper web = pageRef == null ? null : pageRef.get();
            if (web != null) {
                web.finishActivity();
                result_code = 200;
            }
        }
        if (callBackFunction != null) {
            callBackFunction.onCallBack(BridgeResult.resultOf(result_code));
        }
    }

    /**
     * A missing encryptText key decrypts an empty string instead of giving -100; any exception
     * from parsing or CryptoUtils gives 400, with an empty payload.
     */
    @Override
    public void jsxDecryptString(String str, CallBackFunction callBackFunction) {
        InfoMap payload = new InfoMap();
        int result_code = 200;
        if (TextUtils.isEmpty(str)) {
            result_code = -100;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(str);
                String encryptText = jsonObject.has("encryptText") ? jsonObject.getString("encryptText") : "";
                String text = CryptoUtils.decrypt(encryptText);
                payload.putString("plainText", text);
            } catch (Exception e) {
                e.printStackTrace();
                result_code = 400;
            }
        }
        if (callBackFunction != null) {
            callBackFunction.onCallBack(BridgeResult.resultOf(result_code, payload));
        }
    }

    /**
     * Mirror of jsxDecryptString: reads plainText and returns encryptText, with the same
     * missing-key and failure handling.
     */
    @Override
    public void jsxEncryptString(String str, CallBackFunction callBackFunction) {
        InfoMap payload = new InfoMap();
        int result_code = 200;
        if (TextUtils.isEmpty(str)) {
            result_code = -100;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(str);
                String plainText = jsonObject.has("plainText") ? jsonObject.getString("plainText") : "";
                String text = CryptoUtils.encrypt(plainText);
                payload.putString("encryptText", text);
            } catch (Exception e) {
                e.printStackTrace();
                result_code = 400;
            }
        }
        if (callBackFunction != null) {
            callBackFunction.onCallBack(BridgeResult.resultOf(result_code, payload));
        }
    }

    /**
     * Only a live page that refreshes without throwing turns the initial 400 into 200.
     */
    @Override
    public void jsxForceLoad(String str, CallBackFunction callBackFunction) {
        int result_code = 400;
        WebBridgeHelper web = pageRef == null ? null : pageRef.get();
        if (web != null) {
            try {
                web.refreshPage();
                result_code = 200;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (callBackFunction != null) {
            callBackFunction.onCallBack(BridgeResult.resultOf(result_code));
        }
    }

    /**
     * The payload stays null when building the app info throws, so the 400 reply carries no data.
     */
    @Override
    public void jsxGetAppInfo(String str, CallBackFunction callBackFunction) {
        int result_code = 200;
        InfoMap payload = null;
        try {
            payload = BridgeDataFactory.createAppInfo().toJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
            result_code = 400;
        }
        if (callBackFunction != null) {
            callBackFunction.onCallBack(BridgeResult.resultOf(result_code, payload));
        }
    }

    /**
     * Values live in the LocalCache namespace BridgeH5 that jsxSaveData writes to. A missing key
     * is read as the empty key, and an absent entry comes back as an empty value.
     */
    @Override
    public void jsxGetData(String str, CallBackFunction callBackFunction) {
        InfoMap payload = new InfoMap();
        int result_code = 200;
        if (TextUtils.isEmpty(str)) {
            result_code = -100;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(str);
                String key = jsonObject.has("key") ? jsonObject.getString("key") : "";
                payload.putString("key", key);
                payload.putString("value", LocalCache.getString("BridgeH5", key, ""));
            } catch (Exception e) {
                e.printStackTrace();
                result_code = 400;
            }
        }
        if (callBackFunction != null) {
            callBackFunction.onCallBack(BridgeResult.resultOf(result_code, payload));
        }
    }

    /**
     * Same pattern as jsxGetAppInfo, but builds the payload from
     * BridgeDataFactory.createDeviceData.
     */
    @Override
    public void jsxGetDeviceData(String str, CallBackFunction callBackFunction) {
        int result_code = 200;
        InfoMap payload = null;
        try {
            payload = BridgeDataFactory.createDeviceData().toJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
            result_code = 400;
        }
        if (callBackFunction != null) {
            callBackFunction.onCallBack(BridgeResult.resultOf(result_code, payload));
        }
    }

    /**
     * Starts at 400 and turns to 200 only when the statistics service returns header info; a null
     * header gives 400 with a null payload. The JSONObject is converted to an InfoMap by
     * round-tripping it through its string form.
     */
    @Override
    public void jsxGetHeaderInfo(String str, CallBackFunction callBackFunction) {
        int result_code = 400;
        InfoMap payload = null;
        try {
            JSONObject header_info = ServiceLocator.getStatisticsService().getHeaderInfo();
            if (header_info != null) {
                payload = JsonUtils.fromJson(header_info.toString(), InfoMap.class);
                result_code = 200;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callBackFunction != null) {
            callBackFunction.onCallBack(BridgeResult.resultOf(result_code, payload));
        }
    }

    /**
     * Never needs an argument; the reply is 400 only if asking the account service throws.
     */
    @Override
    public void jsxGetLoginState(String str, CallBackFunction callBackFunction) {
        InfoMap payload = new InfoMap();
        int result_code = 200;
        try {
            payload.putBoolean("isLogin", ServiceLocator.getAccountService().isLogin());
        } catch (Exception e) {
            e.printStackTrace();
            result_code = 400;
        }
        if (callBackFunction != null) {
            callBackFunction.onCallBack(BridgeResult.resultOf(result_code, payload));
        }
    }

    /**
     * Both values come straight from the main service under the keys activeTime and notUsed; a
     * failure in either call gives 400, and any value already put stays in the payload.
     */
    @Override
    public void jsxGetReportInfo(String str, CallBackFunction callBackFunction) {
        InfoMap payload = new InfoMap();
        int result_code = 200;
        try {
            payload.put("activeTime", IMainService.opt().getFirstLaunchTime());
            payload.put("notUsed", IMainService.opt().isFuncUsed());
        } catch (Exception e) {
            e.printStackTrace();
            result_code = 400;
        }
        if (callBackFunction != null) {
            callBackFunction.onCallBack(BridgeResult.resultOf(result_code, payload));
        }
    }

    /**
     * checkUid defaults to true. If it is false, or a uid is already known, the reply is
     * immediate; otherwise the user info is first refreshed from the server and the reply is sent
     * from that callback.
     */
    @Override
    public void jsxGetUserInfo(String str, final CallBackFunction callback) {
        int result_code = 200;
        InfoMap payload = null;
        try {
            BUserInfo payload_info = BridgeDataFactory.createUserInfo();
            boolean checkUid = true;
            JSONObject jsonObject;
            if (!TextUtils.isEmpty(str) && (jsonObject = new JSONObject(str)).has("checkUid")) {
                checkUid = jsonObject.getBoolean("checkUid");
            }
            if (!checkUid || !TextUtils.isEmpty(payload_info.getUid())) {
                // Builds a fresh user info for the payload instead of reusing payload_info, which
                // was read only to check the uid.
                payload = BridgeDataFactory.createUserInfo().toJsonObject();
            } else {
                // No uid known yet: load the user info from the server and answer once it arrives
                String reqInfo = "";
                // A malformed argument here only leaves reqInfo empty, because the outer parse
                // already succeeded to reach this branch.
                if (!TextUtils.isEmpty(str)) {
                    try {
                        JSONObject obj = new JSONObject(str);
                        reqInfo = obj.has("reqId") ? obj.getString("reqId") : "";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ServiceLocator.getAccountService().getUserInfoFromServer(reqInfo, new ICallback<Boolean>() {
                    @Override
                    public void onResult(@Nullable Boolean aBoolean) {
                        if (callback != null) {
                            // Always replies 200 with whatever user info exists after the request;
                            // the Boolean outcome of the server call is not checked.
                            callback.onCallBack(BridgeResult.resultOf(200,
                                    BridgeDataFactory.createUserInfo().toJsonObject()));
                        }
                    }
                }, true);
                // Returning here prevents the shared reply below from also firing, so the callback
                // is invoked exactly once, from the server callback.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result_code = 400;
        }
        if (callback != null) {
            callback.onCallBack(BridgeResult.resultOf(result_code, payload));
        }
    }

    /**
     * Unlike the other handlers, this one builds {"code":200} itself instead of using
     * BridgeResult, and sends no reply at all when the page is gone.
     */
    @Override
    public void jsxGoBack(String str, CallBackFunction callBackFunction) {
        WebBridgeHelper web = pageRef == null ? null : pageRef.get();
        if (web != null) {
            web.setStatusMode();
            JSONObject callbackArg = new JSONObject();
            try {
                callbackArg.put("code", 200);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (callBackFunction != null) {
                callBackFunction.onCallBack(callbackArg.toString());
            }
        }
    }

    /**
     * The payload is always an empty map. A missing or empty router field gives -100, while
     * anything that passes is handed to the main service as a deeplink.
     */
    @Override
    public void jsxGoRouter(String str, CallBackFunction callBackFunction) {
        InfoMap payload = new InfoMap();
        int result_code = 200;
        if (TextUtils.isEmpty(str)) {
            result_code = -100;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(str);
                String router_path = jsonObject.optString("router", "");
                if (TextUtils.isEmpty(router_path)) {
                    result_code = -100;
                } else {
                    IMainService.opt().deeplink(router_path);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result_code = 400;
            }
        }
        if (callBackFunction != null) {
            callBackFunction.onCallBack(BridgeResult.resultOf(result_code, payload));
        }
    }

    /**
     * Opens the login flow with the optional reqId and immediately replies 400, whatever happens
     * later. An unparsable argument only leaves reqId empty.
     */
    @Override
    public void jsxGoToLogin(String str, CallBackFunction callBackFunction) {
        String reqInfo = "";
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject obj = new JSONObject(str);
                reqInfo = obj.has("reqId") ? obj.getString("reqId") : "";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ServiceLocator.getAccountService().gotoLogin(reqInfo);
        if (callBackFunction != null) {
            callBackFunction.onCallBack(BridgeResult.resultOf(400));
        }
    }

    /**
     * isVisible holds whatever the page's getMode returns; without a live page the reply is 400
     * with an empty payload.
     */
    @Override
    public void jsxIsVisible(String str, CallBackFunction callBackFunction) {
        InfoMap payload = new InfoMap();
        int result_code = 400;
        WebBridgeHelper web = pageRef == null ? null : pageRef.get();
        if (web != null) {
            try {
                payload.put("isVisible", web.getMode());
                result_code = 200;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (callBackFunction != null) {
            callBackFunction.onCallBack(BridgeResult.resultOf(result_code, payload));
        }
    }

    /**
     * Replies 400 right away. The real answer comes later: after checkReport, the user info is
     * refreshed from the server, and once it returns the page gets jsx_onLoginChanged with the new
     * user info.
     */
    @Override
    public void jsxNotifyPaySuccess(String str, CallBackFunction callBackFunction) {
        String reqInfo = "";
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject obj = new JSONObject(str);
                reqInfo = obj.has("reqId") ? obj.getString("reqId") : "";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        IMainService.opt().checkReport();
        ServiceLocator.getAccountService().getUserInfoFromServer(reqInfo, new ICallback<Boolean>() {
            @Override
            public void onResult(@Nullable Boolean aBoolean) {
                // Reads pageRef when the server answers, so a page collected in the meantime is
                // skipped rather than kept alive by the callback.
                WebBridgeHelper page = pageRef.get();
                if (page != null) {
                    page.callPage("jsx_onLoginChanged", BridgeDataFactory.createUserInfo().toJsonObject());
                }
            }
        }, false);
        if (callBackFunction != null) {
            callBackFunction.onCallBack(BridgeResult.resultOf(400));
        }
    }

    /**
     * Only needIntercept == 1 disables back; a missing key defaults to 0, and any other number
     * re-enables it. For example, {"needIntercept":2} gives setBackDisabled(false) and still
     * replies 200.
     */
    @Override
    public void jsxOnNeedInterceptBack(String str, CallBackFunction callBackFunction) {
        WebBridgeHelper web = pageRef == null ? null : pageRef.get();
        int result_code = 400;
        if (!TextUtils.isEmpty(str) && web != null) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                int needIntercept = jsonObject.has("needIntercept") ? jsonObject.getInt("needIntercept") : 0;
                web.setBackDisabled(needIntercept == 1);
                result_code = 200;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (callBackFunction != null) {
            callBackFunction.onCallBack(BridgeResult.resultOf(result_code));
        }
    }

    /**
     * Deep links the main service recognises as internal are routed inside the app. Others are
     * opened as an ACTION_VIEW intent from the application context, which is why
     * FLAG_ACTIVITY_NEW_TASK is set, since this start does not come from an activity.
     */
    @Override
    public void jsxOpenDeepLink(String str, CallBackFunction callBackFunction) {
        int result_code = 200;
        if (TextUtils.isEmpty(str)) {
            result_code = -100;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(str);
                String deepLink = jsonObject.has("deepLink") ? jsonObject.getString("deepLink") : "";
                if (TextUtils.isEmpty(deepLink)) {
                    result_code = -100;
                } else {
                    IMainService opt = IMainService.opt();
                    boolean isInner = opt.isInnerDeeplink(deepLink);
                    if (isInner) {
                        opt.deeplink(deepLink);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppContext.get().startActivity(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                result_code = 400;
            }
        }
        if (callBackFunction != null) {
            callBackFunction.onCallBack(BridgeResult.resultOf(result_code));
        }
    }

    /**
     * Echoes the package name and its installed flag, and adds version code and name only for
     * installed packages. For example, a missing package gives {packageName, installed:false} with
     * 200.
     */
    @Override
    public void jsxQueryApp(String str, CallBackFunction callBackFunction) {
        InfoMap payload = new InfoMap();
        int result_code = 200;
        if (TextUtils.isEmpty(str)) {
            result_code = -100;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(str);
                String packageName = jsonObject.optString("packageName", "");
                if (TextUtils.isEmpty(packageName)) {
                    result_code = -100;
                } else {
                    payload.putString("packageName", packageName);
                    boolean isInstalled = AppInfo.isInstalled(AppContext.get(), packageName);
                    payload.putBoolean("installed", isInstalled);
                    if (isInstalled) {
                        payload.put("appVersionCode", AppInfo.getVersionCode(AppContext.get(), packageName));
                        payload.putString("appVersionName", AppInfo.getVersionName(AppContext.get(), packageName));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                result_code = 400;
            }
        }
        if (callBackFunction != null) {
            callBackFunction.onCallBack(BridgeResult.resultOf(result_code, payload));
        }
    }

    /**
     * The upgrade request always goes ahead and the reply is always 200. Any parse failure just
     * leaves manualCheck at false.
     */
    @Override
    public void jsxRequestAppUpgrade(String str, CallBackFunction callBackFunction) {
        int result_code = 200;
        boolean manual_check = false;
        try {
            JSONObject jsonObject = new JSONObject(str);
            manual_check = jsonObject.optBoolean("manualCheck", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        IMainService.opt().requestAppUpgrade(manual_check);
        if (callBackFunction != null) {
            callBackFunction.onCallBack(BridgeResult.resultOf(result_code));
        }
    }

    /**
     * Writes into the BridgeH5 namespace read by jsxGetData. A missing key or value is stored as
     * an empty string, so an entry under the empty key can be overwritten.
     */
    @Override
    public void jsxSaveData(String str, CallBackFunction callBackFunction) {
        int result_code = 200;
        if (TextUtils.isEmpty(str)) {
            result_code = -100;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(str);
                String key = jsonObject.has("key") ? jsonObject.getString("key") : "";
                String value = jsonObject.has("value") ? jsonObject.getString("value") : "";
                LocalCache.putString("BridgeH5", key, value);
            } catch (Exception e) {
                e.printStackTrace();
                result_code = 400;
            }
        }
        if (callBackFunction != null) {
            callBackFunction.onCallBack(BridgeResult.resultOf(result_code));
        }
    }

    /**
     * Each setting is optional: enableRefresh switches refreshing on for any non-zero number, and
     * colours change only when both colour keys are present. A valid JSON object with neither
     * setting still replies 200.
     */
    @Override
    public void jsxSetEnableRefresh(String str, CallBackFunction callBackFunction) {
        int result_code = 400;
        WebBridgeHelper web = pageRef == null ? null : pageRef.get();
        if (!TextUtils.isEmpty(str) && web != null) {
            try {
                JSONObject jsonObject = new JSONObject(str);

                if (jsonObject.has("enableRefresh"))
                    web.setRefreshing(jsonObject.optInt("enableRefresh", 0) != 0);

                if (jsonObject.has("bgRefreshColor") && jsonObject.has("refreshBallColor")) {
                    web.setBarColors(jsonObject.optString("bgRefreshColor"), jsonObject.optString("refreshBallColor"));
                }

                result_code = 200;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (callBackFunction != null) {
            callBackFunction.onCallBack(BridgeResult.resultOf(result_code));
        }
    }

    /**
     * Catches Throwable, so any failure while building or starting the launch intent becomes 400.
     * If no activity resolves for the intent, nothing starts and the reply is still 200.
     */
    @Override
    public void jsxStartApp(String str, CallBackFunction callBackFunction) {
        int result_code = 200;
        String pkgName;
        try {
            JSONObject jsonObject = new JSONObject(str);
            pkgName = jsonObject.optString("packageName");
            Intent runIntent = AppContext.get().getPackageManager().getLaunchIntentForPackage(pkgName);
            Intent intent = new Intent(runIntent);
            if (AppContext.get().getPackageManager().resolveActivity(intent, PackageManager.MATCH_ALL) != null) {
                // NEW_TASK is required because the start goes through the application context, not
                // an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.get().startActivity(intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            result_code = 400;
        }
        if (callBackFunction != null) {
            callBackFunction.onCallBack(BridgeResult.resultOf(result_code));
        }
    }

    /**
     * Unlike jsxCloseAndNewWindow, this keeps the current page open and gives -100 for an empty
     * url without starting anything; the config is optional.
     */
    @Override
    public void jsxStartCommonWebActivity(String str, CallBackFunction callBackFunction) {
        int result_code = 200;
        if (TextUtils.isEmpty(str)) {
            result_code = -100;
        } else {
            WebConfig config = null;
            String url = "";
            try {
                JSONObject jsonObject = new JSONObject(str);
                url = jsonObject.has("url") ? jsonObject.getString("url") : "";
                config = jsonObject.has("config") ? JsonUtils.fromJson(jsonObject.optString("config", ""), WebConfig.class) : null;
                if (TextUtils.isEmpty(url)) {
                    result_code = -100;
                } else {
                    BridgeWebActivity.start(url, config);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result_code = 400;
            }
        }
        if (callBackFunction != null) {
            callBackFunction.onCallBack(BridgeResult.resultOf(result_code));
        }
    }

    /**
     * The whole argument is parsed as the event; it must have a non-empty actionId, otherwise the
     * reply is -100 and nothing is sent.
     */
    @Override
    public void jsxStatistics(String str, CallBackFunction callBackFunction) {
        int result_code = 200;
        if (TextUtils.isEmpty(str)) {
            result_code = -100;
        } else {
            try {
                WlbEvent event = JsonUtils.fromJson(str, WlbEvent.class);
                if (event == null || TextUtils.isEmpty(event.getActionId())) {
                    result_code = -100;
                } else {
                    ServiceLocator.getStatisticsService().sendEvent(event);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result_code = 400;
            }
        }
        if (callBackFunction != null) {
            callBackFunction.onCallBack(BridgeResult.resultOf(result_code));
        }
    }

    /**
     * The parsed map goes to the main service unchecked; the reply is 200 unless parsing or
     * sending throws.
     */
    @Override
    public void jsxWxPay(String str, CallBackFunction callBackFunction) {
        int result_code = 200;
        try {
            InfoMap map = JsonUtils.fromJson(str, InfoMap.class);
            IMainService.opt().sendWxPayEvent(map);
        } catch (Exception e) {
            e.printStackTrace();
            result_code = 400;
        }
        if (callBackFunction != null) {
            callBackFunction.onCallBack(BridgeResult.resultOf(result_code));
        }
    }
}
