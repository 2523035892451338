package com.zendalor

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.prefs.PermissionPrefs
import app.util.ClickGuard
import backend.BackendServer
import com.alibaba.android.arouter.launcher.ARouter
import com.lib.remote.SslUtils
import com.zendalor.core.route.RouteNavigator
import com.zendalor.os.SdkInitializer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/** What the tests share: the backend stand-in, and the app in the state a user brings it to. */
object AppTest {

    /** One backend stand-in for the JVM: the app keeps its first HTTP client for the whole process. */
    val backend: BackendServer by lazy {
        BackendServer().startAsProxy().routeAppTraffic().also { SslUtils.defaultTrustManager = it.trustManager }
    }

    /**
     * The app after the user agreed to the privacy policy on the splash screen: consent stored and
     * the SDKs started (what FlashActivity's dialog does), with the backend stand-in answering.
     */
    fun agreed(): Application {
        backend
        val app = RuntimeEnvironment.getApplication()
        routeFrom(app)
        PermissionPrefs.setPrivacyPermissionGranted(true)
        SdkInitializer.initAll(app)
        ShadowLooper.idleMainLooper()
        // The double-tap guard keeps the last tap time of the previous test's clock, which restarts.
        ClickGuard::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(ClickGuard, 0L)
        return app
    }

    /**
     * Runs the main looper until [done] holds (background work included), failing after [timeoutMs]
     * of real time; [clockStepMs] > 0 also moves the looper's clock on by that much each round.
     */
    fun waitFor(what: String, timeoutMs: Long = 15_000, clockStepMs: Long = 0, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            if (clockStepMs > 0) ShadowLooper.idleMainLooper(clockStepMs, TimeUnit.MILLISECONDS) else ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /** The intent of the next activity the app starts, once it is [T]. */
    inline fun <reified T : Activity> next(): Intent {
        val app = RuntimeEnvironment.getApplication()
        waitFor("start of ${T::class.java.simpleName}") {
            shadowOf(app).peekNextStartedActivity()?.component?.className == T::class.java.name
        }
        return shadowOf(app).nextStartedActivity
    }

    /** A user's tap: past the app's double-tap guard first. */
    fun tap(view: View) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        check(view.performClick()) { "not clickable: $view" }
        ShadowLooper.idleMainLooper()
    }

    fun <T : View> Activity.view(id: Int): T = findViewById(id)

    /** Row [position] of a list, once the list has laid it out. */
    fun RecyclerView.row(position: Int): View {
        waitFor("row $position") { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun RecyclerView.item(position: Int, id: Int): View = row(position).findViewById(id)

    fun requests(path: String) = backend.requests.count { it.path?.substringBefore('?') == path }

    /** The screen as the device draws it once shown (Robolectric draws nothing by itself). */
    fun render(activity: Activity) {
        val root = activity.window.decorView
        root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))
    }

    /** The same colour but for what scaling and JPEG coding move: each channel within 16. */
    fun sameColor(expected: Int, actual: Int) = (0..24 step 8).all { abs((expected shr it and 0xFF) - (actual shr it and 0xFF)) <= 16 }

    fun assertColor(expected: Int, actual: Int) {
        if (!sameColor(expected, actual)) throw AssertionError("expected #%08X, was #%08X".format(expected, actual))
    }

    /**
     * ARouter keeps the first Application of the JVM and the services made for it in statics;
     * each test has an Application of its own, so the routes are set up again for it.
     */
    fun routeFrom(app: Application) {
        Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredMethod("clear")
            .apply { isAccessible = true }.invoke(null)
        for (cls in listOf(ARouter::class.java, Class.forName("com.alibaba.android.arouter.launcher._ARouter"))) {
            cls.getDeclaredField("hasInit").apply { isAccessible = true }.setBoolean(null, false)
        }
        RouteNavigator.initialize(app)
    }
}
