/*
 * Builds statistics event ids for the permission and privacy dialogs by joining '#'-separated
 * pieces, and reports them through the WlbStatistic app client. Each track method takes the last
 * dot segment of a permission name. When requestFrom is 0 it prefixes first_launch# or
 * normal_launch#, chosen by the static showPermissionGuide flag. Any other requestFrom gets
 * runtime# plus an optional #groupId tail. loadShowGuideFlag must run before tracking, because the
 * flag is false until then and every launch event would be counted as normal. sendEvent drops null
 * or empty ids and any id whose lowercase form is in SKIP_LIST.
 */
package privacy.ui;

import android.content.Context;
import android.text.TextUtils;

import com.statistic2345.IWlbClient;
import com.statistic2345.WlbStatistic;

import java.util.Arrays;
import java.util.List;

import app.util.Logger;

/**
 * 权限及隐私弹窗相关的事件统计
 */
public class PermissionStatistics {

    /**
     * Dialog names that callers pass as the segment or dialogDesc piece of an event id.
     */
    public final static String PRIVACY_DIALOG = "privacy_dialog";

    public final static String WARNING_DIALOG = "warning_dialog";

    public final static String PRIVACY_WARNING_DIALOG = "privacy_warning_dialog";

    public final static String SETTING_DIALOG = "setting_dialog";

    /**
     * Action prefixes each end with '#' so the permission name can follow directly, and two can be
     * chained: PREFIX_GO_SETTING + PREFIX_GRANTED gives "go_setting#granted#".
     */
    public final static String PREFIX_REQUEST = "request#";

    public final static String PREFIX_DENIED = "denied#";

    public final static String PREFIX_FOREVER_DENIED = "forever_denied#";

    public final static String PREFIX_GRANTED = "granted#";

    public final static String PREFIX_GO_SETTING = "go_setting#";

    /**
     * These go between the dialog name and the permission name; trackShow gives, for example,
     * "first_launch#warning_dialog#show#CAMERA".
     */
    public final static String SEGMENT_SHOW = "#show#";

    public final static String SEGMENT_CLICK = "#click#";

    /**
     * Suffixes start with '#' so they can follow a dialog name directly. In trackClick they are
     * passed as content, as in "warning_dialog" + "#known" + "#click#".
     */
    public final static String SUFFIX_DISAGREE = "#disagree";

    public final static String SUFFIX_AGREE = "#agree";

    public final static String SUFFIX_GO_SETTING = "#go_setting";

    public final static String SUFFIX_NOT_SETTING = "#not_setting";

    public final static String SUFFIX_KNOWN = "#known";

    public final static String SUFFIX_CLOSE = "#close";

    public final static String SUFFIX_WARNING_DIALOG = "#warning_dialog";

    public final static String SUFFIX_PRIVACY = "#privacy";

    public final static String SUFFIX_PROTOCOL = "#protocol";

    public final static String SUFFIX_TEENAGER = "#teenager";

    public final static String SUFFIX_PRIVACY_SUMMARY = "#privacySummary";

    /**
     * Event names appended to a launch prefix by trackCallAuthor and trackAuthorSuccess.
     */
    public final static String EVENT_CALL_AUTHOR = "call_author";

    public final static String EVENT_AUTHOR_SUCCESS = "author_success";

    /**
     * Launch prefixes end in '#' so a dialog name or an action prefix can follow without a
     * separator.
     */
    public final static String PREFIX_FIRST_LAUNCH = "first_launch#";

    public final static String PREFIX_NORMAL_LAUNCH = "normal_launch#";

    public final static String PREFIX_RUNTIME = "runtime#";

    /**
     * 是否首次向用户展示申请权限引导
     */
    public static boolean showPermissionGuide;

