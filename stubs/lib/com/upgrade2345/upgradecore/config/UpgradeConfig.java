// Stand-in for the 2345 upgrade SDK (com.upgrade2345, not served): upgrade configuration.
package com.upgrade2345.upgradecore.config;

import java.util.ArrayList;
import java.util.List;

public class UpgradeConfig {

    public final String appKey;
    public final List<String> popBlackList;

    private UpgradeConfig(UpgradeConfigBuilder builder) {
        this.appKey = builder.appKey;
        this.popBlackList = builder.popBlackList;
    }

    public static class UpgradeConfigBuilder {
        private String appKey;
        private List<String> popBlackList = new ArrayList<>();

        public UpgradeConfigBuilder setAppkey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public UpgradeConfigBuilder setPopBlackList(List<String> popBlackList) {
            this.popBlackList = popBlackList == null ? new ArrayList<String>() : popBlackList;
            return this;
        }

        public UpgradeConfig build() {
            return new UpgradeConfig(this);
        }
    }
}
