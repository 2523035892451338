/*
 * Copies two string extras of the intent that started an ImageConvertActivity into its fields:
 * "key_max" into maxKey and "images" into imagePaths.
 */
package com.zendalor.core.ui.activity

import router.RouterCenter

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

class `ImageConvertActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = RouterCenter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as ImageConvertActivity
        // With no extras, or no such key, each field keeps its current value.
        val bundle = substitute.intent.extras
        substitute.maxKey = if (null == bundle) substitute.maxKey else bundle.getString("key_max", substitute.maxKey)
        // The images extra is read with getString, so all the paths arrive as one string. An extra
        // of another type under that key leaves imagePaths as it was, because Bundle.getString
        // then returns the default.
        substitute.imagePaths = if (null == bundle) substitute.imagePaths else bundle.getString("images", substitute.imagePaths)
    }
}
