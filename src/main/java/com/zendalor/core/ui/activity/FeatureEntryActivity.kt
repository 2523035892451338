/*
 * Base screen for feature entry pages. Before calling super.onCreate it sets FLAG_SECURE; after
 * that it fixes portrait orientation, injects the routed extras and builds featureEntryData.
 * Subclasses read featureEntryData only after super.onCreate returns.
 */
package com.zendalor.core.ui.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.WindowManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.zendalor.core.bean.FeatureEntryData
import com.lib.base.actiivty.ImmersiveActivity
import app.util.JsonUtils
import router.RouterCenter

/**
 * <pre>
 * desc   : 功能入口
 * </pre>
 */
open class FeatureEntryActivity : ImmersiveActivity() {

    @JvmField
    @Autowired(name = "key_group")
    var group: String? = null

    @JvmField
    @Autowired(name = "key_group_name")
    var groupName: String? = null

    @JvmField
    @Autowired(name = "key_feature_name")
    var featureName: String? = null

    @JvmField
    @Autowired(name = "key_statistics_type")
    var statisticsType: String? = null

    @JvmField
    @Autowired(name = "key_type")
    var type: String? = null

    @JvmField
    @Autowired(name = "tabType")
    var tabType: String? = null

    /**
     * Only onCreate sets this; it stays null until then.
     */
    var featureEntryData: FeatureEntryData? = null
        private set

    @JvmField
    @Autowired(name = "featureData")
    var featureDataString: String? = null

    val featureTitle: String
        /**
         * A JvmName is needed because the default getter would clash in signature with the
         * explicit getFeatureTitle function.
         */
        @JvmName("featureTitle") get() = getFeatureTitle()

    fun getFeatureTitle(): String {
        // Returns an empty string when there is no data or no feature name.
        return featureEntryData?.featureName ?: ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so the window is already secure when the base class sets it
        // up.
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        RouterCenter.getInstance().inject(this)
        // A non-empty JSON string takes priority, and the separately injected fields are then
        // ignored. A null or empty string builds the data from those fields instead.
        featureEntryData = if (featureDataString.isNullOrEmpty()) {
            FeatureEntryData(
                group,
                groupName,
                featureName,
                type,
                statisticsType,
                tabType,
            )
        } else {
            JsonUtils.fromJson(featureDataString, FeatureEntryData::class.java)
        }
    }
}
