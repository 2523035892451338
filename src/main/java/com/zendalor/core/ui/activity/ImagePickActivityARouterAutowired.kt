/*
 * Copies the launch Intent's extras into the routing fields of ImagePickActivity.
 */
package com.zendalor.core.ui.activity

import router.RouterCenter

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

class `ImagePickActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = RouterCenter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as ImagePickActivity
        // A string field keeps its current value when the Intent has no extras bundle or lacks
        // that key.
        substitute.keyMax =
            if (substitute.intent.extras == null) substitute.keyMax else substitute.intent.extras!!.getString(
                "key_max",
                substitute.keyMax
            )
        substitute.images =
            if (substitute.intent.extras == null) substitute.images else substitute.intent.extras!!.getString(
                "images",
                substitute.images
            )
        // A missing flag leaves needResult at its current value, false by default.
        substitute.needResult =
            substitute.intent.getBooleanExtra("needResult", substitute.needResult)
    }
}
