/*
 * Plain data holder for one permission group and its dialog settings; getPermissions returns the
 * array field as stored, which may be null, and then the single permission field applies.
 */
package permission;

import privacy.model.DialogContentConfig;

/**
 * 一组一起申请的权限及其弹窗配置
 */
public class PermissionGroup {

    /**
     * 组名, 用于匹配同一组
     */
    public String name;

    public String[] permissions;

    /**
     * permissions 为空时使用的单个权限
     */
    public String permission;

    /**
     * 申请前总是先弹说明
     */
    public boolean forceDialog;

    /**
     * 拒绝后允许再申请一次
     */
    public boolean allowSecondRequest;

    /**
     * 已经再申请过一次
     */
    public boolean retried;

    /**
     * 统计用的场景标识
     */
    public String scene;

    public DialogContentConfig settingConfig;

    public DialogContentConfig warningConfig;

    public String[] getPermissions() {
        return permissions;
    }
}
