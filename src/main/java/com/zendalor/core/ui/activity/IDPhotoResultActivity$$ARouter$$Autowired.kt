/*
 * Copies the imagePath and resultId extras from an IDPhotoResultActivity's launch intent into its
 * fields, keeping each field's current value when the extras bundle or key is missing, and stores
 * a SerializationService looked up from RouterCenter.
 */
package com.zendalor.core.ui.activity

import android.os.Bundle
import router.RouterCenter
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

class `IDPhotoResultActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = RouterCenter.getInstance().navigation(SerializationService::class.java)
        // An unchecked cast: any other target throws ClassCastException.
        val substitute = target as IDPhotoResultActivity
        var bundle: Bundle? = substitute.intent.extras
        if (bundle != null) {
            substitute.imagePath = bundle.getString("imagePath", substitute.imagePath)
        }
        bundle = substitute.intent.extras
        if (bundle != null) {
            substitute.resultId = bundle.getString("resultId", substitute.resultId)
        }
    }
}
