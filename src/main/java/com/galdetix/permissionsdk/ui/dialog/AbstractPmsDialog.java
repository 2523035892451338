/*
 * Base DialogFragment for permission dialogs that inflates a subclass layout, styles the window
 * and wires the positive and negative views to listeners. Android drives the order: onCreateView
 * inflates getLayoutId(), onViewCreated marks viewCreated and calls OooO0oO, which hands off to
 * initViews, and onActivityCreated then styles the window, calls onDialogReady, blocks cancelling
 * and attaches click handlers. On each click both confirmClickListener and
 * deprecatedConfirmListener are notified, the former first. The viewCreated flag is cleared on
 * dismiss and destroy, and a dialog recreated from saved state closes itself instead of
 * reappearing.
 */
package com.galdetix.permissionsdk.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.galdetix.epermission.R;
import com.galdetix.permissionsdk.listener.OnConfirmClickListener;
import com.galdetix.permissionsdk.listener.OnLimitClickListener;

import clicklimit.ClickLimitWrapper;
import privacy.model.DialogContentConfig;
import app.util.Logger;

/**
 * 权限弹框基类,负责将通用的view和回调抽象
 */
public abstract class AbstractPmsDialog extends DialogFragment {
    /**
     * 已废弃，请使用setConfirmClickListener设置的监听器
     */
    @Deprecated
    public OnConfirmClickListener deprecatedConfirmListener = null;
    @Deprecated
    public DialogContentConfig defaultConfig = null;

    public static final int STATE_HIDDEN = 0;
    public static final int STATE_SHOWN = 1;
    public OnConfirmClickListener confirmClickListener;
    public boolean viewCreated = false;

    /**
     * 获取layout id
     */
    public int getLayoutId() {
        // The default delegates to OooO0o, which returns 0, so a subclass must override this or
        // OooO0o for onCreateView to inflate a real layout.
        return OooO0o();
    }

    /**
     * 显示前通用配置
     */
    public void onDialogReady(@NonNull Dialog dialog) {

    }

    /**
     * 初始化view
     */
    public void initViews(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
    }

    /**
     * 获取正向按钮
     */
    public View getPositiveView() {
        // The default delegates to OooO0OO, which returns null; when the result is null,
        // onActivityCreated attaches no positive handler.
        return OooO0OO();
    }

    /**
     * 获取负向按钮
     */
    public View getNegativeView() {
        // The default delegates to OooO0O0(), which returns null, so no negative handler is
        // attached unless a subclass returns a view.
        return OooO0O0();
    }

    /**
     * Obfuscated names, kept as the subclasses outside this SDK override and read them: OooO0o is
     * getLayoutId, OooO0OO getPositiveView, OooO0O0() getNegativeView, OooO0oO initViews, and the
     * field OooO0O0 is deprecatedConfirmListener.
     */
    public OnConfirmClickListener OooO0O0 = null;

    public int OooO0o() {
        return 0;
    }

    public View OooO0OO() {
        return null;
    }

    public View OooO0O0() {
        return null;
    }

    public void OooO0oO(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        // The field is refreshed from deprecatedConfirmListener on each view creation, before
        // initViews runs; a later assignment to deprecatedConfirmListener is not copied until the
        // view is created again.
        OooO0O0 = deprecatedConfirmListener;
        initViews(rootView, savedInstanceState);
    }

    /**
     * True from onViewCreated until the next dismiss, dismissAllowingStateLoss or onDestroy.
     */
    public boolean isViewCreated() {
        return viewCreated;
    }

    public boolean isShowing() {
        Dialog dialog = getDialog();
        // Returns false before the fragment has a dialog and after it is gone, so it can be called
        // at any lifecycle point.
        return dialog != null && dialog.isShowing();
    }

