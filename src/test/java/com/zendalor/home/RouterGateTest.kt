/*
 * Checks routing: the feature gate that Router.navigate and IViewHolder.dispatchItemClick run, the
 * launchers' extras, the deeplink filter, and the VIP page the main screen opens on cold and hot
 * launch. The gate's outcome follows the backend state set before each call: trial mode from
 * HomeKit.start(trialSeconds), users from addUser, and each user's VIP flag. The lambda given to
 * navigate counts how often the feature really runs, while the other outcomes are read from the
 * started intents, the latest dialog, the login callback of the user center SDK and the backend's
 * request log.
 */
package com.zendalor.home

import ad.ActivityLauncher
import app.debug.SizedFilePickData
import app.debug.TrialManager
import app.debug.toJson
import app.util.JsonUtils
import com.usercenter2345.UserCenterSDK
import com.zendalor.AppTest
import com.zendalor.R
import com.zendalor.core.bean.FeatureEntryData
import com.zendalor.core.bean.FeaturesInfoEntity
import com.zendalor.core.route.Router
import com.zendalor.core.ui.activity.FeatureDemoActivity
import com.zendalor.core.ui.activity.ImageCompressActivity
import com.zendalor.core.ui.activity.ImagePickActivity
import com.zendalor.core.ui.activity.MainActivity
import com.zendalor.core.ui.activity.SettingActivity
import com.zendalor.core.ui.activity.SubFeaturesActivity
import com.zendalor.core.ui.dialog.TwoButtonDialog
import com.zendalor.core.ui.home.viewholder.IViewHolder
import com.zendalor.home.HomeKit.assertOpened
import com.zendalor.home.HomeKit.h5
import com.zendalor.home.HomeKit.tap
import com.zendalor.home.HomeKit.waitFor
import com.zendalor.os.VisibleObserver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Routing: the app's deeplinks and launchers, the VIP and trial gate, and the VIP page on launch. */
@RunWith(RobolectricTestRunner::class)
class RouterGateTest {

    /**
     * The eraser feature as the home tab passes it; its "image_remove" field comes back as
     * statisticsType in the VIP page's pageFrom.
     */
    private val remover = FeatureEntryData("IMAGE_REMOVE", "消除笔", "消除笔", "IMAGE_REMOVE", "image_remove", "home")

    /** A screen of the app to run the gate from, as the feature screens do. */
    private fun host() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    /**
     * Idles so that a dialog posted by the gate gets shown. The cast fails the test if the latest
     * dialog is of another type, and the asserts fail it if there is none or it is not showing.
     */
    private fun trialDialog(): TwoButtonDialog {
        HomeKit.idle()
        val dialog = ShadowDialog.getLatestDialog() as TwoButtonDialog?
        assertNotNull("trial dialog", dialog)
        assertTrue(dialog!!.isShowing)
        return dialog
    }

    @Test
    fun trialDialogLetsTheFeatureRunUntilTheTrialEnds() {
        // The trial lasts 5 seconds, so the test's 10-second wait can see it run out.
        HomeKit.start(trialSeconds = 5)
        HomeKit.fetchConfig()
        val host = host()
        var ran = 0

        Router.navigate(host, remover) { ran++ }
        val dialog = trialDialog()
        assertEquals("试用福利", dialog.titleView.text.toString())
        tap(dialog.findViewById(R.id.tv_positive_button))
        // Agreeing in the trial dialog runs the feature once.
        waitFor("the feature to run on trial") { ran == 1 }

        Router.navigate(host, remover) { ran++ }
        tap(trialDialog().findViewById(R.id.tv_negative_button))
        // Declining the trial opens the VIP page, and the feature stays unrun.
        assertTrue(h5().first.endsWith("/h5/vip"))

        // Once the trial time is over the server decides again: not signed in, so login opens.
        waitFor("the trial to end") { TrialManager.isTrialExpired() }
        // The latest dialog is kept so the identity check below proves that no new trial dialog
        // was shown.
        val before = ShadowDialog.getLatestDialog()
        Router.navigate(host, remover) { ran++ }
        waitFor("the login page") { UserCenterSDK.getInstance().loginCallBack != null }
        assertTrue(ShadowDialog.getLatestDialog() === before)
        // Only the run that was agreed to on trial counted; the declined trial and the expired one
        // did not run the feature.
        assertEquals(1, ran)
    }

    @Test
    fun serverAuthAsksLoginThenSendsNonVipToVipPageAndLetsVipRun() {
        HomeKit.start()
        HomeKit.fetchConfig()
        val host = host()
        var ran = 0

        Router.navigate(host, remover) { ran++ }
        // Without a signed-in user the gate opens the login page instead of running the feature.
        waitFor("the login page") { UserCenterSDK.getInstance().loginCallBack != null }
        AppTest.backend.state.addUser("plain", vip = false)
        HomeKit.finishLogin("plain")
        // The request is made again after the login; the server refuses a user who isn't VIP.
        val (url, config) = h5()
        assertTrue(url.endsWith("/h5/vip"))
        assertTrue(config!!.pageFrom!!.contains("\"statisticsType\":\"image_remove\""))
        assertEquals(0, ran)

        // The user is made VIP on the backend only; the app learns of it from the next auth
        // answer.
        AppTest.backend.state.users["plain"]!!.vip = true
        Router.navigate(host, remover) { ran++ }
        waitFor("the feature to run for a VIP") { ran == 1 }
        // Two auth requests carry this user's ticket: the one repeated after the login and the one
        // made after the user became VIP.
        assertEquals(2, AppTest.backend.requests.count { it.path!!.startsWith("/app/feature/auth") && it.getHeader("Scan-Ticket") == "plain" })
    }

