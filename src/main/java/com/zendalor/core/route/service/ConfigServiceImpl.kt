/*
 * Registers with ARouter at "/config/service" and answers IConfigService queries from AppConfig,
 * keeping no state of its own. isDev always reports false, and the three UC key getters call
 * AppConfig functions rather than reading constants.
 */
package com.zendalor.core.route.service

import com.alibaba.android.arouter.facade.annotation.Route
import com.lib.main_service.IConfigService
import config.AppConfig

@Route(path = "/config/service", name = "配置服务")
class ConfigServiceImpl : IConfigService {

    override fun isDev(): Boolean {
        return false
    }

    override fun getWxAppId(): String {
        return AppConfig.WX_APPID
    }

    override fun getUCMid(): String {
        return AppConfig.ACCOUNT_MID
    }

    override fun getUCSignKey(): String {
        return AppConfig.getUcSignKey()
    }

    override fun getUCAesKey(): String {
        return AppConfig.getUcAesKey()
    }

    override fun getUCAesIv(): String {
        return AppConfig.getUcAesIv()
    }

}
