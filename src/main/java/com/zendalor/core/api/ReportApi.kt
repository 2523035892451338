/*
 * Declares the two VIP report endpoints that ReportRepository calls: a GET returning
 * NeedReportData and a POST with an InfoMap body.
 */
package com.zendalor.core.api

import com.zendalor.core.report.NeedReportData
import json.InfoMap
import reactive.ApiCall
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface ReportApi {

    @GET("/app/vip/needReport")
    fun needReport(): ApiCall<NeedReportData>

    @POST("/app/vip/finishReport")
    fun finishReport(@Body requestData: InfoMap): ApiCall<Any>
}
