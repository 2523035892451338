/*
 * Adds shared behaviour to a FragmentActivity: keyboard show/hide detection from the decor view's
 * layout passes, a loading dialog tied to the keep-screen-on window flag, an Android 8.0
 * orientation workaround for translucent or floating activities, exit transitions in finish, and
 * fragment add, replace and remove helpers that commit even after state is saved. The flags
 * keepScreenOn and observeKeyboard are read in onCreate, so a subclass must set them before that
 * runs. stateSaved is set in onSaveInstanceState and cleared in onResume, and it steers
 * onBackPressed. finish and onDestroy both hide the loading dialog through the UI thread. Fragment
 * helpers report through the empty hooks onFragmentTransactionDone and onFragmentRemoved.
 */
package com.lib.base.actiivty;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.AnimRes;
import androidx.annotation.AnimatorRes;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lib.base.R;
import com.lib.base.ui.fragment.BaseFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import dialog.LoadingDialog;

public class BaseActivity extends FragmentActivity {

    public boolean stateSaved = false;
    /**
     * When true, finish skips overridePendingTransition, so the default system transition is used.
     */
    public boolean noExitAnimation = false;
    /**
     * Set only after super.onDestroy returns; the isDestroyed override reports this field.
     */
    public boolean destroyed = false;
    /**
     * Read in onCreate before super.onCreate, and when the loading dialog is hidden to decide
     * whether the screen-on flag stays.
     */
    public boolean keepScreenOn = false;
    public boolean observeKeyboard = false;// 是否监听键盘的显示和隐藏
    /**
     * Guards addKeyboardListener so the layout listener is registered at most once per activity.
     */
    public boolean keyboardListenerAdded = false;
    public boolean keyboardVisible = false;
    /**
     * Reused by every layout pass instead of allocating a new Rect each time; created lazily on
     * the first pass.
     */
    public Rect visibleFrame = null;
    /**
     * Chooses the fade pair over the translate pair in finish; ignored when noExitAnimation is
     * true.
     */
    public boolean useFadeAnimation;
    /**
     * Non-null while a dialog is shown; toggleLoading reuses it, so repeated show requests open a
     * single dialog.
     */
    public LoadingDialog loadingDialog = null;

    public boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Passing false does nothing; it does not remove a listener added earlier.
     */
    public void enableKeyboardListener(boolean enable) {
        if (enable) {
            addKeyboardListener();
        }
    }

