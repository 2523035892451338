/*
 * Holds the app's name, directory and FileProvider authority, and the ids and keys of the
 * third-party platforms it uses, as constants. Several constants are only second names for another
 * one, so callers may use either name. The user-center secrets are private and can be read only
 * through the static getters.
 */
package config

/**
 * 应用配置: 第三方平台的 id 与 key, 目录与 FileProvider authority
 * (各平台的 key 由发布配置填入, 这里留空)
 */
object AppConfig {

    const val APP_NAME = "tomato"

    const val appName = "番茄"

    const val appDir = "tomato"

    const val fileAuthority = "com.zendalor.tomato.fileprovider"

    const val defaultEnvironment = "normal"

    // 微信
    const val WX_APP_ID = ""
    /**
     * WX_APPID and appId are aliases of WX_APP_ID, so changing WX_APP_ID changes all three.
     */
    const val WX_APPID = WX_APP_ID
    const val appId = WX_APP_ID

    // 用户中心
    const val ACCOUNT_MID = ""
    private const val UC_KEY = ""
    private const val UC_AES = ""
    private const val UC_AES_IV = ""
    private const val UC_SIGN_KEY = ""

    @JvmStatic
    fun getUcKey(): String = UC_KEY

    @JvmStatic
    fun getUcAes(): String = UC_AES

    /**
     * getUcAesKey returns UC_AES, the same value as getUcAes.
     */
    @JvmStatic
    fun getUcAesKey(): String = UC_AES

    @JvmStatic
    fun getUcAesIv(): String = UC_AES_IV

    @JvmStatic
    fun getUcSignKey(): String = UC_SIGN_KEY

    // 升级 (升级 SDK 的替身不校验 appkey, 只需非空才会初始化与检查更新)
    const val UPGRADE_APP_KEY = "tomato"
    /**
     * appKey is an alias of UPGRADE_APP_KEY.
     */
    const val appKey = UPGRADE_APP_KEY

    // 友盟
    const val UMENG_KEY = ""
    /**
     * umengAppKey and umengSecret are aliases of UMENG_KEY and UM_MESSAGE_SECRET.
     */
    const val umengAppKey = UMENG_KEY
    const val UM_MESSAGE_SECRET = ""
    const val umengSecret = UM_MESSAGE_SECRET

    // 统计
    const val ANALYTICS_KEY = ""
}
