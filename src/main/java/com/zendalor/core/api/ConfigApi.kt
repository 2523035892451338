/*
 * Declares the Retrofit endpoints for home, tools and mine configuration and feature activation,
 * each as an ApiCall that ConfigFetcher subscribes to.
 */
package com.zendalor.core.api

import com.zendalor.core.bean.FeatureAuthRequestData
import com.zendalor.core.bean.HomeInfoEntity
import com.zendalor.core.bean.ToolInfoEntity
import reactive.ApiCall
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Config HTTP：首页/工具/我的 配置
 */
interface ConfigApi {

    @GET("/app/config/index")
    fun getHomeConfig(): ApiCall<HomeInfoEntity>

    @GET("/app/config/tools")
    fun getToolsInfo(): ApiCall<ToolInfoEntity>

    /**
     * Shares ToolInfoEntity with the tools endpoint.
     */
    @GET("/app/config/mine")
    fun getMineInfo(): ApiCall<ToolInfoEntity>

    @POST("/app/feature/auth")
    fun featureAuth(@Body requestBody: FeatureAuthRequestData): ApiCall<Any>
}
