/*
 * Open base class holding a mutable selection flag, false by default.
 */
package app.model

open class SelectableItem(var selected: Boolean = false)
