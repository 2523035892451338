/*
 * Copies the "cmd" string extra of the intent that started a MainActivity into its cmd field, so
 * the activity must call inject before it reads cmd.
 */
package com.zendalor.core.ui.activity

import router.RouterCenter
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

class `MainActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = RouterCenter.getInstance().navigation(SerializationService::class.java)
        // A null target or an object of any other class makes this cast throw.
        val substitute = target as MainActivity
        // With no extras, or no such key, the field keeps its current value.
        val bundle = substitute.intent.extras
        substitute.cmd = if (null == bundle) substitute.cmd else bundle.getString("cmd", substitute.cmd)
    }
}
