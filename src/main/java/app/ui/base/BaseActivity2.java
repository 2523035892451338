/*
 * Base activity whose onCreate applies the ThemeManager theme and status bar style, sets the
 * subclass layout, passes intent extras to handleExtras and then calls initViews, in that order.
 * Subclasses supply getLayoutId and initViews. A main-looper Handler lets subclasses post work to
 * the UI thread until onDestroy clears and drops it, after which post and postDelayed do nothing.
 * Fragment replacement goes through one helper that commits allowing state loss.
 */
package app.ui.base;

import theme.ThemeManager;

import util.StatusBarUtils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * 基础Activity封装
 * <p>
 * 1，使用 Handler 在主线程处理异步任务
 * 2，封装 调色 逻辑
 * 3，开放子类方法，用于初始化数据
 */
public abstract class BaseActivity2 extends FragmentActivity {

    // 主线程 消息处理器
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the window and views created afterwards
        // pick it up.
        setTheme(ThemeManager.getInstance().getTheme());
        super.onCreate(savedInstanceState);
        applyStatusBar();
        // Returning -1 from getLayoutId skips setContentView, leaving the content to the subclass.
        if (getLayoutId() != -1) {
            setContentView(getLayoutId());
        }
        // Extras are handled before initViews so views can be set up from the passed data; with no
        // extras handleExtras is not called at all.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            handleExtras(args);
        }
        initViews();
    }

    /**
     * 封装 调色 逻辑
     */
    public void applyStatusBar() {
        // The bar is made translucent first, then its icon style follows the theme's dark mode
        // flag.
        StatusBarUtils.setTranslucent(this);
        // 按当前主题是否为暗色设置 status bar
        StatusBarUtils.setDarkMode(this, ThemeManager.getInstance().isDarkMode());
    }

    //--------------------------------------------------------------------------------

    /**
     * 获取布局Id
     *
     * @return 布局Id
     */
    @LayoutRes
    public abstract int getLayoutId();

    /**
     * 获取通过Intent传递的数据
     * 这个方法专门用于获取数据，不夹杂其它逻辑
     *
     * @param args 要获取的数据的Bundle
     */
    public void handleExtras(@NonNull Bundle args) {
    }

    /**
     * 初始化视图，这里使用的逻辑，不夹杂其它数据
     */
    public abstract void initViews();

    //--------------------------------------------------------------------------------

    /**
     * 在主线程延迟执行
     *
     * @param task        任务
     * @param delayMillis 延迟时间
     */
    public void postDelayed(Runnable task, long delayMillis) {
        // mainHandler is null after onDestroy, so tasks posted later are dropped without error.
        if (mainHandler != null) {
            mainHandler.postDelayed(task, delayMillis);
        }
    }

    /**
     * 在主线程执行
     *
     * @param task 任务
     */
    public void post(Runnable task) {
        if (mainHandler != null) {
            mainHandler.post(task);
        }
    }

    //--------------------------------------------------------------------------------

    /**
     * 替换指定容器内的碎片
     *
     * @param fragment    新碎片
     * @param containerId 碎片容器Id
     */
    public void replaceFragment(Fragment fragment, @IdRes int containerId) {
        // Replaces without adding to the back stack, so pressing back does not restore the old
        // fragment.
        replaceFragmentInternal(fragment, containerId, false);
    }

    /**
     * 替换指定容器内的碎片
     *
     * @param fragment         新碎片
     * @param containerId      碎片容器Id
     * @param addedToBackStack 是否加入回退栈
     */
    public void replaceFragmentInternal(Fragment fragment, @IdRes int containerId, boolean addedToBackStack) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(containerId, fragment);
            if (addedToBackStack) {
                // A null name adds an unnamed back stack entry, so back undoes this replacement.
                ft.addToBackStack(null);
            }
            // commitAllowingStateLoss lets the replace go through even after state was saved, at
            // the cost that the change may be lost if the activity is later restored.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            // Failures are only printed, so callers cannot tell whether the fragment was shown.
            e.printStackTrace();
        }
    }

    //--------------------------------------------------------------------------------

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mainHandler != null) {
            // Removing every callback and message stops delayed tasks from running against the
            // destroyed activity; nulling the field then turns later posts into no-ops.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
    }
}
