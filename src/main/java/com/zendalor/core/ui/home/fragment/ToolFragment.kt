/*
 * Shows tool entries in a RecyclerView, filling the adapter with home and tool data from
 * HomeInfoManager. The view model starts loading tool info in onCreate, and each value it emits
 * after the view exists replaces the list. Config and login events reload the list from storage
 * while the view is alive. When the page becomes visible, or resumes while visible, the VIP entry
 * row reports that it was shown.
 */
package com.zendalor.core.ui.home.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zendalor.R
import com.zendalor.core.storage.HomeInfoManager
import com.zendalor.core.ui.home.adapter.ToolAdapter
import com.zendalor.core.ui.home.viewholder.VipEntryViewHolder
import com.zendalor.core.ui.home.viewmodel.ToolViewModel
import com.lib.base.ui.fragment.BaseFragment
import com.lib.base.util.ktx.lazyRootView
import app.stub.EmptyHolder
import app.device.EventBusKt.register
import app.device.EventBusKt.unregister
import app.event.LoginEvent
import app.util.RecyclerViewHelper
import app.util.AppContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ToolFragment : BaseFragment() {

    private var viewModel: ToolViewModel? = null

    private var layoutManager: LinearLayoutManager? = null

    private var adapter: ToolAdapter? = null

    private val recyclerViewLazy = lazyRootView<RecyclerView>(R.id.rv_tools)

    val recyclerView by recyclerViewLazy

    override fun getLayoutId() = R.layout.fragment_tool

    /**
     * The layout manager and adapter are created only if the RecyclerView is found; otherwise both
     * stay null and every later adapter call does nothing.
     */
    override fun initView() {
        recyclerView?.let {
            layoutManager = LinearLayoutManager(context).also { lm ->
                it.layoutManager = lm
            }
            adapter = ToolAdapter(requireActivity()).also { ta ->
                it.adapter = ta
            }
        }
    }

    fun reloadTools() {
        // Both values come from storage here, while the observer in onViewCreated takes tool info
        // from the view model.
        adapter?.updateTools(HomeInfoManager.getHomeInfo(), HomeInfoManager.getToolInfo())
        adapter?.notifyDataSetChanged()
    }

    // Notifies the VIP entry holder, if it is currently laid out, that it is visible.
    fun refreshVipEntry() {
        // A negative toolPosition means there is no VIP row, so the lookup is skipped.
        adapter?.let { adapter ->
            adapter.toolPosition.takeIf { it >= 0 }?.let {
                RecyclerViewHelper.findViewByPosition(layoutManager, it)?.let { view ->
                    recyclerView?.getChildViewHolder(view)?.let { viewHolder ->
                        if (viewHolder is VipEntryViewHolder) {
                            viewHolder.reportShow()
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Calling the factory's create directly builds a new view model on every onCreate instead
        // of reusing a stored one.
        viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(AppContext.application())
            .create(ToolViewModel::class.java).also { it.loadToolInfo() }
    }

    override fun onDestroyView() {
        // Pairs with register in onViewCreated, so events are delivered only while the view
        // exists.
        unregister(this)
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedConfigChangedEvent(holder: EmptyHolder?) {
        // Skips the reload when the fragment is no longer attached to its activity.
        if (isAdded) {
            reloadTools()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedLoginChanged(event: LoginEvent?) {
        if (isAdded) {
            reloadTools()
        }
    }

    override fun onResume() {
        super.onResume()
        if (userVisibleHint) {
            refreshVipEntry()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        register(this)
        // Seeds the adapter with stored data before the view model emits anything.
        adapter?.updateTools(HomeInfoManager.getHomeInfo(), HomeInfoManager.getToolInfo())
        // Tied to viewLifecycleOwner, so the observer is removed when the view is destroyed.
        viewModel?.getToolInfo()?.observe(viewLifecycleOwner) {
            adapter?.updateTools(HomeInfoManager.getHomeInfo(), it)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Only a change to visible triggers the report; hiding the page does nothing.
        if (isVisibleToUser) {
            refreshVipEntry()
        }
    }
}
