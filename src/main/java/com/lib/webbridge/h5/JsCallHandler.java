/*
 * Receives every call from H5 through one bridge handler. It parses the message JSON for a method
 * name and a params value, then routes the call by name to the matching IBridgeHandler method,
 * passing the params as raw text along with the callback. Replying is left to that handler method.
 * When no method can be found, the handler here answers with BridgeResult code -100 itself. This
 * covers unparsable input, an empty name, a null IBridgeHandler and an unmatched name.
 */
package com.lib.webbridge.h5;

import android.text.TextUtils;

import com.github.lzyzsd.jsbridge2.BridgeHandler;
import com.github.lzyzsd.jsbridge2.CallBackFunction;

import org.json.JSONObject;

import log.LogUtil;

/**
 * Description: H5 调用 Native 的统一入口 (jsCallJavaAllInOne)。
 * 消息为 {"method": 方法名, "params": 参数}，按方法名分发给 IBridgeHandler；参数以 JSON 文本传入。
 */
public class JsCallHandler implements BridgeHandler {
    public static final String TAG = "JsCallHandler";

    public final IBridgeHandler bridgeHandler;

    /**
     * The handler may be null; handler() checks for that before it dispatches.
     */
    public JsCallHandler(IBridgeHandler bridgeHandler) {
        this.bridgeHandler = bridgeHandler;
    }

    /**
     * Parsing and routing are split so that each failure path ends in a single fallback reply.
     */
    @Override
    public void handler(String data, CallBackFunction function) {
        LogUtil.d(TAG, "handler: " + data);
        String method = "";
        String params = "";
        // A parse failure is only printed. method then stays "", which leads to the -100 reply
        // below.
        try {
            JSONObject message = new JSONObject(data);
            method = message.optString(BridgeConstant.FIELD_METHOD, "");
            // An object params value becomes its JSON text and a string stays as written. A
            // missing value or JSON null leaves params as "".
            Object value = message.opt(BridgeConstant.FIELD_PARAMS);
            if (value != null && value != JSONObject.NULL) {
                params = value.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The order of the checks matters. The empty-name and null-handler checks come first, so
        // dispatch never switches on a null string or calls a null handler. A null callback gets
        // no reply at all.
        if (TextUtils.isEmpty(method) || bridgeHandler == null || !dispatch(method, params, function)) {
            if (function != null) {
                function.onCallBack(BridgeResult.resultOf(-100));
            }
        }
    }

    /**
     * 返回 false 表示没有该方法
     */
    public final boolean dispatch(String method, String params, CallBackFunction function) {
        // The caller must pass a non-null method and a non-null bridgeHandler; handler() makes
        // sure of both.
        IBridgeHandler h = bridgeHandler;
        // A string switch needs compile-time constant labels, so each MethodJsCallJava entry must
        // be a constant. Each matched case passes the params text and the callback on to its
        // handler method unchanged.
        switch (method) {
            case BridgeConstant.MethodJsCallJava.METHOD_ALI_PAY: h.jsxAliPay(params, function); break;
            case BridgeConstant.MethodJsCallJava.METHOD_WX_PAY: h.jsxWxPay(params, function); break;
            case BridgeConstant.MethodJsCallJava.METHOD_GET_LOGIN_STATE: h.jsxGetLoginState(params, function); break;
            case BridgeConstant.MethodJsCallJava.METHOD_CLOSE_AND_NEW_WINDOW: h.jsxCloseAndNewWindow(params, function); break;
            case BridgeConstant.MethodJsCallJava.METHOD_CLOSE_WINDOW: h.jsxCloseWindow(params, function); break;
            case BridgeConstant.MethodJsCallJava.METHOD_GET_APP_INFO: h.jsxGetAppInfo(params, function); break;
            case BridgeConstant.MethodJsCallJava.METHOD_NOTIFY_PAY_SUCCESS: h.jsxNotifyPaySuccess(params, function); break;
            case BridgeConstant.MethodJsCallJava.METHOD_GO_TO_LOGIN: h.jsxGoToLogin(params, function); break;
            case BridgeConstant.MethodJsCallJava.METHOD_GET_USER_INFO: h.jsxGetUserInfo(params, function); break;
            case BridgeConstant.MethodJsCallJava.METHOD_START_COMMON_WEB_ACTIVITY: h.jsxStartCommonWebActivity(params, function); break;
            case BridgeConstant.MethodJsCallJava.METHOD_OPEN_DEEP_LINK: h.jsxOpenDeepLink(params, function); break;
            case BridgeConstant.MethodJsCallJava.METHOD_REQUEST_APP_UPGRADE: h.jsxRequestAppUpgrade(params, function); break;
            case BridgeConstant.MethodJsCallJava.METHOD_GO_ROUTER: h.jsxGoRouter(params, function); break;
            // The app-data method name is routed to jsxGetDeviceData.
            case BridgeConstant.MethodJsCallJava.METHOD_GET_APP_DATA: h.jsxGetDeviceData(params, function); break;
            case BridgeConstant.MethodJsCallJava.METHOD_ON_NEED_INTERCEPT_BACK: h.jsxOnNeedInterceptBack(params, function); break;
            case BridgeConstant.MethodJsCallJava.METHOD_SET_ENABLE_REFRESH: h.jsxSetEnableRefresh(params, function); break;
            case BridgeConstant.MethodJsCallJava.METHOD_GET_HEADER_INFO: h.jsxGetHeaderInfo(params, function); break;
            case BridgeConstant.MethodJsCallJava.METHOD_IS_VISIBLE: h.jsxIsVisible(params, function); break;
            case BridgeConstant.MethodJsCallJava.METHOD_START_OTHER_APP: h.jsxStartApp(params, function); break;
            case BridgeConstant.MethodJsCallJava.METHOD_CAN_I_USE: h.jsxCanIUse(params, function); break;
            case BridgeConstant.MethodJsCallJava.METHOD_FORCE_LOAD: h.jsxForceLoad(params, function); break;
            case BridgeConstant.MethodJsCallJava.METHOD_GET_REPORT_INFO: h.jsxGetReportInfo(params, function); break;
            case BridgeConstant.MethodJsCallJava.METHOD_STATISTICS: h.jsxStatistics(params, function); break;
            case BridgeConstant.MethodJsCallJava.METHOD_QUERY_APP: h.jsxQueryApp(params, function); break;
            case BridgeConstant.MethodJsCallJava.METHOD_ENCRYPT_STRING: h.jsxEncryptString(params, function); break;
            case BridgeConstant.MethodJsCallJava.METHOD_DECRYPT_STRING: h.jsxDecryptString(params, function); break;
            case BridgeConstant.MethodJsCallJava.METHOD_SAVE_DATA: h.jsxSaveData(params, function); break;
            case BridgeConstant.MethodJsCallJava.METHOD_GET_DATA: h.jsxGetData(params, function); break;
            // This method name is matched by a literal instead of a BridgeConstant entry.
            case "jsx_goBack": h.jsxGoBack(params, function); break;
            // false makes handler() send the -100 reply.
            default: return false;
        }
        return true;
    }
}
