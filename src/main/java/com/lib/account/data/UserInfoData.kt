package com.lib.account.data

import com.lib.base.annotation.NotProguard

/**
 * 登陆用户信息
 */
@NotProguard
data class UserInfoData(
        var uid: String? = "",
        var userNo: String = "",
        var passid: Int = 0,
        var nickname: String? = "",
        var avatar: String? = "",
        var vipPlan: String? = "",
        var vipStatus: Int = 0,
        var vipStartDate: String? = "",
        var vipEndDate: String? = "",
        var upgradeVip: UpgradeVip? = null
)
