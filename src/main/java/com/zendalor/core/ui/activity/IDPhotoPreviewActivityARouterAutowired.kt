/*
 * Copies the "imagePath" string extra from the activity's intent into
 * IDPhotoPreviewActivity.imagePath. The field keeps its current value when there are no extras or
 * no such key.
 */
package com.zendalor.core.ui.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import router.RouterCenter

class `IDPhotoPreviewActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = RouterCenter.getInstance().navigation(SerializationService::class.java)
        // Any other target type throws ClassCastException.
        val targetInstance  = target as IDPhotoPreviewActivity
        targetInstance.imagePath = if (targetInstance.intent.extras != null) targetInstance.intent.extras!!.getString("imagePath", targetInstance.imagePath) else targetInstance.imagePath
    }
}
