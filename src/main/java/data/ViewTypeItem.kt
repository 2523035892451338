/*
 * The base type for list items; adapters tell items apart by viewType, which starts at 0 until it
 * is set.
 */
package data

/**
 * 列表中只带视图类型、不带数据的条目
 */
open class ViewTypeItem {
    var viewType: Int = 0
}
