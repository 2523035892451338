/*
 * Declares the config values other modules read (the app id, a dev flag and the UC AES and signing
 * values). opt() casts whatever ServiceLocator returns for "/config/service".
 */
package com.lib.main_service

import com.lib.service.services.IBaseService
import kotlin.jvm.JvmStatic
import app.device.ServiceLocator

interface IConfigService : IBaseService {

    fun getWxAppId(): String
    fun isDev(): Boolean

    fun getUCAesIv(): String

    fun getUCAesKey(): String

    fun getUCMid(): String

    fun getUCSignKey(): String


    companion object {
        @JvmStatic
        fun opt(): IConfigService = ServiceLocator.navigate("/config/service") as IConfigService
    }
}
