/*
 * Launches FlashActivity and drives the privacy consent dialog: agreeing, disagreeing twice,
 * agreeing from the retention dialog, and a later start with consent already saved. Agreement is
 * checked through PermissionPrefs, the first-launch time, UpgradeSdkHelper.initialized and the
 * statistics client. A request to /app/config/index shows that network work began once consent was
 * given. setUp clears the upgrade helper's static flag, so each test can tell whether its own run
 * started the SDKs.
 */
package com.zendalor.privacy

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import ad.LaunchStats
import app.prefs.PermissionPrefs
import app.util.LocalCache
import com.lib.webbridge.h5.BridgeWebActivity
import com.statistic2345.WlbStatistic
import com.zendalor.AppTest
import com.zendalor.R
import com.zendalor.core.ui.activity.MainActivity
import com.zendalor.core.ui.flash.view.FlashActivity
import com.zendalor.core.ui.flash.view.SampleGuideView
import com.zendalor.core.upgrade.UpgradeSdkHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The splash screen's privacy consent, from the launcher as a user meets it. */
@RunWith(RobolectricTestRunner::class)
class PrivacyConsentTest {
    /**
     * A getter, so every access returns the application of the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppTest.backend
        AppTest.routeFrom(app)
        // A static of the upgrade helper: set by whichever test of this JVM started the SDKs first.
        UpgradeSdkHelper.initialized = false
    }

    /**
     * Idles the looper after setup, so the dialog posted on start is shown before the test reads
     * it.
     */
    private fun launch(): FlashActivity =
        Robolectric.buildActivity(FlashActivity::class.java).setup().get().also { ShadowLooper.idleMainLooper() }

    private fun click(id: Int) {
        // Taps a view in the newest dialog and runs what the tap posts.
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Polls every 50 ms for up to 10 s, idling the looper each time. It returns on timeout without
     * failing, so the assertion after the call does the checking.
     */
    private fun awaitConfigRequest() {
        val end = System.currentTimeMillis() + 10_000
        while (AppTest.backend.requests.none { it.path!!.startsWith("/app/config/index") } && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
    }

    @Test
    fun firstStartAgreeStartsSdksAndShowsGuide() {
        val splash = launch()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.policy_title), dialog.findViewById<TextView>(R.id.pms_title_tv).text.toString())
        assertEquals(app.getString(R.string.policy_agree), dialog.findViewById<TextView>(R.id.pms_positive_btn).text.toString())

        // Each link of the text opens its agreement in the H5 container page.
        val content = dialog.findViewById<TextView>(R.id.pms_privacy_content_tv).text as Spanned
        // Clicks every clickable span in the text and pairs the span's own text with the last path
        // segment of the page it opens.
        val pages = content.getSpans(0, content.length, ClickableSpan::class.java).map { span ->
            span.onClick(dialog.findViewById(R.id.pms_privacy_content_tv))
            val page = shadowOf(app).nextStartedActivity
            assertEquals(BridgeWebActivity::class.java.name, page.component!!.className)
            content.subSequence(content.getSpanStart(span), content.getSpanEnd(span)).toString() to
                page.getStringExtra(BridgeWebActivity.EXTRA_URL)!!.substringAfterLast('/')
        }
        // The pairs follow the order of the spans in the text.
        assertEquals(listOf("《隐私政策》" to "privacy.html", "《用户协议》" to "user.html",
            "《青少年个人信息保护协议》" to "teenager.html", "《隐私协议摘要》" to "privacy-summary.html"), pages)
        // Opening the agreements does not count as consent.
        assertFalse(PermissionPrefs.isPrivacyPermissionGranted())

        // Agreeing saves consent, records the first launch time, starts the upgrade and statistics
        // SDKs, and leads to the config request.
        click(R.id.pms_positive_btn)
        assertTrue(PermissionPrefs.isPrivacyPermissionGranted())
        assertTrue(LaunchStats.getFirstLaunchTime() > 0)
        assertTrue(UpgradeSdkHelper.initialized)
        assertNotNull(WlbStatistic.getAppClient(app))
        awaitConfigRequest()
        assertTrue(AppTest.backend.requests.any { it.path!!.startsWith("/app/config/index") })

        // First run: the guide, whose enter button goes on to the home screen.
        assertTrue(splash.container.getChildAt(0) is SampleGuideView)
        // On the first run the guide is shown, and its enter button opens MainActivity and
        // finishes the splash.
        splash.findViewById<View>(R.id.tv_enter).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun disagreeTwiceClosesTheApp() {
        val splash = launch()
        // The first close opens the retention dialog, whose text is checked by its opening words.
        click(R.id.pms_close_iv)
        val retention = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.pms_privacy_warning_content_tv).text
        assertTrue(retention.startsWith("我们将严格按照《隐私政策》和《用户协议》"))

        // Refusing a second time finishes the splash without saving consent, starting the SDKs or
        // opening any screen.
        click(R.id.pms_negative_btn)
        assertTrue(splash.isFinishing)
        assertFalse(PermissionPrefs.isPrivacyPermissionGranted())
        assertFalse(UpgradeSdkHelper.initialized)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun agreeInRetentionDialogGoesOn() {
        val splash = launch()
        click(R.id.pms_close_iv)
        // Agreeing from the retention dialog has the same effect as the first dialog: consent
        // saved, SDKs started, and the guide shown.
        click(R.id.pms_positive_btn)
        assertTrue(PermissionPrefs.isPrivacyPermissionGranted())
        assertTrue(UpgradeSdkHelper.initialized)
        assertFalse(splash.isFinishing)
        assertTrue(splash.container.getChildAt(0) is SampleGuideView)
    }

    @Test
    fun laterStartGoesStraightToHome() {
        // What the first run left: consent and the guide shown. The next process starts the SDKs itself.
        PermissionPrefs.setPrivacyPermissionGranted(true)
        // Marks the guide as already seen, so the splash skips it.
        LocalCache.putBoolean("main", "key_guide_show", true)
        // Runs the application's startup again, which starts the SDKs on its own now that consent
        // is saved.
        app.onCreate()
        assertTrue(UpgradeSdkHelper.initialized)

        val splash = launch()
        // With consent saved, no dialog appears and the splash goes straight to MainActivity.
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
