/*
 * Copies the "features" and "useRes" string extras from the launching intent into a
 * SubFeaturesActivity. Each field keeps its current value when the extras or the key are absent.
 */
package com.zendalor.core.ui.activity

import router.RouterCenter
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe

public class `SubFeaturesActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  public override fun inject(target: Any?) {
    serializationService = RouterCenter.getInstance().navigation(SerializationService::class.java)
    // Throws ClassCastException for any other target.
    val substitute: SubFeaturesActivity = target as SubFeaturesActivity
    substitute.features = substitute.intent.extras?.getString("features", substitute.features) ?:
        substitute.features
    substitute.useRes = substitute.intent.extras?.getString("useRes", substitute.useRes) ?:
        substitute.useRes
  }
}
