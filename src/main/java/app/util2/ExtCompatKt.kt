/*
 * Holds top-level Kotlin helpers: null-tolerant list access and string parsing that hand off to
 * same-named helpers, dp-to-px shortcuts over ScreenUtils, and status bar extensions that forward
 * to DeviceExtraProvider.
 */
package app.util2

import android.app.Activity
import android.view.View
import app.util.DeviceExtraProvider
import app.util.ScreenUtils

/**
 * ListUtilsKt / StringDefaultsKt 的另一种调用形式, 以及 dp 换算和状态栏的扩展
 */

fun <T> sizeOrZero(list: Collection<T>?): Int = list?.size ?: 0

/**
 * Gives null instead of throwing when the list is null or the position lies outside 0 until size;
 * a stored null at a valid position also comes back as null.
 */
fun <T> getOrNull(list: List<T>?, position: Int): T? =
    if (list != null && position >= 0 && position < list.size) list[position] else null

/**
 * Passes the receiver, which may be null, on to the two-argument removeAtSafe.
 */
fun <T> MutableList<T>?.removeAtSafe(position: Int) = removeAtSafe(this, position)

fun <T> MutableList<T>?.addAllIfNotEmpty(collection: Collection<T>?) = addAllIfNotEmpty(this, collection)

fun toIntOrDefault(value: String?, def: Int): Int = value.toIntOrDefault(def)

fun toFloatOrDefault(value: String?, def: Float): Float = value.toFloatOrDefault(def)

fun dip2px(dp: Int): Int = ScreenUtils.dip2px(dp)

fun Float.dip2px(): Float = ScreenUtils.dip2px(this)

/**
 * Rounds through ScreenUtils.dip2px(Int), whereas the Float extension keeps the fraction.
 */
fun Int.intDip2px(): Int = ScreenUtils.dip2px(this)

fun Activity.setStatusBarLight(light: Boolean) = DeviceExtraProvider.setStatusBarLight(this, light)

fun Activity.setLightFontForStatusBar(fontLight: Boolean) = DeviceExtraProvider.setStatusBarFontLight(this, fontLight)

fun View.applyStatusBarPadding() = DeviceExtraProvider.applyStatusBarPadding(this)

/**
 * Does the same as applyStatusBarPadding, since both call
 * DeviceExtraProvider.applyStatusBarPadding.
 */
fun View.fitContentVerticalPadding() = DeviceExtraProvider.applyStatusBarPadding(this)
