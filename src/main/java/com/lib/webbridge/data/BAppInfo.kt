/*
 * Carries app identity for H5 pages. toJsonObject copies all six fields into a new InfoMap, each
 * under its own property name.
 */
package com.lib.webbridge.data

import com.lib.base.annotation.NotProguard
import json.InfoMap

/**
 * 提供给 H5 的应用信息
 */
@NotProguard
class BAppInfo(
    val appId: Int,
    val channel: String?,
    val versionCode: Int,
    val versionName: String?,
    val packageName: String?,
    val env: String?
) {
    fun toJsonObject(): InfoMap = InfoMap()
        .put("appId", appId)
        .put("channel", channel)
        .put("versionCode", versionCode)
        .put("versionName", versionName)
        .put("packageName", packageName)
        .put("env", env)
}
