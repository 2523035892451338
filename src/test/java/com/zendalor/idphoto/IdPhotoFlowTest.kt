package com.zendalor.idphoto

import android.Manifest
import android.os.Looper
import ad.AdActionHelper
import androidx.fragment.app.FragmentActivity
import com.zendalor.AppTest
import com.zendalor.R
import com.zendalor.core.bean.FeaturesInfoEntity
import com.zendalor.core.ui.activity.IDPhotoCameraActivity
import com.zendalor.core.ui.widget.camera.ScanCameraView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class IdPhotoFlowTest {
    @Test
    fun explore() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        app.util.Logger.enabled = true
        val app = AppTest.agreed()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val feature = com.google.gson.Gson().fromJson("""{"title":"一寸证件照","type":"IMAGE_CERT","action":2,"link":"app://{scan_2345}/ar/activity/camera/idphoto","statisticsType":"image_cert","tabType":"home"}""", FeaturesInfoEntity::class.java)
        AdActionHelper.handleClick(feature, host)
        ShadowLooper.idleMainLooper()
        val intent = shadowOf(app).nextStartedActivity
        println("INTENT=" + intent + " extras=" + intent?.extras?.keySet()?.map { it + "=" + intent.extras!!.get(it) })
        val cam = Robolectric.buildActivity(IDPhotoCameraActivity::class.java, intent).setup().get()
        val v = cam.findViewById<ScanCameraView>(R.id.scan_camera_view)
        println("size=" + v.width + "x" + v.height + " started=" + v.started + " facing=" + v.cameraView.facing)
        println("clicked=" + cam.findViewById<android.view.View>(R.id.iv_take_picture).performClick())
        for (i in 0 until 100) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); if (shadowOf(app).peekNextStartedActivity() != null) break }
        val next = shadowOf(app).nextStartedActivity
        println("NEXT=" + next + " extras=" + next?.extras?.keySet()?.map { it + "=" + next.extras!!.get(it) })
    }
}
