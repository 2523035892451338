/*
 * Holds the string codes for statistics events as constants in nested interfaces, grouped into
 * page locations, button categories, button positions, button actions and request outcomes.
 * Interface members are implicitly public static final, so each value is a compile-time constant.
 * The same literal can sit in more than one group, as "window" does in PageName and Type and
 * "close" in Position and ActionID, so a value alone does not tell its group. AdSource and Column
 * declare no values.
 */
package com.zendalor.constants;

public interface StatisticConst {
    interface PageName { // 页面位置
        String PAGE_WINDOW = "window"; // 弹窗
        String PAGE_START_PAGE = "startPage"; // 启动页

        String PAGE_HOME = "home";
        String PAGE_MINE = "mine";
        String PAGE_AUTO = "auto";
        String PAGE_PROMPT = "prompt";
        String PAGE_TOOL = "tool";
        String PAGE_LOGOUT = "logout";

        String PAGE_DESK = "desk";
        String PAGE_BUTTON = "button";
        String PAGE_DOCUMENT = "document";
        String PAGE_TEACH = "teach";
        String PAGE_TRY = "try";
    }

    interface Type { // 按钮类别
        String TYPE_LOGIN = "login"; // 登录
        String TYPE_TAB = "tab"; // 标签按钮
        String TYPE_VIP = "vip"; // 开通会员
        String TYPE_ADD = "add"; // 添加桌面
        String TYPE_WINDOW = "window"; // 弹窗
        String TYPE_BANNER = "banner"; // banner
        String TYPE_CUSTOMER = "customer"; // 客服
        String TYPE_SHARE = "share"; // 分享
        String TYPE_SETTING = "setting"; // 设置

        String TYPE_VIPICON = "vipicon";
        String TYPE_CUSTOMER_ICON = "customericon";
        String TYPE_YES = "yes";
    }

    interface Position { // 按钮位置
        String POS_CLOSE = "close";
        String POS_DOWNLOAD = "download";
        String POS_CALLCENTER = "callcenter";
    }

    interface AdSource { // 第三方广告来源
    }

    interface ActionID { // 按钮操作

        String ACTION_REQUEST = "request";
        String ACTION_OPEN = "open";

        String ACTION_CLICK = "click";
        String ACTION_SUCCESS = "success";
        String ACTION_FAIL = "fail";
        String ACTION_SHOW = "show";
        String ACTION_CLOSE = "close";
        String ACTION_CANCEL = "cancel";
    }

    interface Column { // 数据列
    }

    interface RequestType { // 接口请求
        /**
         * These two are upper-case strings, unlike the lower-case codes in every other group.
         */
        String REQUEST_TRUE = "TRUE";
        String REQUEST_FALSE = "FALSE";
    }
}
