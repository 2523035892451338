/*
 * Drives the app's debug screens and the parts no screen reaches, under Robolectric, checking each
 * through what the app starts, shows, stores or sends. Requests are seen through AppTest.backend's
 * recorded list. nextRequestHost launches FlashActivity to provoke one and reads the host of the
 * first request recorded after it. tap and startNext stand in for a user moving from screen to
 * screen. The chosen env and ClickGuard's lastClickTime are statics that survive a test, so reset
 * puts both back after every test.
 */
package com.zendalor.debug

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.ConnectivityManager
import android.net.Uri
import app.stat.StatFacade
import common.KeyValueStore
import identifier.IdentifierApi
import identifier.IdentifierClient
import session.StatSession
import org.robolectric.shadows.ShadowSystemProperties
import org.junit.Assert.assertFalse
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.debug.TrialManager
import app.util.ClickGuard
import app.env.ui.EnvListDialog
import com.galdetix.env.EnvSwitcher
import com.galdetix.env.framework.FragmentContainerActivity
import com.lib.account.debug.DebugAccountActivity
import com.lib.alipay.debug.DebugAliPayActivity
import com.lib.base.ui.widget.TitleBar
import com.lib.webbridge.h5.DebugWebActivity
import com.zendalor.AppTest
import com.zendalor.R
import com.zendalor.core.ui.activity.SettingActivity
import com.zendalor.core.ui.flash.view.FlashActivity
import com.zendalor.core.ui.test.DataShowActivity
import com.zendalor.core.ui.test.DeviceDataActivity
import com.zendalor.core.ui.test.TestHelperActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

/** The debug screens, the env switcher and the parts nothing else calls. */
@RunWith(RobolectricTestRunner::class)
class DebugJobsTest {

    /**
     * A getter, so each use reads AppTest.backend afresh instead of keeping one reference from
     * construction.
     */
    private val backend get() = AppTest.backend

    /** Statics outlive a test here: the env choice, and the click guard's last time on a clock each test restarts. */
    @After
    fun reset() {
        // Without this, the env picked in chosenEnvironmentTakesTheNextRequest would carry into
        // later tests and change the host their requests go to.
        EnvSwitcher.setProjectEnv("scan", "online")
        // The field is static, so setLong gets null as its receiver; zero is what a fresh process
        // starts with.
        ClickGuard::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
    }

    /**
     * Gives the wait a 10 000 ms limit and hands the condition to AppTest.waitFor as done.
     */
    private fun waitUntil(what: String, condition: () -> Boolean) = AppTest.waitFor(what, 10_000, done = condition)