    /**
     * 不需要上报的事件
     */
    public final static String[] SKIP_LIST = {"runtime#denied#access_coarse_location", "runtime#denied#access_coarse_location#warning_dialog",
            "runtime#go_setting#granted#access_fine_location", "runtime#denied#access_fine_location", "runtime#denied" +
            "#access_fine_location#warning_dialog", "runtime#forever_denied#access_coarse_location", "runtime" +
            "#forever_denied#access_fine_location", "runtime#go_setting#denied#access_coarse_location", "runtime#go_setting" +
            "#denied#access_fine_location", "runtime#forever_denied#access_fine_location", "runtime#go_setting" +
            "#denied#access_coarse_location", "runtime#go_setting#denied#access_fine_location", "runtime" +
            "#granted#access_fine_location#warning_dialog", "runtime#request#access_coarse_location", "runtime#request" +
            "#access_coarse_location#warning_dialog", "runtime#request#access_fine_location", "runtime#request#access_fine_location" +
            "#warning_dialog", "runtime#setting_dialog#go_setting#click#access_coarse_location", "runtime#setting_dialog" +
            "#go_setting#click#access_fine_location", "runtime#setting_dialog#not_setting#click#access_coarse_location",
            "runtime#setting_dialog#not_setting#click#access_fine_location", "runtime#setting_dialog#show#access_coarse_location",
            "runtime#setting_dialog#show#access_fine_location", "runtime#warning_dialog#known#click#access_coarse_location",
            "runtime#warning_dialog#known#click#access_fine_location", "runtime#warning_dialog#show#access_coarse_location",
            "runtime#warning_dialog#show#access_fine_location", "runtime#go_setting#granted#access_coarse_location",
            "runtime#granted#access_coarse_location", "runtime#granted#access_coarse_location#warning_dialog", "runtime" +
            "#granted#access_fine_location"};

    /**
     * Returns silently on a null context, an empty id, a listed id or a missing statistics client.
     * Logger records only the ids that were handed to the client.
     */
    public static void sendEvent(Context context, String eventId) {
        if (null == context || TextUtils.isEmpty(eventId)) {
            return;
        }
        // The id is lowercased before the lookup, and all SKIP_LIST entries are lowercase. So
        // "runtime#denied#ACCESS_COARSE_LOCATION", built from
        // android.permission.ACCESS_COARSE_LOCATION, is skipped as well.
        List<String> list = Arrays.asList(SKIP_LIST);
        if (list.contains(eventId.toLowerCase())) {
            return;
        }
        //event上报
        IWlbClient wlbClient = WlbStatistic.getAppClient(context);
        if (null != wlbClient) {
            wlbClient.onEvent(eventId);
            Logger.log(eventId);
        }
    }

    /**
     * Reads the stored flag with true as the default, so a device with no stored value counts as a
     * first launch. The value stays in the static field until this method runs again.
     */
    public static void loadShowGuideFlag() {
        showPermissionGuide = PermissionPrefs.getBoolean(SpKeys.KEY_SHOW_PERMISSION_GUIDE, true);
    }

    /**
     * Uses the same flag choice as the other launch-prefixed methods; for example, it sends
     * "first_launch#call_author" while showPermissionGuide is true.
     */
    public static void trackCallAuthor(Context context) {
        if (showPermissionGuide) {
            //第一次
            sendEvent(context, PREFIX_FIRST_LAUNCH + EVENT_CALL_AUTHOR);
        } else {
            //非第一次
            sendEvent(context, PREFIX_NORMAL_LAUNCH + EVENT_CALL_AUTHOR);
        }
    }

    public static void trackAuthorSuccess(Context context) {
        if (showPermissionGuide) {
            //第一次
            sendEvent(context, PREFIX_FIRST_LAUNCH + EVENT_AUTHOR_SUCCESS);
        } else {
            //非第一次
            sendEvent(context, PREFIX_NORMAL_LAUNCH + EVENT_AUTHOR_SUCCESS);
        }
    }

