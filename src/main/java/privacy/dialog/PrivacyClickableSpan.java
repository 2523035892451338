/*
 * Marks one agreement title inside the privacy dialog text and, when tapped, calls the
 * InnerPrivacyCallback method that matches its type. PrivacyTextBuilder creates one span for each
 * title it finds, and every span gets the same link color and callback.
 */
package privacy.dialog;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.galdetix.permissionsdk.callback.InnerPrivacyCallback;

/**
 * 隐私弹窗文本中协议链接（隐私政策、用户协议、青少年协议、隐私政策摘要）的点击处理
 */

public class PrivacyClickableSpan extends ClickableSpan {
    public final static int TYPE_PRIVACY_POLICY = 0;
    public final static int TYPE_USER_PROTOCOL = 1;
    public final static int TYPE_TEENAGER_PROTOCOL = 2;
    public final static int TYPE_PRIVACY_SUMMARY = 3;
    public int type;
    public int color;
    public InnerPrivacyCallback callback;
    /**
     * This is kept per span, so the 800 ms window applies to each link separately. Starting at 0
     * lets the first tap always pass.
     */
    public long lastClickTime = 0;

    public PrivacyClickableSpan(int type, int color, InnerPrivacyCallback callback) {
        this.type = type;
        this.color = color;
        this.callback = callback;
    }

    @Override
    public void onClick(@NonNull View widget) {
        long currentClickTime = System.currentTimeMillis();
        // 800ms 内的重复点击忽略
        if (currentClickTime - lastClickTime < 800) {
            return;
        }
        lastClickTime = currentClickTime;
        // A type other than the four constants, or a null callback, makes the tap do nothing,
        // though the click time is still recorded.
        if (type == TYPE_PRIVACY_POLICY) {
            if (null != callback) {
                callback.onPrivacyPolicyClick();
            }
        } else if (type == TYPE_USER_PROTOCOL) {
            if (null != callback) {
                callback.onUserProtocolClick();
            }
        } else if (type == TYPE_TEENAGER_PROTOCOL) {
            if (null != callback) {
                callback.onTeenagerProtocolClick();
            }
        } else if (type == TYPE_PRIVACY_SUMMARY) {
            if (null != callback) {
                callback.onPrivacySummaryClick();
            }
        }
    }

    /**
     * Only the color is set and super is not called, so the link is drawn without the underline
     * ClickableSpan adds by default.
     */
    @Override
    public void updateDrawState(@NonNull TextPaint textPaint) {
        textPaint.setColor(color);
    }
}
