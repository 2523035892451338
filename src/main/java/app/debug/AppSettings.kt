/*
 * Keeps two persisted settings in LocalCache: a function-use count in the "main" group and a
 * response-encryption flag in the "debug" group. Reads supply a default when the key is missing
 * (count 1, encryption on). setResponseEncryptDefault writes only when no flag is stored, so a
 * saved choice survives.
 */
package app.debug

import app.util.LocalCache

/**
 * 应用设置管理
 * 
 * 功能：
 * 1. 功能使用次数统计
 * 2. 响应加密开关
 */
class AppSettings {

    companion object {

        /**
         * 仅在尚未保存过响应加密开关时写入默认值
         */
        fun setResponseEncryptDefault(responseEncrypt: Boolean) {
            val key = "key_response_encrypt"
            val has = LocalCache.contains("debug", key)
            if (!has) {
                setResponseEncrypt(responseEncrypt)
            }
        }

        /**
         * 获取功能使用次数
         * @return 使用次数，默认第1次
         */
        fun getFuncUsed(): Int {
            return LocalCache.getInt("main", "key_func_used", 1)
        }

        /**
         * 重置功能使用次数
         */
        fun resetFuncUsed() {
            // Resetting stores 0, so getFuncUsed then returns 0 rather than the default 1 it gives
            // when the key was never written.
            LocalCache.putInt("main", "key_func_used", 0)
        }

        /**
         * 是否启用响应加密
         * @return true 启用，false 关闭
         */
        fun isResponseEncrypt(): Boolean {
            return LocalCache.getBoolean("debug", "key_response_encrypt", true)
        }

        /**
         * 设置响应加密开关
         * @param responseEncrypt true 启用，false 关闭
         */
        fun setResponseEncrypt(responseEncrypt: Boolean) {
            LocalCache.putBoolean("debug", "key_response_encrypt", responseEncrypt)
        }
    }
}
