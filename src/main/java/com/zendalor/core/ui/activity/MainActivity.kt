/*
 * Hosts the home screen: a pager of tab fragments under a bottom bar, both driven by one
 * TabRegistry that is filled from TabManager. onCreate injects the route argument cmd, builds the
 * registry, the bar and the pager adapter, then calls changeTab so that the tab named by cmd, or
 * else the first tab, is shown. Bar clicks and changeTab both go through selectTab, which moves
 * the pager and logs a show event. selectedTab records the chosen cmd for back handling, and
 * leaving takes a second back press within two seconds.
 */
package com.zendalor.core.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentStatePagerAdapter
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.zendalor.R
import com.zendalor.core.ui.home.IMainView
import com.zendalor.core.ui.home.MainLifecycleObserver
import com.zendalor.core.ui.widget.HomeBottomView
import com.zendalor.core.ui.widget.HomeContentView
import com.lib.base.actiivty.ImmersiveActivity
import com.lib.base.util.ktx.lazyActivityView
import com.lib.service.data.WlbEvent
import app.home.tab.BottomTab
import app.home.tab.TabManager
import tab.TabRegistry
import app.device.ServiceLocator
import com.lib.base.util.ktx.isActivityAlive
import app.util.LocalCache
import app.util.DeviceExtraProvider
import app.toast.ToastUtils
import ad.LaunchStats
import kotlin.jvm.JvmField
import kotlin.math.abs

@Route(name = "主页", path = "/ar/activity/main")
class MainActivity : ImmersiveActivity(), IMainView {

    @Autowired(name = "cmd")
    @JvmField
    var cmd: String? = null

    private var selectedTab: String? = null
    private var lastBackPressTime: Long = 0

    private val tabLayout: HomeBottomView by lazyActivityView(R.id.tab_layout)
    private val contentView: HomeContentView by lazyActivityView(R.id.content_main)

    private val tabManager = TabRegistry<BottomTab>()

    private var lifecycleObserver: MainLifecycleObserver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        immersiveEnabled = false

        super.onCreate(savedInstanceState)

        requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        LaunchStats.incrementLaunchCount()

        setTransparentStatusBar()
        DeviceExtraProvider.setStatusBarLight(this, false)

        ARouter.getInstance().inject(this)

        setContentView(R.layout.activity_main)
        // Must run after injection and before changeTab: injection fills cmd, and initViews fills
        // the registry and sets the adapter that changeTab needs to find and show tabs.
        initViews()

        lifecycleObserver = MainLifecycleObserver(this)
        lifecycle.addObserver(lifecycleObserver!!)
        // An empty cmd leaves selectedTab null, so findSelectedTab falls back to the first tab.
        if (!TextUtils.isEmpty(cmd)) {
            selectedTab = cmd
        }
        changeTab(cmd)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Later intents that reach this running activity go to the lifecycle observer; cmd is not
        // read again here.
        lifecycleObserver?.handleIntent(intent)
    }

    fun showBottomBar() {
        if (!isActivityAlive()) {
            return
        }
        tabLayout.isVisible = true
    }

    fun hideBottomBar() {
        if (!isActivityAlive()) {
            return
        }
        tabLayout.isGone = true
    }

    private fun initViews() {
        // Keeps up to three pages on each side of the current one alive instead of destroying
        // them.
        contentView.offscreenPageLimit = 3

        populateTabs()
        setupViewPager()
    }

    private fun populateTabs() {
        TabManager.getInstance().getTabs().forEach { tabManager.add(it) }

        tabLayout.setItems(tabManager)
        tabLayout.setOnItemClickListener { _, view, _ ->
            val tab = view.tag as BottomTab? ?: return@setOnItemClickListener
            if (selectTab(tab)) {
                tabLayout.setSelectedItemView(tab.cmd)
                selectedTab = tab.cmd
            }
            // The click event is sent even when selectTab returns false.
            ServiceLocator.statisticsService.sendEvent(WlbEvent("click", "tab", tab.cmd))
        }
    }

    private fun setupViewPager() {
        contentView.adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getCount(): Int {
                // Page count and page fragments both come from the same registry, so a pager
                // position equals a registry index.
                return tabManager.size()
            }

            override fun getItem(position: Int): Fragment {
                return tabManager.createFragment(position)
            }
        }
    }


    /**
     * Example: with tabs whose cmds are a and b, changeTab("b") selects index 1, a cmd matching no
     * tab selects index 0, and an empty registry changes nothing. The pager moves to tab.index
     * while the bar uses the loop index, so the two must agree. selectedTab is not updated here.
     */
    override fun changeTab(tabCmd: String?) {
        val n = tabManager.size()
        for (i in 0 until n) {
            val tab = tabManager[i] ?: continue
            if (TextUtils.equals(tab.cmd, tabCmd)) {
                selectTab(tab)
                tabLayout.setSelectedItemView(i)
                return
            }
        }

        if (tabManager.size() > 0) {
            selectTab(tabManager[0])
            tabLayout.setSelectedItemView(0)
        }
    }

    private fun selectTab(item: BottomTab?): Boolean {
        // Returns false only for a null item, and in that case nothing moves and no event is sent.
        if (contentView != null && item != null) {
            contentView.setCurrentItem(item.index, false)


            ServiceLocator.statisticsService?.sendEvent(WlbEvent("show", "tab", item.cmd))
            return true
        }
        return false
    }

    override fun onBackPressed() {
        val currentTab = findSelectedTab()
        // A tab whose fragment reports dirty state takes the back press entirely.
        if (currentTab?.isFragmentDirty() == true) {
            return
        }

        val currentTime = System.currentTimeMillis()
        // Example: presses at 0 ms and 1500 ms fall inside the window, while a press at 2500 ms
        // only restarts it with a new toast. Because lastBackPressTime starts at 0, the first
        // press always takes the else branch.
        if (currentTime - lastBackPressTime < 2000) {
            // Second press within two seconds: finish when the remote config is due, else move to the home screen
            if (shouldFetchRemoteConfig()) {
                super.onBackPressed()
                return
            }

            // Opens the home screen with CLEAR_TOP, which sends the app to the background without
            // finishing this activity.
            val intent = Intent(Intent.ACTION_MAIN)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.addCategory(Intent.CATEGORY_HOME)
            startActivity(intent)
        } else {
            lastBackPressTime = currentTime
            ToastUtils.showShortToastRes(R.string.press_one_more_time_to_exit)
        }
    }

    // True once an hour or more has passed since the last remote config fetch
    private fun shouldFetchRemoteConfig(): Boolean {
        val now = System.currentTimeMillis()
        val lastTime = LocalCache.getLong(
            "home",
            "key_fetch_remote_config_time",
            0
        )

        // A missing key reads as 0 and so counts as due. abs also treats a stored time more than
        // an hour in the future as due. 60*60*1000 is 3,600,000 ms.
        return abs(now - lastTime) >= 60 * 60 * 1000
    }

    override fun optActivity(): FragmentActivity {
        return this
    }

    override fun optIntent(): Intent? {
        return intent
    }

    private fun findSelectedTab(): BottomTab? {
        var tab: BottomTab? = null
        // Returns the tab whose cmd equals selectedTab, else the first tab; with an empty registry
        // this lookup can yield null.
        if (TextUtils.isEmpty(selectedTab)) {
            tab = tabManager[0]
        } else {
            val n = tabManager.size()
            for (i in 0 until n) {
                tab = tabManager[i]
                if (tab != null && TextUtils.equals(tab.cmd, selectedTab)) {
                    return tab
                }
            }
            tab = tabManager[0]
        }
        return tab
    }
}
