/*
 * Null-and-empty guards for each primitive array type and for object arrays: whatIf receives the
 * non-null array only when it has at least one element. The two-lambda overloads call whatIfNot
 * instead when the array is null or has size zero, so exactly one of the two lambdas runs. Every
 * function is inline, so the lambdas may return from the enclosing function.
 */
package app.whatif

import com.skydoves.whatif.WhatIfInlineOnly

@WhatIfInlineOnly
inline fun IntArray?.whatIfIntArray(
        whatIf: (IntArray) -> Unit
) {
    // The safe call turns a null array into null, and comparing with true treats that null as
    // false, so null and empty arrays both skip the block.
    if (this?.isNotEmpty() == true) {
        whatIf.invoke(this)
    }
}

@WhatIfInlineOnly
inline fun IntArray?.whatIfIntArray(
        whatIf: (IntArray) -> Unit,
        whatIfNot: () -> Unit
) {
    // Example: intArrayOf() has size 0, so whatIfNot runs; intArrayOf(3) runs whatIf with that
    // array; a null reference also goes to whatIfNot.
    if (this?.isNotEmpty() == true) {
        whatIf.invoke(this)
    } else {
        whatIfNot.invoke()
    }
}

/**
 * Only the size is tested, so an array holding only NaN or 0.0 still counts as non-empty and
 * reaches whatIf.
 */
@WhatIfInlineOnly
inline fun FloatArray?.whatIfFloatArray(
        whatIf: (FloatArray) -> Unit
) {
    if (this?.isNotEmpty() == true) {
        whatIf.invoke(this)
    }
}

@WhatIfInlineOnly
inline fun FloatArray?.whatIfFloatArray(
        whatIf: (FloatArray) -> Unit,
        whatIfNot: () -> Unit
) {
    if (this?.isNotEmpty() == true) {
        whatIf.invoke(this)
    } else {
        whatIfNot.invoke()
    }
}

@WhatIfInlineOnly
inline fun BooleanArray?.whatIfBooleanArray(
        whatIf: (BooleanArray) -> Unit
) {
    if (this?.isNotEmpty() == true) {
        whatIf.invoke(this)
    }
}

@WhatIfInlineOnly
inline fun BooleanArray?.whatIfBooleanArray(
        whatIf: (BooleanArray) -> Unit,
        whatIfNot: () -> Unit
) {
    if (this?.isNotEmpty() == true) {
        whatIf.invoke(this)
    } else {
        whatIfNot.invoke()
    }
}

@WhatIfInlineOnly
inline fun ByteArray?.whatIfByteArray(
        whatIf: (ByteArray) -> Unit
) {
    if (this?.isNotEmpty() == true) {
        whatIf.invoke(this)
    }
}

@WhatIfInlineOnly
inline fun ByteArray?.whatIfByteArray(
        whatIf: (ByteArray) -> Unit,
        whatIfNot: () -> Unit
) {
    if (this?.isNotEmpty() == true) {
        whatIf.invoke(this)
    } else {
        whatIfNot.invoke()
    }
}

@WhatIfInlineOnly
inline fun CharArray?.whatIfCharArray(
        whatIf: (CharArray) -> Unit
) {
    if (this?.isNotEmpty() == true) {
        whatIf.invoke(this)
    }
}

@WhatIfInlineOnly
inline fun CharArray?.whatIfCharArray(
        whatIf: (CharArray) -> Unit,
        whatIfNot: () -> Unit
) {
    if (this?.isNotEmpty() == true) {
        whatIf.invoke(this)
    } else {
        whatIfNot.invoke()
    }
}

@WhatIfInlineOnly
inline fun DoubleArray?.whatIfDoubleArray(
        whatIf: (DoubleArray) -> Unit
) {
    if (this?.isNotEmpty() == true) {
        whatIf.invoke(this)
    }
}

@WhatIfInlineOnly
inline fun DoubleArray?.whatIfDoubleArray(
        whatIf: (DoubleArray) -> Unit,
        whatIfNot: () -> Unit
) {
    if (this?.isNotEmpty() == true) {
        whatIf.invoke(this)
    } else {
        whatIfNot.invoke()
    }
}

@WhatIfInlineOnly
inline fun LongArray?.whatIfLongArray(
        whatIf: (LongArray) -> Unit
) {
    if (this?.isNotEmpty() == true) {
        whatIf.invoke(this)
    }
}

@WhatIfInlineOnly
inline fun LongArray?.whatIfLongArray(
        whatIf: (LongArray) -> Unit,
        whatIfNot: () -> Unit
) {
    if (this?.isNotEmpty() == true) {
        whatIf.invoke(this)
    } else {
        whatIfNot.invoke()
    }
}

/**
 * Only the array itself is checked; an array of nulls such as arrayOf(null) still has size 1 and
 * reaches whatIf.
 */
@WhatIfInlineOnly
inline fun <T> Array<T>?.whatIfObjectArray(
        whatIf: (Array<T>) -> Unit
) {
    if (this?.isNotEmpty() == true) {
        whatIf.invoke(this)
    }
}

@WhatIfInlineOnly
inline fun <T> Array<T>?.whatIfObjectArray(
        whatIf: (Array<T>) -> Unit,
        whatIfNot: () -> Unit
) {
    if (this?.isNotEmpty() == true) {
        whatIf.invoke(this)
    } else {
        whatIfNot.invoke()
    }
}

@WhatIfInlineOnly
inline fun ShortArray?.whatIfShortArray(
        whatIf: (ShortArray) -> Unit
) {
    if (this?.isNotEmpty() == true) {
        whatIf.invoke(this)
    }
}

@WhatIfInlineOnly
inline fun ShortArray?.whatIfShortArray(
        whatIf: (ShortArray) -> Unit,
        whatIfNot: () -> Unit
) {
    if (this?.isNotEmpty() == true) {
        whatIf.invoke(this)
    } else {
        whatIfNot.invoke()
    }
}
