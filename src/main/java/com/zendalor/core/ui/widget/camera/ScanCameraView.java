/*
 * Hosts a camera preview with an optional mask overlay, takes a picture, and crops it on a
 * scheduled task to the part under the mask window. initView adds the CameraView and registers the
 * picture callback through setupCamera, while setType adds a mask view chosen by feature type.
 * When a picture arrives, the callback hands the picture bytes, the view size and the mask's live
 * rectangle to a ComposePicRunnable run through TaskScheduler. The runnable reports through
 * composeCallback, which posts to the main looper to dismiss the loading dialog and then either
 * passes the bitmap to the CameraFinishedListener or shows a failure toast. The started flag keeps
 * startPreview from starting twice.
 */
package com.zendalor.core.ui.widget.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.cameraview.CameraView;
import com.zendalor.core.bean.FeatureEntryData;

import java.lang.ref.WeakReference;

import app.toast.ToastUtils;
import app.util.Logger;

import exif.ExifUtils;

import dialog.LoadingDialog;

import task.TaskScheduler;

import mask.MaskViewFactory;

public class ScanCameraView extends FrameLayout {

    public static final String TAG = "Camera2345";
    public CameraView cameraView;
    /**
     * Loading dialog created on the first picture when the context is an Activity, and dismissed
     * by composeCallback.
     */
    public LoadingDialog orientationHelper;
    public CameraFinishedListener finishedListener;
    public ComposePicRunnable composeRunnable;
    public boolean started = false;
    public CameraView.Callback pictureCallback;
    public FeatureEntryData featureData = null;
    /**
     * Main-looper handler used to deliver compose results; release sets it to null, after which
     * composeCallback drops any result.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public boolean autoCrop;
    public IMaskView maskView;


    public ScanCameraView(@NonNull Context context) {
        this(context, null);
    }

    public ScanCameraView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanCameraView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * Des  获取覆盖物
     */
    private RectF getMaskRect() {
        // With no mask view, the fallback rectangle is this view's own bounds as reported by
        // getLeft/getTop/getRight/getBottom.
        if (maskView != null) {
            return maskView.getMaskRect();
        }
        RectF rect = new RectF();
        rect.left = getLeft();
        rect.right = getRight();
        rect.top = getTop();
        rect.bottom = getBottom();
        return rect;
    }

