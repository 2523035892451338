/*
 * Fills the ARouter route table of group "statistics" with one PROVIDER route to
 * StatisticsServiceImpl under "/statistics/service", with null typed parameters, -1 priority and
 * Integer.MIN_VALUE extra.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.lib.statistics.StatisticsServiceImpl;

import java.util.Map;

/**
 * Routes for group "statistics".
 */
public class ARouter$$Group$$statistics implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/statistics/service", RouteMeta.build(RouteType.PROVIDER, StatisticsServiceImpl.class, "/statistics/service", "statistics", null, -1, Integer.MIN_VALUE));
  }
}
