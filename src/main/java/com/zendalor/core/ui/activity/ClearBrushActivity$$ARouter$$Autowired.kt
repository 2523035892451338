/*
 * Copies the "images" string extra from the target activity's intent into its images field. The
 * field keeps its current value when there are no extras or that key is absent. The cast throws if
 * the target is not a ClearBrushActivity.
 */
package com.zendalor.core.ui.activity

import router.RouterCenter
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

class `ClearBrushActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = RouterCenter.getInstance().getService(SerializationService::class.java)
        val _target = target as ClearBrushActivity
        _target.images =
            if (_target.intent.extras == null) _target.images else _target.intent.extras!!.getString(
                "images", _target.images
            )
    }
}
