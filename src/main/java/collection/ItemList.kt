/*
 * Offers indexed read-only access, where get may return null and the operator allows list[i]
 * syntax.
 */
package collection

/**
 * 只读的按位置取值列表
 */
interface ItemList<T> {
    fun size(): Int

    operator fun get(index: Int): T?
}
