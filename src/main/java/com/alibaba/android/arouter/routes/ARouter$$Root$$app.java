package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * Group index. ARouter finds a group table only through this root, so every group named in a
 * RouteMeta must be listed here under the same name.
 */
public class ARouter$$Root$$app implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("account", ARouter$$Group$$account.class);
    routes.put("alipay", ARouter$$Group$$alipay.class);
    routes.put("ar", ARouter$$Group$$ar.class);
    routes.put("config", ARouter$$Group$$config.class);
    routes.put("download", ARouter$$Group$$download.class);
    routes.put("statistics", ARouter$$Group$$statistics.class);
    routes.put("web", ARouter$$Group$$web.class);
  }
}
