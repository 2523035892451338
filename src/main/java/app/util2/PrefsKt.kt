package app.util2

import android.text.TextUtils
import app.util.JsonUtils
import o000OoOO.OooOOOO

/**
 * Returns defValue if the receiver is null, OooOo00() or OooOOoo() holds, key is empty, Oooo0(key)
 * is false, or reading throws. No exception ever escapes.
 */
fun OooOOOO?.getBoolean(key: String, defValue: Boolean = false): Boolean {
    if (this == null || OooOo00() || OooOOoo() || TextUtils.isEmpty(key)) {
        return defValue
    }

    try {
        // Oooo0 is checked first so an absent key falls back to defValue instead of reaching
        // OooOooo.
        if (Oooo0(key)) {
            return this.OooOooo(key).OooO0Oo()
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }

    return defValue
}

fun OooOOOO?.getDouble(key: String, defValue: Double = 0.0): Double {
    if (this == null || OooOo00() || OooOOoo() || TextUtils.isEmpty(key)) {
        return defValue
    }

    try {
        if (Oooo0(key)) {
            return this.OooOooo(key).OooO0oo()
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }

    return defValue
}

fun OooOOOO?.getFloat(key: String, defValue: Float = 0f): Float {
    if (this == null || OooOo00() || OooOOoo() || TextUtils.isEmpty(key)) {
        return defValue
    }

    try {
        if (Oooo0(key)) {
            return this.OooOooo(key).OooO()
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }

    return defValue
}

fun OooOOOO?.getInt(key: String, defValue: Int = 0): Int {
    if (this == null || OooOo00() || OooOOoo() || TextUtils.isEmpty(key)) {
        return defValue
    }

    try {
        if (Oooo0(key)) {
            return this.OooOooo(key).OooOO0()
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }

    return defValue
}

fun OooOOOO?.getLong(key: String, defValue: Long = 0L): Long {
    if (this == null || OooOo00() || OooOOoo() || TextUtils.isEmpty(key)) {
        return defValue
    }

    try {
        if (Oooo0(key)) {
            return this.OooOooo(key).OooOOOO()
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }

    return defValue
}

/**
 * The default is the empty string, not null. Callers get null only by passing it.
 */
fun OooOOOO?.getString(key: String, defValue: String? = ""): String? {
    if (this == null || OooOo00() || OooOOoo() || TextUtils.isEmpty(key)) {
        return defValue
    }

    try {
        if (Oooo0(key)) {
            return this.OooOooo(key).OooOOo()
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }

    return defValue
}

/**
 * Returns false, not an exception, for a null receiver or an empty or null key.
 */
fun OooOOOO?.containsKey(key: String?): Boolean {
    if (this == null || OooOo00() || OooOOoo() || TextUtils.isEmpty(key)) {
        return false
    }

    return Oooo0(key)
}

fun OooOOOO?.getStringArray(key: String, defValue: Array<String>? = null): Array<String>? {
    // Only OooOo00() guards here. OooOOoo() is not checked, unlike the other getters.
    if (this == null || OooOo00() || TextUtils.isEmpty(key)) {
        return defValue
    }

    try {
        if (Oooo0(key)) {
            val jsonArray = this.OooOooo(key).OooOO0O()
            val result = ArrayList<String>()
            for (jsonElement in jsonArray) {
                // There is one entry per element, in iteration order, each taken from toString().
                result.add(jsonElement.toString())
            }
            return result.toTypedArray()
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }

    return defValue
}

fun OooOOOO?.getJsonObject(key: String, defValue: OooOOOO? = null): OooOOOO? {
    if (this == null || OooOo00() || OooOOoo() || TextUtils.isEmpty(key)) {
        return defValue
    }

    try {
        if (Oooo0(key)) {
            val jsonObject = this.OooOooo(key)
            // defValue is also returned when the stored value itself satisfies OooOo00() or
            // OooOOoo().
            if (jsonObject.OooOo00() || jsonObject.OooOOoo()) {
                return defValue
            }

            return jsonObject.OooOOO0()
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }

    return defValue
}

fun String?.fromJson(): OooOOOO? {
    return JsonUtils.fromJson<OooOOOO>(this, OooOOOO::class.java)
}

/**
 * A null map does nothing. If a put throws, entries already put stay in place and the rest are
 * skipped.
 */
fun OooOOOO.putAll(map: Map<String, String>?) {
    try {
        map?.forEach { (key, value) ->
            this.OooOoOO(key, value)
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }
}
