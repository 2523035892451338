/*
 * Holds tabs in insertion order and stamps each with its list position when it is added.
 */
package tab

import androidx.fragment.app.Fragment
import app.navigation.BaseTab
import collection.ItemList

/**
 * 底部tab列表，按加入顺序给每个tab编号，并按位置创建对应的fragment
 */
class TabRegistry<T : BaseTab> : ItemList<T> {
    private val tabs = ArrayList<T>()

    fun add(tab: T) {
        tab.index = tabs.size
        tabs.add(tab)
    }

    override fun size(): Int = tabs.size

    /**
     * Returns null for an out-of-range index, while createFragment throws for the same index.
     */
    override operator fun get(index: Int): T? = tabs.getOrNull(index)

    fun createFragment(position: Int): Fragment = tabs[position].createFragment()
}
