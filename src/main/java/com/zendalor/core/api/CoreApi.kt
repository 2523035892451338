/*
 * Declares the Retrofit endpoints for file upload, task record queries, comic and cutout
 * configuration, and the image feature requests. Every feature endpoint answers with a TaskResult.
 * Its body is an ImageFileRequestData, an ImageRemoveWatermarkRequestData or an
 * ImageComicRequestData, depending on the feature.
 */
package com.zendalor.core.api

import com.zendalor.core.bean.ComicConfigRespData
import com.zendalor.core.bean.CutoutRespData
import com.zendalor.core.bean.ImageComicRequestData
import com.zendalor.core.bean.ImageFileRequestData
import com.zendalor.core.bean.ImageRemoveWatermarkRequestData
import com.zendalor.core.bean.RecordTasksData
import com.zendalor.core.bean.RecordTasksRequestData
import com.zendalor.core.bean.TaskResult
import com.zendalor.core.bean.UploadFileData
import json.InfoMap
import okhttp3.MultipartBody
import okhttp3.RequestBody
import reactive.ApiCall
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface CoreApi {
    /**
     * In this multipart upload, type and statisticsType are nullable text parts and file carries
     * the content; Retrofit leaves out a part whose value is null.
     */
    @Multipart
    @POST("/app/upload/index")
    fun uploadFile(
        @Part("type") type: RequestBody?,
        @Part("statisticsType") scanType: RequestBody?,
        @Part file: MultipartBody.Part
    ): ApiCall<UploadFileData>

    /**
     * Posts a typed request and returns the matching records as RecordTasksData.
     */
    @POST("/app/task/queryRecord")
    fun queryRecord(@Body requestData: RecordTasksRequestData): ApiCall<RecordTasksData>

    @GET("/app/config/comic")
    fun comicConfig(): ApiCall<ComicConfigRespData>

    /**
     * Takes a free-form InfoMap body rather than a typed request class.
     */
    @POST("/app/config/segment")
    fun cutoutConfig(@Body requestData: InfoMap): ApiCall<CutoutRespData>

    /**
     * Segment, fix and clear all take the same ImageFileRequestData.
     */
    @POST("/app/feature/segment")
    fun imageCutout(@Body requestData: ImageFileRequestData): ApiCall<TaskResult>

    @POST("/app/feature/fix")
    fun imageOldFix(@Body requestData: ImageFileRequestData): ApiCall<TaskResult>

    /**
     * Watermark and brush removal share ImageRemoveWatermarkRequestData.
     */
    @POST("/app/feature/watermark")
    fun imageWatermark(@Body requestData: ImageRemoveWatermarkRequestData): ApiCall<TaskResult>

    @POST("/app/feature/remove")
    fun imageClearBrush(@Body requestData: ImageRemoveWatermarkRequestData): ApiCall<TaskResult>

    @POST("/app/feature/clear")
    fun imageBlurFix(@Body requestData: ImageFileRequestData): ApiCall<TaskResult>

    @POST("/app/feature/comic")
    fun imageComic(@Body requestData: ImageComicRequestData): ApiCall<TaskResult>
}
