/*
 * Lists the sub-features of a parent feature passed in as JSON and opens the one the user taps.
 * onCreate injects the "features" and "useRes" extras, parses features into parentEntity, and
 * calls initView only when its subFeatures list is non-empty; otherwise no adapter is set.
 * initView binds each row's icon, texts, badges and divider, and sends item taps to
 * openSubFeature. openSubFeature tags the child with the parent's tab type, hands it to
 * AdActionHelper and sends a click statistic.
 */
package com.zendalor.core.ui.activity

import router.RouterCenter
import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendalor.R
import com.zendalor.core.bean.FeaturesInfoEntity
import com.zendalor.core.ui.home.viewholder.IViewHolder
import com.lib.base.actiivty.ImmersiveActivity
import com.lib.base.util.ktx.lazyActivityView
import com.lib.service.data.WlbEvent
import kotlin.jvm.JvmField
import ad.AdActionHelper
import app.device.ServiceLocator
import app.util.ClickGuard
import app.util.DeviceExtraProvider
import app.util.JsonUtils
import app.util.AppContext
import image.ImageLoader2

@Route(path = "/ar/activity/subfeatures", name = "二级功能页面")
class SubFeaturesActivity: ImmersiveActivity() {
    private val rvSubFeatures by lazyActivityView<RecyclerView>(R.id.rv_sub_features)
    @JvmField
    @Autowired(name = "features")
    var features: String? = null

    @JvmField
    @Autowired(name = "useRes")
    var useRes: String? = null

    private fun openSubFeature(subFeature: FeaturesInfoEntity) {
        // The child takes the parent's tab type, which the event below also reports.
        subFeature.tabType = parentEntity?.tabType
        AdActionHelper.handleClick(subFeature, this)
        ServiceLocator.getStatisticsService().sendEvent(
            WlbEvent(
                "click",
                subFeature.statisticsType,
                subFeature.tabType
            )
        )
    }

    /**
     * Set in onCreate from the features JSON and read by openSubFeature on each tap.
     */
    private var parentEntity: FeaturesInfoEntity? = null
    private fun initView(subFeatureList: List<FeaturesInfoEntity>) {
        rvSubFeatures.layoutManager = LinearLayoutManager(this)
         object: BaseQuickAdapter<FeaturesInfoEntity, BaseViewHolder>(R.layout.layout_sub_features_item, subFeatureList) {
            override fun convert(
                helper: BaseViewHolder,
                item: FeaturesInfoEntity?
            ) {
                // A row with a null item is left unbound.
                item?: return
                val subFeatureIconView = helper.getView<ImageView>(R.id.iv_icon)
                // Only the exact string "1" selects the bundled resId; null or any other value
                // uses the network icon path.
                if (useRes == "1") { // 本地资源图标
                    helper.setImageResource(R.id.iv_icon, item.resId)
                } else { // 使用网络图片
                    val icon = item.icon
                    // A null or empty URL shows the default icon without starting a load.
                    if (icon.isNullOrEmpty()) { // 默认图标
                        helper.setImageResource(R.id.iv_icon, R.drawable.home_subfeature_default)
                    } else {
                        ImageLoader2.loadImage(
                            AppContext.getContext(),
                            subFeatureIconView,
                            item.icon,
                            R.drawable.home_subfeature_default,
                            R.drawable.home_subfeature_default,
                            false
                        )
                    }
                }
                helper.setText(R.id.tv_title, item.title.orEmpty())
                helper.setText(R.id.tv_desc, item.desc.orEmpty())
                if (item.isAvailable()) { // 可用
                    helper.setVisible(R.id.iv_upcoming, false)
                    // A corner resource of 0 means no badge, so the view is hidden rather than
                    // keeping an image from a recycled row.
                    if (IViewHolder.getCornerResource(item.corner) == 0) {
                        helper.setVisible(R.id.iv_corner, false)
                    } else {
                        helper.setImageResource(R.id.iv_corner, IViewHolder.getCornerResource(item.corner))
                        helper.setVisible(R.id.iv_corner, true)
                    }
                } else { // 即将上线
                    // Unavailable items hide the corner badge and show the upcoming marker
                    // instead.
                    helper.setVisible(R.id.iv_corner, false)
                    helper.setImageResource(R.id.iv_upcoming, R.drawable.home_upcoming)
                    helper.setVisible(R.id.iv_upcoming, true)
                }
                // Hides the divider only on the last row: with three items, positions 0 and 1 show
                // it and position 2 does not.
                helper.setVisible(R.id.bottom_line, helper.layoutPosition != subFeatureList.size - 1)
            }
        }.apply {
            setOnItemClickListener { _, _, position ->
                if (ClickGuard.isFastClick()) {
                    return@setOnItemClickListener
                }
                // A position outside the list is ignored instead of throwing.
                val item = subFeatureList.getOrNull(position) ?: return@setOnItemClickListener
                openSubFeature(item)
            }
            rvSubFeatures.adapter = this
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparentStatusBar()
        DeviceExtraProvider.setSystemBarStyle(this, false)
        setContentView(R.layout.activity_sub_features)
        // Injection has to come before the JSON parse below, because it is what fills features
        // from the intent.
        RouterCenter.getInstance().inject(this)
        parentEntity = JsonUtils.fromJson(features, FeaturesInfoEntity::class.java)
        parentEntity?.subFeatures?.takeIf { it.isNotEmpty() }?.let {
            initView(it)
        }
    }
}
