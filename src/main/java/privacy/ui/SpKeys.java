/*
 * String keys for values kept in shared preferences; PermissionStatistics.loadShowGuideFlag reads
 * KEY_SHOW_PERMISSION_GUIDE through PermissionPrefs.
 */
package privacy.ui;

/**
 * SharedPreferences 键名
 */
public class SpKeys {

    public final static String KEY_SDK_VERSION = "sp_sdk_version_key";

    /**
     * 是否第一次展示权限弹窗
     */
    public final static String KEY_IS_FIRST_SHOW = "is_first_show";

    /**
     * 是否展示隐私协议
     */
    public final static String KEY_SHOW_PRIVACY_AGREEMENT = "show_privacy_agreement_key";

    /**
     * 是否展示首次权限申请引导
     */
    public final static String KEY_SHOW_PERMISSION_GUIDE = "show_permission_guide_key";

    /**
     * 是否在请求权限返回结果后给用户弹窗提示
     */
    public final static String KEY_SHOW_RESULT_AFTER_REQUEST = "show_result_after_request_key";

    /**
     * 权限申请弹窗是否为首次弹出
     */
    public final static String KEY_PERMISSION_DIALOG_FIRST_SHOW = "permission_dialog_first_show_key";

    /**
     * 请求权限的次数
     */
    public final static String KEY_REQUEST_PERMISSION_COUNT = "request_permission_count_key";

    /**
     * 从设置页返回后权限弹窗是否为首次弹出
     */
    public final static String KEY_PERMISSION_DIALOG_FROM_SETTING_FIRST_SHOW = "permission_dialog_from_setting_first_show_key";
    /**
     * SP参数需要刷新
     */
    public final static String KEY_NEED_RELOAD_DATA = "sp_need_reload_data";

    /**
     * Builds a per-group key by prefixing "function_": group "camera" gives "function_camera", and
     * a null groupKey gives "function_null".
     */
    public static String getFunctionKey(String groupKey){
        return "function_" + groupKey;
    }
}
