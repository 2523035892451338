/*
 * Copies the "imagePath" string extra of the intent that started an ImageCutoutActivity into its
 * imagePath field. When the intent has no extras, the field is left untouched.
 */
package com.zendalor.core.ui.activity

import router.RouterCenter
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

class `ImageCutoutActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = RouterCenter.getInstance().navigation(SerializationService::class.java)
        // A null target or an object of any other class makes this cast throw.
        val substitute = target as ImageCutoutActivity
        // An absent extra keeps the field's current value.
        val bundle = substitute.intent.extras ?: return
        substitute.imagePath = bundle.getString("imagePath", substitute.imagePath)
    }
}
