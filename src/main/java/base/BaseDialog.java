/*
 * Subclasses get getHostActivity(), which unwraps the context chain to its Activity. show() uses
 * that Activity to skip calls that come too late, and dismiss() wraps the platform call in a
 * try/catch, so late calls in an Activity's life do nothing instead of throwing.
 */
package base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 对话框基类: 宿主 Activity 已结束时不再显示, 关闭时忽略窗口已脱离的异常
 */
public class BaseDialog extends Dialog {

    public BaseDialog(@NonNull Context context) {
        super(context);
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public BaseDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Follows getBaseContext() through ContextWrapper layers, such as a theme wrapper, until an
     * Activity appears; a chain that ends in a non-wrapper context yields null.
     */
    protected Activity getHostActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public void show() {
        Activity activity = getHostActivity();
        // When no Activity is found, the dialog is shown as usual; the finishing check applies
        // only when a host exists.
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return;
        }
        super.show();
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            // 窗口已脱离
        }
    }
}
