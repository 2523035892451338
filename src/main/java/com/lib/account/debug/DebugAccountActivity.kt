/*
 * Shows a debug screen that lists the current account fields as "key: value" rows, with buttons to
 * log in, log out, cancel the account and refetch the login config. buildAccountInfo copies values
 * from the ServiceLocator services and one shared-preference entry into an InfoMap, and
 * InfoAdapter turns its keys into list rows. The list is rebuilt on every onResume and whenever a
 * LoginEvent or PlaceholderEvent arrives on the main thread. onCreate registers with the event bus
 * and onDestroy unregisters, so the subscriptions last only as long as the activity.
 */
package com.lib.account.debug

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.AppContext
import com.alibaba.android.arouter.facade.annotation.Route
import com.lib.account.AccountManager
import com.lib.account.R
import com.lib.base.actiivty.ImmersiveActivity
import com.lib.base.util.ktx.lazyActivityView
import com.lib.main_service.IConfigService
import com.union.account.UserCenterHttpHelper
import com.usercenter2345.library1.util.DataUtil
import app.device.ServiceLocator
import app.device.EventBusKt.register2
import app.device.EventBusKt.unregister2
import app.event.LoginEvent
import app.event.PlaceholderEvent
import json.InfoMap
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/account/activity/debug", name = "账号调试页面")
class DebugAccountActivity : ImmersiveActivity() {
    companion object Launcher {
        const val TAG: String = "DebugAccountActivity"
        @JvmStatic
        fun launch() {
            val intent = Intent(AppContext.getContext(), DebugAccountActivity::class.java)
            // The app context is not an activity, and Android throws when such a context starts an
            // activity without FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            AppContext.getContext().startActivity(intent)
        }
    }

    class InfoAdapter : RecyclerView.Adapter<InfoAdapter.ViewHolder> {
        class ViewHolder(var view: View) : RecyclerView.ViewHolder(view) {
            var titleView: TextView = view.findViewById(R.id.tv_title)
        }

        private val context: Context
        /**
         * Row position i shows items[i], so this list fixes the row order to the order that keys()
         * returns.
         */
        private val items: ArrayList<String> = ArrayList()
        private var datas: InfoMap

        constructor(context: Context, datas: InfoMap) {
            this.context = context
            this.datas = datas
            // The keys are copied only once here, so items must be rebuilt whenever datas is
            // replaced, as updateData does.
            items.addAll(this.datas.keys())
        }

        override fun onBindViewHolder(holder: ViewHolder, i: Int) {
            val key = items[i]
            // For example, the key "passid" with the value 0 shows as "passid: 0".
            holder.titleView.text = "$key: ${datas.get(key)}"
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.layout_account_info_line,
                    parent,
                    false
                )
            )
        }

        fun updateData(jo: InfoMap) {
            datas = jo
            items.clear()
            items.addAll(datas.keys())

            // A full refresh is used because a new map may add, drop or reorder keys.
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            // The count comes from datas, not items, so items must always hold exactly the keys of
            // datas, or onBindViewHolder would index outside items.
            return datas.size()
        }
    }

    private val rvInfo by lazyActivityView<RecyclerView>(R.id.rv_info)
    private val btnLogin by lazyActivityView<Button>(R.id.btn_login)
    private val btnLogout by lazyActivityView<Button>(R.id.btn_logout)
    private val btnLogoff by lazyActivityView<Button>(R.id.btn_logoff)
    private val btnRefreshConfig by lazyActivityView<Button>(R.id.btn_refresh_config)

    /**
     * Assigned in onCreate, which runs before onResume and before any bus event reaches the
     * main-thread handlers below.
     */
    private lateinit var mInfoAdapter: InfoAdapter

    private fun buildAccountInfo(): InfoMap {
        val accountSV = ServiceLocator.accountService
        val statisticsSV = ServiceLocator.statisticsService

        return InfoMap().apply {
            putString("uid", accountSV.getDeviceUid())
            putString("userNo", accountSV.getUserNo())
            putString("phone", accountSV.getPhone())
            putNumber("passid", accountSV.getPassId())
            putString("avatar", accountSV.getAvatar())
            putString("nickname", accountSV.getNickName())
            putString("vipPlan", accountSV.getVipPlan())
            putNumber("vipStatus", accountSV.getVipStatus())
            putString("vipStartDate", accountSV.getVipStartDate())
            putString("vipEndDate", accountSV.getVipEndDate())
            putString("ticket", accountSV.getTicket())
            putValue("upgradeVip", accountSV.getUpgradeVip())
            // This divider row separates the account-service fields from the statistics uid and
            // the ticket stored by the SDK.
            putString("-----", "-----")
            putString("50uid", statisticsSV.get50Uid())
            putString(
                "ticketInSDK",
                DataUtil.getSharePreData(AppContext.getContext(), "ticketV4")
            )
        }
    }

    private fun refreshInfo() {
        // Each refresh takes a new snapshot, and the adapter swaps in both the map and its key
        // list.
        mInfoAdapter.updateData(buildAccountInfo())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_debug_account)
        register2(this)
        rvInfo.layoutManager = LinearLayoutManager(this)
        mInfoAdapter = InfoAdapter(this, buildAccountInfo())
        rvInfo.adapter = mInfoAdapter
        btnLogin.setOnClickListener { AccountManager.instance.gotoLoginDefault() }
        btnLogout.setOnClickListener { AccountManager.instance.logout() }
        btnLogoff.setOnClickListener { AccountManager.instance.gotoCancelAccount() }
        btnRefreshConfig.setOnClickListener {
            // Requests the login config again, keyed by the mid that IConfigService supplies.
            UserCenterHttpHelper.fetchLoginConfig(
                applicationContext,
                IConfigService.opt().getUCMid()
            )
        }
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching the handlers of a
        // destroyed activity.
        unregister2(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveAccountCancelEvent(event: PlaceholderEvent?) {
        refreshInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveLoginEvent(event: LoginEvent?) {
        refreshInfo()
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on each resume picks up changes made while another screen, such as the login
        // page, was in front.
        refreshInfo()
    }

}