    /**
     * Des  释放Camera
     */
    public void release() {
        // Cancelling only sets a flag; a runnable already past its last check still reports a
        // result, which the nulled handler below then discards.
        if (composeRunnable != null) {
            composeRunnable.cancel();
        }
        if (cameraView != null) {
            cameraView.OooO0oo();
        }
        if (mainHandler != null) {
            // Removes result posts still queued, so the dialog and listener are not touched after
            // release.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }


    }

    /**
     * Des  设置回调
     */
    public void setCallbacks(CameraView.Callback pictureCallback,
                             CameraFinishedListener cameraCallback) {
        this.pictureCallback = pictureCallback;
        this.finishedListener = cameraCallback;
    }

    /**
     * Des  关闭闪光灯
     */
    public void turnFlashOff() {
        if (cameraView != null) {
            cameraView.setFlash(0);
        }
    }

    /**
     * Des  打开闪光灯
     */
    public void turnFlashOn() {
        if (cameraView != null) {
            cameraView.setFlash(2);
        }
    }

    public boolean isAutoCrop() {
        return autoCrop;
    }

    /**
     * Des  初始化View并且设置Camera
     */
    public final void initView(Context context) {
        cameraView = new CameraView(getContext());
        addView(cameraView);
        setupCamera();
    }

    /**
     * Des  获取闪光灯是否在打开状态
     */
    public boolean isFlashOn() {
        // The flash value 2 is the one turnFlashOn sets, so this reports true only after
        // turnFlashOn or an equal setFlash(2).
        return cameraView != null && cameraView.getFlash() == 2;
    }

    /**
     * Des  开启预览
     */
    public void startPreview() {
        // The started flag prevents a second OooO() call; stopPreview, releaseCamera and the
        // picture callback clear it.
        if (cameraView != null && !started) {
            cameraView.OooO();
            started = true;
        }
    }

    /**
     * Des  关闭预览
     */
    public void stopPreview() {
        if (cameraView != null) {
            cameraView.OooO0oO();
            started = false;
        }
    }

    /**
     * Des  释放Camera
     */
    public void releaseCamera() {
        if (cameraView != null) {
            cameraView.OooO0oo();
            started = false;
        }
    }

    /**
     * Des  拍照, 结果经 setupCamera 中的回调合成
     */
    public void takePicture() {
        if (cameraView != null) {
            cameraView.takePicture();
        }
    }

    /**
     * Des  切换前置或后置摄像头
     */
    public void toggleFacing() {
        if (cameraView != null) {
            // Facing 1 is what setFacing(true) sets, so a current facing of 1 switches to 0 and
            // any other value switches to 1.
            setFacing(cameraView.getFacing() != 1);
        }
    }


    /**
     * Des  设置相机参数
     */
    public final void setupCamera() {
        cameraView.setAutoFocus(true);
        cameraView.OooO00o(new CameraView.Callback() {
            @Override
            public void onPictureTaken(CameraView cameraView, byte[] data) {
                // The external callback runs first and gets the raw bytes before any cropping
                // starts.
                if (pictureCallback != null) {
                    pictureCallback.onPictureTaken(cameraView, data);
                }
                super.onPictureTaken(cameraView, data);
                // A newer picture supersedes any compose still running, whose result then ends in
                // onCancel.
                if (composeRunnable != null) {
                    composeRunnable.cancel();
                }
                Context context = getContext();
                if (orientationHelper == null && context instanceof Activity) {
                    orientationHelper = LoadingDialog.create((Activity) context);
                }
                // The runnable receives the view size at capture time and the mask view's RectF
                // object itself, so the crop uses the window as last drawn.
                composeRunnable = new ComposePicRunnable(data, getWidth(), getHeight(),
                        getMaskRect(), featureData,
                        autoCrop, composeCallback);
                TaskScheduler.execute(composeRunnable);
                // After capture the camera gets OooO0oo and started is cleared, so startPreview
                // must be called again for a new preview.
                ScanCameraView.this.cameraView.OooO0oo();
                started = false;

            }
        });
    }

    /**
     * Des  是否自动裁剪
     */
    public void setAutoCrop(boolean autoCrop) {
        this.autoCrop = autoCrop;
    }

    /**
     * Des  设置前置或后置摄像头
     */
    public void setFacing(boolean front) {
        if (cameraView != null) {
            cameraView.setFacing(front ? 1 : 0);
        }
    }

    /**
     * Des  设置类型
     */
    public void setType(@NonNull FeatureEntryData featureData) {
        this.featureData = featureData;
        // The factory may return null, in which case no overlay is added and getMaskRect falls
        // back to the view bounds; the mask is added after the camera view, so it draws on top.
        maskView = MaskViewFactory.create(featureData.getType(), getContext());
        if (maskView != null) {
            addView(maskView);
        }
    }

    /**
     * Des  合成图片线程
     */
    public static class ComposePicRunnable implements Runnable {

        public final byte[] data;
        public final int viewHeight;
        public final int viewWidth;
        public final FeatureEntryData featureData;
        public final boolean autoCrop;
        /**
         * Weak reference to the callback; in this class the callback is a field of the owning
         * view, so it stays reachable while that view does.
         */
        public final WeakReference<ComposePicCallback> callbackRef;
        public RectF maskRect;
        /**
         * Volatile so that cancel from another thread is seen by the checks that run between the
         * costly bitmap steps.
         */
        public volatile boolean cancelled;

        public ComposePicRunnable(byte[] data, int viewWidth, int viewHeight, RectF maskRect,
                           FeatureEntryData featureData, boolean autoCrop, ComposePicCallback
                                   callback) {
            this.data = data;
            this.cancelled = false;
            this.viewHeight = viewHeight;
            this.viewWidth = viewWidth;
            if (maskRect != null) {
                this.maskRect = maskRect;
            }
            this.featureData = featureData;
            this.autoCrop = autoCrop;
            this.callbackRef = new WeakReference<>(callback);
        }

        public void cancel() {
            this.cancelled = true;
        }

        @Override
        public void run() {
            // Each cancelled path ends in onCancel, which only dismisses the dialog and shows no
            // toast.
            if (data == null || cancelled) {
                Logger.d(TAG, " Compose  Pic cancel");
                ComposePicCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onCancel();
                }
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // The rotation comes from the picture's EXIF data; the rotated copy replaces the
            // decoded bitmap before cropping.
            int degrees = ExifUtils.getPictureDegree(data);
            if (bitmap != null && degrees != 0) {
                Matrix rotateMatrix = new Matrix();
                rotateMatrix.setRotate(degrees);
                if (cancelled) {
                    Logger.d(TAG, " Compose  Pic cancel");
                    ComposePicCallback callback = callbackRef.get();
                    if (callback != null) {
                        callback.onCancel();
                    }
                    return;
                }
                bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(),
                        rotateMatrix, true);
            }

            // A failed decode or a view not yet laid out is reported as a failure, which leads to
            // the error toast on the main thread.
            if (bitmap == null || viewWidth <= 0 || viewHeight <= 0) {
                ComposePicCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onFinish(false, null);
                }
                return;
            }
            Logger.d(TAG, " camera bitmap h = " + bitmap.getHeight() + "  w = " + bitmap
                    .getWidth());
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            if (bitmapWidth <= 0 || bitmapHeight <= 0) {
                ComposePicCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onCancel();
                }
                return;
            }
            Bitmap cropBitmap;
            float bitmapSr = bitmapHeight * 1.0f / (bitmapWidth * 1.0f);
            float viewSr = viewHeight * 1.0f / (viewWidth * 1.0f);
            Logger.d(TAG, " cropBitmap create start view h = " + viewHeight + "  w = " +
                    viewWidth);
            // Centre-crops the photo to the view's aspect ratio and scales it to view pixels.
            // Example: a 3000x4000 photo in a 1080x1920 view gives 1.333 < 1.778, so the else
            // branch crops a width of 1080*4000/1920 = 2250 from x = 375, and the scale 1920/4000
            // = 0.48 yields 1080x1920.
            if (bitmapSr > viewSr) {
                // Here the photo is taller than the view ratio: the full width is kept and a
                // centred band of rows is cut. Example: a 1000x3000 photo in a 1080x1920 view
                // gives a band 1777 rows high, scaled by 1.08.
                int cropBitmapHeight = (viewHeight * bitmapWidth) / viewWidth;
                float scale = viewWidth * 1.0f / bitmapWidth;
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                if (cancelled) {
                    Logger.d(TAG, " Compose  Pic cancel");
                    ComposePicCallback callback = callbackRef.get();
                    if (callback != null) {
                        callback.onCancel();
                    }
                    return;
                }
                cropBitmap = Bitmap.createBitmap(bitmap, 0,
                        (bitmapHeight - cropBitmapHeight) / 2, bitmapWidth,
                        cropBitmapHeight, matrix, true);
                Logger.d(TAG, " cropBitmap create success h = " + cropBitmap.getHeight() +
                        "  w = " + cropBitmap.getWidth());
            } else {
                int cropBitmapWidth = (viewWidth * bitmapHeight) / viewHeight;
                float scale = viewHeight * 1.0f / bitmapHeight;
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                if (cancelled) {
                    Logger.d(TAG, " Compose  Pic cancel");
                    ComposePicCallback callback = callbackRef.get();
                    if (callback != null) {
                        callback.onCancel();
                    }
                    return;
                }
                cropBitmap = Bitmap.createBitmap(bitmap, (bitmapWidth -
                                cropBitmapWidth) / 2, 0, cropBitmapWidth, bitmapHeight, matrix,
                        true);
                Logger.d(TAG, " cropBitmap create success h = " + cropBitmap.getHeight() +
                        "  w = " + cropBitmap.getWidth());
            }
            // The uncropped source is recycled once the cropped copy exists; the return paths
            // above this point do not recycle it.
            bitmap.recycle();
            Bitmap resultBitmap;
            // An empty mask window is treated as a cancel, not a failure, so no toast appears.
            if (maskRect == null || maskRect.width() == 0 || maskRect.height() == 0) {
                ComposePicCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onCancel();
                }
                return;
            }
            Logger.d(TAG, " resultBitmap create start rect h = " + maskRect.height() +
                    "  w = " + maskRect.width());
            if (cancelled) {
                Logger.d(TAG, " Compose  Pic cancel");
                ComposePicCallback callback = callbackRef.get();
                if (callback != null) {
                    callback.onCancel();
                }
                return;
            }
            // Because cropBitmap is now in view pixels, the mask rectangle's view coordinates are
            // used as crop coordinates directly and truncated to int; a window at least as large
            // as the picture in both directions keeps the whole picture.
            if (maskRect.width() < cropBitmap.getWidth() || maskRect.height() < cropBitmap
                    .getHeight()) {
                resultBitmap = Bitmap.createBitmap(cropBitmap,
                        (int) maskRect.left, (int) maskRect.top,
                        (int) maskRect.width(), (int) maskRect.height());
            } else {
                resultBitmap = Bitmap.createBitmap(cropBitmap, 0, 0,
                        cropBitmap.getWidth(), cropBitmap.getHeight());
            }
            Logger.d(TAG, " resultBitmap create success h = " + resultBitmap.getHeight() +
                    "  w = " + resultBitmap.getWidth());
            // a full-size copy of an immutable bitmap may return the same instance
            if (resultBitmap != cropBitmap) {
                cropBitmap.recycle();
            }
            ComposePicCallback callback = callbackRef.get();
            if (callback != null) {
                callback.onFinish(true, resultBitmap);
            }
        }

        public interface ComposePicCallback {
            void onFinish(boolean isSuccess, Bitmap resultBitmap);

            void onCancel();
        }

    }

    public interface CameraFinishedListener {
        void onFinished(Bitmap finalBitmap);
    }

    /**
     * Des  合成图片回调
     */
    public ComposePicRunnable.ComposePicCallback composeCallback = new ComposePicRunnable.ComposePicCallback() {

        @Override
        public void onCancel() {
            // The handler is read into a local once, so a release that nulls the field between the
            // check and the post cannot cause a null dereference.
            Handler handler = mainHandler;
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (orientationHelper != null) {
                        orientationHelper.dismiss();
                    }
                }
            });
        }

        @Override
        public void onFinish(final boolean isSuccess, final Bitmap resultBitmap) {
            Handler handler = mainHandler;
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (orientationHelper != null) {
                        orientationHelper.dismiss();
                    }
                    // Only a successful compose reaches the listener; a failure shows a toast
                    // instead.
                    if (isSuccess) {
                        if (finishedListener != null) {
                            finishedListener.onFinished(resultBitmap);
                        }
                    } else {
                        ToastUtils.showLongToast("图片获取失败，请重试");
                    }
                }
            });

        }
    };
}
