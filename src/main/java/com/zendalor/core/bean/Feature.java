/*
 * Adds two string tags, a statistics type and a tab type, to the AdEntity fields. It leaves the
 * inherited validity check unchanged and serves as the base for the banner and feature entries.
 */
package com.zendalor.core.bean;

import com.lib.base.annotation.NotProguard;

@NotProguard
public class Feature extends AdEntity {
    private String statisticsType;
    private String tabType;

    public String getStatisticsType() {
        return statisticsType;
    }

    public String getTabType() {
        return tabType;
    }

    public void setStatisticsType(String statisticsType) {
        this.statisticsType = statisticsType;
    }

    public void setTabType(String tabType) {
        this.tabType = tabType;
    }
}
