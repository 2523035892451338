/*
 * Gives a page a share button that shares and logs statistics. Implementers supply doShare and the
 * two type strings. injectShareButton binds the click handler, and the default send methods post
 * show and click events through ServiceLocator.statisticsService, using those strings.
 */
package com.zendalor.core.func

import android.view.View
import com.lib.service.data.WlbEvent
import app.device.ServiceLocator
import app.util.ClickGuard

interface SharablePage {
    // 触发分享
    fun doShare()

    fun getStatisticsType(): String?


    fun getTabType(): String?
    //，分享入口展现
    fun sendShareShowEvent() {
        ServiceLocator.statisticsService.sendEvent(
            WlbEvent(
                "show", "share", "button",
                getStatisticsType(),
                getTabType()
            )
        )
    }
    //分享入口点击
    fun sendShareClickEvent() {
        ServiceLocator.statisticsService.sendEvent(
            WlbEvent(
                "click", "share", "button",
                getStatisticsType(),
                getTabType()
            )
        )
    }

    /**
     * 可分享按钮点击的入口参数注入
     * @param shareBtnRootView
     */
    fun injectShareButton(shareBtnRootView: View?, isShow: Boolean = true) {
        if (shareBtnRootView != null) {
            shareBtnRootView.setOnClickListener {
                // A click that ClickGuard judges too fast triggers neither the share nor the click
                // event.
                if (ClickGuard.isFastClick()) {
                    return@setOnClickListener
                }

                doShare()
                sendShareClickEvent()
            }
            // The show event is sent here, when the button is injected, and only for a non-null
            // view.
            if (isShow) sendShareShowEvent()
        }
    }
}
