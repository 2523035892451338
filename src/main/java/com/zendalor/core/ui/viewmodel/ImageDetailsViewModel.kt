/*
 * Loads one stored record on an IO coroutine, turns its JSON list of result paths into sized file
 * entries and publishes them through LiveData. loadRecord must run first, since loadFileList,
 * renameRecord and openFileChooser read the currentRecord it sets. For the two fix or clear types,
 * the first result path goes to nameAndPathLiveData paired with the first source path; otherwise
 * it goes alone to filePathLiveData.
 */
package com.zendalor.core.ui.viewmodel

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.debug.SizedFilePickData
import app.share.ShareDialog
import app.util2.getOrNull
import app.util2.toLongOrDefault
import com.zendalor.core.dao.RecordEntity
import com.zendalor.core.dao.jsonToStringList
import com.zendalor.core.dao.query
import com.zendalor.core.dao.rename
import com.lib.base.util.FileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ImageDetailsViewModel : BaseViewModel() {
    private val _recordLiveData = MutableLiveData<RecordEntity>()
    private val _fileListLiveData = MutableLiveData<List<SizedFilePickData>>()

    private val _filePathLiveData = MutableLiveData<String>()
    private val _nameAndPathLiveData = MutableLiveData<Pair<String?, String?>>()

    val filePathLiveData: LiveData<String> get() = _filePathLiveData
    val nameAndPathLiveData: LiveData<Pair<String?, String?>> get() = _nameAndPathLiveData
    val fileListLiveData: LiveData<List<SizedFilePickData>> get() = _fileListLiveData

    var currentRecord: RecordEntity? = null
        private set

    private fun loadFileList() {
        currentRecord?.apply {
            // For resPath ["a.jpg", "b.jpg"] this yields two sized entries and firstResPath
            // "a.jpg"; an empty list leaves firstResPath null.
            val list = jsonToStringList(resPath).map {
                SizedFilePickData().apply {
                    filePath = it
                    fileSize = FileUtils.getFileSize(it)
                }
            }
            _fileListLiveData.postValue(list)
            val firstResPath = list.getOrNull(0)?.filePath
            if (isFixOrClearType(currentRecord?.type)) {
                val sourcePath = jsonToStringList(currentRecord?.srcPath).getOrNull(0)
                _nameAndPathLiveData.postValue(sourcePath to firstResPath)
            } else {
                _filePathLiveData.postValue(firstResPath)
            }
        }
    }

    val recordLiveData: LiveData<RecordEntity> get() = _recordLiveData

    fun loadRecord(resultId: Long?) {
        if(resultId == null) {
            // setValue here requires a main-thread caller, and the query is skipped.
            _recordLiveData.value = null
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            currentRecord = query(resultId)
            _recordLiveData.postValue(currentRecord)
            // currentRecord is assigned first because loadFileList reads it instead of taking a
            // parameter.
            loadFileList()
        }
    }

    fun loadRecordFromString(resultId: String?) {
        loadRecord(resultId.toLongOrDefault(-1))
    }

    fun isFixOrClearType(type: String?): Boolean {
        return type == "IMAGE_FIX" || type == "IMAGE_CLEAR"
    }

    fun renameRecord(newName: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Renames whatever record loadRecord last stored, which is null until its query has
            // finished.
            rename(currentRecord, newName)
        }
    }

    fun openFileChooser(
        activity: FragmentActivity,
        filePath: String? = null,
        currentTab: Int = 0
    ) {
        // Before the list loads, filePaths is null, so the check below adds filePath alone. With
        // paths [a, b], filePath c gives [a, b, c] and filePath a gives [a, b].
        val filePaths = _fileListLiveData.value?.mapNotNull { it.filePath }
        val pathGroup = filePaths?.toMutableList() ?: mutableListOf()
        if (!filePath.isNullOrEmpty() && filePaths?.contains(filePath) != true) {
            pathGroup.add(filePath)
        }
        ShareDialog.shareImages(activity, pathGroup, currentTab)
    }
}
