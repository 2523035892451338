package com.lib.account.api

import com.lib.account.data.UserInfoData
import json.InfoMap
import reactive.ApiCall
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 账号 HTTP 接口；登录用户由请求头 Scan-Ticket 识别
 */
interface AccountService {

    @GET("/app/user/info")
    fun fetchUserInfo(@Query("isBusiness") isBusiness: Boolean): ApiCall<UserInfoData>

    @GET("/app/user/login")
    fun fetchLoginUserInfo(): ApiCall<UserInfoData>

    @POST("/app/user/logout")
    fun logout(@Body requestData: InfoMap): ApiCall<Any>
}
