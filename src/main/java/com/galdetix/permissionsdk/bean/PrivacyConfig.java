/*
 * Holds privacy dialog options: a force-show flag, an update flag and two PrivacyDialogConfig UI
 * configs.
 */
package com.galdetix.permissionsdk.bean;

import privacy.model.PrivacyDialogConfig;

/**
 * 隐私ui配置
 */
public class PrivacyConfig {
    //是否强制显示
    public boolean forceShow;
    public boolean userFromUpdateShow;
    public PrivacyDialogConfig privacyUIConfig;
    public PrivacyDialogConfig privacyWarningUIConfig;
}
