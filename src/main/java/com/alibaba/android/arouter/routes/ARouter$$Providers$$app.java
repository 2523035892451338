/*
 * Builds a provider table keyed by fully qualified interface name instead of by path, so a service
 * can be found by its type. Each value names the implementing class together with the same path
 * and group it has in a group table ("/ar/service" and "/ar/service/serial" under "ar",
 * "/config/service" under "config"). As with the group tables, loadInto only adds to the caller's
 * map.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.zendalor.core.route.service.ConfigServiceImpl;
import com.zendalor.core.route.service.MainServiceImpl;
import com.zendalor.core.route.service.SerializationServiceImpl;

import java.util.Map;

public class ARouter$$Providers$$app implements IProviderGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> providers) {
    providers.put("com.lib.main_service.IMainService", RouteMeta.build(RouteType.PROVIDER, MainServiceImpl.class, "/ar/service", "ar", null, -1, Integer.MIN_VALUE));
    // This key names the router library's own SerializationService interface, while the other two
    // keys name application interfaces.
    providers.put("com.alibaba.android.arouter.facade.service.SerializationService", RouteMeta.build(RouteType.PROVIDER, SerializationServiceImpl.class, "/ar/service/serial", "ar", null, -1, Integer.MIN_VALUE));
    providers.put("com.lib.main_service.IConfigService", RouteMeta.build(RouteType.PROVIDER, ConfigServiceImpl.class, "/config/service", "config", null, -1, Integer.MIN_VALUE));
  }
}
