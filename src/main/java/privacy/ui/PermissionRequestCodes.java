/*
 * Holds two distinct fixed request codes, 20000 and 20002.
 */
package privacy.ui;

/**
 * 权限相关请求码
 */
public class PermissionRequestCodes {

    public final static int REQUEST_CODE_PERMISSION = 20000;

    public final static int REQUEST_CODE_SETTING = 20002;
}
