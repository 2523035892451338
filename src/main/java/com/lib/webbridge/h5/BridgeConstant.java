/*
 * Holds the constants shared by the H5 bridge: call names going from H5 into native, call names
 * going from native into H5, field key strings, and int codes for visibility and for where a back
 * press came from. Every member of this interface is implicitly public static final, so callers
 * read the values without an instance.
 */
package com.lib.webbridge.h5;

/**
 * Description: 常量类
 */
public interface BridgeConstant {

    String MMKV_BRIDGE_H5 = "BridgeH5";

    /**
     * Call names for H5 invoking native code; every value here starts with the jsx_ prefix.
     */
    interface MethodJsCallJava {
        String METHOD_ALI_PAY = "jsx_aliPay";                           // 调用支付宝的方法名

        String METHOD_WX_PAY = "jsx_wxPay";                             // 调用微信支付的方法名

        String METHOD_GET_LOGIN_STATE = "jsx_getLoginState";            // 获取用户登录态的方法名

        String METHOD_CLOSE_AND_NEW_WINDOW = "jsx_closeAndNewWindow";   // 关闭并开启新窗口

        String METHOD_CLOSE_WINDOW = "jsx_closeWindow";

        String METHOD_GET_APP_INFO = "jsx_getAppInfo";

        String METHOD_NOTIFY_PAY_SUCCESS = "jsx_notifyPaySuccess";      // 通知支付成功

        String METHOD_GO_TO_LOGIN = "jsx_goToLogin";

        String METHOD_GET_USER_INFO = "jsx_getUserInfo";

        String METHOD_START_COMMON_WEB_ACTIVITY = "jsx_startCommonWebActivity"; // 打开一个H5页面

        String METHOD_OPEN_DEEP_LINK = "jsx_openDeepLink";              // 打开原生App内部页面链接

        String METHOD_REQUEST_APP_UPGRADE = "jsx_requestAppUpgrade";    // 调用App升级入口

        String METHOD_GO_ROUTER = "jsx_goRouter";                       // 调用ARouter路由

        /**
         * The constant is named GET_APP_DATA, but the string it supplies is jsx_getDeviceData.
         */
        String METHOD_GET_APP_DATA = "jsx_getDeviceData";

        String METHOD_ON_NEED_INTERCEPT_BACK = "jsx_onNeedInterceptBack"; // 是否拦截返回

        String METHOD_SET_ENABLE_REFRESH = "jsx_setEnableRefresh";          // 设置是否启用下拉刷新

        String METHOD_GET_HEADER_INFO = "jsx_getHeaderInfo";

        String METHOD_IS_VISIBLE = "jsx_isVisible";

        String METHOD_START_OTHER_APP = "jsx_startApp";                 // 启动指定的APP

        String METHOD_CAN_I_USE = "jsx_canIUse";                       // H5判断是否可以调用某个指定的Native接口

        String METHOD_FORCE_LOAD = "jsx_forceLoad";                     // 强制H5刷新当前页面资源

        String METHOD_GET_REPORT_INFO = "jsx_getReportInfo";

        String METHOD_STATISTICS = "jsx_statistics";                    // 代理上报H5信息

        String METHOD_QUERY_APP = "jsx_queryApp";                       // 查询某个APP是否被安装

        String METHOD_ENCRYPT_STRING = "jsx_encryptString";             // 对字符串进行加密

        String METHOD_DECRYPT_STRING = "jsx_decryptString";             // 对字符串进行解密

        String METHOD_SAVE_DATA = "jsx_saveData";                       // 存储数据到Native的MMKV中

        String METHOD_GET_DATA = "jsx_getData";                         // 获取本地存储的数据
    }

    /**
     * Call names for native code invoking H5; these values also start with jsx_.
     */
    interface MethodJavaCallJs {
        String METHOD_INIT_PAGE_X = "jsx_initPage";                     // H5页面初始化接口

        String METHOD_ON_PAGE_EXPOSED = "jsx_onPageExposed";            // 页面即将展示

        String METHOD_ON_VISIBILITY_CHANGED = "jsx_onVisibilityChanged";

        String METHOD_ON_LOGIN_CHANGED = "jsx_onLoginChanged";          // Native通知登录状态变化

        String METHOD_ON_ALI_PAY_RESPONSE = "jsx_onAliPayResponse";     // 通知前端支付宝支付结果

        String METHOD_ON_WX_PAY_RESPONSE = "jsx_onWxPayResponse";       // 通知前端微信支付结果

        String METHOD_BACK_HANDLE = "jsx_backHandle";                   // 返回键事件被H5拦截的回调

        String METHOD_ON_PULL_REFRESH = "jsx_onPullRefresh";            // 下拉刷新事件回调
    }

    // JSX Bridge 的核心字段
    String HANDLER_NAME = "jsCallJavaAllInOne";                         // 与H5交互核心方法名
    /**
     * Field key strings, unlike the call names, carry no jsx_ prefix.
     */
    String FIELD_ENCRYPT_TEXT = "encryptText";
    String FIELD_PLAIN_TEXT = "plainText";
    String FIELD_CODE = "code";                                         // 响应值的字段名
    String FIELD_CONFIG = "config";
    String FIELD_URL = "url";                                           // 链接的字段名
    String FIELD_NEED_INTERCEPT = "needIntercept";                      // 是否需要拦截返回的字段名
    String FIELD_DATA = "data";
    String FIELD_KEY = "key";
    String FIELD_VALUE = "value";
    String FIELD_PARAMS = "params";                                     // 方法入参的字段名
    String FIELD_DEEP_LINK = "deepLink";                                // Deep Link 的字段名
    String FIELD_METHOD = "method";                                     // 方法名称字段
    String FIELD_ENABLE_REFRESH = "enableRefresh";                      // 是否启用下拉刷新的字段名
    String FIELD_BG_REFRESH_COLOR = "bgRefreshColor";                   // 下拉刷新背景色的字段名
    String FIELD_REFRESH_BALL_COLOR = "refreshBallColor";               // 下拉刷新Header中小球颜色字段名

    /**
     * Visibility is carried as an int pair, 1 and 0, rather than a boolean.
     */
    int IS_VISIBLE = 1;                                                 // 客户端展示状态，已展示在前台
    int IS_NOT_VISIBLE = 0;                                             // 客户端展示状态，退居后台

    /**
     * Back-press source codes run from 1 to 3; BridgeWebActivity.onBackPressed passes
     * BACK_FROM_SYSTEM to the fragment's handleBack.
     */
    int BACK_FROM_SYSTEM = 1;                                           // 通过系统物理按钮或者手势返回键返回
    int BACK_FROM_TITLE_BAR = 2;                                        // 点击自绘标题栏左上角返回按钮返回
    int BACK_FROM_H5 = 3;                                               // 点击H5标题栏返回按钮触发返回

}
