/*
 * Wraps two shared Gson instances, one of which handles only @Expose fields. The parse and
 * serialize methods catch failures, print them, and return null, "" or an empty list instead of
 * throwing. Both instances skip HTML escaping, so characters such as < and = are written as they
 * are. fromJson and parseJson always use the full Gson; only toJson and toList take exposeOnly.
 */
package app.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import json.InfoMap
import java.lang.reflect.Type

/**
 * JSON 工具 (Gson). exposeOnly = true 时只处理带 @Expose 的字段
 */
object JsonUtils {

    private val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

    private val exposeGson: Gson =
        GsonBuilder().disableHtmlEscaping().excludeFieldsWithoutExposeAnnotation().create()

    private fun gson(exposeOnly: Boolean): Gson = if (exposeOnly) exposeGson else gson

    @JvmStatic
    @JvmOverloads
    fun convert2Json(obj: Any?, exposeOnly: Boolean = false): String {
        // Null input and failures both give "" here, while toJson returns null for them.
        return toJson(obj, exposeOnly) ?: ""
    }

    @JvmStatic
    fun toJson(obj: Any?): String? = toJson(obj, false)

    @JvmStatic
    fun toJson(obj: Any?, exposeOnly: Boolean): String? {
        if (obj == null) return null
        return try {
            gson(exposeOnly).toJson(obj)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>?): T? {
        if (json.isNullOrEmpty() || clazz == null) return null
        return try {
            gson.fromJson(json, clazz)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun <T> parseJson(json: String?, type: Type?): T? {
        if (json.isNullOrEmpty() || type == null) return null
        return try {
            gson.fromJson<T>(json, type)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    @JvmOverloads
    fun <T> toList(json: String?, clazz: Class<T>, exposeOnly: Boolean = false): List<T> {
        if (json.isNullOrEmpty()) return ArrayList()
        return try {
            val type = TypeToken.getParameterized(List::class.java, clazz).type
            // The element type is built from clazz at run time because List<T> alone is erased. A
            // JSON null gives an empty list, and null elements are dropped: [1,null,2] with
            // Integer yields [1,2].
            gson(exposeOnly).fromJson<List<T>>(json, type)?.filterNotNull() ?: ArrayList()
        } catch (e: Exception) {
            e.printStackTrace()
            ArrayList()
        }
    }

    @JvmStatic
    fun <T> parseList(json: String?, clazz: Class<T>, exposeOnly: Boolean): List<T> =
        toList(json, clazz, exposeOnly)

    @JvmStatic
    fun <T> convertListFromJson(json: String?, clazz: Class<T>): List<T> = toList(json, clazz)

    @JvmStatic
    fun getString(info: InfoMap?, key: String, defValue: String): String {
        // Falls back to defValue when info, the entry returned by get, or its value is null.
        return info?.get(key)?.value ?: defValue
    }

    @JvmStatic
    fun toMap(json: String?): Map<String, String>? {
        if (json.isNullOrEmpty()) return null
        return try {
            val element = JsonParser.parseString(json)
            // Null when the top-level JSON is an array or a primitive, as it is for malformed
            // input.
            if (!element.isJsonObject) return null
            val map = LinkedHashMap<String, String>()
            for ((key, value) in element.asJsonObject.entrySet()) {
                // JSON nulls are left out. Primitives become their plain text and nested values
                // become JSON text, in input order: {"a":1,"b":[2],"c":null} gives a=1 and b=[2].
                if (value.isJsonNull) continue
                map[key] = if (value.isJsonPrimitive) value.asString else value.toString()
            }
            map
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun toJsonObject(map: Map<String, *>?): InfoMap {
        val info = InfoMap()
        map?.forEach { (key, value) -> info.put(key, value) }
        return info
    }
}