    /**
     * 配置
     */
    public final void applyDialogStyle(Dialog dialog) {
        if (dialog != null) {
            hideTitleDivider(dialog);
            Window window = dialog.getWindow();
            if (window != null) {
                // The background behind is dimmed to half strength, and the transparent
                // ColorDrawable lets the layout's own background show; the width comes from the
                // pms_dialog_width dimension and the height wraps the content.
                window.setDimAmount(0.5f);
                window.setBackgroundDrawable(new ColorDrawable(0));
                int width = (int) getResources().getDimension(R.dimen.pms_dialog_width);
                window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    public final void hideTitleDivider(Dialog dialog) {
        try {
            if (dialog != null && dialog.getContext() != null) {
                // The platform title divider is looked up by name at runtime; a missing divider
                // leaves nothing to recolor, and any exception is printed and swallowed so styling
                // never stops the dialog from showing.
                int dividerId = dialog.getContext().getResources().getIdentifier(
                        "android:id/titleDivider", null, null);
                View divider = dialog.findViewById(dividerId);
                if (divider != null) {
                    divider.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void configureDialogCancel(Dialog dialog) {
        if (dialog != null) {
            // Back presses and outside taps cannot close the dialog, which leaves the negative
            // view's handler as the in-dialog way to close it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * 设置dialog监听器
     */
    public void setConfirmClickListener(OnConfirmClickListener confirmClickListener) {
        this.confirmClickListener = confirmClickListener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        viewCreated = false;
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        viewCreated = false;
    }

    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        // The style is applied first, then the subclass hook, then the cancel rules, so
        // onDialogReady cannot undo the non-cancelable setting.
        if (dialog != null) {
            applyDialogStyle(dialog);
            onDialogReady(dialog);
            configureDialogCancel(dialog);
        }

        // These views are read after onViewCreated has run initViews, so overrides that return
        // fields bound there are already set.
        View positiveView = getPositiveView();
        View negativeView = getNegativeView();
        if (positiveView != null) {
            // The positive handler only notifies the listeners and leaves dismissing to them.
            positiveView.setOnClickListener(new ClickLimitWrapper(new OnLimitClickListener() {
                @Override
                public void onClick(View v) {
                    if (getConfirmClickListener(AbstractPmsDialog.this) != null) {
                        getConfirmClickListener(AbstractPmsDialog.this).onPositiveClick(v);
                    }
                    if (deprecatedConfirmListener != null) {
                        deprecatedConfirmListener.onPositiveClick(v);
                    }
                }
            }));
        }

        if (negativeView != null) {
            negativeView.setOnClickListener(new ClickLimitWrapper(new OnLimitClickListener() {
                @Override
                public void onClick(View v) {
                    if (getConfirmClickListener(AbstractPmsDialog.this) != null) {
                        getConfirmClickListener(AbstractPmsDialog.this).onNegativeClick(v);
                    }
                    if (deprecatedConfirmListener != null) {
                        deprecatedConfirmListener.onNegativeClick(v);
                    }
                    // Dismisses only after both listeners have run, so they still see the dialog
                    // attached.
                    AbstractPmsDialog.this.dismiss();
                }
            }));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment adds the returned view to the dialog
        // itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewCreated = false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Marks the saved bundle so that onViewStateRestored can tell a recreated dialog from a
        // fresh one.
        outState.putBoolean("isRestored", true);
        super.onSaveInstanceState(outState);
        Logger.log("onSaveInstanceState " + this.getClass().getSimpleName());
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        OooO0oO(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A fresh show passes a null bundle and is left alone; only a recreated instance, for
        // example after rotation, finds isRestored true and closes itself, using the state-loss
        // variant because this runs during restore.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("isRestored")) {
                try {
                    // 从保存状态恢复时直接关闭弹框
                    dismissAllowingStateLoss();
                    Logger.log("onViewStateRestored dismissAllowingStateLoss " + this.getClass().getSimpleName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The click handlers read the field through this accessor at click time, so a listener set
     * after onActivityCreated is still used.
     */
    public static OnConfirmClickListener getConfirmClickListener(AbstractPmsDialog pmsDialog) {
        return pmsDialog.confirmClickListener;
    }
}
