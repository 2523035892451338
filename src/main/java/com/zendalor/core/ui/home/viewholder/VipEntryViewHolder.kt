/*
 * Binds the home list's VIP entry banner. A tap opens a page through ActivityLauncher and sends a
 * "click" banner event. The banner's second line of text comes from HomeInfoManager, not from the
 * bound item.
 */
package com.zendalor.core.ui.home.viewholder

import android.view.View
import android.widget.TextView
import data.VipEntryItem
import app.util.ClickGuard
import app.device.ServiceLocator
import com.zendalor.R
import com.zendalor.core.storage.HomeInfoManager
import com.lib.service.data.WlbEvent
import ad.ActivityLauncher

class VipEntryViewHolder(mItemView: View) :IViewHolder(mItemView) {
    val rootView: View = mItemView

    /**
     * Sends the "show" banner event for this item's tabType; bind does not call it.
     */
    fun reportShow() {
        ServiceLocator.getStatisticsService().sendEvent(WlbEvent("show", "banner", tabType))
    }

    override fun bind(data: Any?) {
        when (data) {
            is VipEntryItem -> {
                rootView.setOnClickListener {
                    // A tap that ClickGuard.isFastClick() flags is dropped, so neither the page
                    // nor the event fires.
                    if (ClickGuard.isFastClick()) return@setOnClickListener
                    // 首页跳转会员页
                    ActivityLauncher.openStatisticsPage(tabType = tabType)
                    ServiceLocator.getStatisticsService().sendEvent(WlbEvent("click", "banner", tabType))
                }

                // The ?.let skips this when the layout has no tv_second_text; when there is no
                // stored entry or no text, the view is cleared to blank.
                rootView.findViewById<TextView>(R.id.tv_second_text)?.let {
                    val entry = HomeInfoManager.getVipEntry()
                    val text = entry?.text ?: ""
                    it.text = text
                }
            }
        }
    }
}
