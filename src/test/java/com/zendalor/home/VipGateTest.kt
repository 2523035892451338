package com.zendalor.home

import app.debug.TrialManager
import com.usercenter2345.UserCenterSDK
import com.zendalor.AppTest
import com.zendalor.R
import com.zendalor.core.bean.FeatureEntryData
import com.zendalor.core.bean.FeaturesInfoEntity
import com.zendalor.core.route.Router
import com.zendalor.core.ui.activity.MainActivity
import com.zendalor.core.ui.activity.SettingActivity
import com.zendalor.core.ui.activity.SubFeaturesActivity
import com.zendalor.core.ui.dialog.TwoButtonDialog
import com.zendalor.core.ui.home.viewholder.IViewHolder
import com.zendalor.home.HomeKit.assertOpened
import com.zendalor.home.HomeKit.h5
import com.zendalor.home.HomeKit.tap
import com.zendalor.home.HomeKit.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The VIP and trial gate in front of the paid features, and the VIP page on launch. */
@RunWith(RobolectricTestRunner::class)
class VipGateTest {

    private val remover = FeatureEntryData("IMAGE_REMOVE", "消除笔", "消除笔", "IMAGE_REMOVE", "image_remove", "home")

    /** A screen of the app to run the gate from, as the feature screens do. */
    private fun host() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    private fun trialDialog(): TwoButtonDialog {
        HomeKit.idle()
        val dialog = ShadowDialog.getLatestDialog() as TwoButtonDialog?
        assertNotNull("trial dialog", dialog)
        assertTrue(dialog!!.isShowing)
        return dialog
    }

    @Test
    fun trialDialogLetsTheFeatureRunUntilTheTrialEnds() {
        AppTest.backend.state.trialMode = true
        AppTest.backend.state.trialTimeSeconds = 3
        HomeKit.start()
        HomeKit.fetchConfig()
        val host = host()
        var ran = 0

        Router.navigate(host, remover) { ran++ }
        val dialog = trialDialog()
        assertEquals("试用福利", dialog.titleView.text.toString())
        tap(dialog.findViewById(R.id.tv_positive_button))
        waitFor("the feature to run on trial") { ran == 1 }

        Router.navigate(host, remover) { ran++ }
        tap(trialDialog().findViewById(R.id.tv_negative_button))
        assertTrue(h5().first.endsWith("/h5/vip"))

        // Once the trial time is over the server decides again: not signed in, so login opens.
        waitFor("the trial to end") { TrialManager.isTrialExpired() }
        val before = ShadowDialog.getLatestDialog()
        Router.navigate(host, remover) { ran++ }
        waitFor("the login page") { UserCenterSDK.getInstance().loginCallBack != null }
        assertTrue(ShadowDialog.getLatestDialog() === before)
        assertEquals(1, ran)
    }

    @Test
    fun serverAuthAsksLoginThenSendsNonVipToVipPageAndLetsVipRun() {
        HomeKit.start()
        HomeKit.fetchConfig()
        val host = host()
        var ran = 0

        Router.navigate(host, remover) { ran++ }
        waitFor("the login page") { UserCenterSDK.getInstance().loginCallBack != null }
        AppTest.backend.state.addUser("plain", vip = false)
        HomeKit.finishLogin("plain")
        // The request is made again after the login; the server refuses a user who isn't VIP.
        val (url, config) = h5()
        assertTrue(url.endsWith("/h5/vip"))
        assertTrue(config!!.pageFrom!!.contains("\"statisticsType\":\"image_remove\""))
        assertEquals(0, ran)

        AppTest.backend.state.users["plain"]!!.vip = true
        Router.navigate(host, remover) { ran++ }
        waitFor("the feature to run for a VIP") { ran == 1 }
        assertEquals(2, AppTest.backend.requests.count { it.path!!.startsWith("/app/feature/auth") && it.getHeader("Scan-Ticket") == "plain" })
    }

    @Test
    fun checkVipLinkUsesLocalVipState() {
        HomeKit.start()
        HomeKit.fetchConfig()
        val host = host()
        val group = FeaturesInfoEntity().apply {
            title = "智能抠图"
            link = "app://{scan_2345}/ar/activity/imagepick?key_check_vip=1"
            subFeatures = listOf(FeaturesInfoEntity().apply { title = "人像抠图"; type = "IMAGE_HUMAN" })
        }
        IViewHolder.dispatchItemClick(host, group, false, "home")
        HomeKit.idle()
        assertTrue(h5().first.endsWith("/h5/vip"))

        HomeKit.signIn("vip-2", vip = true)
        HomeKit.startedAll()
        HomeKit.idle(600) // a user's next tap comes after the repeated-tap guard
        IViewHolder.dispatchItemClick(host, group, false, "home")
        val intent = assertOpened(SubFeaturesActivity::class.java)
        assertEquals("1", intent.getStringExtra("key_check_vip"))
    }

    @Test
    fun vipPageOpensOnColdAndHotLaunchOnlyForUsersWithoutVipOrTrial() {
        HomeKit.start()
        HomeKit.fetchConfig()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        HomeKit.idle(600)
        assertTrue(h5().second!!.pageFrom!!.contains("\"pageFrom\":\"coldlaunch\""))

        controller.pause().stop()
        HomeKit.idle()
        val vo = com.zendalor.os.VisibleObserver.getInstance()
        println("DBG after stop: app same=" + (vo.getApplication() === HomeKit.app) + " acts=" + vo.getActivities() + " fields=" + vo.javaClass.declaredFields.map { f -> f.isAccessible = true; f.name + "=" + f.get(vo) })
        controller.restart().resume()
        println("DBG after restart: acts=" + vo.getActivities() + " fields=" + vo.javaClass.declaredFields.map { f -> f.isAccessible = true; f.name + "=" + f.get(vo) })
        HomeKit.idle()
        assertTrue(h5().second!!.pageFrom!!.contains("\"pageFrom\":\"hotlaunch\""))

        HomeKit.signIn("vip-3", vip = true)
        HomeKit.startedAll()
        controller.pause().stop()
        HomeKit.idle()
        controller.restart().resume()
        HomeKit.idle()
        assertFalse(HomeKit.startedAll().any { it.component?.className?.endsWith("BridgeWebActivity") == true })
    }
}