    public final void addKeyboardListener() {
        if (keyboardListenerAdded) {
            return;
        }
        try {
            Window window = getWindow();
            if (null == window)
                return;
            final View decorView = window.getDecorView();
            if (decorView == null) {
                return;
            }
            // Set only after the window and decor view are found, so an early call that returns
            // can be retried later.
            keyboardListenerAdded = true;
            decorView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {

                                @Override
                                public void onGlobalLayout() {
                                    if (null == visibleFrame) {
                                        visibleFrame = new Rect();
                                    }
                                    decorView.getWindowVisibleDisplayFrame(visibleFrame);
                                    // Pixel gap between the decor view's bottom and the visible
                                    // frame's bottom. Example: height 2340 and visible bottom 1500
                                    // give 840, which is over 200, so the keyboard counts as
                                    // shown; a gap of 130 counts as hidden.
                                    int viewDistanceToBottom = decorView.getHeight() - visibleFrame.bottom;
                                    boolean visible = viewDistanceToBottom > 200;
                                    // The callback fires only on a change, not on every layout
                                    // pass.
                                    if (visible != keyboardVisible) {
                                        keyboardVisible = visible;
                                        onKeyboardVisibilityChanged(keyboardVisible);
                                    }

                                }
                            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hook, called on the UI thread from the layout listener with the new visibility.
     */
    public void onKeyboardVisibilityChanged(boolean visible) {
    }

    public void setNoExitAnimation(boolean noExitAnimation) {
        this.noExitAnimation = noExitAnimation;
    }

    public void keepScreenOnFlag() {
        try {
            Window window = getWindow();
            if (window == null) {
                return;
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void clearKeepScreenOn() {
        try {
            Window window = getWindow();
            if (window == null) {
                return;
            }
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the UI thread so callers on any thread can toggle the dialog; finish and onDestroy
     * call it with false.
     */
    public void toggleLoadingOnUiThread(boolean show) {
        runOnUiThread(() -> toggleLoading(show));
    }

    private void toggleLoading(boolean show) {
        // Showing always adds the keep-screen-on flag; hiding clears it only when keepScreenOn was
        // not requested, so a screen that wants it stays on.
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.show(this);
            }
            keepScreenOnFlag();
        } else {
            if (null != loadingDialog) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (!keepScreenOn) {
                clearKeepScreenOn();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android 8.0 上透明或浮动的 Activity 不能指定屏幕方向
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O
                && isTranslucentOrFloating()) {
            // Done before super.onCreate so the cleared orientation is already in place when the
            // base onCreate runs.
            fixOrientation();
        }

        // Takes effect here only if the subclass set keepScreenOn before onCreate, for example in
        // a field initializer.
        if (keepScreenOn) {
            keepScreenOnFlag();
        }
        super.onCreate(savedInstanceState);
        if (observeKeyboard) {
            addKeyboardListener();
        }
    }

    /**
     * Reads Activity's private mActivityInfo field by reflection and sets its screenOrientation to
     * -1, the unspecified orientation. Returns true on success; on any reflection failure it
     * prints the error and returns false.
     */
    public final boolean fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo o = (ActivityInfo) field.get(this);
            o.screenOrientation = -1;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Any Throwable from the framework call is printed and swallowed, so callers never see an
        // orientation failure.
        try {
            // Android 8.0 上透明或浮动的 Activity 不设置屏幕方向
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O
                    && isTranslucentOrFloating()) {
                return;
            }
            super.setRequestedOrientation(requestedOrientation);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the internal Window styleable array by reflection, resolves it against this activity's
     * theme, and invokes ActivityInfo's hidden static isTranslucentOrFloating on the result. Any
     * failure leaves the answer false.
     */
    public final boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {

            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable")
                    .getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating",
                    TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            ta.recycle();
            m.setAccessible(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A Throwable from the framework save is swallowed so the activity keeps going.
        try {
            super.onSaveInstanceState(outState);
        } catch (Throwable e) {
        }
        // This is set even when super threw. It is cleared again in onResume; until then back
        // presses go straight to finish().
        stateSaved = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        stateSaved = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Hides the loading dialog before the framework teardown; destroyed is set only after
        // super returns.
        toggleLoadingOnUiThread(false);
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public void onBackPressed() {
        // Once state is saved, the back press goes straight to finish instead of the framework's
        // back handling.
        if (stateSaved) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reports this class's own flag, which is false until onDestroy has run super.onDestroy.
     */
    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void finish() {
        toggleLoadingOnUiThread(false);
        super.finish();
        // Runs after super.finish so the chosen pair replaces the default exit transition. The
        // translate pair is the default; useFadeAnimation switches to the fade pair.
        if (!noExitAnimation) {
            if (!useFadeAnimation) {
                overridePendingTransition(R.anim.translate_activity_in_anti, R.anim.translate_activity_out_anti);
            } else {
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

        }

    }

    @Override
    public void startActivity(Intent intent) {
        // Every Throwable, such as ActivityNotFoundException for an intent no activity matches, is
        // swallowed and the start is dropped silently.
        try {
            super.startActivity(intent);
        } catch (Throwable t) {
        }
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Returns null when the id is not found or when the lookup throws.
     */
    public <T extends View> T findViewSafely(@IdRes int id) {
        try {
            return super.findViewById(id);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The listener is set only when both the view and the listener are non-null; null is returned
     * on a miss or an exception.
     */
    public <T extends View> T findViewAndBindClick(@IdRes int id, View.OnClickListener listener) {
        try {
            T t = super.findViewById(id);
            if (null != t && null != listener) {
                t.setOnClickListener(listener);
            }
            return t;
        } catch (Exception e) {
            return null;
        }
    }

    public void addFragment(int container, Fragment fragment) {
        addFragmentWithTag(container, fragment, null);
    }

    /**
     * commitNowAllowingStateLoss runs the transaction synchronously and also after state is saved.
     * The hook runs only if the commit did not throw, and every Throwable is swallowed.
     */
    public void addFragmentWithTag(int container, Fragment fragment, String tag) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(container, fragment, tag);
            ft.commitNowAllowingStateLoss();
            onFragmentTransactionDone();
        } catch (Throwable t) {
        }
    }

    /**
     * @param container   container
     * @param fragment    fragment
     * @param tag         tag
     * @param enterAnim   在进入动画
     * @param outAnimator 退出动画
     */
    public void addFragmentWithAnimation(int container, Fragment fragment, String tag, @AnimRes int enterAnim, @AnimRes int outAnimator) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(enterAnim, outAnimator).add(container, fragment, tag);
            ft.commitNowAllowingStateLoss();
            onFragmentTransactionDone();
        } catch (Throwable t) {
        }
    }

    /**
     * Empty hook, called after each add or replace commit that did not throw.
     */
    public void onFragmentTransactionDone() {

    }

    public void replaceFragment(int container, Fragment fragment) {
        replaceFragmentWithTag(container, fragment, null);
    }

    /**
     * 替换fragment
     */
    public void replaceFragmentWithTag(int container, Fragment fragment, String tag) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Replace removes the fragments already in the container before adding the new one.
            ft.replace(container, fragment, tag);
            ft.commitNowAllowingStateLoss();
            onFragmentTransactionDone();
        } catch (Throwable t) {
        }
    }


    /**
     * 移除fragment
     */
    public void removeFragment(String tag, BaseFragment backStackFragment) {
        // An empty tag returns before any lookup, so backStackFragment is ignored and the hook is
        // not called.
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment;
        fragment = fragmentManager.findFragmentByTag(tag);
        if (null != fragment && fragment.isAdded()) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(fragment).commitAllowingStateLoss();
        } else if (null != backStackFragment && backStackFragment.isAdded()) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(backStackFragment).commitAllowingStateLoss();
        }
        // Runs even when nothing was removed, and before the asynchronous commitAllowingStateLoss
        // has executed the removal.
        onFragmentRemoved();
    }

    public void removeFragmentByTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (null != fragment && fragment.isAdded()) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(fragment).commitAllowingStateLoss();
        }
        // Called whether or not a fragment matched the tag.
        onFragmentRemoved();
    }

    /**
     * 带动画效果
     */
    public void removeFragmentByTagWithAnimation(String tag, @AnimRes @AnimatorRes int enterAnim, @AnimRes @AnimatorRes int exitAnim) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (null != fragment && fragment.isAdded()) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // For a removal, the exit animation plays on the fragment being removed.
            fragmentTransaction.setCustomAnimations(enterAnim, exitAnim).remove(fragment).commitAllowingStateLoss();
        }
        onFragmentRemoved();
    }

    public void removeFragmentWithAnimation(Fragment fragment, @AnimRes @AnimatorRes int enterAnim, @AnimRes @AnimatorRes int exitAnim) {
        if (null != fragment && fragment.isAdded()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(enterAnim, exitAnim).remove(fragment).commitAllowingStateLoss();
            // Unlike the tag-based variants, the hook runs only when a fragment was actually
            // removed.
            onFragmentRemoved();
        }
    }

    /**
     * Empty hook; most callers invoke it right after queuing a removal, before that removal
     * executes.
     */
    public void onFragmentRemoved() {

    }

    public void removeFragmentsByTags(String... tags) {
        if (null == tags || tags.length == 0) {
            return;
        }
        // Each matching tag gets its own transaction; tags that match nothing are skipped.
        for (String tag : tags) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = null;
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (null != fragment && fragment.isAdded()) {
                ft = fragmentManager.beginTransaction();
                ft.remove(fragment).commitAllowingStateLoss();
            }
        }
        // Called once after the loop, even if no tag matched.
        onFragmentRemoved();
    }


    /**
     * fragment 的返回监听
     */
    public interface FragmentListener {
        void dismissFragment();
    }


}
