/*
 * Debug screen that lists key/value lines in a RecyclerView, showing either device identifiers
 * from the statistics service or app configuration values, chosen by the showType string extra.
 * onCreate reads the extra, then setupViews sets the title and builds the InfoMap for the adapter,
 * both branching on the same showType comparisons. A missing or unrecognised type leaves the title
 * unchanged and hands the adapter a null map, so the list is empty. InfoAdapter copies the map's
 * keys once at construction and looks each value up by key when a row is bound.
 */
package com.zendalor.core.ui.test

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zendalor.R
import com.lib.base.actiivty.ImmersiveActivity
import com.lib.base.ui.widget.TitleBar
import com.lib.base.util.ktx.lazyActivityView
import com.usercenter2345.library1.util.PackageUtils
import config.AppConfig
import app.device.ServiceLocator
import json.InfoMap
import app.util.AppContext

/**
 * 设备信息
 */
class DeviceDataActivity : ImmersiveActivity() {
    /**
     * EXTRA_SHOW_TYPE is the intent extra key; EXTRA_DEVICE_INFO and EXTRA_APP_INFO are the two
     * values compared in updateTitle and buildInfo.
     */
    companion object {
        const val EXTRA_SHOW_TYPE = "showType"

        const val EXTRA_DEVICE_INFO = "deviceInfo"

        const val EXTRA_APP_INFO = "appInfo"
    }

    private val titleView by lazyActivityView<TitleBar>(R.id.title)

    private val rvInfoView by lazyActivityView<RecyclerView>(R.id.rv_info)

    /**
     * Renders one text row per InfoMap key using the layout_func_line item layout.
     */
    internal class InfoAdapter : RecyclerView.Adapter<InfoAdapter.ViewHolder> {
        private val context: Context
        private val data: InfoMap?
        private val keys = ArrayList<String>()

        internal class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var textView: TextView = itemView.findViewById(R.id.tv_title)
        }

        // Copies the map's keys once, so the row count is fixed here; a null map or an empty key
        // set leaves keys empty and the list shows nothing.
        internal constructor(context: Context, data: InfoMap?) {
            this.context = context
            this.data = data
            val infoKeys = data?.getKeys()
            if (!infoKeys.isNullOrEmpty()) {
                keys.addAll(infoKeys)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemView = LayoutInflater.from(this.context).inflate(R.layout.layout_func_line, parent, false)
            return ViewHolder(itemView)
        }

        // Each row is the key followed by its value, e.g. key "mac: " with value "x" shows "mac:
        // x"; a null or empty value shows only the key, which is how the divider rows added with
        // "" appear as section headings.
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val key = keys[position]
            val value = data?.getItem(key)?.getValue()

            holder.textView.text = key
            if (!value.isNullOrEmpty())
                holder.textView.append(value)
        }

