package com.zendalor.home

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.device.ServiceLocator
import app.guide.GuidePresenter
import com.lib.account.AccountPrefs
import com.lib.service.data.WebConfig
import com.statistic2345.WlbStatistic
import com.usercenter2345.UserCenterSDK
import com.zendalor.AppTest
import com.zendalor.core.storage.HomeInfoManager
import com.zendalor.core.ui.activity.MainActivity
import com.zendalor.core.ui.home.MainLifecycleObserver
import com.zendalor.os.VisibleObserver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** What the home tests share: a fresh app start, the server config, signing in, taps and waits. */
object HomeKit {

    lateinit var app: Application

    /**
     * The app after the user agreed, as a new process would find it: the statics that outlive a
     * test in this JVM (home info cache, click guard, foreground observer, cold-launch flag) reset.
     * Phone and camera permissions are granted, so feature taps go straight on. The server runs
     * without trial mode unless [trialSeconds] is given.
     */
    fun start(trialSeconds: Long = 0): Application {
        AppTest.backend.state.trialMode = trialSeconds > 0
        AppTest.backend.state.trialTimeSeconds = trialSeconds
        app = AppTest.agreed()
        HomeInfoManager.homeInfo = null
        val observer = VisibleObserver::class.java.getDeclaredField("instance").apply { isAccessible = true }
        if ((observer.get(null) as VisibleObserver?)?.getApplication() !== app) {
            observer.set(null, null)
            VisibleObserver.init()
        }
        MainLifecycleObserver::class.java.getDeclaredField("firstLaunchHandled").apply { isAccessible = true }.setBoolean(null, false)
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA)
        return app
    }

    /** The config fetch the splash screen runs; returns once the server's home config is stored. */
    fun fetchConfig() {
        GuidePresenter().fetchRemoteConfig()
        waitFor("home config") { HomeInfoManager.getHomeInfo()?.isUseLocal == false }
    }

    /** The main screen as the splash screen opens it; the cold-launch page it may open is taken off. */
    fun launchMain(intent: Intent = Intent(app, MainActivity::class.java)): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle(600)
        startedAll()
        return controller
    }

    /** Signs in through the login screen's callback, as the user finishing the login page does. */
    fun signIn(ticket: String, vip: Boolean) {
        AppTest.backend.state.addUser(ticket, vip)
        if (UserCenterSDK.getInstance().loginCallBack == null) {
            ServiceLocator.getAccountService().gotoLogin(null)
        }
        finishLogin(ticket)
    }

    /** The login page reports success for [ticket]. */
    fun finishLogin(ticket: String) {
        val callback = UserCenterSDK.getInstance().loginCallBack
        assertNotNull("login page open", callback)
        callback!!.onLoginSuccessV4("", "", "", ticket, null, 0)
        waitFor("signed in") { AccountPrefs.isLogin() && AccountPrefs.getString("userNo").isNotEmpty() }
        idle(100)
    }

    fun idle(ms: Long = 100) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
    }

    fun waitFor(what: String, timeoutMs: Long = 10_000, done: () -> Boolean) = AppTest.waitFor(what, timeoutMs, 50, done)

    /** A user's tap: past the app's repeated-tap guard, then the click, then the main thread runs. */
    fun tap(view: View) {
        idle(600)
        assert(view.performClick()) { "nothing handles the tap on $view" }
        idle(300)
    }

    fun startedAll(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    /** The next screen started, waiting for it when the app starts it after a server answer. */
    fun next(): Intent {
        var intent: Intent? = null
        waitFor("a started screen") { shadowOf(app).nextStartedActivity.also { intent = it } != null }
        return intent!!
    }

    fun assertOpened(cls: Class<out Activity>, intent: Intent = next()): Intent {
        assertEquals(cls.name, intent.component?.className)
        return intent
    }

    /** The H5 page a started intent opens, and its config. */
    fun h5(intent: Intent = next()): Pair<String, WebConfig?> {
        assertEquals("com.lib.webbridge.h5.BridgeWebActivity", intent.component?.className)
        @Suppress("DEPRECATION")
        return intent.getStringExtra("param_url")!! to intent.getParcelableExtra<WebConfig>("param_web_config")
    }

    /** The statistics events sent so far, as the statistics SDK received them. */
    @Suppress("UNCHECKED_CAST")
    fun events(): List<String> {
        val client = WlbStatistic.getAppClient(app) ?: return emptyList()
        return ArrayList(client.javaClass.getDeclaredField("events").apply { isAccessible = true }.get(client) as List<String>)
    }

    fun views(root: View, where: (View) -> Boolean): List<View> {
        val out = ArrayList<View>()
        fun walk(v: View) {
            if (where(v)) out.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    fun byText(root: View, text: String): TextView =
        views(root) { it is TextView && it.isShown && it.text.toString() == text }.firstOrNull() as TextView?
            ?: throw AssertionError("no text \"$text\" shown")

    /** The item view (its vg_item_root or row) that holds the shown text. */
    fun itemWithText(root: View, text: String, rootId: Int = com.zendalor.R.id.vg_item_root): View {
        var v: View? = byText(root, text)
        while (v != null && v.id != rootId) v = v.parent as? View
        return v ?: throw AssertionError("\"$text\" is not in an item")
    }
}
