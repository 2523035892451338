/*
 * Carries the signed-in user's details for H5 pages. toJsonObject turns them into an InfoMap keyed
 * by property name.
 */
package com.lib.webbridge.data

import com.lib.base.annotation.NotProguard
import json.InfoMap

/**
 * 提供给 H5 的用户信息
 */
@NotProguard
class BUserInfo(
    val uid: String?,
    val userNo: String?,
    val phone: String?,
    val email: String?,
    val passId: Int,
    val avatar: String?,
    val nickname: String?,
    val vipPlan: String?,
    val vipStatus: Int,
    val vipStartDate: String?,
    val vipEndDate: String?,
    val ticket: String?,
    val upgradeVip: BUpgradeVip?
) {
    /**
     * upgradeVip is nested as its own InfoMap, an empty one when its info is null. A null
     * upgradeVip passes null to put.
     */
    fun toJsonObject(): InfoMap = InfoMap()
        .put("uid", uid)
        .put("userNo", userNo)
        .put("phone", phone)
        .put("email", email)
        .put("passId", passId)
        .put("avatar", avatar)
        .put("nickname", nickname)
        .put("vipPlan", vipPlan)
        .put("vipStatus", vipStatus)
        .put("vipStartDate", vipStartDate)
        .put("vipEndDate", vipEndDate)
        .put("ticket", ticket)
        .put("upgradeVip", upgradeVip?.toJsonObject())
}
