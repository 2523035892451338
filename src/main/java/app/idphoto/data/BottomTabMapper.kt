/*
 * Turns server tab data into BottomTab objects: TabManager creates a tab for tabType, then the
 * name and both icon URLs are copied onto it. Entries that are null, or whose type yields no tab,
 * are left out of the list.
 */
package app.idphoto.data

import app.home.tab.BottomTab
import app.home.tab.TabManager
import com.zendalor.core.bean.BottomTabData

/**
 * BottomTabData 扩展函数
 * 用于将 BottomTabData 转换为 BottomTab
 */
fun BottomTabData.toTabItem(): BottomTab? {
    val tabInstance = TabManager.getInstance().createTab(tabType);
    tabInstance?.let {
        it.title = tabName;
        it.unselectedIconUrl = unClickIcon;
        it.selectedIconUrl = clickedIcon;
    }

    return tabInstance;
}

/**
 * List<BottomTabData> 扩展函数
 * 用于将 List<BottomTabData> 转换为 List<BottomTab>
 */
fun List<BottomTabData>?.toTabItems(): List<BottomTab>? {
    this ?: return null
    val result = mutableListOf<BottomTab>()
    for (item in this) {
        item ?: continue
        val tabItem = item.toTabItem();
        tabItem?.let {
            result.add(it);
        }
    }
    return result;
}
