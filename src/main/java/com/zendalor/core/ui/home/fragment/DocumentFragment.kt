/*
 * Shows the user's saved documents either as a list of groups or, after a group is tapped or while
 * search text is present, as a flat list of items. A DocumentViewModel owns the data: each reload
 * takes the current search text and folder name, and its two LiveData streams feed updateGroups
 * and updateItems. Those two methods refill both adapters and choose which recycler, empty view
 * and title to show. The mode and currentFolder fields, together with whether the search text is
 * empty, are the shared state that most handlers branch on. Edit mode swaps the header, hides the
 * host's bottom bar and turns on selection in the visible adapter, so that selected entries can be
 * deleted after a confirmation dialog.
 */
package com.zendalor.core.ui.home.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ad.ActivityLauncher
import app.device.ServiceLocator
import app.idphoto.data.DocumentGroup
import app.idphoto.data.DocumentItem
import app.util.ClickGuard
import com.zendalor.R
import com.zendalor.core.bean.FeatureEntryData
import com.zendalor.core.dao.RecordEntity
import com.zendalor.core.route.Router
import com.zendalor.core.ui.activity.MainActivity
import com.zendalor.core.ui.dialog.TwoButtonDialog
import com.zendalor.core.ui.home.adapter.DocumentAdapter
import com.zendalor.core.ui.home.adapter.DocumentGroupAdapter
import com.zendalor.core.ui.home.adapter.SelectableAdapter
import com.zendalor.core.ui.home.viewmodel.DocumentViewModel
import com.lib.base.ui.fragment.BaseFragment
import com.lib.base.util.ktx.disableWithAlpha
import com.lib.base.util.ktx.enableWithAlpha
import com.lib.base.util.ktx.isActivityAlive
import com.lib.base.util.ktx.lazyRootView
import com.lib.base.util.ktx.setEnabledWithAlpha
import com.lib.service.data.WlbEvent
import app.util.AppContext

import java.util.HashMap

class DocumentFragment : BaseFragment(), View.OnClickListener {

    /**
     * The two display states for mode. MODE_GROUP is the starting state, and MODE_ITEM is entered
     * by tapping a group.
     */
    companion object {
        const val MODE_ITEM = 0
        const val MODE_GROUP = 1
    }

    /**
     * Each view is looked up lazily from the root view by id and typed as nullable, so every use
     * goes through a safe call.
     */
    private val inputView by lazyRootView<EditText>(R.id.et_input)
    private val clearIcon by lazyRootView<ImageView>(R.id.iv_input_clear)
    private val vipIcon by lazyRootView<ImageView>(R.id.iv_top_vip)
    private val fileNumView by lazyRootView<TextView>(R.id.tv_file_num)
    private val editIcon by lazyRootView<ImageView>(R.id.iv_edit)
    private val headView by lazyRootView<ViewGroup>(R.id.vg_head)
    private val listLayout by lazyRootView<ViewGroup>(R.id.ll_list)
    private val itemsRecycler by lazyRootView<RecyclerView>(R.id.rv_items)
    private val groupRecycler by lazyRootView<RecyclerView>(R.id.rv_group)
    private val emptyDocumentView by lazyRootView<ViewGroup>(R.id.vg_empty_document)
    private val emptyActionView by lazyRootView<TextView>(R.id.tv_empty_action)

    /**
     * Header shown only in edit mode, in place of headView.
     */
    private val editModeTitleView by lazyRootView<ViewGroup>(R.id.vg_edit_mode_title)
    private val cancelSelectView by lazyRootView<TextView>(R.id.tv_cancel_select)
    private val chosenNumView by lazyRootView<TextView>(R.id.tv_chosen_num)
    private val selectAllView by lazyRootView<TextView>(R.id.tv_select_all)

    private val deleteView by lazyRootView<TextView>(R.id.tv_delete)

    private var itemAdapter: DocumentAdapter? = null

    private var viewModel: DocumentViewModel? = null

    /**
     * Changed to MODE_ITEM by a group tap and back to MODE_GROUP by onBackPressed.
     */
    private var mode = MODE_GROUP

    /**
     * Name of the opened group, or empty when no group is open. It is passed to every reload and
     * delete so the view model can scope its query, and it is prefixed to the title in item mode.
     */
    private var currentFolder: String = ""

    /**
     * Read fresh from the input box on every access rather than cached.
     */
    private val searchText get() = inputView?.text.toString()

