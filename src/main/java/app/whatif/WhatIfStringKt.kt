/*
 * Applies the same guard to a nullable String: whatIf gets the smart-cast non-null string when its
 * length is above zero, so whitespace such as " " still counts as non-empty.
 */
package app.whatif

import com.skydoves.whatif.WhatIfInlineOnly

/**
 * 对这个可空字符串，如果不为空时执行特定代码块，否则不执行。
 */
@WhatIfInlineOnly
inline fun String?.whatIfString(
        whatIf: (String) -> Unit,
) {
    if (!isNullOrEmpty()) {
        whatIf.invoke(this)
    }
}

/**
 * 对这个可空字符串，如果不为空时执行特定代码块，否则执行另一代码块。
 */
@WhatIfInlineOnly
inline fun String?.whatIfString(
        whatIf: (String) -> Unit,
        whatIfNot: () -> Unit,
) {
    if (!isNullOrEmpty()) {
        whatIf.invoke(this)
    } else {
        whatIfNot.invoke()
    }
}
