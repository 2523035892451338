/*
 * Fills the ARouter route table of group "web": DebugWebActivity and BridgeWebActivity as ACTIVITY
 * routes and H5ServiceImpl as a PROVIDER route, each keyed by its path. Each RouteMeta repeats the
 * path and group "web", with null typed parameters, -1 priority and Integer.MIN_VALUE extra.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.lib.webbridge.h5.BridgeWebActivity;
import com.lib.webbridge.h5.DebugWebActivity;
import com.lib.webbridge.h5.H5ServiceImpl;

import java.util.Map;

/**
 * Routes for group "web".
 */
public class ARouter$$Group$$web implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/web/activity/debug", RouteMeta.build(RouteType.ACTIVITY, DebugWebActivity.class, "/web/activity/debug", "web", null, -1, Integer.MIN_VALUE));
    atlas.put("/web/activity/h5", RouteMeta.build(RouteType.ACTIVITY, BridgeWebActivity.class, "/web/activity/h5", "web", null, -1, Integer.MIN_VALUE));
    atlas.put("/web/service", RouteMeta.build(RouteType.PROVIDER, H5ServiceImpl.class, "/web/service", "web", null, -1, Integer.MIN_VALUE));
  }
}
