/*
 * Serializable holder for the texts, links and placeholder strings used by the privacy policy and
 * user agreement prompts, with no behaviour of its own.
 */
package com.zendalor.core.permission;

import java.io.Serializable;

public class PolicyInfo implements Serializable {
    public String privacySummaryText;
    public String privacyPolicyText;
    public String userAgreementText;
    public String privacyPolicyLink;
    public String userAgreementLink;

    public String teenagerText;

    public String replaceHolder;
    public String appNameHolder;

    public String supplementText;
    public String retentionText;

    public String title;

    public String text;

}
