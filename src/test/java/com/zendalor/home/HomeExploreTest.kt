package com.zendalor.home

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.guide.GuidePresenter
import com.zendalor.AppTest
import com.zendalor.R
import com.zendalor.core.storage.HomeInfoManager
import com.zendalor.core.ui.activity.MainActivity
import com.zendalor.core.ui.activity.SettingActivity
import com.zendalor.core.ui.widget.HomeBottomView
import com.zendalor.core.ui.widget.HomeContentView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HomeExploreTest {

    private fun idle(ms: Long = 300) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); Thread.sleep(20) }
    }

    private fun dump(v: View, depth: Int = 0) {
        val id = try { if (v.id != View.NO_ID) v.resources.getResourceEntryName(v.id) else "" } catch (e: Exception) { "?" }
        val txt = (v as? android.widget.TextView)?.text?.toString() ?: ""
        println("  ".repeat(depth) + v.javaClass.simpleName + " #" + id + " vis=" + v.visibility + " clk=" + v.hasOnClickListeners() + " " + txt)
        if (v is ViewGroup && depth < 12) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }

    private fun started(app: Application, label: String) {
        var next = shadowOf(app).nextStartedActivity
        while (next != null) {
            val n = next
            println("[$label] started: " + n.component?.className + " data=" + n.data + " extras=" + n.extras?.keySet()?.map { it + "=" + n.extras!!.get(it) })
            next = shadowOf(app).nextStartedActivity
        }
        val d = ShadowDialog.getLatestDialog()
        println("[$label] dialog=" + d + " showing=" + d?.isShowing)
        if (d != null && d.isShowing) { dump(d.window!!.decorView); d.dismiss() }
    }

    private fun step(label: String, block: () -> Unit) {
        println("=== $label")
        try { block() } catch (e: Throwable) { println("!!! $label failed: $e"); e.printStackTrace(System.out) }
    }

    private fun find(root: View, id: Int, out: MutableList<View> = ArrayList()): MutableList<View> {
        if (root.id == id) out.add(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), id, out)
        return out
    }

    @Test
    fun explore() {
        val app = AppTest.agreed()
        step("fetch") {
            GuidePresenter().fetchRemoteConfig()
            val end = System.currentTimeMillis() + 10000
            while (System.currentTimeMillis() < end && HomeInfoManager.getHomeInfo()?.isUseLocal != false) { idle(100); }
            println("home useLocal=" + HomeInfoManager.getHomeInfo()?.isUseLocal + " tabs=" + HomeInfoManager.getHomeInfo()?.tabs?.size)
        }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val act = controller.get()
        idle(3000)
        started(app, "launch")
        val pager = act.findViewById<HomeContentView>(R.id.content_main)
        val bar = act.findViewById<HomeBottomView>(R.id.tab_layout)
        val root = act.window.decorView
        step("home") {
            println("tabs: " + bar.tabMap.values.map { it.cmd + ":" + it.selectedIconUrl })
            dump(pager.getChildAt(0))
        }
        step("banner click") {
            val banner = act.findViewById<View>(R.id.top_banner) as ViewGroup
            val vp = banner.getChildAt(0) as ViewGroup
            println("banner pages=" + vp.childCount)
            vp.getChildAt(0).performClick(); idle(600)
            started(app, "banner0")
        }
        step("feature click big") {
            idle(600)
            find(root, R.id.vg_left)[0].performClick(); idle(1500)
            started(app, "feature-left")
            idle(600)
            find(root, R.id.vg_right_top)[0].performClick(); idle(1500)
            started(app, "feature-right")
        }
        step("vip icon") {
            idle(600)
            find(root, R.id.iv_top_vip)[0].performClick(); idle(600)
            started(app, "vipicon")
        }
        step("tool tab") {
            bar.getChildAt(2).performClick(); idle(1500)
            dump(pager.getChildAt(2))
            idle(600)
            val rv = find(root, R.id.rv_tools)[0] as RecyclerView
            rv.getChildAt(0).performClick(); idle(600)
            started(app, "tool-vip")
            idle(600)
            (find(rv, R.id.vg_item_root)[0]).performClick(); idle(1500)
            started(app, "tool-item")
        }
        step("mine tab") {
            bar.getChildAt(3).performClick(); idle(1500)
            for (id in listOf(R.id.tv_user_name, R.id.vg_vip_container, R.id.rl_agreement, R.id.rl_privacy, R.id.rl_teenager, R.id.rl_customer_service, R.id.rl_setting, R.id.rl_upgrade, R.id.vg_call_center)) {
                idle(600)
                val v = find(root, id).firstOrNull()
                println("click " + act.resources.getResourceEntryName(id) + " vis=" + v?.visibility)
                v?.performClick(); idle(800)
                started(app, act.resources.getResourceEntryName(id))
            }
            idle(600)
            find(root, R.id.vg_item_root).last().performClick(); idle(1000)
            started(app, "mine-more")
            println("pager=" + pager.currentItem)
        }
        step("back") {
            act.onBackPressed(); idle(300); started(app, "back1"); println("finishing=" + act.isFinishing)
            act.onBackPressed(); idle(300); started(app, "back2"); println("finishing=" + act.isFinishing)
        }
        step("cmd") {
            val i = Intent(app, MainActivity::class.java).putExtra("cmd", "mine")
            controller.newIntent(i); idle(500); println("after newIntent pager=" + pager.currentItem)
        }
        step("settings") {
            val s = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
            idle(500)
            dump(s.window.decorView)
        }
        println("requests=" + AppTest.backend.requests.map { it.method + " " + it.path?.substringBefore('?') + " " + it.body.clone().readUtf8().take(200) })
    }
}
