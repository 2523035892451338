/*
 * Base dialog fragment that reads arguments in onCreate, inflates the subclass layout in
 * onCreateView and hands its root to initView, and styles the dialog window in onActivityCreated,
 * once the dialog exists. Window styling hides the system title divider, sets a dim amount of 0.5
 * and gives the window a transparent background. showChildFragment replaces a container with a
 * child dialog fragment, and isFragmentActive tells whether the fragment is still added, not
 * detached and not being removed.
 */
package app.ui.base;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * 基础DialogFragment封装
 *
 * 1，设置窗口暗色程度
 * 2，设置透明背景并隐藏标题分割线
 */
public abstract class BaseDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // readArguments runs only when arguments were set on the fragment.
        if (args != null) {
            readArguments(args);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getDialog returns null when the fragment is not showing a dialog; setupDialogWindow then
        // does nothing.
        Dialog dialog = getDialog();
        setupDialogWindow(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(getLayoutId(), container, false);
        initView(rootView);
        return rootView;
    }

    //--------------------------------------------------------------------------------

    /**
     * 获取通过Arguments传递的数据
     *
     * @param args 要获取的数据的Bundle
     */
    public void readArguments(@NonNull Bundle args) {
    }

    /**
     * 初始化Dialog的窗口部分
     *
     * @param dialog Dialog
     */
    public final void setupDialogWindow(Dialog dialog) {
        if (dialog != null) {
            // The divider is hidden before the window is styled; it is a separate view, so the
            // window settings alone would not remove it.
            hideTitleDivider(dialog);

            Window window = dialog.getWindow();
            if (window != null) {
                // 暗色程度
                window.setDimAmount(0.5f);
                // 透明背景
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    /**
     * 获取布局Id
     *
     * @return 布局Id
     */
    public abstract int getLayoutId();

    /**
     * 初始化视图
     *
     * @param view 布局根View，用于获取子View
     */
    public void initView(View view) {
    }

    //--------------------------------------------------------------------------------

    /**
     * 显示子碎片的快捷使用方法，用于自碎片可以在当前碎片上堆叠显示
     * @param containerId 容器Id
     * @param fragment 要展示的碎片
     */
    public final void showChildFragment(@IdRes int containerId, BaseDialogFragment fragment) {
        // Uses commit, which throws if called after the fragment's state has been saved.
        getChildFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    //--------------------------------------------------------------------------------

    /**
     * Hide title divider (system divider).
     */
    public final void hideTitleDivider(Dialog dialog) {
        try {
            if (dialog == null || dialog.getContext() == null) {
                return;
            }
            // Looks the system titleDivider id up by name; when no such view exists the result is
            // null and nothing is changed.
            View view = dialog.findViewById(dialog.getContext().getResources()
                    .getIdentifier("android:id/titleDivider", null, null));
            if (view != null) {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception ex) {
            // Any failure is only printed, leaving the dialog usable with the divider unchanged.
            ex.printStackTrace();
        }
    }

    //--------------------------------------------------------------------------------

    public boolean isFragmentActive() {
        // False once the fragment is detached or being removed, even while it is still added.
        return isAdded() && !isDetached() && !isRemoving();
    }
}
