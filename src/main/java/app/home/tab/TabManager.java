/*
 * Supplies the bottom tabs. It maps the saved home info to tabs. If no info is saved or the
 * mapping gives no tabs, it falls back to four fixed tabs: home, document, tool and mine. Access
 * goes through a lazily created shared instance.
 */
package app.home.tab;

import com.zendalor.R;
import com.zendalor.core.bean.HomeInfoEntity;
import com.zendalor.core.storage.HomeInfoManager;

import java.util.ArrayList;
import java.util.List;

import app.idphoto.data.BottomTabMapperKt;

public class TabManager {

    public static TabManager instance;

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static TabManager getInstance() {
        if (instance == null) {
            synchronized (TabManager.class) {
                if (instance == null) {
                    instance = new TabManager();
                }
            }
        }
        return instance;
    }


    /**
     * Unknown names give null, and a null name throws at the switch.
     */
    public BottomTab createTab(String name) {
        BottomTab tab = null;
        switch (name) {
            case BottomTab.TAB_HOME:
                tab = new BottomTab();
                tab.setTitle("首页");
                tab.setTopDrawableId(R.drawable.selector_bottombar_home);
                tab.setCmd(BottomTab.TAB_HOME);
                break;
            case BottomTab.TAB_DOCUMENT:
                tab = new BottomTab();
                tab.setTitle("文档");
                tab.setTopDrawableId(R.drawable.selector_bottombar_document);
                tab.setCmd(BottomTab.TAB_DOCUMENT);
                break;
            case BottomTab.TAB_TOOL:
                tab = new BottomTab();
                tab.setTitle("工具");
                tab.setTopDrawableId(R.drawable.selector_bottombar_tool);
                tab.setCmd(BottomTab.TAB_TOOL);
                break;
            case BottomTab.TAB_MINE:
                tab = new BottomTab();
                tab.setTitle("我的");
                tab.setTopDrawableId(R.drawable.selector_bottombar_mine);
                tab.setCmd(BottomTab.TAB_MINE);
                break;
            default:
                break;
        }
        return tab;
    }

    /**
     * Every name here is known, so the list always holds four non-null tabs in this order.
     */
    public final List<BottomTab> defaultTabs() {
        List<BottomTab> tabs = new ArrayList<>();
        tabs.add(createTab(BottomTab.TAB_HOME));
        tabs.add(createTab(BottomTab.TAB_DOCUMENT));
        tabs.add(createTab(BottomTab.TAB_TOOL));
        tabs.add(createTab(BottomTab.TAB_MINE));
        return tabs;
    }

    public List<BottomTab> getTabs() {
        HomeInfoEntity entity = HomeInfoManager.getHomeInfo();
        // Nothing saved yet, for example before the first fetch succeeds, so the defaults are
        // used.
        if (entity == null) {
            return defaultTabs();
        }

        List<BottomTab> tabs = BottomTabMapperKt.toTabItems(entity.getTabs());
        // A null or empty mapping result also falls back to the defaults, so the bar never comes
        // back empty.
        if (tabs == null || tabs.size() == 0) {
            return defaultTabs();
        }

        return tabs;
    }


}
