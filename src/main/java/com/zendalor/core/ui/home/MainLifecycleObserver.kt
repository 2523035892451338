package com.zendalor.core.ui.home

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.zendalor.core.ui.activity.IDPhotoCameraActivity
import com.zendalor.core.ui.activity.ScanCameraBaseActivity
import com.zendalor.core.ui.flash.view.FlashActivity
import com.zendalor.core.ui.test.TestHelperActivity
import com.zendalor.core.upgrade.UpgradeSdkHelper
import com.zendalor.os.VisibleObserver

import ad.ActivityLauncher
import app.debug.TrialManager
import app.device.ServiceLocator

// Lifecycle handling for the home screen: registers with the app-wide [VisibleObserver] to react
// when the app returns to the foreground, and on first creation either schedules the cold-launch
// call or runs the upgrade check.
class MainLifecycleObserver(private val mainView: IMainView) : DefaultLifecycleObserver {

    /**
     * Bound to the main looper, so the delayed cold-launch call runs on the UI thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    // Latest intent from the host; set in [onCreate] and [handleIntent], cleared on stop and
    // when the app returns to the foreground.
    private var pendingIntent: Intent? = null
    private val visibleListener = object : VisibleObserver.Listener {
        override fun onVisible() {
            // Back in the foreground: open the hot-launch page unless the user is VIP or a trial
            // is active, then drop the pending intent.
            if (!ServiceLocator.accountService.isVip() && !TrialManager.isTrialAvailable()) {
                ActivityLauncher.openStatisticsPage(pageFrom = "hotlaunch")
            }
            pendingIntent = null
        }

        override fun onInvisible() {}

        override fun ignoreActivities(): List<String?> = buildList {
            // Activities whose visibility changes are ignored by the listener.
            add(FlashActivity::class.java.getName())
            // The web activity names are added only when an h5 service is available.
            ServiceLocator.h5Service?.let {
                add(it.getBridgeWebActivityName())
                add(it.getDebugWebActivityName())
            }
            add(TestHelperActivity::class.java.getName())
            add(ScanCameraBaseActivity::class.java.getName())
            add(IDPhotoCameraActivity::class.java.getName())
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        val observer = VisibleObserver.getInstance()
        // Registration here is paired with removal of the same listener in onDestroy.
        observer.removeAllAndAddListener(visibleListener)

        pendingIntent = mainView.optIntent()
        // Auto-check upgrade SDK
        if (!firstLaunchHandled) {
            // The cold-launch call and the upgrade check never both run: the check runs only when
            // the call was not scheduled.
            if (!tryPostColdLaunch()) {
                UpgradeSdkHelper.instance.autoCheck()
            }
        }
        // Set even when the branch was skipped. The flag lives in the companion, so a recreated
        // home screen in the same process runs neither step again.
        firstLaunchHandled = true
    }

    override fun onDestroy(owner: LifecycleOwner) {
        VisibleObserver.getInstance().removeListener(visibleListener)
        super.onDestroy(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        pendingIntent = null
    }

    // Accepts a new launch intent: stores it and, if it carries a tab command (cmd extra),
    // switches to that tab.
    fun handleIntent(intent: Intent?) {
        pendingIntent = intent
        val cmd: String? = intent?.getStringExtra("cmd")
        // isEmpty treats null and "" alike, so an intent without a cmd extra leaves the current
        // tab unchanged.
        if (!TextUtils.isEmpty(cmd)) {
            mainView.changeTab(cmd)
        }
    }

    // Schedules the cold-launch call 500 ms later unless a trial is active or the user is VIP.
    // Returns true when it was scheduled.
    private fun tryPostColdLaunch(): Boolean {
        if (!TrialManager.isTrialAvailable() && !ServiceLocator.accountService.isVip()) {
            handler.postDelayed({ reportColdLaunch() }, 500)
            return true
        }
        return false
    }

    /**
     * State here is shared by every instance in the process, not held per observer.
     */
    companion object {
        // True once the first-creation setup (cold launch or upgrade check) has run in this process.
        private var firstLaunchHandled = false

        // Opens the cold-launch page for the home screen.
        private fun reportColdLaunch() {
            ActivityLauncher.openStatisticsPage(tabType = "home", pageFrom = "coldlaunch")
        }
    }
}
