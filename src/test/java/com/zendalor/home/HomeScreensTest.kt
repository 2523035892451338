/*
 * Drives the main screen's tabs, banners, feature lists and the mine and settings pages under
 * Robolectric, the way a user taps through them. Each test resets the app with HomeKit.start and
 * usually fetches the server config before launching MainActivity. It then taps views through
 * HomeKit.tap and reads the started intents in order with assertOpened, h5 or next. Started
 * intents queue up in the shadow application, so each tap's screen has to be taken off before the
 * next assertion, or that assertion reads the wrong intent. The tall screen qualifier gives the
 * lists room for all their rows, because a RecyclerView only has child views for rows on screen,
 * and getChildAt and the text lookups need those views.
 */
package com.zendalor.home

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import ad.ActivityLauncher
import com.lib.account.AccountPrefs
import com.zendalor.AppTest
import com.zendalor.R
import com.zendalor.core.ui.activity.FeatureDemoActivity
import com.zendalor.core.ui.activity.ImagePickActivity
import com.zendalor.core.ui.activity.MainActivity
import com.zendalor.core.ui.activity.SettingActivity
import com.zendalor.core.ui.activity.SubFeaturesActivity
import com.zendalor.core.ui.dialog.OneButtonDialog
import com.zendalor.core.ui.home.fragment.ToolFragment
import com.zendalor.core.ui.test.TestHelperActivity
import com.zendalor.core.ui.widget.HomeBottomView
import com.zendalor.core.ui.widget.HomeContentView
import com.zendalor.home.HomeKit.assertOpened
import com.zendalor.home.HomeKit.byText
import com.zendalor.home.HomeKit.h5
import com.zendalor.home.HomeKit.itemWithText
import com.zendalor.home.HomeKit.next
import com.zendalor.home.HomeKit.tap
import com.zendalor.home.HomeKit.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The main screen's tabs and the screens they open, run as a user runs them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2400dp")
class HomeScreensTest {

    /**
     * The tab pager; its currentItem is the index of the selected tab, in the bar's tag order.
     */
    private fun MainActivity.pager() = findViewById<HomeContentView>(R.id.content_main)
    /**
     * The bottom tab bar; its child index matches its tags, so child 2 is "tool" and child 3 is
     * "mine".
     */
    private fun MainActivity.bar() = findViewById<HomeBottomView>(R.id.tab_layout)

    @Test
    fun serverTabsSwitchPagesCmdPicksTabAndBackTwiceLeaves() {
        HomeKit.start()
        HomeKit.fetchConfig()
        val main = HomeKit.launchMain().get()
        assertEquals(listOf("home", "document", "tool", "mine"), main.bar().tags)
        // A selected icon under the backend's file URL shows the tabs were built from the server
        // config, not the bundled defaults.
        assertTrue(main.bar().tabMap["tool"]!!.selectedIconUrl!!.startsWith(AppTest.backend.fileBaseUrl))

        tap(main.bar().getChildAt(2))
        assertEquals(2, main.pager().currentItem)
        // The tool fragment must be the one marked visible to the user, not just attached.
        assertTrue(main.supportFragmentManager.fragments.any { it is ToolFragment && it.userVisibleHint })
        assertTrue(HomeKit.events().containsAll(listOf("click_tab_tool", "show_tab_tool")))

        ActivityLauncher.openMain("mine")
        // The intent from openMain is passed to launchMain so the new activity reads its tab from
        // the extras; the intent selects "mine", so the pager lands on page 3.
        val mine = HomeKit.launchMain(assertOpened(MainActivity::class.java)).get()
        assertEquals(3, mine.pager().currentItem)

        main.onBackPressed()
        HomeKit.idle()
        assertEquals(main.getString(R.string.press_one_more_time_to_exit), ShadowToast.getTextOfLatestToast())
        // The first back press shows the exit toast and starts nothing.
        assertTrue(HomeKit.startedAll().isEmpty())
        main.onBackPressed()
        // The second press starts an intent in the home category, which sends the user to the
        // launcher.
        assertTrue(next().hasCategory(Intent.CATEGORY_HOME))
    }

