/*
 * Writes a bitmap to temporary storage through MStorage and hands the resulting path to a listener
 * on the owning activity's UI thread. Callers build it, may set a listener and call cancel, then
 * run it. Cancel only takes effect if it is set before run reaches the save.
 */
package com.zendalor.core.func;

import android.app.Activity;
import android.graphics.Bitmap;

import com.zendalor.core.bean.FeatureEntryData;
import com.zendalor.core.storage.MStorage;

import java.lang.ref.WeakReference;

import util.ActivityUtils;

public class SaveBitmapRunnable implements Runnable {

    public interface SaveBitmapListener {
        void onFinished(String bitmapPath);
    }

    /**
     * Held weakly so that a queued or running task does not keep a finished activity in memory.
     */
    public WeakReference<Activity> activityRef;
    public FeatureEntryData entryData;
    public boolean cancelled;
    public int progress;

    public Bitmap bitmap;
    public SaveBitmapListener listener;

    public SaveBitmapRunnable(Activity act, Bitmap bitmap, FeatureEntryData bean, int progress) {
        activityRef = new WeakReference<>(act);
        this.bitmap = bitmap;
        entryData = bean;
        cancelled = false;
        this.progress = progress;
    }

    public void cancel() {
        this.cancelled = true;
    }

    public void setListener(SaveBitmapListener listener) {
        this.listener = listener;
    }

    private void notifyFinished(String url) {
        if (listener != null) {
            listener.onFinished(url);
        }
    }

    @Override
    public void run() {
        if (entryData == null) {
            return;
        }
        if (cancelled) {
            return;
        }
        // Cancel is not checked again after this point, so a save that has started still reaches
        // the listener as long as the activity is alive.
        final String url = MStorage.INSTANCE.saveBitmapToTemp(bitmap);
        Activity act = activityRef.get();
        // Deliver the result only while the activity is still usable
        if (ActivityUtils.isDestroyed(act)) {
            return;
        }
        act.runOnUiThread(() -> notifyFinished(url));
    }
}
