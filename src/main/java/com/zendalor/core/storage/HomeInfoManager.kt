/*
 * Supplies home, tool and mine-page configuration. Each is read from LocalCache, or from
 * DefaultData when nothing is stored, and its features get a group type and name before it is
 * returned. Only home info is kept in memory: getHomeInfo fills homeInfo on first use, and
 * saveHomeInfo clears it so the next read reloads from LocalCache. searchUrl, getBanners,
 * getFiling and getQq derive values from the home info and fall back to string resources or fixed
 * defaults when fields are empty. Save methods ignore null or invalid entities.
 */
package com.zendalor.core.storage

import ad.BannerHelper
import app.util.AppContext
import app.debug.TrialManager
import app.device.ServiceLocator
import app.util.LocalCache
import app.util.UrlParamParser
import com.zendalor.R
import com.zendalor.core.bean.BannersInfoEntity
import com.zendalor.core.bean.FeaturesInfoEntity
import com.zendalor.core.bean.FilingData
import com.zendalor.core.bean.HomeInfoEntity
import com.zendalor.core.bean.ToolInfoEntity
import com.zendalor.core.bean.VipEntryData

/**
 * Manager for home data, with an in-memory cache of the home info
 */
object HomeInfoManager {
    /**
     * Null until getHomeInfo loads it, and reset by saveHomeInfo.
     */
    @JvmField
    var homeInfo: HomeInfoEntity? = null

    @JvmStatic
    val searchUrl: String
        get() = getHomeInfo()?.searchLink.takeIf { !it.isNullOrEmpty() } ?: "https://www.baidu.com/s?wd=%s"

    @JvmStatic
    fun groupToolFeatures(toolData: ToolInfoEntity?) {
        groupFeatures(toolData?.features)
    }

    /**
     * Get banners
     */
    @JvmStatic
    fun getBanners(): MutableList<BannersInfoEntity>? {
        // VIP users get null, which also makes hasBanners false for them.
        if (BannerHelper.isVipUser()) return null
        return getHomeInfo()?.banners
    }

    /**
     * Check if has banners
     */
    @JvmStatic
    fun hasBanners(): Boolean = !getBanners().isNullOrEmpty()

    /**
     * Get home info entity
     */
    @JvmStatic
    fun getHomeInfo(): HomeInfoEntity? {
        // A cached entity is returned as is, without grouping its features again.
        if (homeInfo != null) return homeInfo
        var home: HomeInfoEntity? = LocalCache.getObject("home", "key_home_info_entity", HomeInfoEntity::class.java)
        if (home == null) {
            home = DefaultData.instance.loadDefaultHome()
        }
        // Grouping runs once per load, before the entity is cached.
        groupHomeFeatures(home)
        homeInfo = home
        return home
    }

    /**
     * Get VIP card data
     */
    @JvmStatic
    fun getVipEntry(): VipEntryData? = getHomeInfo()?.vipEntry

    /**
     * 获取备案信息
     */
    @JvmStatic
    fun getFiling(): FilingData {
        // The stored filing is used only when its no field is non-empty.
        return getHomeInfo()?.beian?.takeIf { !it.no.isNullOrEmpty() } ?: FilingData(
            AppContext.getContext().getString(R.string.filing), "https://beian.miit.gov.cn"
        )
    }

    /**
     * 获取QQ
     */
    @JvmStatic
    fun getQq(): String {
        return getHomeInfo()?.contact?.qq.takeIf { !it.isNullOrEmpty() }
            ?: AppContext.getContext().getString(R.string.qq_default)
    }

    /**
     * Save home info
     */
    @JvmStatic
    fun saveHomeInfo(entity: HomeInfoEntity?) {
        // The cache is cleared before validation, so even a rejected entity makes the next
        // getHomeInfo reload from LocalCache.
        homeInfo = null
        if (entity == null || !entity.valid()) return
        LocalCache.putObject("home", "key_home_info_entity", entity)
        ServiceLocator.getAccountService().saveUpgradeVip(entity.upgradeVip)
        TrialManager.setTrialConfig(entity.isTrialMode, entity.trialTime)
    }

    /**
     * 获取工具入口信息
     */
    @JvmStatic
    fun getToolInfo(): ToolInfoEntity? {
        // Tool info has no in-memory cache, so every call reads LocalCache and groups the features
        // again.
        var toolInfo = LocalCache.getObject("tool", "key_tool_info", ToolInfoEntity::class.java)
        if (toolInfo == null) {
            toolInfo = DefaultData.instance.loadDefaultTool()
        }
        groupToolFeatures(toolInfo)
        return toolInfo
    }

    /**
     * Save tool info
     */
    @JvmStatic
    fun saveToolInfo(entity: ToolInfoEntity?) {
        if (entity == null || !entity.valid()) return
        LocalCache.putObject("tool", "key_tool_info", entity)
    }

    fun groupHomeFeatures(homeInfo: HomeInfoEntity?) {
        groupFeatures(homeInfo?.features)
    }

    /**
     * 判断首页是否存在样式为1的入口
     */
    fun hasStyleOneFeature(info: HomeInfoEntity?): Boolean {
        if (info == null) return false
        val list: List<FeaturesInfoEntity>? = info.features
        // The return inside the inline forEach exits hasStyleOneFeature at the first feature with
        // style 1.
        list?.forEach { feature ->
            if (feature.style == 1) return true
        }
        return false
    }

    /**
     * 获取我的页面信息
     */
    @JvmStatic
    fun getMineInfo(): ToolInfoEntity? {
        var mineInfo = LocalCache.getObject("main", "key_mine_info", ToolInfoEntity::class.java)
        if (mineInfo == null) {
            mineInfo = DefaultData.instance.loadDefaultMine()
        }
        groupToolFeatures(mineInfo)
        return mineInfo
    }

    /**
     * 保存我的页面信息
     */
    @JvmStatic
    fun saveMineInfo(entity: ToolInfoEntity?) {
        if (entity == null || !entity.valid()) return
        LocalCache.putObject("main", "key_mine_info", entity)
    }

    fun groupFeatures(features: List<FeaturesInfoEntity>?) {
        val list = features ?: return
        if (list.isEmpty()) return

        list.forEach { feature ->
            val keyGroup = UrlParamParser.getParam(feature.getLink(), "key_group")
            if (keyGroup.isNullOrEmpty()) {
                feature.groupType = feature.getType()
                feature.groupName = feature.getTitle()
            } else {
                feature.groupType = keyGroup
                if (keyGroup == feature.getType()) {
                    feature.groupName = feature.getTitle()
                } else {
                    // If the category is empty, groupName keeps whatever value it already had.
                    if (!feature.getCategory().isNullOrEmpty()) {
                        feature.groupName = feature.getCategory()
                    }
                }
            }

            // Sub-features take the parent's type and title, not the parent's key_group.
            feature.subFeatures?.takeIf { it.isNotEmpty() }?.forEach { f ->
                f?.let {
                    f.groupType = feature.getType()
                    f.groupName = feature.getTitle()
                }
            }
        }
    }
}
