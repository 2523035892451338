/*
 * Keeps the app running after main-thread exceptions: a message posted to the main looper calls
 * Looper.loop() itself inside a try/catch in an endless loop, so a throwing message lands in the
 * catch and the nested loop restarts. The static handler gets the first look at each error; if it
 * declines and isIgnorableCrash matches, the process exits after 100 ms. Install the handler with
 * setExceptionHandler and call guardMainLooper once.
 */
package com.zendalor.os.crash;

import android.os.Handler;
import android.os.Looper;
import android.view.InflateException;

import androidx.annotation.NonNull;

import task.TaskScheduler;

/**
 * 目前只是去接管主线
 */

public class CrashInterceptor {
    /**
     * Static, so there is one per process; null means every error goes straight to the exit check.
     */
    public static UnCaughtExceptionHandler exceptionHandler;

    public interface UnCaughtExceptionHandler {

        /**
         * 外部捕获异常  只捕获 MainLooper 异常
         *
         * @return 是否已经处理 true 已经处理,false为未处理
         */
        boolean onHandleException(@NonNull Throwable throwable);
    }

    /**
     * 是否为需要退出进程的异常
     */
    public static boolean isIgnorableCrash(Throwable throwable) {
        // Returning true triggers a process exit in runSafeLooper. Any other throwable returns
        // false, and the loop keeps running.
        if (throwable == null) {
            return false;
        }

        if (throwable instanceof InflateException) {
            return true;
        }

        if (throwable instanceof OutOfMemoryError) {
            return true;
        }

        if (throwable.getMessage() != null && throwable.getMessage().startsWith("Unable to start activity")) {
            return true;
        }

        if (throwable.getMessage() != null && throwable.getMessage().contains("Only the original thread that created a view hierarchy can touch its views")) {
            return true;
        }

        return false;
    }

    /**
     * 拦截主线程异常
     */
    public static void guardMainLooper() {
        // Posting makes runSafeLooper run on the main thread once the looper reaches the message,
        // whichever thread called this.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> runSafeLooper());
    }

    /**
     * 执行Looper 的死循环
     */
    public static void runSafeLooper() {
        while (true) {
            try {
                // A nested loop inside a message: every throw is caught below, and the while
                // restarts it with the remaining messages.
                Looper.loop(); // 调用主线程的loop方法
            } catch (Throwable e) {
                e.printStackTrace();
                // Returning true skips the exit check for this error.
                if (exceptionHandler != null && exceptionHandler.onHandleException(e)) {
                    continue;
                }
                if (isIgnorableCrash(e)) {
                    // The nested loop restarts at once while the exit is pending; each matching
                    // error schedules its own exit.
                    TaskScheduler.runDelayed(() -> exitApp(), 100L);
                }
            }
        }
    }

    public static void exitApp() {
        // Ends the process with status 0.
        System.exit(0);
    }

    public static void setExceptionHandler(UnCaughtExceptionHandler exceptionHandler) {
        // Replaces any earlier handler.
        CrashInterceptor.exceptionHandler = exceptionHandler;
    }
}
