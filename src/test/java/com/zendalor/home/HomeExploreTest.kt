package com.zendalor.home

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zendalor.AppTest
import com.zendalor.R
import com.zendalor.core.ui.activity.MainActivity
import com.zendalor.core.ui.widget.HomeBottomView
import com.zendalor.core.ui.widget.HomeContentView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class HomeExploreTest {

    private fun idle(ms: Long = 300) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
    }

    private fun dump(v: View, depth: Int = 0) {
        val id = try { if (v.id != View.NO_ID) v.resources.getResourceEntryName(v.id) else "" } catch (e: Exception) { "?" }
        val txt = (v as? android.widget.TextView)?.text?.toString() ?: ""
        println("  ".repeat(depth) + v.javaClass.simpleName + " #" + id + " vis=" + v.visibility + " " + txt)
        if (v is ViewGroup && depth < 9) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }

    @Test
    fun explore() {
        val app = AppTest.agreed()
        val act = try { Robolectric.buildActivity(MainActivity::class.java).setup().get() } catch (e: Throwable) { e.printStackTrace(); throw e }
        idle(2000)
        val pager = act.findViewById<HomeContentView>(R.id.content_main)
        val bar = act.findViewById<HomeBottomView>(R.id.tab_layout)
        println("pager item=" + pager.currentItem + " count=" + pager.adapter?.count + " bar children=" + bar.childCount)
        println("requests=" + AppTest.backend.requests.map { it.path })
        dump(act.window.decorView)
        var next = shadowOf(app).nextStartedActivity
        while (next != null) { println("started: " + next + " " + next.extras?.keySet()?.map { it + "=" + next!!.extras!!.get(it) }); next = shadowOf(app).nextStartedActivity }
        for (i in 0 until bar.childCount) {
            try { bar.getChildAt(i).performClick(); idle(700); println("after click $i: item=" + pager.currentItem) } catch (e: Throwable) { e.printStackTrace() }
        }
        dump(act.window.decorView)
        println("requests=" + AppTest.backend.requests.map { it.path })
        next = shadowOf(app).nextStartedActivity
        while (next != null) { println("started: " + next); next = shadowOf(app).nextStartedActivity }
    }
}
