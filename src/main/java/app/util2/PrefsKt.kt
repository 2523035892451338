/*
 * Reads typed values from a Gson JsonObject. A null receiver, an empty key, a missing key, or a
 * value that fails to convert all fall back to a caller-supplied default, and failures only print
 * a stack trace. Two further helpers parse a string into a JsonObject and add string properties
 * from a map.
 */
package app.util2

import android.text.TextUtils
import app.util.JsonUtils
import com.google.gson.JsonObject

/**
 * Returns defValue if the receiver is null, isJsonNull or isJsonPrimitive holds, key is empty,
 * has(key) is false, or reading throws. No exception ever escapes.
 */
fun JsonObject?.getBoolean(key: String, defValue: Boolean = false): Boolean {
    if (this == null || isJsonNull || isJsonPrimitive || TextUtils.isEmpty(key)) {
        return defValue
    }

    try {
        // has is checked first so an absent key falls back to defValue instead of reaching get.
        if (has(key)) {
            return this.get(key).asBoolean
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }

    return defValue
}

fun JsonObject?.getDouble(key: String, defValue: Double = 0.0): Double {
    if (this == null || isJsonNull || isJsonPrimitive || TextUtils.isEmpty(key)) {
        return defValue
    }

    try {
        if (has(key)) {
            // A stored JSON null or a non-numeric string makes asDouble throw. The catch below
            // then turns that into defValue.
            return this.get(key).asDouble
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }

    return defValue
}

fun JsonObject?.getFloat(key: String, defValue: Float = 0f): Float {
    if (this == null || isJsonNull || isJsonPrimitive || TextUtils.isEmpty(key)) {
        return defValue
    }

    try {
        if (has(key)) {
            return this.get(key).asFloat
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }

    return defValue
}

fun JsonObject?.getInt(key: String, defValue: Int = 0): Int {
    if (this == null || isJsonNull || isJsonPrimitive || TextUtils.isEmpty(key)) {
        return defValue
    }

    try {
        if (has(key)) {
            // asInt throws for a JSON null, an object or a non-numeric string such as "abc". Each
            // of these ends in defValue rather than an exception.
            return this.get(key).asInt
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }

    return defValue
}

fun JsonObject?.getLong(key: String, defValue: Long = 0L): Long {
    if (this == null || isJsonNull || isJsonPrimitive || TextUtils.isEmpty(key)) {
        return defValue
    }

    try {
        if (has(key)) {
            return this.get(key).asLong
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }

    return defValue
}

fun JsonObject?.getString(key: String, defValue: String? = ""): String? {
    if (this == null || isJsonNull || isJsonPrimitive || TextUtils.isEmpty(key)) {
        return defValue
    }

    try {
        if (has(key)) {
            // A stored JSON null or a nested object throws here and yields defValue. Note that
            // defValue may itself be null.
            return this.get(key).asString
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }

    return defValue
}

fun JsonObject?.containsKey(key: String?): Boolean {
    if (this == null || isJsonNull || isJsonPrimitive || TextUtils.isEmpty(key)) {
        return false
    }

    // has is true even when the stored value is JSON null. A null key never reaches this line,
    // because TextUtils.isEmpty treats null as empty.
    return has(key)
}

fun JsonObject?.getStringArray(key: String, defValue: Array<String>? = null): Array<String>? {
    // Only isJsonNull guards here. isJsonPrimitive is not checked, unlike the other getters.
    if (this == null || isJsonNull || TextUtils.isEmpty(key)) {
        return defValue
    }

    try {
        if (has(key)) {
            // A value that is not an array throws IllegalStateException here, which is caught, so
            // defValue is returned.
            val jsonArray = this.get(key).asJsonArray
            val result = ArrayList<String>()
            for (jsonElement in jsonArray) {
                // toString produces JSON text, so string elements keep their quotes. For example,
                // ["a"] becomes the single element "\"a\"", not a.
                result.add(jsonElement.toString())
            }
            return result.toTypedArray()
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }

    return defValue
}

fun JsonObject?.getJsonObject(key: String, defValue: JsonObject? = null): JsonObject? {
    if (this == null || isJsonNull || isJsonPrimitive || TextUtils.isEmpty(key)) {
        return defValue
    }

    try {
        if (has(key)) {
            val jsonObject = this.get(key)
            // defValue is also returned when the stored value itself satisfies isJsonNull or
            // isJsonPrimitive.
            if (jsonObject.isJsonNull || jsonObject.isJsonPrimitive) {
                return defValue
            }

            // A stored array passes the check above but throws here, so defValue is returned.
            return jsonObject.asJsonObject
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }

    return defValue
}

fun String?.fromJson(): JsonObject? {
    return JsonUtils.fromJson<JsonObject>(this, JsonObject::class.java)
}

fun JsonObject.putAll(map: Map<String, String>?) {
    try {
        // addProperty replaces a value under a key that is already present. If an exception stops
        // the loop partway, the entries added before it stay in the object.
        map?.forEach { (key, value) ->
            this.addProperty(key, value)
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }
}
