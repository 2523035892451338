package com.zendalor.documents

import android.app.Application
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ad.ActivityLauncher
import app.storage2.CachePaths
import app.util.ClickGuard
import com.zendalor.AppTest
import com.zendalor.core.bean.FeatureEntryData
import com.zendalor.core.dao.RecordEntity
import com.zendalor.core.dao.createWithPathList
import com.zendalor.core.ui.activity.MainActivity
import com.zendalor.core.ui.home.fragment.DocumentFragment
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** What the documents tests share: records made as the features make them, and a user's taps. */
object DocKit {

    fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Idles the main looper until [done] holds (background work included), up to 10 s. */
    fun waitFor(what: String, done: () -> Boolean) = AppTest.waitFor(what, 10_000, 50, done)

    /**
     * A user's tap. The app's double-tap guard keeps the last tap's time in a static, and each test
     * restarts the clock, so the guard is cleared as a new process would have it.
     */
    fun click(view: View) {
        ClickGuard::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(ClickGuard, 0L)
        assertTrue("not clickable: $view", view.performClick())
        idle()
    }

    /** A real PNG in the app's results folder. */
    fun png(name: String, color: Int, width: Int = 64, height: Int = 48): String {
        val file = File(CachePaths.getResultFile(name))
        file.outputStream().use {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        return file.absolutePath
    }

    /** The entry data a feature screen carries (the home config's feature: group = the feature). */
    fun feature(type: String, name: String) = FeatureEntryData(type, name, name, type, type.lowercase(), "home")

    /** A finished record, stored as the features store theirs (RecordOps.createWithPathList). */
    fun record(type: String, name: String, key: String, results: Int = 1): RecordEntity =
        createWithPathList(
            feature(type, name), listOf(png("$key-src.png", 0xFF808080.toInt())),
            (1..results).map { png("$key-$it.png", 0xFF3D7BFF.toInt()) },
        )

    /** The document tab, opened as the app opens it (ActivityLauncher.openMain("document")). */
    fun openDocuments(app: Application): MainActivity {
        ActivityLauncher.openMain("document")
        val intent = shadowOf(app).nextStartedActivity
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle(600) // the cold-launch VIP page (500 ms after start) opens first
        while (shadowOf(app).nextStartedActivity != null) Unit
        return main
    }

    fun documents(main: MainActivity): DocumentFragment =
        main.supportFragmentManager.fragments.filterIsInstance<DocumentFragment>().first()

    fun <T : View> DocumentFragment.view(id: Int): T = requireView().findViewById(id)

    fun text(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()

    /** The shown rows of a list. */
    fun rows(list: RecyclerView): List<View> =
        if (list.visibility != View.VISIBLE) emptyList() else (0 until list.childCount).map { list.getChildAt(it) }

    /** The shown row of [list] whose TextView [id] reads [label]. */
    fun row(list: RecyclerView, id: Int, label: String): View =
        rows(list).first { text(it, id) == label }

    fun texts(root: View): List<String> = when (root) {
        is TextView -> listOf(root.text.toString())
        is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }
}
