/*
 * Returns the first enum constant whose selector result equals value, or null.
 */
package com.ralnelio.kmagick

internal inline fun <reified T: Enum<T>, V> ((T) -> V).find(value: V): T? {
    return enumValues<T>().find { this(it) == value }
}
