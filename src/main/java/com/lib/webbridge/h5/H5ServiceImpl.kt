/*
 * Router-registered service. It opens URLs in BridgeWebActivity with an optional WebConfig and
 * exposes the class names of the bridge and debug web activities, so other modules can refer to
 * them by name.
 */
package com.lib.webbridge.h5

import com.alibaba.android.arouter.facade.annotation.Route
import com.lib.service.data.WebConfig
import com.lib.service.services.IH5Service

/**
 * H5 服务：打开 H5 容器页 (BridgeWebActivity + BridgeWebFragment)
 */
@Route(path = "/web/service", name = "H5服务")
class H5ServiceImpl : IH5Service {

    override fun openH5Activity(url: String?, config: WebConfig?) {
        BridgeWebActivity.start(url, config)
    }

    override fun getBridgeWebActivityName(): String = BridgeWebActivity::class.java.name

    override fun getDebugWebActivityName(): String = DebugWebActivity::class.java.name
}
