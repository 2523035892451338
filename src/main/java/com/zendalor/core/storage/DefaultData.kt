/*
 * Loads the bundled default home, mine and tool screen data from JSON files in assets, then fills
 * in drawable resource ids that the JSON does not carry. Each load method parses one file through
 * readAssetJson, sets isUseLocal on the result and runs one icon pass. Home banners and features
 * get index- or title-based icons, mine entries get icons by tool type, and tool entries get
 * title-based icons only.
 */
package com.zendalor.core.storage

import android.text.TextUtils
import app.constants.AppUrls
import app.util.JsonUtils
import com.zendalor.R
import com.zendalor.core.bean.BannersInfoEntity
import com.zendalor.core.bean.FeaturesInfoEntity
import com.zendalor.core.bean.HomeInfoEntity
import com.zendalor.core.bean.ToolInfoEntity
import com.lib.base.util.FileUtils
import app.util.AppContext

class DefaultData private constructor() {
    companion object {
        const val SEARCH_URL = "https://www.baidu.com/s?wd=%s"

        @JvmStatic
        val instance: DefaultData by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DefaultData()
        }
    }

    /**
     * 加载本地配置
     */
    fun loadDefaultHome(): HomeInfoEntity? {
        val homeJson = "data/def_home.json"
        val entity = readAssetJson(homeJson, HomeInfoEntity::class.java)
        // A null parse result skips the icon pass and is returned as null.
        entity?.let {
            it.isUseLocal = true
            applyHomeInfo(it)
        }
        return entity
    }

    /**
     * 加载本地配置
     */
    fun loadDefaultMine(): ToolInfoEntity? {
        val mineJson = "data/def_mine.json"
        val entity = readAssetJson(mineJson, ToolInfoEntity::class.java)
        entity?.let {
            it.isUseLocal = true
            applyToolTypeIcons(it)
        }
        return entity
    }

    /**
     * 加载本地配置
     */
    fun loadDefaultTool(): ToolInfoEntity? {
        val toolJson = "data/def_tool.json"
        val entity = readAssetJson(toolJson, ToolInfoEntity::class.java)
        entity?.let {
            it.isUseLocal = true
            // Tool entries go through applyFeatureStyle with multiStyle false, so only title-based
            // icons apply whatever their style is.
            applyMineTools(it)
        }
        return entity
    }

    private fun applyHomeInfo(infoEntity: HomeInfoEntity) {
        infoEntity.banners?.forEach {
            it?.apply { applyVipBanner(this) }
        }
        val featList = infoEntity.features
        featList?.forEachIndexed { index, featuresInfoEntity ->
            featuresInfoEntity?.apply {
                applyFeatureStyle(this, index, true)
            }
        }
    }

    private fun applyVipBanner(bean: BannersInfoEntity) {
        // Only a banner whose link equals AppUrls.getVipUrl() gets the local VIP image; other
        // banners keep the resId they already had.
        if (TextUtils.equals(bean.link, AppUrls.getVipUrl())) {
            bean.resId = R.drawable.home_vip_banner
        }
    }

    private fun applyToolTypeIcons(bean: ToolInfoEntity?) {
        bean?.apply {
            features?.forEach {
                val type = it.type
                val resId = getToolIconByType(type)
                it.resId = resId
            }
        }
    }

    /**
     * A style 1 feature with multiStyle on takes its background and icon from its index; every
     * other feature takes its icon from its title. Subfeatures are always matched by title, and a
     * title with no match sets resId to 0.
     */
    private fun applyFeatureStyle(bean: FeaturesInfoEntity, index: Int = -1, multiStyle: Boolean = true) {
        if (multiStyle && bean.style == 1) {
            bean.bgImageResId = getCardResId(index)
            bean.resId = getFeatureResId(index)
        } else {
            val title = bean.title
            bean.resId = getFeatureIconByTitle(title)
        }
        // 子级未配置图标支持
        bean.subFeatures?.forEach {
            if (it != null) {
                // A null subfeature title becomes an empty string, which matches no case and
                // yields 0.
                val title = it.title ?: ""
                it.resId = getFeatureIconByTitle(title)
            }
        }
    }

    private fun applyMineTools(bean: ToolInfoEntity) {
        bean.features?.forEach {
            it?.apply { applyFeatureStyle(this, multiStyle = false) }
        }
    }

    /**
     * 获取卡片图标
     */
    private fun getCardResId(index: Int): Int {
        // Indexes 0, 3, 6 and so on get card 1, and all other indexes get card 2; for example,
        // index 4 gives 4 % 3 = 1, so card 2. A negative index, the default in applyFeatureStyle,
        // yields 0.
        if (index < 0) return 0
        val res = if (index % 3 == 0) {
            R.drawable.ic_card_1
        } else {
            R.drawable.ic_card_2
        }
        return res
    }

    /**
     * 获取Feature图标
     */
    private fun getFeatureResId(index: Int): Int {
        // Icons repeat every three features: index 0 gives home_ic_feat_tpzh, 1 gives
        // home_ic_feat_ccxg and 2 gives home_ic_feat_zjz. Index 5 gives 5 % 3 = 2, so
        // home_ic_feat_zjz again.
        if (index < 0) return 0
        val res = when (index % 3) {
            0 -> {
                R.drawable.home_ic_feat_tpzh
            }
            1 -> {
                R.drawable.home_ic_feat_ccxg
            }
            else -> {
                R.drawable.home_ic_feat_zjz
            }
        }
        return res
    }

    /**
     * 根据标题获取通用卡片图标
     */
    private fun getFeatureIconByTitle(title: String): Int {
        // Two different titles map to ic_feat_ccxg, and both conversion titles share ic_feat_tpzh.
        // Any title not listed gives 0.
        val resId = when (title) {
            "一寸证件照" -> R.drawable.ic_feat_zjz
            "图片压缩" -> R.drawable.ic_feat_tpys
            "修改尺寸" -> R.drawable.ic_feat_ccxg
            "消除笔" -> R.drawable.ic_feat_xcb
            "物品抠图" -> R.drawable.ic_feat_wpkt
            "人像抠图" -> R.drawable.ic_feat_rxkt
            "图片去水印" -> R.drawable.ic_feat_qsy
            "模糊修复" -> R.drawable.ic_feat_mhxf
            "尺寸修改" -> R.drawable.ic_feat_ccxg
            "老照片修复" -> R.drawable.ic_feat_lzpxf
            "照片变漫画" -> R.drawable.ic_feat_zpbmh
            "图片转换", "万能图片转换" -> R.drawable.ic_feat_tpzh
            else -> 0
        }
        return resId
    }

    /**
     * 根据类型获取工具图标
     */
    private fun getToolIconByType(type: String): Int {
        // Matching is exact and case-sensitive; any other type, including an empty one, sets resId
        // to 0.
        val resId = when (type) {
            "IMAGE_CLEAR" -> R.drawable.user_ic_tool_mhxf
            "IMAGE_CERT" -> R.drawable.user_ic_tool_zjz
            "IMAGE_SIZE" -> R.drawable.user_ic_tool_ccxg
            "IMAGE_COMIC" -> R.drawable.user_ic_tool_zpbmh
            "MORE" -> R.drawable.user_ic_tool_more
            else -> 0
        }
        return resId
    }

    /**
     * 读取assets文件夹下的json文件,返回对应实体
     */
    private fun <T> readAssetJson(assetsPath: String, tClass: Class<T>): T? {
        val context = AppContext.getContext()
        val content = FileUtils.readAssetsFile(context, assetsPath)
        return JsonUtils.fromJson(content, tClass)
    }

}
