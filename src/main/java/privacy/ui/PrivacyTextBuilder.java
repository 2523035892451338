/*
 * Builds the privacy dialog message as a SpannableStringBuilder with up to four clickable
 * agreement titles. The text comes from a string resource formatted with the app label, or from
 * the config's text when the config also gives a placeholder. Config values can also override the
 * link color and the title names. The placeholder occurrences are replaced in order by the policy,
 * user, teenager and summary titles. Each title found gets a PrivacyClickableSpan, which reports
 * taps to the listener when the listener is an InnerPrivacyCallback. Any failure is caught, and
 * the builder is returned as far as it got.
 */
package privacy.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.galdetix.permissionsdk.callback.InnerPrivacyCallback;
import com.galdetix.permissionsdk.listener.OnConfirmClickListener;

import privacy.dialog.PrivacyClickableSpan;
import privacy.model.PrivacyDialogConfig;

/**
 * 隐私弹窗文本构建
 */
public class PrivacyTextBuilder {

    /**
     * This is the default placeholder, used unless the config supplies both its own text and its
     * own placeholder.
     */
    public final static String PLACEHOLDER = "#HOLDER#";
    public final static String PRIVACY_POLICY_TITLE = "《示例隐私政策》";
    public final static String USER_AGREEMENT_TITLE = "《用户协议》";
    public final static String TEENAGER_PROTOCOL_TITLE = "《青少年信息保护协议》";
    public final static String PRIVACY_SUMMARY_TITLE = "《隐私政策摘要》";

    /**
     * 获取app名称（非包名）
     */
    public static String getAppName(Context context) {
        // Returns null for a null context, and also when the package lookup throws, because the
        // exception is caught below.
        if (null == context) {
            return null;
        }
        String result = null;
        String packageName = context.getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                result = String.valueOf(packageManager.getApplicationLabel(packageManager
                        .getApplicationInfo(packageName, 0)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 构建隐私政策弹窗的文本
     *
     * @param context  上下文
     * @param resId    资源id
     * @param config   配置实列
     * @param listener 监听回调
     * @return sb
     */
    public static SpannableStringBuilder buildPrivacyText(final Context context, int resId, final PrivacyDialogConfig config, final OnConfirmClickListener listener) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (null == context) {
            return sb;
        }
        InnerPrivacyCallback callback = null;
        if (listener instanceof InnerPrivacyCallback) {
            callback = (InnerPrivacyCallback) listener;
        }

        try {
            // The label is passed three times to fill up to three format arguments in the
            // resource; String formatting ignores extra arguments, and a null label is written as
            // "null". An unknown resId throws, and the method then returns an empty builder.
            String appName = getAppName(context);
            //获取字符串参数化的资源
            String content = context.getString(resId, appName, appName, appName);
            //隐私政策
            String privacyPolicyTitle = PRIVACY_POLICY_TITLE;
            //用户协议
            String userProtocol = USER_AGREEMENT_TITLE;
            //青少年协议
            String teenagerProtocol = TEENAGER_PROTOCOL_TITLE;
            //隐私政策摘要
            String privacySummary = PRIVACY_SUMMARY_TITLE;
            //字符串占位符
            String placeholder = PLACEHOLDER;
            //文本颜色设置
            int linkColor = Color.parseColor("#3097FD");
            if (null != config) {
                // Config text is used only together with a non-empty placeholder. If either is
                // empty, the resource text and "#HOLDER#" stay.
                if (!TextUtils.isEmpty(config.text) && !TextUtils.isEmpty(config.placeholder)) {
                    content = config.text;
                    placeholder = config.placeholder;
                }
                // A value of 0 means unset, so a config cannot pick the fully transparent color 0
                // and gets #3097FD instead.
                if (config.linkColor != 0) {
                    linkColor = config.linkColor;
                }
                if (!TextUtils.isEmpty(config.privacyPolicyTitle)) {
                    privacyPolicyTitle = config.privacyPolicyTitle;
                }
                if (!TextUtils.isEmpty(config.userAgreementTitle)) {
                    userProtocol = config.userAgreementTitle;
                }
                if (!TextUtils.isEmpty(config.teenagerTitle)) {
                    teenagerProtocol = config.teenagerTitle;
                }
                if (!TextUtils.isEmpty(config.privacySummaryTitle)) {
                    privacySummary = config.privacySummaryTitle;
                }
            }

            //将占位符替换为隐私政策名
            if (content.indexOf(placeholder) != -1) {
                // The n-th placeholder receives the n-th title: policy, user, teenager, then
                // summary. The placeholder and the title are quoted, so both are used as plain
                // text.
                content = content.replaceFirst(Pattern.quote(placeholder), Matcher.quoteReplacement(privacyPolicyTitle));
            }
            // indexOf finds the first occurrence of the title anywhere in the text. A title
            // already written earlier in the text gets the span there, and a title present without
            // any placeholder is still linked.
            int start1 = content.indexOf(privacyPolicyTitle);
            //将占位符替换为用户协议
            if (content.indexOf(placeholder) != -1) {
                // Only a placeholder left over from the previous step is replaced here. With a
                // single placeholder, only the policy title is inserted, and the user title is
                // linked only if the text already contains it.
                content = content.replaceFirst(Pattern.quote(placeholder), Matcher.quoteReplacement(userProtocol));
            }
            int start2 = content.indexOf(userProtocol);
            //将占位符替换为青少年协议
            if (content.indexOf(placeholder) != -1) {
                content = content.replaceFirst(Pattern.quote(placeholder), Matcher.quoteReplacement(teenagerProtocol));
            }
            int start3 = content.indexOf(teenagerProtocol);
            //将占位符替换为隐私政策摘要
            if (content.indexOf(placeholder) != -1) {
                // Each replaceFirst consumes one placeholder, so a fifth or later placeholder
                // stays in the text unchanged.
                content = content.replaceFirst(Pattern.quote(placeholder), Matcher.quoteReplacement(privacySummary));
            }
            int start4 = content.indexOf(privacySummary);

            // Worked example with the default titles: "Read #HOLDER# and #HOLDER#." becomes "Read
            // 《示例隐私政策》 and 《用户协议》.". Here start1 is 5 and start2 is 18, so the spans cover 5 to 13
            // and 18 to 24. start3 and start4 are -1 and add no span.
            sb.append(content);
            if (start1 != -1) {
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge of the title
                // outside the link.
                sb.setSpan(new PrivacyClickableSpan(PrivacyClickableSpan.TYPE_PRIVACY_POLICY, linkColor, callback), start1, start1 + privacyPolicyTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (start2 != -1) {
                sb.setSpan(new PrivacyClickableSpan(PrivacyClickableSpan.TYPE_USER_PROTOCOL, linkColor, callback), start2, start2 + userProtocol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (start3 != -1) {
                sb.setSpan(new PrivacyClickableSpan(PrivacyClickableSpan.TYPE_TEENAGER_PROTOCOL, linkColor, callback), start3, start3 + teenagerProtocol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (start4 != -1) {
                sb.setSpan(new PrivacyClickableSpan(PrivacyClickableSpan.TYPE_PRIVACY_SUMMARY, linkColor, callback), start4, start4 + privacySummary.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sb;
    }
}
