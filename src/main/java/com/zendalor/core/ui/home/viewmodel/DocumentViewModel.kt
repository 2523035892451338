/*
 * Keeps an in-memory copy of the document records read from the record DAO, as items plus per-name
 * groups, and publishes snapshots of them through two LiveData streams. Each delete or rename runs
 * on the IO dispatcher, changes the database, then calls reloadData, which rebuilds both lists
 * from queryAll under a lock on items and posts fresh copies. After each reload, records at
 * progress 2 that carry a task id are sent to the server through queryRecord2. The callback
 * matches returned tasks back to those records and either marks them progress 4 or downloads the
 * result file, whose storage callback saves progress 3 or 4.
 */
package com.zendalor.core.ui.home.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.idphoto.data.DocumentGroup
import app.idphoto.data.DocumentItem
import app.idphoto.data.GroupIcons
import app.storage2.CachePaths
import app.util.UrlParamParser
import com.zendalor.core.api.queryRecord2
import com.zendalor.core.bean.RecordTaskItem
import com.zendalor.core.bean.RecordTasksData
import com.zendalor.core.bean.RecordTasksRequestData
import com.zendalor.core.dao.DbHelper
import com.zendalor.core.dao.RecordEntity
import com.zendalor.core.dao.createDefaultTitle
import com.zendalor.core.dao.delete
import com.zendalor.core.dao.deleteList
import com.zendalor.core.dao.rename
import com.zendalor.core.dao.stringListToJson
import com.zendalor.core.dao.update
import com.zendalor.core.storage.MStorage
import com.lib.base.util.FileUtils
import com.lib.remote.RequestCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DocumentViewModel : ViewModel() {

    /**
     * Both lists are read and rebuilt only while holding the lock on items, so readers never see a
     * half-cleared cache.
     */
    private val items = mutableListOf<DocumentItem>()
    private val groups = mutableListOf<DocumentGroup>()

    /**
     * Seeded with empty lists so observers get a non-null value before the first load finishes.
     */
    private val _itemsLiveData = MutableLiveData<List<DocumentItem>>(mutableListOf())
    private val _groupsLiveData = MutableLiveData<List<DocumentGroup>>(mutableListOf())

    val groupsLiveData: LiveData<List<DocumentGroup>>
        get() = _groupsLiveData

    val itemsLiveData: LiveData<List<DocumentItem>>
        get() = _itemsLiveData

    fun deleteGroups(groups: List<DocumentGroup>?) {
        if (groups.isNullOrEmpty()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {

            DbHelper.instance.getRecordDao()?.deleteByGroupNames(
                groups.mapNotNull { it.getName() }
            )
            // The empty-named group also holds the records stored without a group name.
            if (groups.any { it.getName().isEmpty() }) {
                // The lock is held only while copying entities out of the cache; deleteList then
                // runs on that copy.
                synchronized(items) { items.mapNotNull { it.getEntity() } }.filter { it.groupName == null }.let { deleteList(it) }
            }

            // Called with default arguments, so after a group delete the posted items are the full
            // unfiltered list.
            reloadData()
        }
    }

    /**
     * reloadData launches its own coroutine, so this job finishes without waiting for the
     * refreshed lists to be posted.
     */
    fun deleteItem(searchText: String, groupName: String, item: RecordEntity) {
        viewModelScope.launch(Dispatchers.IO) {
            delete(item)
            reloadData(searchText, groupName)
        }

    }

    fun deleteItems(searchText: String, groupName: String, items: List<DocumentItem>?) {
        if (items.isNullOrEmpty()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            deleteList(items.mapNotNull { it.getEntity() })
            reloadData(searchText, groupName)
        }
    }

    /**
     * Filters only the cached items, with no database read. A null groupName counts as "", so an
     * empty groupName selects only ungrouped records. Matching is case-insensitive: searchText
     * "Pass" matches the title "passport".
     */
    fun queryByGroup(searchText: String, groupName: String) {
        viewModelScope.launch(Dispatchers.IO) {
            synchronized(items) {
                val filter = items.filter {
                    (it.getEntity()?.groupName ?: "") == groupName &&
                            (searchText.isEmpty() || it.getEntity()?.title?.lowercase()
                                ?.contains(searchText.lowercase()) == true)
                }

                _groupsLiveData.postValue(groups.toList())
                _itemsLiveData.postValue(filter)
            }

        }
    }

    fun reloadData(searchText: String = "", groupName: String = "") {
        viewModelScope.launch(Dispatchers.IO) {

            // The query runs outside the lock, so database I/O does not block queryByGroup.
            val list = DbHelper.instance.getRecordDao()?.queryAll()
            synchronized(items) {
                items.clear()
                groups.clear()

                // Each record becomes one item and either bumps the count of its group or adds a
                // new group.
                list?.forEach {
                    items.add(DocumentItem(it))

                    addToGroup(
                        it.groupType,
                        it.groupName,
                        groups
                    )
                }

                _groupsLiveData.postValue(groups.toList())

                // toList copies the result, because searchItems can return the live items list
                // itself.
                _itemsLiveData.postValue(searchItems(searchText, groupName).toList())
            }

            queryAndDownload(list)
        }
    }

    // Asks the server for the tasks of records whose progress is 2 and applies the results.
    private fun queryAndDownload(list: List<RecordEntity>?) {

        if (list.isNullOrEmpty()) {
            return
        }

        // Only records at progress 2 with a non-null taskId are queried; if there are none, no
        // request is sent.
        val progressEntities = list.filter {
            it.progress == 2
        }

        val guids = mutableListOf<String>()

        progressEntities.forEach {
            it.taskId?.let { taskId -> guids.add(taskId) }
        }

        if (guids.isEmpty()) {
            return
        }

        queryRecord2(
            RecordTasksRequestData(guids), RecordTasksCallback(
                list,
                this
            )
        )
    }

    /**
     * Task status 3 sets progress 4 and clears resPath. Status 2 with a valid URL downloads the
     * result to a cache file named after the title, or a default title, plus the URL's extension.
     * Any other status, or an invalid URL, leaves the record at progress 2, so the next reload
     * asks about it again.
     */
    private fun applyTaskStatus(item: RecordTaskItem, entity: RecordEntity) {
        when (item.status) {
            3 -> {
                entity.progress = 4
                entity.resPath = null
                update(entity)
            }

            2 -> {
                if (UrlParamParser.isValidUrl(item.result)) {
                    MStorage.downloadFile(
                        item.result!!, CachePaths.getResultFile(
                            (entity.title ?: createDefaultTitle(entity.funcName)) + FileUtils.getFileExtension(item.result)
                        ), ItemStorageCallback(entity)
                    )
                }
            }
        }
    }

    /**
     * Writes only to the database. It neither reloads nor posts, so the LiveData keeps showing the
     * old progress until the next reloadData.
     */
    private class ItemStorageCallback(val entity: RecordEntity) :
        MStorage.IStorageCallback<String> {
        override fun onSuccess(data: String) {

            entity.progress = 3
            // The path is stored as a JSON list holding one entry.
            entity.resPath = stringListToJson(listOf(data))

            update(entity)
        }

        override fun onFailed() {
            super.onFailed()

            entity.progress = 4
            entity.resPath = null

            update(entity)
        }
    }

    /**
     * Holds the record list from the reload that sent the request, not a fresh query.
     */
    private class RecordTasksCallback(
        private val list: List<RecordEntity>,
        private val viewModel: DocumentViewModel
    ) : RequestCallback<RecordTasksData> {
        override fun onSuccess(data: RecordTasksData?) {
            data?.let { res ->
                res.tasks?.let { result ->
                    result.forEach { task ->

                        if (task.taskId.isNullOrEmpty()) {
                            return@forEach
                        }

                        // Only the first record that is still at progress 2 with the same taskId
                        // is updated; later matches are ignored.
                        val filter = list.filter {
                            it.progress == 2 && it.taskId == task.taskId
                        }

                        if (filter.isEmpty()) {
                            return@forEach
                        }

                        viewModel.applyTaskStatus(task, filter[0])

                    }

                }
            }
        }

    }

    /**
     * If both keys are empty, returns the items list itself. Otherwise a record needs a non-null
     * title that contains the key, case-insensitively; an empty key matches any non-null title. An
     * empty group matches every group, unlike queryByGroup. For example, key "" with group "Work"
     * keeps the titled records of group "Work".
     */
    private fun searchItems(searchKey: String, group: String): MutableList<DocumentItem> {
        if ((searchKey.isEmpty() && group.isEmpty()) || items.isEmpty()) {
            return items
        }
        val newItems = mutableListOf<DocumentItem>()
        items.forEach {
            if (it.getEntity()?.title?.lowercase()?.contains(searchKey.lowercase()) == true &&
                (group.isEmpty() || group == it.getEntity()?.groupName)
            ) {
                newItems.add(it)
            }
        }
        return newItems
    }

    /**
     * A null group is stored under "", so records without a group share the empty-named group that
     * deleteGroups handles.
     */
    private fun addToGroup(type: String?, group: String?, groups: MutableList<DocumentGroup>) {
        var hasChild: DocumentGroup? = null

        groups.forEach {
            if (it.getName() == (group ?: "")) {
                it.increaseCount()
                hasChild = it
            }
        }

        if (hasChild == null) {
            groups.add(
                DocumentGroup(
                    group ?: "",
                    GroupIcons.getGroupIcon(type, group)
                )
            )
        }
    }

    /**
     * Returns the count of the first group with that exact name, or 0 if there is none.
     */
    fun getGroupCount(groupName: String, groupList: List<DocumentGroup>): Int {
        if (groupList.isEmpty()) {
            return 0
        }
        groupList.forEach {
            if (it.getName() == groupName) {
                return it.getCount()
            }
        }
        return 0
    }

    private fun removeFromGroup(group: String?, groups: MutableList<DocumentGroup>) {
        if (groups.isEmpty()) {
            return
        }
        var hasChild: DocumentGroup? = null

        groups.forEach {
            if (it.getName() == group) {
                it.decreaseCount()
                hasChild = it
            }
        }

        hasChild?.let {
            if (it.getCount() <= 0) {
                groups.remove(it)
            }
        }
    }

    /**
     * The rename runs before the reload is started, so the reloaded list already carries the new
     * title.
     */
    fun updateItem(searchText: String, groupName: String, item: RecordEntity, newName: String) {
        viewModelScope.launch(Dispatchers.IO) {
            rename(item, newName)

            reloadData(searchText, groupName)
        }
    }

}