        override fun getItemCount(): Int {
            return keys.size
        }
    }

    /**
     * 显示类型
     * EXTRA_DEVICE_INFO="deviceInfo"
     * EXTRA_APP_INFO="appInfo"
     */
    private var showType: String? = null;

    /**
     * Sets "设备信息" (device info) or "应用信息" (app info); any other showType leaves the title as it
     * is.
     */
    private fun updateTitle() {
        if (this.showType == EXTRA_DEVICE_INFO) {
            this.getTitleBar().setTitle("设备信息")
        } else if (this.showType == EXTRA_APP_INFO) {
            this.getTitleBar().setTitle("应用信息")
        }
    }

    /**
     * Lists app identity and configuration values in sections, each opened and closed by a divider
     * key with an empty value; the leading \n in each opening key puts a blank line above that
     * section.
     */
    private fun buildAppInfo(): InfoMap {
        val appInfo = InfoMap()
        appInfo.addItem("包名: ", "com.zendalor.tomato")
        appInfo.addItem("应用名: ", AppConfig.APP_NAME)
        appInfo.addItem("外部版本号: ", "1.0.0")
        appInfo.addItem("内部版本号: ", 10000)
        appInfo.addItem("渠道: ", AppContext.getChannel())
        appInfo.addItem("包构建id: ", "000")
        appInfo.addItem("包构建时间: ", "20240419_1320")

        appInfo.addItem("\n---------- 用户中心 start ----------", "")
        appInfo.addItem("ACCOUNT_MID: ", AppConfig.ACCOUNT_MID)
        appInfo.addItem("ACCOUNT_UCKEY: ", AppConfig.getUcKey())
        appInfo.addItem("ACCOUNT_UCAES: ", AppConfig.getUcAes())
        appInfo.addItem("ACCOUNT_UCAESIV: ", AppConfig.getUcAesIv())
        appInfo.addItem("---------- 用户中心 end ----------", "")

        appInfo.addItem("\n---------- 武林榜 start ----------", "")
        appInfo.addItem(
            "WLB_PROJECT_NAME: ",
            PackageUtils.getMetaData(AppContext.getContext(), "WLB_PROJECT_NAME")
        )
        appInfo.addItem(
            "WLB_APP_KEY: ",
            PackageUtils.getMetaData(AppContext.getContext(), "WLB_APPKEY")
        )
        appInfo.addItem("---------- 武林榜 end ----------", "")


        appInfo.addItem("\n---------- 升级 start ----------", "")
        appInfo.addItem("UPGRADE_APP_KEY: ", AppConfig.UPGRADE_APP_KEY)
        appInfo.addItem("---------- 升级 end ----------", "")

        appInfo.addItem("\n---------- 友盟 start ----------", "")
        appInfo.addItem("UMENG_KEY: ", AppConfig.UMENG_KEY)
        appInfo.addItem("UM_MESSAGE_SECRET: ", AppConfig.UM_MESSAGE_SECRET)
        appInfo.addItem("---------- 友盟 end ----------", "")

        appInfo.addItem("\n---------- 微信 start ----------", "")
        appInfo.addItem("WX_APPID: ", AppConfig.WX_APPID)
        appInfo.addItem("---------- 微信 end ----------", "")
        return appInfo
    }

    /**
     * Each identifier comes from the statistics service returned by ServiceLocator, with one
     * lookup per row.
     */
    private fun buildDeviceInfo(): InfoMap {
        val deviceInfo = InfoMap()
        deviceInfo.addItem("50uuid: ", ServiceLocator.getStatisticsService().get50Uuid())
        deviceInfo.addItem("50oaid: ", ServiceLocator.getStatisticsService().getOaid())
        deviceInfo.addItem("imei: ", ServiceLocator.getStatisticsService().getImei())
        deviceInfo.addItem("50uid: ", ServiceLocator.getStatisticsService().get50Uid())
        deviceInfo.addItem("androidId: ", ServiceLocator.getStatisticsService().getAndroidId())
        deviceInfo.addItem("mac: ", ServiceLocator.getStatisticsService().getMac())
        deviceInfo.addItem("imsi: ", ServiceLocator.getStatisticsService().getImsi())
        return deviceInfo
    }

    /**
     * Returns null for a missing or unrecognised showType, which InfoAdapter treats as an empty
     * list.
     */
    private fun buildInfo(): InfoMap? {
        if (this.showType == EXTRA_DEVICE_INFO) {
            return this.buildDeviceInfo()
        } else if (this.showType == EXTRA_APP_INFO) {
            return this.buildAppInfo()
        }
        return null
    }

    fun getRvInfo(): RecyclerView {
        return rvInfoView
    }

    fun getTitleBar(): TitleBar {
        return titleView
    }

    /**
     * Must run after showType is set, since both the title and the list content depend on it.
     */
    private fun setupViews() {
        this.updateTitle()

        this.getRvInfo().layoutManager = LinearLayoutManager(applicationContext)
        getRvInfo().adapter = InfoAdapter(applicationContext, this.buildInfo())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_data)

        val intent = this.intent
        // A missing extra gives a null showType, which matches neither known value.
        this.showType = intent?.getStringExtra(EXTRA_SHOW_TYPE)
        setupViews()
    }
}
