// Stand-in for the 2345 user center SDK (com.usercenter2345): SDK configuration, kept as given.
package com.usercenter2345.config;

import com.usercenter2345.library1.model.UcLoginType;

import java.util.List;

public class UcDefaultConfig {

    public static class UiOption {
        private int buttonTextColor;
        private boolean needLoginBackIcon;
        private boolean titleAlignLeft;

        public UiOption setButtonTextColor(int color) {
            this.buttonTextColor = color;
            return this;
        }

        public UiOption setNeedLoginBackIcon(boolean need) {
            this.needLoginBackIcon = need;
            return this;
        }

        public UiOption setTitleAlignLeft(boolean alignLeft) {
            this.titleAlignLeft = alignLeft;
            return this;
        }
    }

    private String mid;
    private String aesKey;
    private String aesIv;
    private String signKey;
    private String phone;
    private String syncCode;
    private String fp;
    private String ticket;
    private UiOption uiOption;
    private String appChannel;
    private boolean logEnable;
    private boolean fastVerifyEnable;
    private boolean needRequestPermission;
    private List<UcLoginType> loginTypes;
    private String weChatId;
    private boolean autoRequest;

    public UcDefaultConfig setUserCenterInfo(String mid, String aesKey, String aesIv, String signKey) {
        this.mid = mid;
        this.aesKey = aesKey;
        this.aesIv = aesIv;
        this.signKey = signKey;
        return this;
    }

    public UcDefaultConfig setUserInfoV4(String phone, String syncCode, String fp, String ticket) {
        this.phone = phone;
        this.syncCode = syncCode;
        this.fp = fp;
        this.ticket = ticket;
        return this;
    }

    public UcDefaultConfig setUiOptions(UiOption option) {
        this.uiOption = option;
        return this;
    }

    public UcDefaultConfig setAppChannel(String channel) {
        this.appChannel = channel;
        return this;
    }

    public UcDefaultConfig setLogEnable(boolean enable) {
        this.logEnable = enable;
        return this;
    }

    public UcDefaultConfig setFastVerifyEnable(boolean enable) {
        this.fastVerifyEnable = enable;
        return this;
    }

    public UcDefaultConfig setNeedRequestPermission(boolean need) {
        this.needRequestPermission = need;
        return this;
    }

    public UcDefaultConfig setLoginType(List<UcLoginType> types) {
        this.loginTypes = types;
        return this;
    }

    public UcDefaultConfig setWeChatId(String weChatId) {
        this.weChatId = weChatId;
        return this;
    }

    public UcDefaultConfig setAutoRequest(boolean autoRequest) {
        this.autoRequest = autoRequest;
        return this;
    }
}
