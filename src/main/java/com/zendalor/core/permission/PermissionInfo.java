/*
 * Serializable description of one requested permission, with the texts for its retention and
 * settings prompts and a rule for whether it is mandatory.
 */
package com.zendalor.core.permission;

import java.io.Serializable;

public class PermissionInfo implements Serializable {
    public static final int HOPE_PERMISSION_LEVEL = 0;
    public static final int MUST_PERMISSION_LEVEL = 1;

    public static final String NAME_STORAGE = "STORAGE";
    public static final String NAME_PHONESTATE = "PHONESTATE";

    public String name;
    public String appNameHolder;
    public int level;
    public int retained;
    public String retentionContent;
    public String retentionTitle;
    public String retentionSubTitle;
    public String settingContent;
    public String settingTitle;
    public String settingSubTitle;

    /**
     * STORAGE is always mandatory whatever its level, while any other name is mandatory only at
     * level 1, so PHONESTATE at level 0 gives false.
     */
    public boolean isMustPermission() {
        if (NAME_STORAGE.equals(name)) {
            return true;
        }
        return level == MUST_PERMISSION_LEVEL;
    }
}
