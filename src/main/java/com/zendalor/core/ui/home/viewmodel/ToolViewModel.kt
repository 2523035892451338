/*
 * Fetches tool info through ConfigFetcher, saves it with HomeInfoManager and publishes it through
 * LiveData, so callers trigger loadToolInfo and observe getToolInfo.
 */
package com.zendalor.core.ui.home.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zendalor.core.api.ConfigFetcher
import com.zendalor.core.bean.ToolInfoEntity
import com.zendalor.core.storage.HomeInfoManager
import com.lib.remote.RequestCallback

class ToolViewModel : ViewModel() {
    private val toolInfo = MutableLiveData<ToolInfoEntity>()

    fun loadToolInfo() {
        ConfigFetcher.fetchToolsInfo(object : RequestCallback<ToolInfoEntity> {
            // On failure nothing is posted, so observers keep the previous value, if any.
            override fun onFail(code: Int, msg: String?) {
            }

            // Posts the value read back from HomeInfoManager after saving, not the raw response;
            // postValue lets this callback run off the main thread while observers still receive
            // it on the main thread.
            override fun onSuccess(data: ToolInfoEntity?) {
                HomeInfoManager.saveToolInfo(data)
                toolInfo.postValue(HomeInfoManager.getToolInfo())
            }
        })
    }

    fun getToolInfo(): LiveData<ToolInfoEntity> {
        return toolInfo
    }
}
