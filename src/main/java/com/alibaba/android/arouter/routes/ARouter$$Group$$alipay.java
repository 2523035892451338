/*
 * Fills the ARouter route table of group "alipay": DebugAliPayActivity as an ACTIVITY route and
 * AliPayServiceImpl as a PROVIDER route, keyed by path. Each RouteMeta repeats the path and group,
 * with null for typed parameters, -1 priority and Integer.MIN_VALUE extra.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.lib.alipay.AliPayServiceImpl;
import com.lib.alipay.debug.DebugAliPayActivity;

import java.util.Map;

/**
 * Routes for group "alipay".
 */
public class ARouter$$Group$$alipay implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/alipay/activity/debug", RouteMeta.build(RouteType.ACTIVITY, DebugAliPayActivity.class, "/alipay/activity/debug", "alipay", null, -1, Integer.MIN_VALUE));
    atlas.put("/alipay/service", RouteMeta.build(RouteType.PROVIDER, AliPayServiceImpl.class, "/alipay/service", "alipay", null, -1, Integer.MIN_VALUE));
  }
}
