/*
 * Fills the ARouter route table of group "account": the debug Activity as an ACTIVITY route and
 * AccountServiceImpl as a PROVIDER route, each keyed by its path. Each RouteMeta repeats the path
 * and group, with null for typed parameters, -1 as priority and Integer.MIN_VALUE as extra.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.lib.account.AccountServiceImpl;
import com.lib.account.debug.DebugAccountActivity;

import java.util.Map;

/**
 * Routes for group "account".
 */
public class ARouter$$Group$$account implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/account/activity/debug", RouteMeta.build(RouteType.ACTIVITY, DebugAccountActivity.class, "/account/activity/debug", "account", null, -1, Integer.MIN_VALUE));
    atlas.put("/account/service", RouteMeta.build(RouteType.PROVIDER, AccountServiceImpl.class, "/account/service", "account", null, -1, Integer.MIN_VALUE));
  }
}
