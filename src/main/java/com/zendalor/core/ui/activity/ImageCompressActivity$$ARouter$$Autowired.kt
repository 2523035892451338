/*
 * Copies the "images" intent extra into ImageCompressActivity.imagePaths, after first fetching a
 * SerializationService from RouterCenter and keeping it in a field.
 */
package com.zendalor.core.ui.activity

import router.RouterCenter

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

class `ImageCompressActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        val routerCenter = RouterCenter.getInstance()
        serializationService = routerCenter.navigation(SerializationService::class.java)
        val substitute = target as ImageCompressActivity
        // With no extras the current value stays; if extras lack "images", getString returns that
        // current value as its default.
        substitute.imagePaths = if (null == substitute.intent.extras) substitute.imagePaths else substitute.intent.extras?.getString(
            "images", substitute.imagePaths
        )
    }
}
