/*
 * Shows the user's own account page: a header with login and VIP state, a five-column grid of tool
 * entries, and rows that open pages, dialogs or an upgrade check. Tool data comes from
 * HomeInfoManager; onCreate fetches fresh data, saves it there and pushes it into the grid adapter
 * that initView built from whatever was saved earlier. The header is redrawn by refreshLoginState
 * after the view is created, on each LoginEvent, and whenever the fragment becomes visible. The
 * fragment joins the event bus in onViewCreated and leaves it in onDestroyView, so login events
 * arrive only while a view exists.
 */
package com.zendalor.core.ui.home.fragment

import ad.ActivityLauncher
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.constants.AppUrls
import app.device.ServiceLocator
import app.device.EventBusKt.register2
import app.device.EventBusKt.unregister2
import app.event.LoginEvent
import app.util.ClickGuard
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendalor.R
import com.zendalor.core.api.ConfigFetcher
import com.zendalor.core.bean.FeaturesInfoEntity
import com.zendalor.core.bean.ToolInfoEntity
import com.zendalor.core.permission.PermissionUtil
import com.zendalor.core.storage.HomeInfoManager
import com.zendalor.core.ui.activity.SettingActivity
import com.zendalor.core.ui.dialog.OneButtonDialog
import com.zendalor.core.ui.home.viewholder.IViewHolder
import com.zendalor.core.ui.test.TestHelperActivity
import com.zendalor.core.upgrade.UpgradeSdkHelper
import com.lib.base.imageloader.ImageLoadListener
import com.lib.base.ui.fragment.BaseFragment
import com.lib.base.util.ktx.lazyRootView
import com.lib.remote.RequestCallback
import com.lib.service.data.WebConfig
import com.lib.service.data.WlbEvent
import app.util.AppContext
import image.ImageLoader2
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserFragment : BaseFragment(), View.OnClickListener {

    private val userNameView by lazyRootView<TextView>(R.id.tv_user_name)
    private val userPhotoView by lazyRootView<ImageView>(R.id.iv_user_photo)
    private val vipContainerView by lazyRootView<ViewGroup>(R.id.vg_vip_container)
    private val agreementView by lazyRootView<ViewGroup>(R.id.rl_agreement)
    private val privacyView by lazyRootView<ViewGroup>(R.id.rl_privacy)

    private val teenagerView by lazyRootView<ViewGroup>(R.id.rl_teenager)

    private val customerServiceView by lazyRootView<ViewGroup>(R.id.rl_customer_service)
    private val settingView by lazyRootView<ViewGroup>(R.id.rl_setting)
    private val upgradeView by lazyRootView<ViewGroup>(R.id.rl_upgrade)
    private val developerView by lazyRootView<ViewGroup>(R.id.rl_developer)
    private val callCenterView by lazyRootView<ViewGroup>(R.id.vg_call_center)
    private val vipLabelView by lazyRootView<View>(R.id.v_vip_label)

    private val openVipView by lazyRootView<View>(R.id.vg_open_vip)
    private val vipView by lazyRootView<View>(R.id.vg_vip)
    private val vipInfoTimeView by lazyRootView<TextView>(R.id.tv_vip_info_time)
    private val toolsRecyclerView by lazyRootView<RecyclerView>(R.id.rv_user_tools)
    /**
     * Nullable because it is built in initView, while the fetch callback started in onCreate may
     * run before that; callers use ?. so an early response is simply not pushed into the adapter.
     */
    private var toolsAdapter: BaseQuickAdapter<FeaturesInfoEntity, BaseViewHolder>? = null
    /**
     * Read once when the fragment is constructed and used for every login, VIP and user-number
     * query below.
     */
    private val accountService = ServiceLocator.getAccountService()

    override fun getLayoutId(): Int = R.layout.fragment_user

    /**
     * Wires one shared click listener to the header and row views; every tap is routed through
     * onClick by view id.
     */
    override fun initView() {
        userNameView?.setOnClickListener(this)
        userPhotoView?.setOnClickListener(this)
        vipContainerView?.setOnClickListener(this)
        agreementView?.setOnClickListener(this)
        privacyView?.setOnClickListener(this)
        teenagerView?.setOnClickListener(this)
        customerServiceView?.setOnClickListener(this)
        settingView?.setOnClickListener(this)
        callCenterView?.setOnClickListener(this)

        // The upgrade row gets a click listener only in the visible branch, so when the app key is
        // empty the row is hidden and also never reacts.
        upgradeView?.visibility = if (UpgradeSdkHelper.isAppKeyEmpty()) {
            View.GONE
        } else {
            upgradeView?.setOnClickListener(this)
            View.VISIBLE
        }
        developerView?.visibility = View.GONE

        toolsRecyclerView?.run {
            // Five columns per row, so seven features lay out as a row of five and a row of two.
            layoutManager = GridLayoutManager(AppContext.getContext(), 5)
            val mineInfo = HomeInfoManager.getMineInfo()
            // Starts from the features last saved in HomeInfoManager, so cached entries show
            // before the network fetch returns; a null list leaves the grid empty.
            toolsAdapter = object : BaseQuickAdapter<FeaturesInfoEntity, BaseViewHolder>(
                R.layout.item_user_tool, mineInfo?.features
            ) {
                override fun convert(helper: BaseViewHolder, item: FeaturesInfoEntity?) {
                    if (item == null) return
                    helper.setText(R.id.tv_title, item.title ?: "")
                    (helper.getView<View>(R.id.iv_icon) as ImageView?)?.also {
                        // The saved info is read again on every bind rather than captured once, so
                        // after a new save the isUseLocal flag decides between a bundled resource
                        // id and a remote icon URL.
                        val mineInfo = HomeInfoManager.getMineInfo()
                        if (mineInfo != null && mineInfo.isUseLocal) {
                            it.setImageResource(item.resId)
                        } else {
                            ImageLoader2.loadIcon(
                                app = AppContext.getContext(),
                                imageView = it,
                                imgUrl = item.icon,
                                placeholder = R.drawable.home_tools_default,
                                errorId = R.drawable.home_tools_default,
                                enableResetLoader = false
                            )
                        }
                    }
                    // Tool taps bypass ClickGuard and onClick; each bound row opens its own
                    // feature directly.
                    helper.getView<View>(R.id.vg_item_root)?.also {
                        it.setOnClickListener { openFeature(item) }
                    }
                }
            }
            adapter = toolsAdapter
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requested once per fragment instance, not per view, so a recreated view reuses the saved
        // result through initView.
        ConfigFetcher.fetchMineInfo(object : RequestCallback<ToolInfoEntity> {
            override fun onSuccess(value: ToolInfoEntity?) {
                HomeInfoManager.saveMineInfo(value)
                // Reads back from HomeInfoManager instead of using value directly, so the grid
                // shows exactly what saveMineInfo kept.
                toolsAdapter?.setNewData(HomeInfoManager.getMineInfo()?.features)
            }

            override fun onCompleted() {
                super.onCompleted()

            }

            override fun onFail(errCode: Int, errMsg: String?) {
                super.onFail(errCode, errMsg)
            }
        })
    }

    /**
     * Passes the current isUseLocal flag, defaulting to false when nothing is saved, and tags the
     * click with the "mine" source.
     */
    private fun openFeature(item: FeaturesInfoEntity) {
        val mineInfo = HomeInfoManager.getMineInfo()
        IViewHolder.dispatchItemClick(
            activity,
            item,
            mineInfo?.isUseLocal ?: false,
            "mine"
        )
    }

    override fun onClick(v: View?) {
        // Drops a tap that follows the previous one too quickly, for every view handled here.
        if (ClickGuard.isFastClick()) return
        when (v?.id) {
            R.id.tv_user_name, R.id.iv_user_photo -> {
                // Opens login only for a logged-out user, but the statistics event is sent in both
                // cases.
                if (!accountService.isLogin()) {
                    accountService.gotoLogin(null)
                }
                ServiceLocator.getStatisticsService().sendEvent(WlbEvent("click", "login", "mine"))
            }
            R.id.vg_vip_container -> {
                ActivityLauncher.openStatisticsPage(tabType = "mine")
                ServiceLocator.getStatisticsService().sendEvent(WlbEvent("click", "vip", "mine"))
            }
            R.id.rl_agreement -> {
                PermissionUtil.openUserAgreementPage()
            }
            R.id.rl_privacy -> {
                PermissionUtil.openUserSecretPage()
            }
            R.id.rl_teenager -> {
                PermissionUtil.openYouthSecretPage()
            }
            R.id.rl_customer_service -> {

                // Starts from the support-contact text filled with the QQ value saved in
                // HomeInfoManager.
                var content =
                    getString(R.string.tip_customer_service, HomeInfoManager.getQq())
                val userNo = accountService.getUserNo()
                // With a user number such as 123 the dialog gets a second line made of the
                // user-number label followed by 123; a null or empty number adds nothing.
                if (!userNo.isNullOrEmpty()) {
                    content = "$content\n${getString(R.string.tip_user_no)}$userNo"
                }
                // A double click on this dialog opens the test helper screen, which is reachable
                // this way even though the developer row is hidden.
                OneButtonDialog.create(activity).setContentText(content).setCenter(true)
                    .setButtonText(R.string.ok)
                    .setDoubleClickListener { openTestHelper(it) }
                    .show()
                ServiceLocator.getStatisticsService().sendEvent(WlbEvent("click", "customer", "mine"))
            }
            R.id.rl_setting -> {
                ActivityLauncher.launchActivity(SettingActivity::class.java)
            }
            R.id.rl_upgrade -> {
                UpgradeSdkHelper.instance.manualCheck()
            }
            R.id.rl_developer -> {
                ActivityLauncher.launchActivity(TestHelperActivity::class.java)
            }
            // Opens the call-center page as H5 with a non-immersive, opaque, dark-font status bar
            // and an adjustResize extra.
            R.id.vg_call_center -> {
                ActivityLauncher.openH5Page(
                    AppUrls.getCallCenterUrl(), WebConfig
                        .create()
                        .immersiveStatusBar(false)
                        .bgTransparent(false)
                        .extras("adjustResize", "1")
                        .statusBarFontDark(true)
                )

                ServiceLocator.getStatisticsService()
                    .sendEvent(WlbEvent("click", "customericon", "mine"))
            }
        }
    }

    /**
     * The dialog argument is received from the double-click listener but not used here.
     */
    private fun openTestHelper(dialog: OneButtonDialog) {
        ActivityLauncher.launchActivity(TestHelperActivity::class.java)
    }

    /**
     * Unregisters before the base teardown so no login event reaches views that are being
     * destroyed.
     */
    override fun onDestroyView() {
        unregister2(this)
        super.onDestroyView()
    }

    /**
     * Registers only once the view exists, then draws the header immediately instead of waiting
     * for an event.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        register2(this)
        refreshLoginState()
    }

    /**
     * Delivered on the main thread, so refreshLoginState can touch views directly; the event's
     * contents are ignored and state is re-read from accountService.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveLoginEvent(loginEvent: LoginEvent?) {
        refreshLoginState()
    }

    /**
     * This hint can arrive before the view is created, so the view != null check keeps
     * refreshLoginState from running without a layout.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && view != null) {
            refreshLoginState()
        }
    }

    /**
     * Sets every header view in every branch, so switching between logged out, logged in and VIP
     * leaves no stale state.
     */
    private fun refreshLoginState() {
        if (accountService.isLogin()) {
            userNameView?.text = accountService.getNickName()
            ImageLoader2.loadAvatar(
                AppContext.getContext(),
                userPhotoView,
                accountService.getAvatar(),
                R.drawable.user_photo_default,
                object : ImageLoadListener {
                    override fun onLoadFail() {
                        userPhotoView?.setImageResource(R.drawable.user_photo_default)
                    }

                    // An avatar request may finish after logout; in that case the loaded image is
                    // overwritten with the default photo.
                    override fun onLoadSuccess(drawable: Drawable?) {
                        if (!accountService.isLogin()) {
                            userPhotoView?.setImageResource(R.drawable.user_photo_default)
                        }
                    }
                }
            )
            if (accountService.isVip()) {
                vipLabelView?.visibility = View.VISIBLE
                openVipView?.visibility = View.GONE
                vipView?.visibility = View.VISIBLE
                val endDate = accountService.getVipEndDate()
                // An empty or null end date is shown with the permanent-VIP label; otherwise the
                // label carries the date.
                vipInfoTimeView?.text = if (endDate.isNullOrEmpty()) {
                    "永久vip使用"
                } else {
                    "到期时间：$endDate"
                }
            } else {
                vipLabelView?.visibility = View.GONE
                openVipView?.visibility = View.VISIBLE
                vipView?.visibility = View.GONE
            }
        } else {
            // Logged out: shows the login/register prompt, the default photo and the open-VIP
            // entry, and hides the VIP details.
            userNameView?.text = "登录/注册"
            userPhotoView?.setImageResource(R.drawable.user_photo_default)
            vipLabelView?.visibility = View.GONE
            openVipView?.visibility = View.VISIBLE
            vipView?.visibility = View.GONE
        }
    }
}
