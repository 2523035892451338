/*
 * Hosts one system permission request in a one-by-one window, so the caller needs no activity of
 * its own. start parks the listener in pendingListener and launches the activity, and startRequest
 * moves it into the instance and passes it this activity to request with. Both result callbacks
 * call finish, which posts a delayed runnable that delivers the stored results. onDestroy delivers
 * them if the runnable has not, and each path clears the listener, so the later one finds null.
 */
package com.galdetix.epermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.galdetix.epermission.callback.RequestListener;

import java.util.Arrays;

import app.util.Logger;
import app.util.ThreadUtil;
import util.SettingsLauncher;

/**
 * @desc 系统权限申请帮助类
 */
public class PermissionActivity extends Activity {
    /**
     * Holds at most one waiting request between start and onCreate, and startRequest clears it in
     * both branches.
     */
    public static RequestListener pendingListener;

    public RequestListener listener;
    public String[] permissions;
    public int[] grantResults;
    public Runnable finishRunnable;
    public boolean hasResumed;
    public boolean stopped;

    public static void start(Context context, RequestListener listener) {
        if (context != null && listener != null) {
            try {
                // A newer request replaces one that has not started yet, and the older listener
                // first receives null permissions and results.
                if (pendingListener != null) {
                    pendingListener.dispatchResult(null, null);
                }

                pendingListener = listener;
                Intent intent = new Intent(context, PermissionActivity.class);
                intent.addFlags(268435456);
                context.startActivity(intent);
            } catch (Exception e) {
                // If the activity cannot be started, the listener is answered at once with null
                // results and nothing stays pending.
                SettingsLauncher.onStartFailed(context);
                pendingListener = null;
                listener.dispatchResult(null, null);
            }

        }
    }

    public final void startRequest() {
        listener = pendingListener;
        if (listener != null) {
            Logger.verbose("startRequest");
            SettingsLauncher.onRequestStart(this);
            listener.requestPermission(this);
        } else {
            // Reached when the activity is created without a parked listener, and it closes at
            // once with nothing to deliver.
            SettingsLauncher.onEmptyRequest(this);
            finish();
        }

        pendingListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(17);
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.height = 1;
        params.width = 1;
        window.setAttributes(params);
        startRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ThreadUtil.removeCallbacks(finishRunnable);
        if (listener != null) {
            listener.dispatchResult(permissions, grantResults);
            listener = null;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed, so the activity closes only through finish after a result.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume only sets the flag, and every later resume is reported.
        if (hasResumed) {
            SettingsLauncher.onResumeAgain(this);
        }
        hasResumed = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // stopped is true between onStop and onStart, so the foreground notice goes out only when
        // the result arrives while the activity is started.
        if (!stopped){
            SettingsLauncher.onResultInForeground(this);
        }

        finish();
    }

    @Override
    public void finish() {
        // The isFinishing check keeps a second finish call from posting the runnable again, and
        // the runnable is created once and reused.
        if (!isFinishing()) {
            super.finish();
            if (finishRunnable == null) {
                finishRunnable = new Runnable() {
                    @Override
                    public void run() {
                        SettingsLauncher.onFinish(PermissionActivity.this);
                        if (getListener(PermissionActivity.this) != null) {
                            /*页面finish,调用申请回调*/
                            getListener(PermissionActivity.this).dispatchResult(getPermissions(PermissionActivity.this), getGrantResults(PermissionActivity.this));
                            setListener(PermissionActivity.this, null);
                        }
                    }
                };
            }

            // Results are delivered 500 ms after finish. onDestroy removes this runnable and
            // delivers them itself if it comes first.
            ThreadUtil.postDelayed(finishRunnable, 500L);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Stored for delivery in finish or onDestroy, and they stay null when the request ends
        // through onActivityResult instead.
        this.permissions = permissions;
        this.grantResults = grantResults;
        Logger.debug("onRequestPermissionsResult:" + Arrays.toString(grantResults));
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }

    public static RequestListener getListener(PermissionActivity requestFragment) {
        return requestFragment.listener;
    }

    public static RequestListener setListener(PermissionActivity activity, RequestListener requestListener) {
        activity.listener = requestListener;
        return requestListener;
    }

    public static String[] getPermissions(PermissionActivity requestFragment) {
        return requestFragment.permissions;
    }

    public static int[] getGrantResults(PermissionActivity requestFragment) {
        return requestFragment.grantResults;
    }
}
