// Stand-in for com.youth.banner.listener.OnBannerListener (banner 1.x by youth5201314): click on a banner page.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
