package com.galdetix.permissionsdk.listener;

/**
 * 隐私弹框回调
 */
public interface OnPrivacyCallback {

    /**
     * 点击同意按钮
     */
    void onAgreeClick();

    /**
     * 保留弹框点击拒绝按钮
     */
    void onDisagreeClick();

    /**
     * 同意隐私政策和用户协议
     */
    void onPrivacyAndProtocolAgreed();

    /**
     * 点击隐私政策
     */
    void onPrivacyPolicyClick();

    /**
     * 点击用户协议
     */
    void onUserProtocolClick();

    /**
     * 点击青少年协议
     */
    void onTeenagerProtocolClick();

    /**
     * 点击隐私政策摘要
     */
    void onPrivacySummaryClick();

    /**
     * 弹框展示失败
     */
    void onError();
}
