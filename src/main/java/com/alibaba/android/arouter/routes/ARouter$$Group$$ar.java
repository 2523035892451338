/*
 * Fills the router's path table for the "ar" group: each entry maps a path string to a RouteMeta
 * naming the activity or provider class that the path opens. loadInto only adds to the map the
 * caller passes in, and each key equals the path stored inside its RouteMeta, so a lookup by path
 * returns metadata carrying that same path. Activity routes carry a map from extra name to a type
 * code, while provider routes pass null there. Because put replaces, a second entry under an
 * existing key would overwrite the first.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.zendalor.core.route.service.MainServiceImpl;
import com.zendalor.core.route.service.SerializationServiceImpl;
import com.zendalor.core.ui.activity.FeatureDemoActivity;
import com.zendalor.core.ui.activity.IDPhotoCameraActivity;
import com.zendalor.core.ui.activity.ImageCompressActivity;
import com.zendalor.core.ui.activity.ImageConvertActivity;
import com.zendalor.core.ui.activity.ImagePickActivity;
import com.zendalor.core.ui.activity.MainActivity;
import com.zendalor.core.ui.activity.ScanCameraBaseActivity;
import com.zendalor.core.ui.activity.SubFeaturesActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Every route here uses group "ar", matching the group name in the class name, and passes -1 and
 * Integer.MIN_VALUE as the last two build arguments.
 */
public class ARouter$$Group$$ar implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // The anonymous HashMap subclass fills itself in its instance initializer; the camera and
    // ID-photo routes declare the same seven extra names, all with code 8.
    atlas.put("/ar/activity/camera", RouteMeta.build(RouteType.ACTIVITY, ScanCameraBaseActivity.class, "/ar/activity/camera", "ar", new HashMap<String, Integer>() {{put("featureData", 8); put("key_group_name", 8); put("key_statistics_type", 8); put("key_type", 8); put("key_feature_name", 8); put("tabType", 8); put("key_group", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/ar/activity/camera/idphoto", RouteMeta.build(RouteType.ACTIVITY, IDPhotoCameraActivity.class, "/ar/activity/camera/idphoto", "ar", new HashMap<String, Integer>() {{put("featureData", 8); put("key_group_name", 8); put("key_statistics_type", 8); put("key_type", 8); put("key_feature_name", 8); put("tabType", 8); put("key_group", 8); }}, -1, Integer.MIN_VALUE));
    // Same seven extras as the camera route plus key_max.
    atlas.put("/ar/activity/featuredemo", RouteMeta.build(RouteType.ACTIVITY, FeatureDemoActivity.class, "/ar/activity/featuredemo", "ar", new HashMap<String, Integer>() {{put("featureData", 8); put("key_group_name", 8); put("key_statistics_type", 8); put("key_type", 8); put("key_feature_name", 8); put("tabType", 8); put("key_max", 8); put("key_group", 8); }}, -1, Integer.MIN_VALUE));
    // Adds "images" to the camera route's extras but not key_max.
    atlas.put("/ar/activity/imagecompress", RouteMeta.build(RouteType.ACTIVITY, ImageCompressActivity.class, "/ar/activity/imagecompress", "ar", new HashMap<String, Integer>() {{put("featureData", 8); put("images", 8); put("key_group_name", 8); put("key_statistics_type", 8); put("key_type", 8); put("key_feature_name", 8); put("tabType", 8); put("key_group", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/ar/activity/imageconvert", RouteMeta.build(RouteType.ACTIVITY, ImageConvertActivity.class, "/ar/activity/imageconvert", "ar", new HashMap<String, Integer>() {{put("featureData", 8); put("images", 8); put("key_group_name", 8); put("key_statistics_type", 8); put("key_type", 8); put("key_feature_name", 8); put("tabType", 8); put("key_max", 8); put("key_group", 8); }}, -1, Integer.MIN_VALUE));
    // Declares the most extras of any route and is the only one that gives an extra ("needResult")
    // code 0 instead of 8.
    atlas.put("/ar/activity/imagepick", RouteMeta.build(RouteType.ACTIVITY, ImagePickActivity.class, "/ar/activity/imagepick", "ar", new HashMap<String, Integer>() {{put("featureData", 8); put("images", 8); put("key_group_name", 8); put("key_statistics_type", 8); put("key_type", 8); put("needResult", 0); put("key_feature_name", 8); put("tabType", 8); put("key_max", 8); put("key_group", 8); }}, -1, Integer.MIN_VALUE));
    // The main route declares only the "cmd" extra.
    atlas.put("/ar/activity/main", RouteMeta.build(RouteType.ACTIVITY, MainActivity.class, "/ar/activity/main", "ar", new HashMap<String, Integer>() {{put("cmd", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/ar/activity/subfeatures", RouteMeta.build(RouteType.ACTIVITY, SubFeaturesActivity.class, "/ar/activity/subfeatures", "ar", new HashMap<String, Integer>() {{put("features", 8); put("useRes", 8); }}, -1, Integer.MIN_VALUE));
    // Provider routes declare no extras, so null is passed for the parameter map; the provider
    // index also lists this class under an interface name with the same path and group.
    atlas.put("/ar/service", RouteMeta.build(RouteType.PROVIDER, MainServiceImpl.class, "/ar/service", "ar", null, -1, Integer.MIN_VALUE));
    atlas.put("/ar/service/serial", RouteMeta.build(RouteType.PROVIDER, SerializationServiceImpl.class, "/ar/service/serial", "ar", null, -1, Integer.MIN_VALUE));
  }
}
