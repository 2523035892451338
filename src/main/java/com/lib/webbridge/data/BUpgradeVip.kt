package com.lib.webbridge.data

import com.lib.base.annotation.NotProguard
import json.InfoMap

/**
 * 提供给 H5 的升级 VIP 信息：账号服务保存的字段原样传递
 */
@NotProguard
class BUpgradeVip(val info: InfoMap?) {
    fun toJsonObject(): InfoMap = info ?: InfoMap()
}
