/*
 * Copies the string extras of the intent that started a FeatureEntryActivity into its matching
 * fields, from the feature's group and names to its type, its tab and a serialized feature-data
 * string. When the intent has no extras at all, inject returns before it touches any field.
 */
package com.zendalor.core.ui.activity

import router.RouterCenter
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

class `FeatureEntryActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = RouterCenter.getInstance().navigation(SerializationService::class.java)
        // The parameter is nullable but the cast is not, so a null target or an object of another
        // class throws here.
        val substitute = target as FeatureEntryActivity
        // Each absent extra keeps the field's current value.
        val bundle = substitute.intent.extras ?: return
        substitute.group = bundle.getString("key_group", substitute.group)
        substitute.groupName = bundle.getString("key_group_name", substitute.groupName)
        substitute.featureName = bundle.getString("key_feature_name", substitute.featureName)
        substitute.statisticsType = bundle.getString("key_statistics_type", substitute.statisticsType)
        substitute.type = bundle.getString("key_type", substitute.type)
        // These last two keys have no "key_" prefix, unlike the others, so callers must put the
        // extras under exactly these names.
        substitute.tabType = bundle.getString("tabType", substitute.tabType)
        substitute.featureDataString = bundle.getString("featureData", substitute.featureDataString)
    }
}
