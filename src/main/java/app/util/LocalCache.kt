/*
 * Lets callers read and write typed values by a store name, which is the SharedPreferences file
 * name, and a key; the two-argument boolean methods use the store "default". Each call fetches the
 * preferences again through prefs(), using the Application given to init or, before init,
 * AppContext.getContext(). Writes go through apply(), so memory is updated at once and the disk
 * write happens later. Objects are kept as JSON text in the same stores, so they share the key
 * space with plain strings.
 */
package app.util

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

/**
 * 本地缓存: 按 store 名分文件的 SharedPreferences; 不带 store 的方法使用默认文件
 */
object LocalCache {

    private const val DEFAULT_STORE = "default"

    private var application: Application? = null

    @JvmStatic
    fun init(application: Application) {
        this.application = application
    }

    private fun prefs(store: String): SharedPreferences {
        val context: Context = application ?: AppContext.getContext()
        return context.getSharedPreferences(store, Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun contains(store: String, key: String): Boolean = prefs(store).contains(key)

    @JvmStatic
    fun remove(store: String, key: String) {
        prefs(store).edit().remove(key).apply()
    }

    /**
     * getString is a nullable platform call, and the elvis keeps the non-null return type by
     * falling back to defValue.
     */
    @JvmStatic
    fun getString(store: String, key: String, defValue: String): String =
        prefs(store).getString(key, defValue) ?: defValue

    /**
     * Passing null for value removes the key, as SharedPreferences.Editor.putString does with a
     * null string.
     */
    @JvmStatic
    fun putString(store: String, key: String, value: String?) {
        prefs(store).edit().putString(key, value).apply()
    }

    @JvmStatic
    fun getLong(store: String, key: String, defValue: Long): Long = prefs(store).getLong(key, defValue)

    @JvmStatic
    fun putLong(store: String, key: String, value: Long) {
        prefs(store).edit().putLong(key, value).apply()
    }

    @JvmStatic
    fun getInt(store: String, key: String, defValue: Int): Int = prefs(store).getInt(key, defValue)

    @JvmStatic
    fun putInt(store: String, key: String, value: Int) {
        prefs(store).edit().putInt(key, value).apply()
    }

    @JvmStatic
    fun getBoolean(store: String, key: String, defValue: Boolean): Boolean =
        prefs(store).getBoolean(key, defValue)

    @JvmStatic
    fun putBoolean(store: String, key: String, value: Boolean) {
        prefs(store).edit().putBoolean(key, value).apply()
    }

    @JvmStatic
    fun getBoolean(key: String, defValue: Boolean): Boolean = getBoolean(DEFAULT_STORE, key, defValue)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = putBoolean(DEFAULT_STORE, key, value)

    /**
     * A missing key reads as null and is handed to JsonUtils.fromJson as null; what comes back in
     * that case depends on JsonUtils.
     */
    @JvmStatic
    fun <T> getObject(store: String, key: String, clazz: Class<T>): T? =
        JsonUtils.fromJson(prefs(store).getString(key, null), clazz)

    /**
     * Stores JsonUtils.toJson output as a string, so getObject with the same store, key and class
     * reads it back.
     */
    @JvmStatic
    fun putObject(store: String, key: String, value: Any?) {
        putString(store, key, JsonUtils.toJson(value))
    }
}
