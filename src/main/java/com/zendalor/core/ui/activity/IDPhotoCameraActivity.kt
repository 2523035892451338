/*
 * Runs a camera screen for taking an ID photo. The camera preview starts on resume, the camera is
 * released on pause and the camera view is released on destroy. Clicks pass a fast-click guard and
 * are routed by view id to back, flash, album, facing or shutter. After capture, the mask flashes
 * and the bitmap is saved off the main thread before the preview page opens. featureEntryData sets
 * the camera type and is passed on to both the album route and the preview route.
 */
package com.zendalor.core.ui.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.cameraview.CameraView
import com.zendalor.R
import com.zendalor.core.storage.MStorage
import com.zendalor.core.ui.widget.camera.ScanCameraView
import com.lib.base.util.ktx.finishSafely
import com.lib.base.util.ktx.lazyActivityView
import ad.ActivityLauncher
import app.util.ClickGuard
import app.util.DeviceExtraProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 证件照相机页面
 */
@Route(path = "/ar/activity/camera/idphoto", name = "证件照相机页面")
class IDPhotoCameraActivity : FeatureEntryActivity(), View.OnClickListener {

    private val vgTitle by lazyActivityView<View>(R.id.vg_title)
    private val tvTitle by lazyActivityView<TextView>(R.id.tv_title)
    private val ivBack by lazyActivityView<ImageView>(R.id.iv_back)

    private val scanCameraView: ScanCameraView by lazyActivityView(R.id.scan_camera_view)
    private val ivFlash: ImageView by lazyActivityView(R.id.iv_flash)
    private val ivAlbum: ImageView by lazyActivityView(R.id.iv_album)
    private val ivToggleFacing: ImageView by lazyActivityView(R.id.iv_toggle_facing)
    private val ivTakePicture: ImageView by lazyActivityView(R.id.iv_take_picture)
    private val vCameraMask: View by lazyActivityView(R.id.camera_mask)

    override fun onCreate(savedInstanceState: Bundle?) {
        immersiveEnabled = false
        super.onCreate(savedInstanceState)
        setTransparentStatusBar()
        DeviceExtraProvider.setStatusBarDark(this, true)
        setContentView(R.layout.activity_id_photo_camera)
        // This comes after setContentView because the title view is looked up from that layout.
        DeviceExtraProvider.applyStatusBarPadding(vgTitle)
        initView()
    }

    override fun onDestroy() {
        scanCameraView.release()
        super.onDestroy()
    }

    override fun onPause() {
        scanCameraView.releaseCamera()
        super.onPause()
    }

    override fun onResume() {
        scanCameraView.startPreview()
        super.onResume()
    }

    private fun initView() {
        tvTitle.text = getFeatureTitle()
        ivBack.setOnClickListener(this)
        ivFlash.setOnClickListener(this)
        ivAlbum.setOnClickListener(this)
        ivToggleFacing.setOnClickListener(this)
        ivTakePicture.setOnClickListener(this)
        // If featureEntryData is null, initView stops here. The click listeners are already
        // attached, but the camera type, crop mode, flash icon state and callbacks stay unset.
        scanCameraView.setType(featureEntryData ?: return)
        scanCameraView.setAutoCrop(false)
        // The flash icon starts out matching the camera's real flash state, so the first toggle
        // switches the right way.
        ivFlash.isSelected = scanCameraView.isFlashOn()
        // The raw-data callback only triggers the mask flash, while the trailing lambda receives
        // the bitmap and passes it to cacheBitmap.
        scanCameraView.setCallbacks(object : CameraView.Callback() {
            override fun onPictureTaken(cameraView: CameraView, data: ByteArray) {
                super.onPictureTaken(cameraView, data)
                flashCameraMask()
            }
        }) { bitmap -> cacheBitmap(bitmap) }
        scanCameraView.post { scanCameraView.setFacing(true) }
    }

    // 拍照瞬间短暂显示遮罩
    private fun flashCameraMask() {
        vCameraMask.visibility = View.VISIBLE
        // The mask is hidden again after 100 ms.
        vCameraMask.postDelayed({ vCameraMask.visibility = View.GONE }, 100L)
    }

    private fun toggleFlash() {
        // The icon's selected state is this screen's only record of the flash state, so it is
        // flipped first and then applied to the camera.
        ivFlash.isSelected = !ivFlash.isSelected
        if (ivFlash.isSelected) {
            scanCameraView.turnFlashOn()
        } else {
            scanCameraView.turnFlashOff()
        }
    }

    override fun onClick(v: View?) {
        // Rapid repeated taps are dropped, so a double tap on the shutter takes one picture.
        if (ClickGuard.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.iv_back -> finishSafely()
            R.id.iv_flash -> toggleFlash()
            R.id.iv_album -> {
                // The picker opens with the same entry data and the argument "1", and this page
                // closes right away.
                ActivityLauncher.openImagePickRoute(featureEntryData, "1")
                finishSafely()
            }
            R.id.iv_toggle_facing -> scanCameraView.toggleFacing()
            R.id.iv_take_picture -> scanCameraView.takePicture()
        }
    }

    // 保存拍摄结果并打开预览，随后关闭本页
    private fun cacheBitmap(bitmap: Bitmap?) {
        // The loading indicator is never hidden here, because the page finishes once the save
        // completes.
        runOnUiThread { toggleLoadingOnUiThread(true) }
        // Runs on the dispatcher from Dispatchers.IO. The page always finishes, even for a
        // null bitmap, in which case no preview opens.
        CoroutineScope(Dispatchers.IO).launch {
            bitmap?.let {
                ActivityLauncher.openIdPhotoPreview(featureEntryData, MStorage.saveBitmapToTemp(it))
            }
            finishSafely()
        }
    }
}
