/*
 * Copies the key_max and failedImages intent extras into an ImageFinishActivity passed to inject.
 */
package com.zendalor.core.ui.activity

import router.RouterCenter

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

// Fills the @Autowired fields of ImageFinishActivity from the intent extras.
class `ImageFinishActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null
  override fun inject(target: Any) {
    serializationService = RouterCenter.getInstance().getService(SerializationService::class.java)
    // Any target that is not an ImageFinishActivity makes this cast throw.
    val substitute = target as ImageFinishActivity
    val bundle = substitute.intent.extras
    // With no extras the field keeps its value; a missing key also keeps it, through getString's
    // default.
    substitute.keyMax = (if (null == bundle) substitute.keyMax else bundle.getString("key_max", substitute.keyMax))
    val bundle2 = substitute.intent.extras
    substitute.failedImagesData = (if (null == bundle2) substitute.failedImagesData else bundle2.getString("failedImages", substitute.failedImagesData))
  }
}
