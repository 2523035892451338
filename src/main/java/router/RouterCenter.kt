/*
 * Forwards routing calls to the ARouter singleton: init sets ARouter up with the application,
 * while build, inject and navigation call ARouter.getInstance() each time. RouterCenter holds no
 * state of its own; getInstance returns the one instance made in the companion, and getService is
 * an alias of navigation.
 */
package router

import android.app.Application
import android.net.Uri
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter

/**
 * 路由中心: ARouter 的入口
 */
class RouterCenter private constructor() {

    companion object {
        private val instance = RouterCenter()

        @JvmStatic
        fun getInstance(): RouterCenter = instance

        @JvmStatic
        fun init(application: Application) {
            ARouter.init(application)
        }
    }

    fun build(path: String): Postcard = ARouter.getInstance().build(path)

    fun build(uri: Uri): Postcard = ARouter.getInstance().build(uri)

    fun inject(target: Any) {
        ARouter.getInstance().inject(target)
    }

    fun <T> navigation(service: Class<out T>): T? = ARouter.getInstance().navigation(service)

    fun <T> getService(service: Class<out T>): T? = navigation(service)
}
