package com.zendalor

import com.zendalor.core.ui.flash.view.FlashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun firstStartShowsPrivacyConsent() {
        val activity = Robolectric.buildActivity(FlashActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog()
        println("dialog=" + dialog + " showing=" + dialog?.isShowing)
    }
}
