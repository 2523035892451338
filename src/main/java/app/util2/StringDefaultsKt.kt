/*
 * String conversions that fall back to a default when the text is null or does not parse. Also
 * provides length clipping, and conversion of Float or Long to Double through decimal text.
 */
package app.util2

fun String?.toBooleanOrDefault(def: Boolean = false): Boolean {
    if (this != null) {
        // Only the exact text "true" or "false" parses here. "TRUE" or " true" both return def.
        return toBooleanStrictOrNull() ?: def
    }
    return def
}

fun String?.limitLength(maxLength: Int): String? {
    return if (this.isNullOrEmpty()) {
        this
    } else if (this.length <= maxLength) {
        this
    } else {
        // maxLength must not be negative, or substring throws. For example, "abcdef" with
        // maxLength 3 gives "abc".
        return this.substring(0, maxLength)
    }
}

fun String?.toDoubleOrDefault(def: Double = 0.0): Double {
    if (this != null) {
        return toDoubleOrNull() ?: def
    }
    return def
}

fun String?.toFloatOrDefault(def: Float = 0f): Float {
    if (this != null) {
        return toFloatOrNull() ?: def
    }
    return def
}

fun String?.toIntOrDefault(def: Int = 0): Int {
    if (this != null) {
        return toIntOrNull() ?: def
    }
    return def
}

fun String?.toLongOrDefault(def: Long = 0L): Long {
    if (this != null) {
        return toLongOrNull() ?: def
    }
    return def
}

fun Float.floatToDouble(): Double {
    return this.toString().toDouble()
}

fun Long.longToDouble(): Double {
    return this.toString().toDouble()
}
