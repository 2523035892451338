/*
 * Declares the set of calls the web page can make into native code. Each call receives the page's
 * raw parameter string and replies through the given CallBackFunction, so each implementation
 * parses its own input and answers asynchronously.
 */
package com.lib.webbridge.h5;

import com.github.lzyzsd.jsbridge2.CallBackFunction;

/**
 * A plain interface with no default methods, so adding a call here obliges every implementing
 * class to provide it.
 */
public interface IBridgeHandler {
    void jsxGetReportInfo(String params, CallBackFunction callback);

    void jsxStatistics(String params, CallBackFunction callback);

    void jsxGetHeaderInfo(String params, CallBackFunction callback);

    void jsxGetDeviceData(String params, CallBackFunction callback);

    void jsxGetData(String params, CallBackFunction callback);

    void jsxSaveData(String params, CallBackFunction callback);

    void jsxGetUserInfo(String params, CallBackFunction callback);

    void jsxGetLoginState(String params, CallBackFunction callback);

    void jsxCanIUse(String params, CallBackFunction callback);

    void jsxQueryApp(String params, CallBackFunction callback);

    void jsxStartApp(String params, CallBackFunction callback);

    void jsxOnNeedInterceptBack(String params, CallBackFunction callback);

    void jsxCloseAndNewWindow(String params, CallBackFunction callback);

    void jsxGoBack(String params, CallBackFunction callback);

    void jsxSetEnableRefresh(String params, CallBackFunction callback);

    void jsxGoToLogin(String params, CallBackFunction callback);

    void jsxForceLoad(String params, CallBackFunction callback);

    void jsxRequestAppUpgrade(String params, CallBackFunction callback);

    void jsxEncryptString(String params, CallBackFunction callback);

    void jsxDecryptString(String params, CallBackFunction callback);

    void jsxNotifyPaySuccess(String params, CallBackFunction callback);

    void jsxGetAppInfo(String params, CallBackFunction callback);

    void jsxIsVisible(String params, CallBackFunction callback);

    void jsxGoRouter(String params, CallBackFunction callback);

    void jsxAliPay(String params, CallBackFunction callback);

    void jsxOpenDeepLink(String params, CallBackFunction callback);

    void jsxStartCommonWebActivity(String params, CallBackFunction callback);

    void jsxWxPay(String params, CallBackFunction callback);

    void jsxCloseWindow(String params, CallBackFunction callback);
}
