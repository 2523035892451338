/*
 * Hosts a full-screen camera capture page. onCreate lays out the screen and calls initViews, which
 * binds the ScanCameraView to the FeatureEntryData passed in, wires the buttons to the single
 * onClick and registers the picture callbacks. Flash and auto-crop each keep their on/off state as
 * a Boolean tag on their own button, and the toggle methods flip that tag together with the icon
 * and the camera setting. The preview follows the lifecycle: it starts in onResume, is released in
 * onPause and is fully released in onDestroy. Choosing a gallery image goes through a
 * storage-permission request and returns through onActivityResult.
 */
package com.zendalor.core.ui.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.android.cameraview.CameraView;
import com.zendalor.R;
import com.zendalor.core.bean.FeatureEntryData;
import com.zendalor.core.permission.PermissionUtil;
import com.zendalor.core.ui.widget.camera.ScanCameraView;

import java.io.InputStream;
import java.util.List;

import app.toast.ToastUtils;

import app.util.DeviceExtraProvider;

import app.util.AppContext;

import callback.PermissionCallback;

@Route(path = "/ar/activity/camera", name = "相机页面")
public class ScanCameraBaseActivity extends FeatureEntryActivity implements View.OnClickListener {

    /**
     * Stays null when initViews exits early on missing entry data, which is why the lifecycle
     * methods check it before use.
     */
    public ScanCameraView cameraView;
    public FrameLayout titleButton;

    public FrameLayout autoCropButton;
    public ImageView autoCropIcon;

    public FrameLayout flashLampButton;
    public ImageView flashLampIcon;
    public TextView flashLampText;

    /**
     * Overlay that flashMask shows briefly after each captured picture.
     */
    public View cameraMask;


