/*
 * Holds the debug switch and the environment name as mutable state. isDebug and DEBUG both just
 * read enabled.
 */
package config

/**
 * 调试开关与当前环境
 */
object DebugConfig {

    @JvmStatic
    var environment: String = AppConfig.defaultEnvironment

    @JvmStatic
    var enabled: Boolean = false

    @JvmStatic
    val isDebug: Boolean
        get() = enabled

    @JvmStatic
    val DEBUG: Boolean
        get() = enabled
}
