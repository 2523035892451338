/*
 * Handles clicks on ad and feature entries. handleClick either dispatches at once or waits for the
 * entrance permission callback, and dispatch forwards to dispatchAction. dispatchAction builds the
 * link with buildLink and then acts on the action code. Code 1 opens an H5 page with launch
 * statistics as extras. Code 2 routes the link as a deep link, first requesting camera permission
 * when an activity is present and isRoutable accepts the link. buildLink adds the tabType and
 * feature info to the link's parameters. All methods are static and keep no state.
 */
package ad;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.zendalor.core.bean.AdEntity;
import com.zendalor.core.bean.Feature;
import com.zendalor.core.bean.FeaturesInfoEntity;
import com.zendalor.core.permission.PermissionUtil;
import com.zendalor.core.route.Router;
import com.lib.service.data.WebConfig;

import java.util.HashMap;
import java.util.List;

import json.InfoMap;

import app.debug.AppSettings;

import app.util.UrlParamParser;

import log.LogUtil;

import callback.PermissionCallback;

/**
 * AdEntity 的点击处理
 */
public class AdActionHelper {
    public static final String TAG = "AdEntityHelper";


    /**
     * Only forwards to dispatchAction; handleClick calls it as the continuation once the entrance
     * permission callback fires.
     */
    public static void dispatch(final AdEntity entity, final FragmentActivity activity) {
        dispatchAction(entity, activity);
    }

    /**
     * A null entity does nothing. statisticsType and tabType start as empty strings and are
     * replaced only for Feature entities.
     */
    public static void dispatchAction(AdEntity entity, FragmentActivity act) {
        if (entity == null) {
            return;
        }
        int action = entity.getAction();
        // Built before the switch so both the H5 and deep-link branches get the link with added
        // parameters; this is "" when the entity has no link.
        String link = buildLink(entity);
        String statisticsType = "";
        String tabType = "";
        if (entity instanceof Feature) {
            statisticsType = ((Feature) entity).getStatisticsType();
            tabType = ((Feature) entity).getTabType();
        }
        //0、不做任何动作
        //1、打开H5页面
        //2、App内跳转
        switch (action) {
            case 0:
                break;
            // The H5 page receives the launch statistics, the func-used flag and the two Feature
            // values as extras, and is opened with a light status-bar font.
            case 1:
                InfoMap extras = new InfoMap();
                extras.putValue("activeTime", LaunchStats.getFirstLaunchTime());
                extras.putValue("notUsed", AppSettings.Companion.getFuncUsed());
                extras.putValue("launchCount", LaunchStats.getLaunchCount());
                extras.putString("statisticsType", statisticsType);
                extras.putString("tabType", tabType);
                ActivityLauncher.openH5Page(link, WebConfig.create().extras(extras).statusBarFontDark(false));
                break;
            case 2: {
                // Camera permission is requested only when there is an activity and isRoutable
                // accepts the link; otherwise the deep link is handled at once. In both paths
                // isInternalRoute is tested on the entity's raw link, so the parameters added by
                // buildLink do not affect whether the func-used flag is reset.
                if (act != null && isRoutable(link)) {
                    // statisticsType is reassigned above, so it is not effectively final and
                    // cannot be captured by the anonymous callback; this final copy is captured
                    // instead.
                    String finalStatisticsType = statisticsType;
                    PermissionUtil.requestCameraPermission(act, new PermissionCallback() {
                        @Override
                        public void onDenied(List<String> deniedList, List<String> isAlwaysDeniedList) {

                        }

                        @Override
                        public void onGranted(List<String> grantedList) {
                            Router.dealDeeplink(link, finalStatisticsType);
                            if (Router.isInternalRoute(entity.getLink())) {
                                AppSettings.Companion.resetFuncUsed();
                            }
                        }
                    });
                } else {
                    Router.dealDeeplink(link, statisticsType);
                    if (Router.isInternalRoute(entity.getLink())) {
                        AppSettings.Companion.resetFuncUsed();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Action 0 or an empty link skips the entrance permission request and goes straight to
     * dispatchAction. Otherwise navigation happens only inside onResult, when the permission
     * callback fires.
     */
    public static void handleClick(final AdEntity entity, FragmentActivity activity) {
        if (entity == null) {
            return;
        }
        if (entity.getAction() == 0 || TextUtils.isEmpty(entity.getLink())) {
            dispatchAction(entity, activity);
        } else {
            PermissionUtil.requestFuncEntrancePermission(activity, new PermissionUtil.Callback() {

                @Override
                public void onResult() {
                    dispatch(entity, activity);
                }
            });
        }
    }

    /**
     * 给链接补上 tabType 和功能信息参数。
     *
     * @param entity AdEntity
     * @return link with the added parameters, return "" if entity is null or has no link
     */
    public static String buildLink(AdEntity entity) {
        // Returning "" here lets dispatchAction pass an empty link on without a null check.
        if (entity == null || TextUtils.isEmpty(entity.getLink())) {
            return "";
        }
        String link = entity.getLink();
        LogUtil.d(TAG, "processLink: before:: " + link);
        // tabType overwrites any tabType already in the link, but each key_* value is only filled
        // when it is missing or empty. Example: link "x?key_type=a" with a feature type "b" keeps
        // key_type=a, while a non-empty tabType "t" always ends up as tabType=t.
        HashMap<String, String> params = UrlParamParser.parseParams(link);
        if (entity instanceof Feature) {
            String tabType = ((Feature) entity).getTabType();
            if (!TextUtils.isEmpty(tabType)) {
                params.put("tabType", tabType);
            }
        }
        if (entity instanceof FeaturesInfoEntity) {
            FeaturesInfoEntity featureInfo = (FeaturesInfoEntity) entity;
            if (TextUtils.isEmpty(params.get("key_type")) && !TextUtils.isEmpty(featureInfo.getType())) {
                params.put("key_type", featureInfo.getType());
            }
            if (TextUtils.isEmpty(params.get("key_feature_name")) && !TextUtils.isEmpty(featureInfo.getTitle())) {
                params.put("key_feature_name", featureInfo.getTitle());
            }
            if (TextUtils.isEmpty(params.get("key_group")) && !TextUtils.isEmpty(featureInfo.getGroupType())) {
                params.put("key_group", featureInfo.getGroupType());
            }
            if (TextUtils.isEmpty(params.get("key_group_name")) && !TextUtils.isEmpty(featureInfo.getGroupName())) {
                params.put("key_group_name", featureInfo.getGroupName());
            }
            if (TextUtils.isEmpty(params.get("key_model")) && !TextUtils.isEmpty(featureInfo.getModel())) {
                params.put("key_model", featureInfo.getModel());
            }
            if (TextUtils.isEmpty(params.get("key_unit")) && !TextUtils.isEmpty(featureInfo.getUnit())) {
                params.put("key_unit", featureInfo.getUnit());
            }
            if (TextUtils.isEmpty(params.get("key_statistics_type")) && !TextUtils.isEmpty(featureInfo.getStatisticsType())) {
                params.put("key_statistics_type", featureInfo.getStatisticsType());
            }
        }

        // The link is rewritten only when the map holds at least one parameter, so a link with no
        // query and nothing to add comes back unchanged.
        if (params.size() > 0) {
            link = UrlParamParser.appendParams(link, params);
        }
        LogUtil.d(TAG, "processLink: after:: " + link);
        return link;

    }

    /**
     * dispatchAction uses this to decide whether camera permission must be granted before the deep
     * link is handled.
     */
    public static boolean isRoutable(String link) {
        return Router.isCameraLink(link);
    }

}
