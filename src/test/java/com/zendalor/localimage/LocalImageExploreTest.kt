package com.zendalor.localimage

import android.Manifest
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import ad.AdActionHelper
import app.debug.TrialManager
import com.zendalor.AppTest
import com.zendalor.R
import com.zendalor.core.bean.FeaturesInfoEntity
import com.zendalor.core.ui.activity.ImagePickActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LocalImageExploreTest {

    private fun idleUntil(ms: Long = 10_000, cond: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return true
            Thread.sleep(20)
        }
        return cond()
    }

    private fun click(v: View) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(600))
        v.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun explore() {
        val app = AppTest.agreed()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        MediaStoreStandIn.install()
        val camera = File(Environment.getExternalStorageDirectory(), "DCIM/Camera")
        for (i in 0 until 3) MediaStoreStandIn.addImage(camera, "c$i.jpg", 40 + i, 30, 1000L + i)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val feature = com.google.gson.Gson().fromJson("""{"title":"万能图片转换","type":"IMAGE_FORMAT","action":2,"link":"app://{scan_2345}/ar/activity/imagepick?key_max=9","statisticsType":"image_format","tabType":"home"}""", FeaturesInfoEntity::class.java)
        AdActionHelper.handleClick(feature, host)
        ShadowLooper.idleMainLooper()
        val intent = shadowOf(app).nextStartedActivity
        println("INTENT=" + intent + " extras=" + intent?.extras?.keySet()?.map { it + "=" + intent.extras!!.get(it) })
        val pick = Robolectric.buildActivity(ImagePickActivity::class.java, intent).setup().get()
        val rv = pick.findViewById<RecyclerView>(R.id.rv_images)
        idleUntil { (rv.adapter?.itemCount ?: 0) >= 3 }
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        println("items=" + rv.adapter?.itemCount + " children=" + rv.childCount)
        click(rv.getChildAt(0).findViewById(R.id.iv_select))
        click(rv.getChildAt(1).findViewById(R.id.iv_select))
        val imp = pick.findViewById<android.widget.TextView>(R.id.tv_import)
        println("import=" + imp.text + " enabled=" + imp.isEnabled)
        click(imp)
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val next = shadowOf(app).nextStartedActivity
        println("NEXT=" + next + " extras=" + next?.extras?.keySet()?.map { it + "=" + next.extras!!.get(it) })
        AppTest.backend.state.freeTypes.remove("IMAGE_FORMAT")
        AppTest.backend.state.trialMode = true
        TrialManager.setTrialConfig(true, 3600)
        val conv = Robolectric.buildActivity(com.zendalor.core.ui.activity.ImageConvertActivity::class.java, next).setup().get()
        val rvc = conv.findViewById<RecyclerView>(R.id.rv_images)
        idleUntil { (rvc.adapter?.itemCount ?: 0) >= 2 }
        val rvf = conv.findViewById<RecyclerView>(R.id.rv_image_output_formats)
        rvf.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        rvf.layout(0, 0, 1080, 200)
        println("conv images=" + rvc.adapter?.itemCount + " formats=" + rvf.adapter?.itemCount + " children=" + rvf.childCount)
        for (i in 0 until rvf.childCount) println(" fmt " + (rvf.getChildAt(i).findViewById<android.widget.TextView>(R.id.tv_name)).text)
        click(rvf.getChildAt(0).findViewById(R.id.vg_item_root))
        println("format=" + conv.findViewById<android.widget.TextView>(R.id.tv_output_format).text)
        conv.findViewById<android.widget.SeekBar>(R.id.sb_size).progress = 50
        click(conv.findViewById(R.id.tv_start_convert))
        idleUntil(3000) { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
        val dlg = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        println("dialog=" + dlg)
        dlg?.findViewById<View>(R.id.tv_positive_button)?.let { click(it) }
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val fin = shadowOf(app).nextStartedActivity
        println("FIN=" + fin + " extras=" + fin?.extras?.keySet()?.map { it + "=" + fin.extras!!.get(it) })
        println("requests=" + AppTest.backend.requests.map { it.path + " " + it.headers })
        val f = Robolectric.buildActivity(com.zendalor.core.ui.activity.ImageFinishActivity::class.java, fin).setup().get()
        println("records=" + com.zendalor.core.dao.DbHelper.instance.getRecordDao()?.let { d -> d.queryAll()?.map { r -> r.type + " " + r.srcPath + " -> " + r.resPath } })
        println("finish: " + f.findViewById<android.widget.TextView>(R.id.tv_finish_hint).text + " / " + f.findViewById<android.widget.TextView>(R.id.tv_second_hint).text)
        val pics = File(Environment.getExternalStorageDirectory(), "Pictures").listFiles()?.toList()
        println("pictures=" + pics?.map { it.name + ":" + it.length() })
        pics?.forEach { println(" head=" + it.readBytes().take(8).map { b -> b.toInt() and 0xff }) ; val o = android.graphics.BitmapFactory.Options(); android.graphics.BitmapFactory.decodeFile(it.path, o); println(" " + o.outWidth + "x" + o.outHeight + " " + o.outMimeType) }
    }
}