    @Test
    fun homeBannersBadgesAndFeaturesOpenTheirScreens() {
        HomeKit.start()
        HomeKit.fetchConfig()
        val main = HomeKit.launchMain().get()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.vg_banner).visibility)
        val pages = (main.findViewById<ViewGroup>(R.id.top_banner)).getChildAt(0) as ViewPager
        // The server config used here holds two banners.
        assertEquals(2, pages.adapter!!.count)

        tap(pages.getChildAt(0))
        assertTrue(h5().first.contains("/h5/vip?"))
        // The second page is selected before its child is tapped, so that its own banner handles
        // the click.
        pages.currentItem = 1
        tap(pages.getChildAt(1))
        val comic = assertOpened(ImagePickActivity::class.java)
        assertEquals("IMAGE_COMIC", comic.getStringExtra("key_type"))
        assertEquals("home", comic.getStringExtra("tabType"))

        // The big card group, then the two-column grids with their badges.
        val root = main.findViewById<View>(R.id.rv_features)
        assertEquals(View.VISIBLE, byText(root, "万能图片转换").visibility)
        // Of these items, only the first two carry a corner badge in the server config; the
        // watermark item's badge is GONE.
        assertEquals(View.VISIBLE, itemWithText(root, "消除笔").findViewById<View>(R.id.iv_corner).visibility)
        assertEquals(View.VISIBLE, itemWithText(root, "照片变漫画").findViewById<View>(R.id.iv_corner).visibility)
        assertEquals(View.GONE, itemWithText(root, "图片去水印").findViewById<View>(R.id.iv_corner).visibility)

        tap(itemWithText(root, "图片去水印"))
        val pick = assertOpened(ImagePickActivity::class.java)
        assertEquals("IMAGE_WATERMARK", pick.getStringExtra("key_type"))
        assertEquals("图片去水印", pick.getStringExtra("key_feature_name"))

        // tap fails when no click listener handles the view, so the tap goes to the text's parent
        // row.
        tap(byText(root, "修改尺寸").parent as View)
        assertEquals("IMAGE_SIZE", assertOpened(ImagePickActivity::class.java).getStringExtra("key_type"))

        tap(main.findViewById(R.id.iv_top_vip))
        val (url, config) = h5()
        assertTrue(url.endsWith("/h5/vip"))
        // The VIP page gets its source as JSON in pageFrom, here with tabType "home".
        assertTrue(config!!.pageFrom!!.contains("\"tabType\":\"home\""))
    }

    @Test
    fun featureWithSubFeaturesOpensTheSubFeaturesScreen() {
        HomeKit.start()
        HomeKit.fetchConfig()
        val main = HomeKit.launchMain().get()
        // A feature that has sub-features opens the sub-features screen, not the image picker.
        tap(itemWithText(main.findViewById(R.id.rv_features), "智能抠图"))
        val intent = assertOpened(SubFeaturesActivity::class.java)
        // The sub-features screen is built from the started intent, so it reads its features from
        // that intent's extras.
        val sub = Robolectric.buildActivity(SubFeaturesActivity::class.java, intent).setup().get()
        assertTrue(sub.features!!.contains("人像抠图"))
        val list = sub.findViewById<RecyclerView>(R.id.rv_sub_features)
        assertEquals(2, list.adapter!!.itemCount)
        // The second row is tapped; in this config it stands for IMAGE_OBJECT.
        tap(list.getChildAt(1))
        val pick = assertOpened(ImagePickActivity::class.java)
        assertEquals("IMAGE_OBJECT", pick.getStringExtra("key_type"))
        assertEquals("home", pick.getStringExtra("tabType"))
    }

    @Test
    fun homeReloadsOnConfigChangeAndMineHeaderFollowsLogin() {
        HomeKit.start()
        val main = HomeKit.launchMain().get()
        val bannerBox = main.findViewById<View>(R.id.vg_banner)
        assertEquals(View.GONE, bannerBox.visibility)
        // Before any server config: the default tabs and the bundled feature list.
        assertEquals(null, main.bar().tabMap["tool"]!!.selectedIconUrl)
        assertEquals(View.VISIBLE, itemWithText(main.findViewById(R.id.rv_features), "图片去水印").visibility)
        HomeKit.fetchConfig()
        // The banners appear on the screen that is already open; no relaunch is needed.
        waitFor("banners from the server") { bannerBox.visibility == View.VISIBLE }

        tap(main.bar().getChildAt(3))
        val name = main.findViewById<TextView>(R.id.tv_user_name)
        // A user who is not signed in sees the sign-in label and the open-VIP row.
        assertEquals("登录/注册", name.text.toString())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.vg_open_vip).visibility)
        tap(name)
        assertTrue(HomeKit.events().contains("click_login_mine"))
        // The tap on the name opened the login page and registered its callback, so finishLogin is
        // enough; the backend must know the ticket before the app asks about it.
        AppTest.backend.state.addUser("vip-1", true)
        HomeKit.finishLogin("vip-1")

        // After the login the header shows the user's ticket and a permanent VIP status, without a
        // tap or a relaunch.
        assertEquals("用户vip-1", name.text.toString())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.vg_vip).visibility)
        assertEquals("永久vip使用", main.findViewById<TextView>(R.id.tv_vip_info_time).text.toString())
        // A VIP user gets no banners: the home page reloaded on the login.
        assertEquals(View.GONE, bannerBox.visibility)
    }

    @Test
    fun toolTabVipRowAndCategoryGrids() {
        HomeKit.start()
        HomeKit.fetchConfig()
        val main = HomeKit.launchMain().get()
        tap(main.bar().getChildAt(2))
        val tools = main.findViewById<RecyclerView>(R.id.rv_tools)
        // The tools list has four rows: the VIP row and three category rows. The wait polls the
        // adapter, and the idle that follows lets the list lay those rows out.
        waitFor("tools from the server") { tools.adapter!!.itemCount == 4 }
        HomeKit.idle()
        assertEquals("开通会员，解锁全部AI功能", tools.getChildAt(0).findViewById<TextView>(R.id.tv_second_text).text.toString())
        val categories = (1..3).map { tools.getChildAt(it).findViewById<TextView>(R.id.tv_category).text.toString() }
        assertEquals(listOf("图片编辑", "证件照", "AI工具"), categories)
        // The grid inside the last category row uses four columns.
        assertEquals(4, (tools.getChildAt(3).findViewById<RecyclerView>(R.id.rv_items).layoutManager as GridLayoutManager).spanCount)

        tap(tools.getChildAt(0))
        val (url, config) = h5()
        assertTrue(url.endsWith("/h5/vip"))
        assertTrue(config!!.pageFrom!!.contains("\"tabType\":\"tool\""))

        tap(itemWithText(tools, "老照片修复"))
        val demo = assertOpened(FeatureDemoActivity::class.java)
        assertEquals("IMAGE_FIX", demo.getStringExtra("key_type"))
        // In the tool tab a feature opens its demo screen, not the image picker, and carries
        // tabType "tool".
        assertEquals("tool", demo.getStringExtra("tabType"))
    }

    @Test
    fun mineTabGridAndRows() {
        // The QQ number is set on the backend before start, so the config that is fetched carries
        // it to the customer-service dialog.
        AppTest.backend.state.qq = "13572468"
        HomeKit.start()
        HomeKit.fetchConfig()
        val controller = HomeKit.launchMain()
        val main = controller.get()
        tap(main.bar().getChildAt(3))
        val grid = main.findViewById<RecyclerView>(R.id.rv_user_tools)
        waitFor("mine tools from the server") { grid.adapter!!.itemCount == 5 }
        HomeKit.idle()
        // The "more tools" item starts a MainActivity intent instead of switching the tab itself.
        tap(itemWithText(grid, "更多工具"))
        // newIntent delivers that intent to the main screen that is already open, which switches
        // the pager to page 2 (tool); the test then taps back to the mine tab.
        controller.newIntent(assertOpened(MainActivity::class.java))
        assertEquals(2, main.pager().currentItem)
        tap(main.bar().getChildAt(3))

        tap(main.findViewById(R.id.rl_agreement))
        assertTrue(h5().first.endsWith("/agreement/user.html"))
        tap(main.findViewById(R.id.rl_privacy))
        assertTrue(h5().first.endsWith("/agreement/privacy.html"))
        tap(main.findViewById(R.id.rl_teenager))
        assertTrue(h5().first.endsWith("/agreement/teenager.html"))
        tap(main.findViewById(R.id.vg_call_center))
        assertTrue(h5().first.endsWith("/h5/customer-service"))

        tap(main.findViewById(R.id.rl_customer_service))
        val dialog = ShadowDialog.getLatestDialog() as OneButtonDialog
        assertTrue(dialog.contentView.text.toString().contains("13572468"))
        tap(dialog.buttonView)
        assertFalse(dialog.isShowing)
        tap(main.findViewById(R.id.rl_customer_service))
        val again = ShadowDialog.getLatestDialog() as OneButtonDialog
        // Ten clicks on the dialog title, with no idle between them, open the test helper screen
        // and close the dialog.
        repeat(10) { again.titleView.performClick() }
        assertOpened(TestHelperActivity::class.java)
        assertFalse(again.isShowing)

        tap(main.findViewById(R.id.rl_setting))
        assertOpened(SettingActivity::class.java)
        tap(main.findViewById(R.id.rl_upgrade))
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast())
        // On the latest version the upgrade row only shows a toast and stays on screen.
        assertNotEquals(View.GONE, main.findViewById<View>(R.id.rl_upgrade).visibility)
    }

    @Test
    fun settingsShowAppFilingTestHelperAndSignOut() {
        HomeKit.start()
        HomeKit.fetchConfig()
        // Settings is opened by a signed-in, non-VIP user; with that user the account-cancel row
        // is shown.
        HomeKit.signIn("user-1", vip = false)
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals("番茄", settings.findViewById<TextView>(R.id.tv_app_name).text.toString())
        assertEquals("v1.0.0", settings.findViewById<TextView>(R.id.tv_version_name).text.toString())
        assertEquals("京ICP备00000000号", settings.findViewById<TextView>(R.id.tv_filing).text.toString())
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.ll_account_cancel).visibility)

        tap(settings.findViewById(R.id.rl_filing))
        assertEquals("https://beian.miit.gov.cn", h5().first)

        val title = byText(settings.window.decorView, "设置")
        // Here the ten title clicks have 50 ms of main-thread time between them.
        repeat(10) { title.performClick(); HomeKit.idle(50) }
        assertOpened(TestHelperActivity::class.java)

        tap(settings.findViewById(R.id.ll_login_out))
        assertFalse(AccountPrefs.isLogin())
        // Signing out clears the login state and closes the settings screen.
        assertTrue(settings.isFinishing)
    }
}

