package com.lib.account

import app.util.LocalCache
import com.lib.account.data.UpgradeVip
import com.lib.account.data.UserInfoData
import com.usercenter2345.library1.model.User
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 账号本地存储：登录态、票据、用户信息与 VIP 信息
 */
object AccountPrefs {

    private const val STORE = "account"

    private const val KEY_LOGIN = "isLogin"
    private const val KEY_PASS_ID = "passid"
    private const val KEY_VIP_STATUS = "vipStatus"
    private const val KEY_UPGRADE_VIP = "upgradeVip"

    // 服务端 vipStatus：1 为 VIP
    private const val VIP_STATUS_VIP = 1

    private val USER_INFO_KEYS = arrayOf(
        "deviceUid", "userNo", "nickname", "avatar", "vipPlan", "vipStartDate", "vipEndDate",
        KEY_PASS_ID, KEY_VIP_STATUS, KEY_UPGRADE_VIP
    )

    @JvmStatic
    fun isLogin(): Boolean = LocalCache.getBoolean(STORE, KEY_LOGIN, false)

    @JvmStatic
    fun saveString(key: String, value: String?) {
        LocalCache.putString(STORE, key, value ?: "")
    }

    @JvmStatic
    fun getString(key: String): String = LocalCache.getString(STORE, key, "")

    @JvmStatic
    fun getPassId(): Int = LocalCache.getInt(STORE, KEY_PASS_ID, 0)

    @JvmStatic
    fun getVipStatus(): Int = LocalCache.getInt(STORE, KEY_VIP_STATUS, 0)

    @JvmStatic
    fun isVip(): Boolean = getVipStatus() == VIP_STATUS_VIP

    /**
     * VIP 且未到期；没有到期时间为永久 VIP，到期时间无法识别按已到期处理
     */
    @JvmStatic
    fun isVipWithExpire(): Boolean {
        if (!isVip()) return false
        val endDate = getString("vipEndDate")
        if (endDate.isEmpty()) return true
        val endTime = parseEndTime(endDate) ?: return false
        return endTime > System.currentTimeMillis()
    }

    private fun parseEndTime(date: String): Long? {
        for (pattern in arrayOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd")) {
            try {
                val format = SimpleDateFormat(pattern, Locale.CHINA)
                format.isLenient = false
                val time = format.parse(date)?.time ?: continue
                // 只有日期时，当天结束才到期
                return if (pattern == "yyyy-MM-dd") time + 24 * 60 * 60 * 1000L else time
            } catch (e: Exception) {
                // 换下一种格式
            }
        }
        return date.toLongOrNull()
    }

    @JvmStatic
    fun getUpgradeVip(): UpgradeVip? =
        LocalCache.getObject(STORE, KEY_UPGRADE_VIP, UpgradeVip::class.java)

    @JvmStatic
    fun saveUpgradeVip(upgradeVip: UpgradeVip?) {
        if (upgradeVip == null) {
            LocalCache.remove(STORE, KEY_UPGRADE_VIP)
        } else {
            LocalCache.putObject(STORE, KEY_UPGRADE_VIP, upgradeVip)
        }
    }

    @JvmStatic
    fun updatePhone(phone: String?) {
        saveString("phone", phone)
    }

    /**
     * 保存服务端返回的用户信息；uid 存为 deviceUid
     */
    @JvmStatic
    fun saveUserInfo(info: UserInfoData?) {
        info ?: return
        saveString("deviceUid", info.uid)
        saveString("userNo", info.userNo)
        saveString("nickname", info.nickname)
        saveString("avatar", info.avatar)
        saveString("vipPlan", info.vipPlan)
        saveString("vipStartDate", info.vipStartDate)
        saveString("vipEndDate", info.vipEndDate)
        LocalCache.putInt(STORE, KEY_PASS_ID, info.passid)
        LocalCache.putInt(STORE, KEY_VIP_STATUS, info.vipStatus)
        saveUpgradeVip(info.upgradeVip)
    }

    /**
     * 清除用户信息，登录态、票据与手机号保留
     */
    @JvmStatic
    fun clearUserInfo() {
        USER_INFO_KEYS.forEach { LocalCache.remove(STORE, it) }
    }

    /**
     * 登录成功：保存票据、手机号与用户信息，并记为已登录
     */
    @JvmStatic
    fun saveLoginInfo(user: User?, ticket: String?, info: UserInfoData?) {
        if (!ticket.isNullOrEmpty()) {
            saveString("ticket", ticket)
        }
        user?.getPhone()?.takeIf { it.isNotEmpty() }?.let { updatePhone(it) }
        saveUserInfo(info)
        LocalCache.putBoolean(STORE, KEY_LOGIN, true)
    }

    /**
     * 退出登录：清除全部账号数据
     */
    @JvmStatic
    fun clear() {
        USER_INFO_KEYS.forEach { LocalCache.remove(STORE, it) }
        arrayOf(KEY_LOGIN, "ticket", "phone").forEach { LocalCache.remove(STORE, it) }
    }
}
