/*
 * Opens web pages with an optional config and returns the bridge and debug web activity names.
 */
package com.lib.service.services

import com.lib.service.data.WebConfig

interface IH5Service : IBaseService {

    fun openH5Activity(url: String?, config: WebConfig?)

    fun getBridgeWebActivityName(): String

    fun getDebugWebActivityName(): String

}
