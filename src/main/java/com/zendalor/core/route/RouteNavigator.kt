/*
 * Thin entry point onto RouterCenter: initialize hands the Application to RouterCenter.init, and
 * navigate turns a URL string into a Uri, builds a postcard from it, attaches the parameters as
 * string extras and starts navigation.
 */
package com.zendalor.core.route

import android.app.Application
import android.net.Uri
import router.RouterCenter

/**
 * 路由 跳转入口
 */
class RouteNavigator {

    companion object {

        @JvmStatic
        fun initialize(application: Application?) {
            // A null Application makes initialization a silent no-op instead of reaching
            // RouterCenter.init.
            if (application == null) {
                return
            }
            RouterCenter.init(application)
        }

        /**
         * 路由跳转
         */
        @JvmStatic
        fun navigate(url: String, params: Map<String, String>?) {
            // Parsing, building and navigating all sit inside this try, so a malformed URL or a
            // routing failure only prints a stack trace and the caller never sees it.
            try {
                val uri = Uri.parse(url)
                if (uri == null) {
                    return
                }
                val postcard = RouterCenter.getInstance().build(uri)
                if (params != null) {
                    for (key in params.keys) {
                        val value = params[key]
                        // Entries with a null value are skipped.
                        if (value != null) {
                            postcard.withString(key, value)
                        }
                    }
                }
                postcard.navigation()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }
}