    /** A user's tap, after the click guard's interval. */
    private fun Activity.tap(id: Int) {
        // Moving the shadow clock a second ahead before each click keeps ClickGuard from dropping
        // it as too soon after the previous tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        findViewById<View>(id).performClick()
        // Runs what the click posted, such as an activity start or a text change, before the
        // caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Consumes the next started intent, asserts that it targets T and builds T from it, so the
     * test carries on in the screen the app really opened.
     */
    private inline fun <reified T : Activity> startNext(): T {
        val intent = shadowOf(AppTest.agreed()).nextStartedActivity
        // The !! fails the test outright if the started intent has no explicit component.
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    private fun nextRequestHost(): String {
        val before = backend.requests.size
        // Opening FlashActivity is what sends a request here; its result is not kept.
        Robolectric.buildActivity(FlashActivity::class.java).setup()
        waitUntil("request") { backend.requests.size > before }
        // An HTTP/2 request carries its host in the ":authority" pseudo-header, and an HTTP/1.1
        // request in "Host", so the first is tried and then the second.
        return backend.requests[before].getHeader(":authority") ?: backend.requests[before].getHeader("Host")!!
    }

    /** Ten taps within 2 s on the Settings title open the test helper; nine do not. */
    @Test
    fun tenTapsOnTheSettingsTitleOpenTheTestHelper() {
        val app = AppTest.agreed()
        // The clock moves a minute ahead once, and the clicks below go straight to performClick
        // without tap's one-second steps, so all ten land inside the 2 s window.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1))
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val title = settings.findViewById<TitleBar>(R.id.title_bar).titleView
        repeat(9) { title.performClick() }
        assertNull(shadowOf(app).nextStartedActivity)
        title.performClick()
        // The tenth click must start TestHelperActivity; startNext asserts the class.
        startNext<TestHelperActivity>()
    }

    /** The test helper's rows: encryption switch, trial start and clearing, data screens, module debug routes. */
    @Test
    fun testHelperRows() {
        val app = AppTest.agreed()
        // The trial is started before the helper is built so its trial row shows a start time to
        // clear.
        TrialManager.startTrial()
        val helper = Robolectric.buildActivity(TestHelperActivity::class.java).setup().get()
        // Tapping the encryption row toggles the setting; the status text and the next request's
        // "Not" header both reflect the new state.
        helper.tap(R.id.rl_use_aes)
        assertEquals("返回数据不加密（点击切换）", helper.findViewById<TextView>(R.id.tv_use_aes_status).text.toString())
        // Called only to send a request; the host it returns is not used.
        nextRequestHost()
        assertEquals("1", backend.requests.last().getHeader("Not"))

        val trial = helper.findViewById<TextView>(R.id.tv_trial_info)
        // Before the tap, the trial row must not read as not started, since startTrial ran first.
        assertFalse(trial.text.contains("未开始"))
        helper.tap(R.id.vg_trial_info)
        assertEquals("试用开始时间：未开始（点击清除）", trial.text.toString())
        // Clearing sets the stored trial start time to 0, and the row text switches to the
        // not-started form.
        assertEquals(0L, TrialManager.getTrialStartTime())

        helper.tap(R.id.rl_remote_data)
        // DataShowActivity must show remote data containing a "features" JSON key.
        assertTrue(startNext<DataShowActivity>().findViewById<TextView>(R.id.tv_data).text.contains("\"features\""))
        // Both rows open DeviceDataActivity; each triple gives the row, the expected title and the
        // adapter's item count (7 and 27).
        for ((id, title, rows) in listOf(Triple(R.id.rl_device_data, "设备信息", 7), Triple(R.id.rl_app_info, "应用信息", 27))) {
            helper.tap(id)
            val screen = startNext<DeviceDataActivity>()
            assertEquals(title, screen.findViewById<TitleBar>(R.id.title).titleView.text.toString())
            assertEquals(rows, screen.findViewById<RecyclerView>(R.id.rv_info).adapter!!.itemCount)
        }
        // For the module debug rows only the started intent's class is checked; those screens are
        // never built.
        for ((id, screen) in listOf(R.id.rl_account_debug to DebugAccountActivity::class.java,
                R.id.rl_alipay_debug to DebugAliPayActivity::class.java, R.id.rl_web_debug to DebugWebActivity::class.java)) {
            helper.tap(id)
            assertEquals(screen.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
    }

    /** The env switcher: the env chosen in the list dialog is stored and decides the next request's host. */
    @Test
    fun chosenEnvironmentTakesTheNextRequest() {
        val app = AppTest.agreed()
        // Before any switch, requests go to the default host.
        assertEquals("scan.service.example", nextRequestHost())
        val helper = Robolectric.buildActivity(TestHelperActivity::class.java).setup().get()
        helper.tap(R.id.rl_env_switch)
        val container = startNext<FragmentContainerActivity>()
        // The project row opens the list dialog; its save button reports the picked env.
        fun openEnvList(): View {
            // Child 0 of the env list is the "scan" project row, as the later
            // getProjectEnv("scan") checks show.
            container.findViewById<RecyclerView>(R.id.rv_env_container).getChildAt(0).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // The dialog is looked up by the fragment tag "g"; the looper idle above lets the
            // dialog show first, so requireView has a view to return.
            return ((container as FragmentActivity).supportFragmentManager.findFragmentByTag("g") as EnvListDialog).requireView()
        }
        fun save(dialog: View) {
            dialog.findViewById<View>(R.id.btn_save).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        val dialog = openEnvList()
        // Child 2 of the dialog list is the env that saves as "test".
        dialog.findViewById<RecyclerView>(R.id.rv_env_container_dialog).getChildAt(2).performClick()
        save(dialog)
        assertEquals("test", EnvSwitcher.getProjectEnv("scan"))
        // The stored choice takes effect on the very next request without a restart.
        assertEquals("scan.test.staging.example", nextRequestHost())

        // Text typed in the custom row is kept when another row is picked and then the custom row again.
        val again = openEnvList()
        val rows = again.findViewById<RecyclerView>(R.id.rv_env_container_dialog)
        // Child 4 is the custom row with its own EditText; it is picked, typed into, left for
        // child 2 and picked again before saving.
        rows.getChildAt(4).performClick()
        rows.getChildAt(4).findViewById<EditText>(R.id.edt_custom).setText("mine")
        rows.getChildAt(2).performClick()
        rows.getChildAt(4).performClick()
        save(again)
        assertEquals("mine", EnvSwitcher.getProjectEnv("scan"))
    }

    /** Parts nothing in the app calls, through their public calls: the stat queue over encrypted prefs, the vivo id reader. */
    @Test
    fun statQueueAndIdentifierReader() {
        val app = AppTest.agreed()
        val network = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // The active network is kept before it is cleared so it can be put back for the send
        // below.
        val online = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        val session = StatSession()
        StatFacade.logInfo(session, "pay", "start", "order-9")
        // With no active network, sendStat leaves the record queued rather than sending it.
        network.setActiveNetworkInfo(null)
        StatFacade.sendStat(app, session, "pay", "seq-1")
        Thread.sleep(300)
        val record = StatFacade.RecordStore.peekRecord(app)!!
        // The queued record holds logInfo's level, category, event and detail joined by commas.
        assertTrue(record.contains("info,pay,start,order-9"))
        val stored = app.getSharedPreferences(KeyValueStore.PREF_NAME, Context.MODE_PRIVATE).all.values.joinToString()
        // None of the raw preference values contains the order id, so the queued text is not kept
        // there in plain form.
        assertFalse(stored.contains("order-9"))

        network.setActiveNetworkInfo(online)
        StatFacade.init(app)
        // With the network back, init sends the queue, and the test waits until nothing is left in
        // it.
        waitUntil("stat sent") { StatFacade.RecordStore.peekRecord(app) == null }

        // The system property tells IdentifierClient the device is supported before the provider
        // is registered under the authority the reader queries.
        ShadowSystemProperties.override(IdentifierClient.PROP_SUPPORTED, "1")
        Robolectric.setupContentProvider(VivoIdProvider::class.java, "com.vivo.vms.IdProvider")
        assertTrue(IdentifierApi.isSupported(app))
        // getOaid asks for the "OAID" path, and getVaid with "app7" asks for "VAID_app7", which
        // are the two keys VivoIdProvider answers.
        assertEquals("oaid-1", IdentifierApi.getOaid(app))
        assertEquals("vaid-7", IdentifierApi.getVaid(app, "app7"))
    }

    /** The system id provider of a vivo ROM: one "value" row per id path. */
    class VivoIdProvider : ContentProvider() {
        /**
         * Keyed by the last path segment of the queried URI.
         */
        private val ids = mapOf("OAID" to "oaid-1", "VAID_app7" to "vaid-7")
        override fun onCreate() = true
        /**
         * Always returns a one-column "value" cursor; a known segment adds its single row, and any
         * other segment leaves the cursor empty.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(arrayOf("value")).apply { ids[uri.lastPathSegment]?.let { addRow(arrayOf(it)) } }
        /**
         * Nothing is written through this provider, so the write calls report null or zero rows.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }
}