    /**
     * Shows the mask at once and posts a hide to the mask's own message queue 100 ms later, giving
     * a short blink as shutter feedback. The delayed runnable reaches the field through
     * getMaskView rather than directly.
     */
    public final void flashMask() {
        cameraMask.setVisibility(View.VISIBLE);
        cameraMask.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScanCameraBaseActivity.getMaskView(ScanCameraBaseActivity.this).setVisibility(View.GONE);
            }
        }, 100);
    }

    /**
     * Must run after setContentView, because every lookup here searches the inflated layout.
     * Without entry data the page shows a toast and finishes before touching any view, so all view
     * fields stay null.
     */
    public final void initViews() {
        FeatureEntryData featureEntryData = getFeatureEntryData();
        if (featureEntryData == null) {
            ToastUtils.showShortToastRes(R.string.tip_data_exception);
            finish();
            return;
        }

        cameraView = findViewById(R.id.scan_camera_view);
        cameraView.setType(featureEntryData);

        titleButton = findViewById(R.id.title);
        titleButton.setOnClickListener(this);

        autoCropButton = findViewById(R.id.title_auto_scrap);
        // The button tag is the only record of the auto-crop state, so the camera is set to match
        // it straight away; toggleAutoCrop unboxes the tag and relies on it being a Boolean.
        autoCropButton.setTag(Boolean.FALSE);//默认关闭
        cameraView.setAutoCrop(false);
        autoCropIcon = findViewById(R.id.title_auto_scrap_iv);

        flashLampButton = findViewById(R.id.title_flash_lamp);
        // Flash state lives only in this tag, and toggleFlash unboxes it, so it has to be set
        // before any click can arrive.
        flashLampButton.setTag(Boolean.FALSE); //默认关闭
        flashLampIcon = findViewById(R.id.title_flash_lamp_iv);
        flashLampText = findViewById(R.id.title_flash_lamp_tv);

        cameraMask = findViewSafely(R.id.camera_mask);

        autoCropButton.setOnClickListener(this);
        flashLampButton.setOnClickListener(this);

        findViewById(R.id.iv_take_picture).setOnClickListener(this);
        findViewById(R.id.tv_to_pics).setOnClickListener(this);
        findViewById(R.id.iv_to_pics).setOnClickListener(this);
        findViewById(R.id.title_cancel).setOnClickListener(this);

        // viewCallback receives the capture event and triggers the mask flash; imageCallback
        // receives a Bitmap through onFinished.
        CameraViewCallback viewCallback = new CameraViewCallback();
        CameraEventListener imageCallback = new CameraEventListener();
        cameraView.setCallbacks(viewCallback, imageCallback);
    }


    /**
     * Flips the state stored in the button tag and updates the icon, label and camera in the same
     * branch, so the three stay in agreement. Example: tag FALSE becomes TRUE, the on icon and the
     * open label are shown, and turnFlashOn is called. The null check covers the early-exit path
     * of initViews.
     */
    public final void toggleFlash() {
        if (flashLampButton != null) {
            boolean tag = (boolean) flashLampButton.getTag();
            if (tag) {
                flashLampButton.setTag(Boolean.FALSE);
                flashLampIcon.setImageResource(R.drawable.icon_shanguang);
                flashLampText.setText(AppContext.getAppContext().getString(R.string.close));
                cameraView.turnFlashOff();
            } else {
                flashLampButton.setTag(Boolean.TRUE);
                flashLampIcon.setImageResource(R.drawable.icon_shanguang_on);
                flashLampText.setText(AppContext.getAppContext().getString(R.string.open));
                cameraView.turnFlashOn();
            }
        }
    }

    /**
     * Same tag-driven flip as toggleFlash, applied to the crop icon and cameraView.setAutoCrop.
     */
    public final void toggleAutoCrop() {
        if (autoCropButton != null) {
            boolean tag = (boolean) autoCropButton.getTag();
            if (tag) {
                autoCropButton.setTag(Boolean.FALSE);
                autoCropIcon.setImageResource(R.drawable.icon_caiqie_off);
                cameraView.setAutoCrop(false);
            } else {
                autoCropButton.setTag(Boolean.TRUE);
                autoCropIcon.setImageResource(R.drawable.icon_caiqie);
                cameraView.setAutoCrop(true);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        try {
            // Request code 1 is the one the gallery pick in onClick uses; other codes, cancelled
            // picks and null data go straight on to the superclass call.
            if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                ContentResolver resolver = getContentResolver();
                // Try-with-resources closes the stream whether or not decoding succeeds. A picked
                // image that decodes to a bitmap ends this page; one that does not leaves it open.
                try (InputStream inputStream = resolver.openInputStream(uri)) {
                    Bitmap bitmap = null;
                    if ((bitmap = BitmapFactory.decodeStream(inputStream)) != null) {
                        finish();
                    }
                }
            }
        } catch (Throwable e) {

        }
        // Runs after the local handling for every request, the gallery one included.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        if (v == null)
            return;

        // Resource ids are compared in a switch, hence the NonConstantResourceId suppression on
        // this method.
        switch (v.getId()) {
            case R.id.iv_take_picture:
                cameraView.takePicture();
                break;
            case R.id.tv_to_pics:
            case R.id.iv_to_pics:
                // The gallery opens only after storage permission is granted; a denial does
                // nothing and leaves the user on the camera.
                PermissionUtil.requestStoragePermission(this, new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> granted) {
                        //打开图库
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent, 1);
                    }

                    @Override
                    public void onDenied(List<String> denied, List<String> permanentlyDenied) {
                    }
                });
                break;
            case R.id.title_cancel:
                finish();
                break;
            case R.id.title_flash_lamp:  //闪光灯
                toggleFlash();
                break;
            case R.id.title_auto_scrap:
                toggleAutoCrop();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before the superclass call so any use of it inside super.onCreate already sees
        // false.
        immersiveEnabled = false;
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();
        DeviceExtraProvider.setStatusBarMode(this, true);
        setContentView(R.layout.activity_scan_camera_base);
        // The status-bar fit targets the title view, so it needs the layout set on the line above.
        DeviceExtraProvider.fitStatusBar(findViewSafely(R.id.title));
        // Comes last because it looks up views from the layout set above.
        initViews();
    }


    /**
     * Final teardown of the camera view, done before the superclass is destroyed.
     */
    @Override
    public void onDestroy() {
        if (cameraView != null) {
            cameraView.release();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // onResume starts the preview again, so each pause and resume cycle releases and reopens
        // the camera.
        if (cameraView != null) {
            cameraView.releaseCamera();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (cameraView != null) {
            cameraView.startPreview();
        }
        super.onResume();
    }


    /**
     * 相机事件回调
     */
    private class CameraEventListener implements ScanCameraView.CameraFinishedListener {
        @Override
        public void onFinished(final Bitmap bitmap) {
        }
    }

    private class CameraViewCallback extends CameraView.Callback {
        @Override
        public void onPictureTaken(CameraView cameraView, byte[] data) {
            super.onPictureTaken(cameraView, data);
            flashMaskFor(ScanCameraBaseActivity.this);
        }
    }

    /**
     * Static bridge that the inner callback uses to reach the activity's flashMask.
     */
    public static void flashMaskFor(ScanCameraBaseActivity activity) {
        activity.flashMask();
    }

    /**
     * Static accessor that the delayed runnable in flashMask uses to reach the mask view.
     */
    public static View getMaskView(ScanCameraBaseActivity activity) {
        return activity.cameraMask;
    }
}