    @Test
    fun checkVipLinkUsesLocalVipState() {
        HomeKit.start()
        HomeKit.fetchConfig()
        val host = host()
        val group = FeaturesInfoEntity().apply {
            title = "智能抠图"
            // The key_check_vip flag in the link makes the gate decide from the local VIP state.
            link = "app://{scan_2345}/ar/activity/imagepick?key_check_vip=1"
            subFeatures = listOf(FeaturesInfoEntity().apply { title = "人像抠图"; type = "IMAGE_HUMAN" })
        }
        IViewHolder.dispatchItemClick(host, group, false, "home")
        HomeKit.idle()
        // Not signed in, so the VIP page opens at once.
        assertTrue(h5().first.endsWith("/h5/vip"))

        HomeKit.signIn("vip-2", vip = true)
        // Takes off the screens started during the sign-in, so the next assertion reads the
        // click's screen.
        HomeKit.startedAll()
        HomeKit.idle(600) // a user's next tap comes after the repeated-tap guard
        IViewHolder.dispatchItemClick(host, group, false, "home")
        val intent = assertOpened(SubFeaturesActivity::class.java)
        // Because the group has sub-features, the click opens the sub-features screen, and the
        // link's query value goes along as an extra.
        assertEquals("1", intent.getStringExtra("key_check_vip"))
    }

    @Test
    fun launchersAndDeeplinksReachTheirScreensWithTheirExtras() {
        HomeKit.start()
        val data = FeatureEntryData("IMAGE_COMPRESS", "图片压缩", "图片压缩", "IMAGE_COMPRESS", "image_compress", "tool")
        // The path holds a space, &, #, + and =, so the check below shows it reaches the screen
        // unchanged inside the JSON extra.
        val image = SizedFilePickData().apply { filePath = "/sdcard/DCIM/旅行 A&B#1+2=3.jpg"; width = 640; height = 480 }
        ActivityLauncher.openImageCompress(data, listOf(image), 9)
        val compress = assertOpened(ImageCompressActivity::class.java)
        assertEquals(JsonUtils.convert2Json(data), compress.getStringExtra("featureData"))
        assertEquals(listOf(image).toJson(), compress.getStringExtra("images"))
        // The limit is passed as the string "9", not as an int.
        assertEquals("9", compress.getStringExtra("key_max"))

        ActivityLauncher.openImagePickRoute(data, "3")
        val pick = assertOpened(ImagePickActivity::class.java)
        // key_type comes from the data's type and tabType from its last field; the limit is passed
        // through as given.
        assertEquals(listOf("IMAGE_COMPRESS", "3", "tool"), listOf("key_type", "key_max", "tabType").map { pick.getStringExtra(it) })

        // Only the app's own scheme is routed, with the placeholder or the app's host.
        Router.dealDeeplink("https://scan.service.example/ar/activity/featuredemo")
        Router.dealDeeplink("app://other.app/ar/activity/featuredemo")
        HomeKit.idle()
        // An https link and an app link with another host both start nothing.
        assertTrue(HomeKit.startedAll().isEmpty())
        Router.dealDeeplink("app://com.zendalor.tomato/ar/activity/featuredemo?key_max=2")
        // The query parameter of the link becomes a string extra of the same name.
        assertEquals("2", assertOpened(FeatureDemoActivity::class.java).getStringExtra("key_max"))
    }

    @Test
    fun vipPageOpensOnColdAndHotLaunchOnlyForUsersWithoutVipOrTrial() {
        HomeKit.start()
        HomeKit.fetchConfig()
        // Built directly rather than with launchMain, because launchMain would take off the VIP
        // page this test reads.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        HomeKit.idle(600)
        // The VIP page opens by itself on the first start, with pageFrom "coldlaunch" for a user
        // without VIP or trial.
        assertTrue(h5().second!!.pageFrom!!.contains("\"pageFrom\":\"coldlaunch\""))

        controller.pause().stop()
        HomeKit.idle()
        controller.restart().resume()
        HomeKit.idle()
        // Stopping and restarting the same screen counts as a hot launch.
        assertTrue(h5().second!!.pageFrom!!.contains("\"pageFrom\":\"hotlaunch\""))

        HomeKit.signIn("vip-3", vip = true)
        HomeKit.startedAll()
        controller.pause().stop()
        HomeKit.idle()
        controller.restart().resume()
        HomeKit.idle()
        // Once the user is VIP, coming back to the foreground opens no VIP page.
        assertFalse(HomeKit.startedAll().any { it.component?.className?.endsWith("BridgeWebActivity") == true })

        // Home pressed on a second screen: the last screen's stop reports the app as hidden.
        var hidden = 0
        VisibleObserver.getInstance().addListener(object : VisibleObserver.Listener {
            override fun ignoreActivities(): List<String?>? = null
            override fun onInvisible() { hidden++ }
            override fun onVisible() {}
        })
        val second = Robolectric.buildActivity(SettingActivity::class.java).setup()
        controller.pause().stop()
        second.pause().stop()
        HomeKit.idle()
        // Stopping the main screen while the settings screen is still running reports nothing;
        // only the stop of the last screen counts as the app going hidden, once.
        assertEquals(1, hidden)
    }
}

