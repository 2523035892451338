package com.zendalor

import android.view.View
import app.device.ServiceLocator
import com.alibaba.android.arouter.launcher.ARouter
import com.lib.statistics.StatisticsServiceImpl
import com.statistic2345.WlbStatistic
import com.zendalor.core.dao.DbHelper
import com.zendalor.core.dao.RecordEntity
import com.zendalor.core.ui.activity.MainActivity
import com.zendalor.core.ui.flash.view.FlashActivity
import com.zendalor.core.upgrade.UpgradeSdkHelper
import com.zendalor.os.MApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun appStartsFromTheLauncherWithItsSharedInfrastructure() {
        // The backend stand-in runs first, where the app's servers would be.
        AppTest.backend
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MApplication)
        // Before consent the SDKs stay off.
        assertFalse(UpgradeSdkHelper.initialized)
        assertNull(WlbStatistic.getAppClient(app))

        // The manifest's launcher is the splash screen, which asks for consent.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(FlashActivity::class.java.name, launch.component!!.className)
        val splash = Robolectric.buildActivity(FlashActivity::class.java, launch).setup().get()
        ShadowLooper.idleMainLooper()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The splash turns immersive mode off and keeps the light status bar icons it sets.
        assertEquals(0, splash.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)

        // The Room database opened in onCreate stores and reads through the DAO.
        val dao = DbHelper.instance.getRecordDao()!!
        val id = dao.add(RecordEntity().apply { title = "证件照"; type = "IMAGE_CONVERT"; createTime = 1L })
        assertEquals("证件照", dao.queryById(id)!!.title)

        // The committed route tables resolve an activity path and a service path.
        ARouter.getInstance().build("/ar/activity/main").navigation(splash)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(ServiceLocator.getStatisticsService() is StatisticsServiceImpl)
    }
}
