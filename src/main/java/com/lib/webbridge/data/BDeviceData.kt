/*
 * Holds device details for H5 pages and flattens them into a fresh InfoMap, one key per field.
 * Keys match the property names except uuid50 and uid50, which go out as "50uuid" and "50uid", so
 * the H5 side must read those names.
 */
package com.lib.webbridge.data

import com.lib.base.annotation.NotProguard
import json.InfoMap

/**
 * 提供给 H5 的设备信息
 */
@NotProguard
class BDeviceData(
    val osVersion: String?,
    val sdkVersion: Int,
    val locale: String?,
    val abi: String?,
    val imei: String?,
    val mac: String?,
    val imsi: String?,
    val androidId: String?,
    val resolution: String?,
    val uuid50: String?,
    val uid50: String?,
    val oaid: String?,
    val iccid: String?,
    val brand: String?,
    val model: String?,
    val fingerprint: String?,
    val extra: String?
) {
    /**
     * Chained puts build the map field by field. Renaming a key here changes what the H5 side
     * receives.
     */
    fun toJsonObject(): InfoMap = InfoMap()
        .put("osVersion", osVersion)
        .put("sdkVersion", sdkVersion)
        .put("locale", locale)
        .put("abi", abi)
        .put("imei", imei)
        .put("mac", mac)
        .put("imsi", imsi)
        .put("androidId", androidId)
        .put("resolution", resolution)
        .put("50uuid", uuid50)
        .put("50uid", uid50)
        .put("oaid", oaid)
        .put("iccid", iccid)
        .put("brand", brand)
        .put("model", model)
        .put("fingerprint", fingerprint)
        .put("extra", extra)
}
