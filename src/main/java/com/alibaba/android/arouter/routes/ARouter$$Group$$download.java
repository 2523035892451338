/*
 * Fills the ARouter route table of group "download" with one PROVIDER route to DownloadServiceImpl
 * under "/download/service", with null typed parameters, -1 priority and Integer.MIN_VALUE extra.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.lib.download.DownloadServiceImpl;

import java.util.Map;

/**
 * Routes for group "download".
 */
public class ARouter$$Group$$download implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/download/service", RouteMeta.build(RouteType.PROVIDER, DownloadServiceImpl.class, "/download/service", "download", null, -1, Integer.MIN_VALUE));
  }
}