    private var groupAdapter: DocumentGroupAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_document
    }

    override fun initView() {
        vipIcon?.setOnClickListener(this)
        // In group mode the count is ignored, so this only sets the fixed group title.
        updateTitle(0)
        emptyActionView?.setOnClickListener(this)
        editIcon?.setOnClickListener(this)
        clearIcon?.setOnClickListener(this)
        cancelSelectView?.setOnClickListener(this)
        selectAllView?.setOnClickListener(this)
        deleteView?.setOnClickListener(this)
        itemsRecycler?.layoutManager = LinearLayoutManager(activity)
        // Whenever a row's checked state changes, the edit header's counts and the delete button
        // are refreshed.
        itemAdapter = DocumentAdapter(requireActivity()).apply {
            setSelectCallback(object : SelectableAdapter.SelectCallback {
                override fun onSelectedStatusChanged() {
                    updateSelectedCount(itemAdapter?.selectedCount)
                }
            })
        }
        // A single delete or rename passes the search text and folder so the view model can reload
        // the same filtered list afterwards.
        itemAdapter?.setItemCallback(object : DocumentAdapter.ItemCallback {
            override fun delete(data: RecordEntity) {
                viewModel?.deleteItem(searchText, currentFolder, data)
            }

            override fun update(data: RecordEntity, newName: String) {
                viewModel?.updateItem(searchText, currentFolder, data, newName)
            }
        })
        itemsRecycler?.adapter = itemAdapter
        groupRecycler?.layoutManager = LinearLayoutManager(activity)
        groupAdapter = DocumentGroupAdapter().apply {
            setSelectCallback(object : SelectableAdapter.SelectCallback {
                override fun onSelectedStatusChanged() {
                    updateSelectedCount(groupAdapter?.selectedCount)
                }

            })
        }
        groupAdapter?.setCallback(object : DocumentGroupAdapter.GroupCallback {
            override fun onItemClicked(group: DocumentGroup) {
                // mode and currentFolder must be set before the query, so that the resulting
                // updateItems call shows the item list and the folder prefix in the title.
                mode = MODE_ITEM
                currentFolder = group.getName()
                updateTitle(group.getCount())
                viewModel?.queryByGroup(searchText, group.getName())
                // Any edit mode left on in the group list is closed, so the opened group starts
                // without selection.
                setEditMode(false)
                groupAdapter?.setSelectionEnabled(false)
            }
        })
        groupRecycler?.adapter = groupAdapter
        inputView?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Every edit reloads with the new text and the current folder. Non-empty text
                // makes updateItems show items even in group mode.
                viewModel?.reloadData(s.toString(), currentFolder)
            }

        })
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observers use the fragment as their owner. The first reload uses default arguments
        // and may run before the view exists, which is why both update methods return early while
        // the fragment is not added.
        viewModel = ViewModelProvider(this)[DocumentViewModel::class.java]
        viewModel?.itemsLiveData?.observe(this) {
            updateItems(it)
        }
        viewModel?.groupsLiveData?.observe(this) {
            updateGroups(it)
        }
        viewModel?.reloadData()
    }


    override fun onResume() {
        super.onResume()
        // Together with setUserVisibleHint, this reloads whenever the fragment becomes visible:
        // either by resuming while already visible, or by becoming the visible page.
        if (userVisibleHint) viewModel?.reloadData(searchText, currentFolder)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) viewModel?.reloadData(searchText, currentFolder)
    }

    override fun onClick(v: View?) {
        // Rapid repeat taps are dropped before any branch runs.
        if (ClickGuard.isFastClick()) return
        when (v?.id) {
            R.id.iv_top_vip -> {
                ActivityLauncher.openStatisticsPage(tabType = "document")
                ServiceLocator.statisticsService().sendEvent(WlbEvent("click", "vipicon", "document"))
            }

            R.id.tv_empty_action -> {
                // Opens the image picker with a fixed feature entry. The extra key_max is passed
                // as the string "9" because the map is String to String.
                val featureEntryData = FeatureEntryData(
                    "IMAGE_FORMAT",
                    getString(R.string.universal_image_conversion),
                    getString(R.string.universal_image_conversion),
                    "IMAGE_FORMAT",
                    "IMAGE_FORMAT".lowercase(),
                    "document"
                )
                Router.navigateWithData(
                    "/ar/activity/imagepick",
                    featureEntryData,
                    HashMap<String, String>().apply {
                        put("key_max", "9")
                    }
                )
            }

            R.id.iv_edit -> {
                setEditMode(true)
                // The same rule picks the list in the select-all, delete and clear paths: groups
                // only in group mode with an empty search, items otherwise.
                if (mode == MODE_GROUP && searchText.isEmpty()) {
                    groupAdapter?.setSelectionEnabled(true)
                } else {
                    itemAdapter?.setSelectionEnabled(true)
                }
            }

            R.id.tv_select_all -> {
                toggleSelectAll()
            }

            R.id.iv_input_clear -> {
                if (searchText.isNotEmpty()) {
                    inputView?.setText("")
                }
            }

            R.id.tv_cancel_select -> {
                // Cancel reuses the back handling, which turns off selection in the visible
                // adapter and leaves edit mode.
                onBackPressed()
            }

            R.id.tv_delete -> {
                confirmDelete()
            }
        }
    }

    /**
     * The list argument drives only visibility and the title. Both adapters are refilled from the
     * current LiveData values, so a group update also refreshes the items adapter.
     */
    private fun updateGroups(list: List<DocumentGroup>) {
        if (!isAdded) return
        groupAdapter?.setData(viewModel?.groupsLiveData?.value)
        itemAdapter?.setData(viewModel?.itemsLiveData?.value)
        // In group mode the item recycler is hidden. An empty group list shows the empty view and
        // disables the edit icon. In item mode only the group recycler is hidden, and item
        // visibility is left to updateItems.
        if (mode == MODE_GROUP) {
            itemsRecycler?.visibility = View.GONE
            if (list.isEmpty()) {
                emptyDocumentView?.visibility = View.VISIBLE
                listLayout?.visibility = View.GONE
                editIcon?.disableWithAlpha()
            } else {
                emptyDocumentView?.visibility = View.GONE
                listLayout?.visibility = View.VISIBLE
                groupRecycler?.visibility = View.VISIBLE
                editIcon?.enableWithAlpha()
            }
        } else {
            groupRecycler?.visibility = View.GONE
        }
        if (mode == MODE_GROUP) updateTitle(list.size)
    }

    private fun updateItems(list: List<DocumentItem>) {
        if (!isAdded) return
        groupAdapter?.setData(viewModel?.groupsLiveData?.value)
        itemAdapter?.setData(viewModel?.itemsLiveData?.value)
        // Items are shown while searching or inside a group.
        if (searchText.isNotEmpty() || mode == MODE_ITEM) {
            groupRecycler?.visibility = View.GONE
            // For example, searching in group mode with zero matches shows the empty view and
            // disables editing, even though groups exist.
            if (list.isEmpty()) {
                emptyDocumentView?.visibility = View.VISIBLE
                listLayout?.visibility = View.GONE
                editIcon?.disableWithAlpha()
            } else {
                emptyDocumentView?.visibility = View.GONE
                listLayout?.visibility = View.VISIBLE
                itemsRecycler?.visibility = View.VISIBLE
                editIcon?.enableWithAlpha()
            }
        } else {
            itemsRecycler?.visibility = View.GONE
        }
        // With group mode and an empty search this still yields the fixed group title, so the
        // count matters only in item mode.
        updateTitle(list.size)
    }

    private fun selectAll() {
        if (mode == MODE_GROUP && searchText.isEmpty()) {
            groupAdapter?.selectAll()
        } else {
            itemAdapter?.selectAll()
        }
    }

    private fun resetSelectAllView() {
        selectAllView?.apply {
            isSelected = false
            text = getString(R.string.select_all)
        }
    }

    private fun confirmDelete() {
        // The dialog is shown only while the host activity exists and is alive. Its positive
        // button performs the delete through cancelSelection, and dismissing it leaves edit mode
        // on.
        val activity = activity ?: return
        if (!activity.isActivityAlive()) return
        TwoButtonDialog.create(activity)
            .setTitleText(R.string.delete_confirm)
            .setContentText(R.string.delete_tip)
            .setCenter(true)
            .setPositiveClickListener {
                cancelSelection()
            }
            .show()
    }

    /**
     * A null count from a missing adapter is treated as zero. Zero disables delete and resets the
     * select-all toggle, so unchecking the last row flips the label back to select all.
     */
    private fun updateSelectedCount(num: Int?) {
        val value = num ?: 0
        chosenNumView?.text = AppContext.ctx().getString(R.string.chosen_num, value)
        deleteView?.text = AppContext.ctx().getString(R.string.delete_num, value)
        deleteView?.setEnabledWithAlpha(value > 0)
        if (value <= 0) {
            resetSelectAllView()
        }
    }

    private fun toggleSelectAll() {
        selectAllView?.apply {
            // The text view's isSelected flag stores the toggle state. Turning it on selects every
            // row in the visible list. Turning it off goes through onSelectionCleared, which
            // leaves edit mode entirely when nothing was selected.
            val newState = !isSelected
            isSelected = newState
            text = if (newState) {
                selectAll()
                getString(R.string.cancel_select_all)
            } else {
                onSelectionCleared()
                getString(R.string.select_all)
            }
        }
    }

    private fun setEditMode(enable: Boolean) {
        // Enabling resets the count to zero, so the header starts from a fresh selection.
        // Disabling makes delete INVISIBLE, keeping its layout space, and removes its click
        // listener.
        if (enable) {
            headView?.visibility = View.GONE
            editModeTitleView?.visibility = View.VISIBLE
            deleteView?.visibility = View.VISIBLE
            deleteView?.setOnClickListener(this)
            updateSelectedCount(0)
            hideMainActivityUi()
        } else {
            headView?.visibility = View.VISIBLE
            editModeTitleView?.visibility = View.GONE
            deleteView?.visibility = View.INVISIBLE
            deleteView?.setOnClickListener(null)
            restoreMainActivityUi()
        }
    }

    // Returns true when the back press was handled here.
    fun onBackPressed(): Boolean {
        // The checks run in order: item selection, then group selection, then leaving an open
        // group. Inside a group with selection on, one press closes edit mode and a second press
        // returns to the groups.
        if ((mode == MODE_ITEM || searchText.isNotEmpty()) && itemAdapter?.isSelectionEnabled() == true) {
            itemAdapter?.setSelectionEnabled(false)
            itemAdapter?.deselectAll()
            setEditMode(false)
            return true
        }
        if (mode == MODE_GROUP && groupAdapter?.isSelectionEnabled() == true) {
            groupAdapter?.setSelectionEnabled(false)
            groupAdapter?.deselectAll()
            setEditMode(false)
            return true
        }
        if (mode == MODE_ITEM) {
            // Returning to groups clears the folder and reloads with only the search text.
            // Returning false leaves the back press to the caller.
            mode = MODE_GROUP
            currentFolder = ""
            viewModel?.reloadData(searchText)
            return true
        }
        return false
    }

    // Leaves edit mode and deletes what is selected in the visible list.
    private fun cancelSelection() {
        // Edit mode and adapter selection are turned off before the view model is asked to delete
        // the selected entries of the list that was visible.
        setEditMode(false)
        if (mode == MODE_GROUP && searchText.isEmpty()) {
            groupAdapter?.setSelectionEnabled(false)
            viewModel?.deleteGroups(groupAdapter?.selectedItems)
        } else {
            itemAdapter?.setSelectionEnabled(false)
            viewModel?.deleteItems(
                searchText,
                currentFolder,
                itemAdapter?.selectedItems
            )
        }
    }

    private fun hideMainActivityUi() {
        // Only a MainActivity host has the bottom bar. Any other host is left unchanged.
        val activity = activity
        if (activity is MainActivity) {
            activity.hideBottomBar()
        }
    }

    private fun restoreMainActivityUi() {
        val activity = activity
        if (activity is MainActivity) {
            activity.showBottomBar()
        }
    }

    private fun onSelectionCleared() {
        // A first tap clears the checked rows and resets the delete label to zero. If nothing was
        // checked, edit mode is closed instead.
        if (mode == MODE_GROUP && searchText.isEmpty()) {
            if (groupAdapter?.hasSelectedItems() == true) {
                groupAdapter?.deselectAll()
                deleteView?.text =
                    AppContext.ctx().getString(R.string.delete_num, 0)
            } else {
                setEditMode(false)
                groupAdapter?.setSelectionEnabled(false)
            }
        } else {
            if (itemAdapter?.hasSelectedItems() == true) {
                itemAdapter?.deselectAll()
                deleteView?.text =
                    AppContext.ctx().getString(R.string.delete_num, 0)
            } else {
                setEditMode(false)
                itemAdapter?.setSelectionEnabled(false)
            }
        }
    }


    private fun updateTitle(count: Int) {
        // In item mode, a folder "Work" and a count of 3 give "Work > " followed by file_total_num
        // formatted with 3. An empty folder leaves the prefix out.
        fileNumView?.text = if (mode == MODE_GROUP) {
            "分类"
        } else {
            var result = AppContext.ctx().getString(R.string.file_total_num, count)
            if (!TextUtils.isEmpty(currentFolder)) {
                result = "$currentFolder > $result"
            }
            result
        }
    }

}
