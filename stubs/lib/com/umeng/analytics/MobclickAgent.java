// Stand-in for Umeng's MobclickAgent (com.umeng.umsdk:common; it fails bytecode verification on a
// JVM): page collection is only recorded, nothing is sent.
package com.umeng.analytics;

public class MobclickAgent {

    public enum PageMode {
        LEGACY_AUTO
    }

    private static PageMode pageMode;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }
}
