/*
 * Drives the home tab: a top image carousel fed from HomeInfoManager's banners and a vertical
 * feature list backed by FeatureAdapter. The adapter and the banner are created in initView, and
 * the later data steps skip their work while either is null. Config-change and login events reread
 * the home info and rebuild both parts. A page listener keeps the carousel's current page in
 * bannerPosition, and trackBannerShow reports a show event for that page when the fragment becomes
 * visible or resumes while visible.
 */
package com.zendalor.core.ui.home.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.device.register2
import app.device.unregister2
import app.device.ServiceLocator
import app.event.LoginEvent
import app.stub.EmptyHolder
import app.util.ClickGuard
import ad.ActivityLauncher
import ad.AdActionHelper
import ad.BannerHelper
import com.bumptech.glide.Glide
import com.zendalor.R
import com.zendalor.core.bean.BannersInfoEntity
import com.zendalor.core.bean.HomeInfoEntity
import com.zendalor.core.storage.HomeInfoManager
import com.zendalor.core.ui.home.adapter.FeatureAdapter
import com.lib.base.ui.SpacesItemDecoration
import com.lib.base.ui.fragment.BaseFragment
import com.lib.base.util.ktx.lazyRootView
import com.lib.service.data.WlbEvent
import com.youth.banner.Banner
import com.youth.banner.loader.ImageLoader
import app.util.AppContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BaseFragment() {

    private val topVipIcon by lazyRootView<ImageView>(R.id.iv_top_vip)
    private val topPlaceholder by lazyRootView<View>(R.id.vg_top_placeholder)
    private val bannerContainer by lazyRootView<View>(R.id.vg_banner)
    private val featuresRecycler by lazyRootView<RecyclerView>(R.id.rv_features)
    /**
     * Null until initView finds the view. updateBanners and trackBannerShow return early while it
     * is null.
     */
    private var banner: Banner? = null
    private var featureAdapter: FeatureAdapter? = null
    /**
     * Last list read by updateBanners; trackBannerShow indexes it with bannerPosition.
     */
    private var banners: List<BannersInfoEntity>? = null
    /**
     * Stays -1 until the page listener reports a selected page. It is reset to -1 when there are
     * no banners, so no show event is sent in either case.
     */
    private var bannerPosition = -1

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun initView() {
        topPlaceholder?.setOnClickListener(::onPlaceholderClick)
        topVipIcon?.setOnClickListener(::onVipIconClick)
        val view = rootView()
        banner = view?.findViewById(R.id.top_banner)
        banner?.setBannerStyle(0)
        banner?.setImageLoader(object : ImageLoader() {
            override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
                // The path is whatever updateBanners passed to setImages: resource ids in local
                // mode, image URLs otherwise. A null imageView throws here.
                Glide.with(AppContext.context)
                    .load(path)
                    .o00Oo0(R.drawable.home_vip_banner)
                    .into(imageView!!)
            }
        })
        banner?.setDelayTime(4000)
        featuresRecycler?.layoutManager = LinearLayoutManager(context)
        val activity = this.requireActivity()
        featureAdapter = FeatureAdapter(activity)
        featuresRecycler?.adapter = featureAdapter
        featuresRecycler?.addItemDecoration(SpacesItemDecoration(bottom = 12))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with unregister2 in onDestroyView.
        register2()
        val homeInfo = HomeInfoManager.getHomeInfo()
        featureAdapter?.updateFeatures(homeInfo)
        updateBanners(homeInfo)
    }

    /**
     * setUserVisibleHint covers the tab becoming visible, and onResume covers returning while the
     * tab is shown. Both report the banner currently on display.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            trackBannerShow()
        }
    }

    override fun onResume() {
        super.onResume()
        if (userVisibleHint) {
            trackBannerShow()
        }
    }

    override fun onDestroyView() {
        unregister2()
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedConfigChangedEvent(event: EmptyHolder?) {
        // The isAdded check keeps an event arriving while the fragment is detached from rereading
        // and redrawing.
        if (isAdded) {
            refreshHomeInfo()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedLoginChanged(event: LoginEvent?) {
        if (isAdded) {
            refreshHomeInfo()
        }
    }

    /**
     * Banners are rebuilt first. Then the feature list is replaced and fully redrawn, since
     * updateFeatures itself sends no notification.
     */
    fun refreshHomeInfo() {
        val entity = HomeInfoManager.getHomeInfo()
        updateBanners(entity)
        featureAdapter?.updateFeatures(entity)
        featureAdapter?.notifyDataSetChanged()
    }

    private fun onPlaceholderClick(view: View) {
    }

    private fun onVipIconClick(view: View) {
        // Taps that ClickGuard reports as too fast are dropped before the page opens or the event
        // is sent.
        if (ClickGuard.isFastClick()) return
        ActivityLauncher.openStatisticsPage(tabType = "home")
        ServiceLocator.getInstance().sendEvent(
            WlbEvent(
                "click",
                "vipicon",
                "home",
            )
        )
    }

    /**
     * The entity only decides between local and remote images; the banner list always comes from
     * HomeInfoManager.getBanners(). An empty or null list hides the container and clears
     * bannerPosition.
     */
    fun updateBanners(entity: HomeInfoEntity?) {
        if (banner == null) return
        val manager = HomeInfoManager.getBanners()
        banners = manager
        if (manager.isNullOrEmpty()) {
            bannerPosition = -1
            bannerContainer?.setVisibility(View.GONE)
            return
        }
        bannerContainer?.setVisibility(View.VISIBLE)
        val images = if (entity != null && entity.isUseLocal) {
            BannerHelper.toResIds(manager)
        } else {
            BannerHelper.toImageUrls(manager)
        }
        banner?.setImages(images)
        banner?.setOnBannerListener { position ->
            if (ClickGuard.isFastClick()) return@setOnBannerListener
            // Positions outside the list and null entries are ignored. The clicked entity has its
            // tabType set to "home" before AdActionHelper handles it, and its link is sent as the
            // wallpaperId of the click event.
            if (position < manager.size && position >= 0) {
                val entity = manager[position] ?: return@setOnBannerListener
                entity.tabType = "home"
                AdActionHelper.handleClick(entity, this.activity)
                ServiceLocator.getInstance().sendEvent(
                    WlbEvent(
                        "click",
                        "banner",
                        "home",
                        entity.statisticsType,
                        wallpaperId = entity.link
                    )
                )
            }
        }
        banner?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Only the selected page is recorded; the scroll callbacks are left empty.
            override fun onPageSelected(position: Int) {
                bannerPosition = position
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        banner?.start()
    }

    /**
     * Sends nothing unless a banner exists, the list is non-empty and bannerPosition falls inside
     * it. For example, with two banners and bannerPosition 1, the second entry's statisticsType
     * and link are reported.
     */
    fun trackBannerShow() {
        if (banner == null) return
        val localBanners = banners
        if (localBanners.isNullOrEmpty()) return
        val count = localBanners.size
        if (bannerPosition < 0 || bannerPosition >= count) return
        val item = localBanners[bannerPosition] ?: return
        ServiceLocator.getInstance().sendEvent(
            WlbEvent(
                "show",
                "banner",
                "home",
                item.statisticsType,
                wallpaperId = item.link
            )
        )
    }
}