    /**
     * Returns the text after the last dot: "android.permission.CAMERA" gives "CAMERA". A name
     * without dots is returned whole. Null or empty input gives null, which the callers' string
     * concatenation turns into the text "null".
     */
    public static String getLastSegment(String permission) {
        if (TextUtils.isEmpty(permission)) {
            return null;
        }
        String result = null;
        try {
            String[] split = permission.split("\\.");
            // split drops trailing empty strings, so an input made only of dots yields an empty
            // array and the result stays null.
            if (null != split && split.length > 0) {
                result = split[split.length - 1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Example: requestFrom 1, segment "setting_dialog", permission "android.permission.CAMERA" and
     * groupId "g1" give "runtime#setting_dialog#show#CAMERA#g1". With an empty groupId the "#g1"
     * tail is left off.
     */
    public static void trackShow(Context context, String permission, String segment, int requestFrom, String groupId) {
        String lastSegment = getLastSegment(permission);
        if (requestFrom == 0) {
            sendEvent(context, showPermissionGuide ? (PREFIX_FIRST_LAUNCH + segment + SEGMENT_SHOW + lastSegment) : (PREFIX_NORMAL_LAUNCH + segment + SEGMENT_SHOW + lastSegment));
        } else {
            sendEvent(context, PREFIX_RUNTIME + segment + SEGMENT_SHOW + lastSegment + (TextUtils.isEmpty(groupId) ? "" : ("#" + groupId)));
        }
    }

    /**
     * content sits between the dialog name and "#click#". Segment "warning_dialog", content
     * "#known", permission ACCESS_FINE_LOCATION, requestFrom 1 and no groupId give
     * "runtime#warning_dialog#known#click#ACCESS_FINE_LOCATION", which SKIP_LIST suppresses.
     */
    public static void trackClick(Context context, String permission, String segment, String content, int requestFrom, String groupId) {
        String lastSegment = getLastSegment(permission);
        if (requestFrom == 0) {
            sendEvent(context, showPermissionGuide ? (PREFIX_FIRST_LAUNCH + segment + content + SEGMENT_CLICK + lastSegment) :
                    (PREFIX_NORMAL_LAUNCH + segment + content + SEGMENT_CLICK + lastSegment));
        } else {
            sendEvent(context, PREFIX_RUNTIME + segment + content + SEGMENT_CLICK + lastSegment + (TextUtils.isEmpty(groupId) ? "" : ("#" + groupId)));
        }
    }

    /**
     * contentId is appended right after the permission name with no separator, so a contentId such
     * as "#warning_dialog" brings its own '#'. That case gives
     * "runtime#request#access_fine_location#warning_dialog" after lowercasing.
     */
    public static void trackRequest(Context context, String contentId, String permission, int requestFrom, String groupId) {
        String lastSegment = getLastSegment(permission);
        if (requestFrom == 0) {
            sendEvent(context, showPermissionGuide ? (PREFIX_FIRST_LAUNCH + PREFIX_REQUEST + lastSegment + contentId) :
                    (PREFIX_NORMAL_LAUNCH + PREFIX_REQUEST + lastSegment + contentId));
        } else {
            sendEvent(context, PREFIX_RUNTIME + PREFIX_REQUEST + lastSegment + contentId + (TextUtils.isEmpty(groupId)
                    ? "" : ("#" + groupId)));
        }
    }

    /**
     * trackGranted, trackDenied and trackForeverDenied build their ids exactly like trackRequest,
     * differing only in the action prefix.
     */
    public static void trackGranted(Context context, String contentId, String permission, int requestFrom, String groupId) {
        String lastSegment = getLastSegment(permission);
        if (requestFrom == 0) {
            sendEvent(context, showPermissionGuide ? (PREFIX_FIRST_LAUNCH + PREFIX_GRANTED + lastSegment + contentId) :
                    (PREFIX_NORMAL_LAUNCH + PREFIX_GRANTED + lastSegment + contentId));
        } else {
            sendEvent(context, PREFIX_RUNTIME + PREFIX_GRANTED + lastSegment + contentId + (TextUtils.isEmpty(groupId)
                    ? "" : ("#" + groupId)));
        }
    }

    public static void trackDenied(Context context, String contentId, String permission, int requestFrom, String groupId) {
        String lastSegment = getLastSegment(permission);
        if (requestFrom == 0) {
            sendEvent(context, showPermissionGuide ? (PREFIX_FIRST_LAUNCH + PREFIX_DENIED + lastSegment + contentId) :
                    (PREFIX_NORMAL_LAUNCH + PREFIX_DENIED + lastSegment + contentId));
        } else {
            sendEvent(context, PREFIX_RUNTIME + PREFIX_DENIED + lastSegment + contentId + (TextUtils.isEmpty(groupId) ? "" : ("#" + groupId)));
        }
    }

    public static void trackForeverDenied(Context context, String contentId, String permission, int requestFrom, String groupId) {
        String lastSegment = getLastSegment(permission);
        if (requestFrom == 0) {
            sendEvent(context, showPermissionGuide ? PREFIX_FIRST_LAUNCH + PREFIX_FOREVER_DENIED + lastSegment + contentId :
                    PREFIX_NORMAL_LAUNCH + PREFIX_FOREVER_DENIED + lastSegment + contentId);
        } else {
            sendEvent(context, PREFIX_RUNTIME + PREFIX_FOREVER_DENIED + lastSegment + contentId + (TextUtils.isEmpty(groupId) ? "" : ("#" + groupId)));
        }
    }

    /**
     * No contentId is used here; the two prefixes are chained, giving for example
     * "normal_launch#go_setting#granted#CAMERA" when showPermissionGuide is false.
     */
    public static void trackGoSettingGranted(Context context, String permission, int requestFrom, String groupId) {
        String lastSegment = getLastSegment(permission);
        if (requestFrom == 0) {
            sendEvent(context, showPermissionGuide ? PREFIX_FIRST_LAUNCH + PREFIX_GO_SETTING + PREFIX_GRANTED + lastSegment :
                    PREFIX_NORMAL_LAUNCH + PREFIX_GO_SETTING + PREFIX_GRANTED + lastSegment);
        } else {
            sendEvent(context, PREFIX_RUNTIME + PREFIX_GO_SETTING + PREFIX_GRANTED + lastSegment + (TextUtils.isEmpty(groupId) ?
                    "" : ("#" + groupId)));
        }
    }

    public static void trackGoSettingDenied(Context context, String permission, int requestFrom, String groupId) {
        String lastSegment = getLastSegment(permission);
        if (requestFrom == 0) {
            sendEvent(context, showPermissionGuide ? PREFIX_FIRST_LAUNCH + PREFIX_GO_SETTING + PREFIX_DENIED + lastSegment :
                    PREFIX_NORMAL_LAUNCH + PREFIX_GO_SETTING + PREFIX_DENIED + lastSegment);
        } else {
            sendEvent(context, PREFIX_RUNTIME + PREFIX_GO_SETTING + PREFIX_DENIED + lastSegment + (TextUtils.isEmpty(groupId)
                    ? "" : ("#" + groupId)));
        }
    }

    /**
     * Unlike the methods above, this adds no launch or runtime prefix and no permission:
     * PRIVACY_DIALOG with SUFFIX_PRIVACY gives "privacy_dialog#privacy#click".
     */
    public static void trackClickEvent(Context context, String dialogDesc, String contentDesc) {
        sendEvent(context, dialogDesc + contentDesc + "#click");
    }

    /**
     * For example, PRIVACY_WARNING_DIALOG gives "privacy_warning_dialog#show".
     */
    public static void trackShowEvent(Context context, String dialogDesc) {
        sendEvent(context, dialogDesc + "#show");
    }

    /**
     * Sends "privacy_dialog#agree", with no launch prefix.
     */
    public static void trackPrivacyAgree(Context context) {
        sendEvent(context, PRIVACY_DIALOG + SUFFIX_AGREE);
    }

}
