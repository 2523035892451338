/*
 * Wraps the core image API from ApiClient.apiProvider.getCoreApi() in two calling styles.
 * Functions taking a RequestCallback subscribe an ErrorObserver and call onCompleted after both
 * onSuccess and onFail. Suspend functions create a Single and hand its emitter to a private
 * subscribe helper. That helper's observer turns both data and failure into a RespWrapper, and
 * await suspends until the wrapper arrives. Every subscription here subscribes and observes on
 * Schedulers.io(), so results and callbacks run on an IO thread.
 */
package com.zendalor.core.api

import app.net.base.ErrorObserver
import com.zendalor.core.bean.ComicConfigRespData
import com.zendalor.core.bean.CutoutRespData
import com.zendalor.core.bean.ImageComicRequestData
import com.zendalor.core.bean.ImageFileRequestData
import com.zendalor.core.bean.ImageRemoveWatermarkRequestData
import com.zendalor.core.bean.RecordTaskItem
import com.zendalor.core.bean.RecordTasksData
import com.zendalor.core.bean.RecordTasksRequestData
import com.zendalor.core.bean.RespWrapper
import com.zendalor.core.bean.TaskResult
import com.zendalor.core.bean.UploadFileData
import com.zendalor.core.bean.UploadFileRequestData
import com.lib.base.callback.ICallback
import com.lib.remote.RequestCallback
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.coroutines.rx2.await
import json.InfoMap
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

//获取漫画风格的配置信息
fun getComicConfig(callback: RequestCallback<ComicConfigRespData>) {
    // Fetches comic-style config with no request parameters; the result reaches callback on an IO
    // thread, not the main thread.
    ApiClient.apiProvider.getCoreApi().comicConfig()
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe(object : ErrorObserver<ComicConfigRespData>() {
            // Failures are passed on with code and message; onCompleted follows here and after
            // onSuccess, so it marks the end of the call whichever branch ran.
            override fun handleError(errorCode: Int, errMsg: String?) {
                callback.onFail(errorCode, errMsg)
                callback.onCompleted()
            }

            override fun onNext(t: ComicConfigRespData) {
                callback.onSuccess(t)
                callback.onCompleted()
            }

        })
}
//模糊修复
suspend fun apiImageBlurFix(params: ImageFileRequestData): RespWrapper<TaskResult> {
    // Single.create passes its emitter to subscribeBlurFix, and await suspends until
    // ImageBlurFixObserver emits. A server failure comes back as a RespWrapper holding the code
    // and message rather than being thrown, so callers check the wrapper.
    return Single.create<RespWrapper<TaskResult>> {
        subscribeBlurFix(params, it)
    }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).await()
}

//获取抠图配置
fun getCutoutConfig(type: String?, callback: RequestCallback<CutoutRespData>) {
    // The cutout type is sent as the only map entry, under key "type"; a null type is put into the
    // map as given.
    ApiClient.apiProvider.getCoreApi().cutoutConfig(InfoMap().apply { put("type", type) })
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe(object : ErrorObserver<CutoutRespData>() {
            override fun handleError(errorCode: Int, errMsg: String?) {
                callback.onFail(errorCode, errMsg)
                callback.onCompleted()
            }

            override fun onNext(t: CutoutRespData) {
                callback.onSuccess(t)
                callback.onCompleted()
            }

        })
}

//模糊修复
private fun subscribeBlurFix(
    params: ImageFileRequestData,
    emitter: SingleEmitter<RespWrapper<TaskResult>>
) {
    // Results go to ImageBlurFixObserver, which completes the emitter from apiImageBlurFix with
    // either the data or the wrapped error.
    ApiClient.apiProvider.getCoreApi().imageBlurFix(params)
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe(ImageBlurFixObserver(emitter))
}

//画笔消除
suspend fun apiImageClearBrush(params: ImageRemoveWatermarkRequestData): RespWrapper<TaskResult> {
    return Single.create<RespWrapper<TaskResult>> {
        subscribeClearBrush(params, it)
    }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).await()
}

//漫画风
suspend fun apiImageComic(params: ImageComicRequestData): RespWrapper<TaskResult> {
    return Single.create<RespWrapper<TaskResult>> {
        subscribeImageComic(params, it)
    }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).await()
}

//画笔消除
private fun subscribeClearBrush(
    params: ImageRemoveWatermarkRequestData,
    emitter: SingleEmitter<RespWrapper<TaskResult>>
) {
    // Clear-brush and watermark removal share ImageRemoveWatermarkRequestData but call different
    // endpoints: imageClearBrush here and imageWatermark in subscribeWatermark, each with its own
    // observer.
    ApiClient.apiProvider.getCoreApi().imageClearBrush(params)
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe(ImageClearBrushObserver(emitter))
}

//漫画风
private fun subscribeImageComic(
    params: ImageComicRequestData,
    emitter: SingleEmitter<RespWrapper<TaskResult>>
) {
    ApiClient.apiProvider.getCoreApi().imageComic(params)
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe(ImageComicObserver(emitter))
}

//去水印
private fun subscribeWatermark(
    params: ImageRemoveWatermarkRequestData,
    emitter: SingleEmitter<RespWrapper<TaskResult>>
) {
    ApiClient.apiProvider.getCoreApi().imageWatermark(params)
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe(ImageWatermarkObserver(emitter))
}

//抠图
private fun subscribeCutout(
    params: ImageFileRequestData,
    emitter: SingleEmitter<RespWrapper<TaskResult>>
) {
    ApiClient.apiProvider.getCoreApi().imageCutout(params)
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe(ImageCutoutObserver(emitter))
}

//抠图
suspend fun apiImageCutout(params: ImageFileRequestData): RespWrapper<TaskResult> {
    // Cutout and old-photo repair reuse ImageFileRequestData, the blur-fix request type, and
    // differ only in endpoint and observer.
    return Single.create<RespWrapper<TaskResult>> {
        subscribeCutout(params, it)
    }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).await()
}

//老照片修复
private fun subscribeOldFix(
    params: ImageFileRequestData,
    emitter: SingleEmitter<RespWrapper<TaskResult>>
) {
    ApiClient.apiProvider.getCoreApi().imageOldFix(params)
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe(ImageOldFixObserver(emitter))
}

//老照片修复
suspend fun apiImageOldFix(params: ImageFileRequestData): RespWrapper<TaskResult> {
    return Single.create<RespWrapper<TaskResult>> {
        subscribeOldFix(params, it)
    }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).await()
}

/*
*
* 查询记录
* */
fun queryRecord2(param: RecordTasksRequestData, callback: RequestCallback<RecordTasksData>) {
    //为空时空数据返回
    if (param.taskIds.isNullOrEmpty()) {
        // With no task ids no request is made: onSuccess gets null and onCompleted follows at
        // once, so onSuccess handlers must accept null data.
        callback.onSuccess(null)
        callback.onCompleted()
        return
    }
    // Otherwise the whole RecordTasksData, with all its tasks, is passed to onSuccess;
    // apiQuerySingleTask instead keeps only the first task.
    ApiClient.apiProvider.getCoreApi().queryRecord(param).subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe(object : ErrorObserver<RecordTasksData>() {
            override fun handleError(errorCode: Int, errMsg: String?) {
                callback.onFail(errorCode, errMsg)
                callback.onCompleted()
            }

            override fun onNext(t: RecordTasksData) {
                callback.onSuccess(t)
                callback.onCompleted()
            }

        })
}

//去水印
suspend fun apiImageWatermark(params: ImageRemoveWatermarkRequestData): RespWrapper<TaskResult> {
    return Single.create<RespWrapper<TaskResult>> {
        subscribeWatermark(params, it)
    }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).await()
}

//查询单条结果
suspend fun apiQuerySingleTask(taskId: String?): RespWrapper<RecordTaskItem> {
    // A null or empty id returns RespWrapper(-1, "") without any request. For example, taskId =
    // null yields code -1 at once, while "abc" goes on to the query.
    if (taskId.isNullOrEmpty()) return RespWrapper(-1, "")
    val data = RecordTasksRequestData(arrayListOf(taskId))
    return Single.create<RespWrapper<RecordTaskItem>> {
        // RecordTasksObserver keeps only the first task, so the wrapper's data is null when the
        // server returns no tasks.
        subscribeQueryRecord(data, it)
    }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).await()
}

/*
* 上传文件或图片数据拿到 uploadFile
*
* */
suspend fun uploadFileOrData(param: UploadFileRequestData): RespWrapper<out UploadFileData>? {
    // Returns null, not a wrapper, when neither a file nor bytes are supplied, so callers must
    // treat null as invalid input.
    if (param.file == null && param.fileData == null) return null
    // The File path wins when both are set: with file = f and fileData = bytes, f is uploaded and
    // the bytes are ignored; bytes are used only when file is null.
    return param.file?.let {
        apiUploadFile(param, it, param.mimeType)
    } ?: run {
        // The check above ensures fileData is non-null whenever file is null, which is what this
        // !! relies on.
        apiUploadFile(param, param.fileData!!, param.mimeType)
    }
}

/*
* 查询记录
* */
private fun subscribeQueryRecord(
    param: RecordTasksRequestData,
    emitter: SingleEmitter<RespWrapper<RecordTaskItem>>
) {
    ApiClient.apiProvider.getCoreApi().queryRecord(param).subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe(RecordTasksObserver(emitter))
}

/*
* 同上传结果data包装解析异步适配
* */
private suspend fun apiUploadFile(
    param: UploadFileRequestData,
    file: File,
    mediaType: String
): RespWrapper<out UploadFileData> {
    // File uploads finish through UploadFileWrapObserver, which sets code 200 explicitly on
    // success; the ByteArray overload below uses a different observer.
    return Single.create<RespWrapper<out UploadFileData>> {
        subscribeUploadFile(param, file, mediaType, it)
    }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).await()
}

/*
* 使用bytes 上传
* */
private suspend fun apiUploadFile(
    param: UploadFileRequestData,
    fileData: ByteArray,
    mediaType: String
): RespWrapper<out UploadFileData> {
    // Byte uploads finish through UploadFileRespObserver, whose success wrapper is built from the
    // data alone, so its code is RespWrapper's default rather than an explicit 200.
    return Single.create<RespWrapper<UploadFileData>> {
        subscribeUploadBytes(param, fileData, mediaType, it)
    }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).await()
}


/**
 * Builds a multipart request: type and statisticsType become text parts, null when absent, and the
 * file is sent as part "file" named fileName. toMediaTypeOrNull yields null for an unparseable
 * mimeType, which leaves the part without a content type.
 */
private fun subscribeUploadFile(
    param: UploadFileRequestData,
    file: File,
    mediaType: String,
    emitter: SingleEmitter<RespWrapper<out UploadFileData>>
) {
    ApiClient.apiProvider.getCoreApi().uploadFile(
        param.type?.toRequestBody(),
        param.statisticsType?.toRequestBody(),
        MultipartBody.Part.createFormData(
            "file",
            param.fileName,
            file.asRequestBody(mediaType.toMediaTypeOrNull())
        )
    )
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe(UploadFileWrapObserver(emitter))
}

/**
 * Callback counterpart of subscribeUploadFile with the same multipart body; uploadForUrl uses it
 * for the File path.
 */
private fun uploadFileWithCallback(
    param: UploadFileRequestData,
    file: File,
    mediaType: String,
    callback: RequestCallback<UploadFileData>
) {
    ApiClient.apiProvider.getCoreApi().uploadFile(
        param.type?.toRequestBody(),
        param.statisticsType?.toRequestBody(),
        MultipartBody.Part.createFormData(
            "file",
            param.fileName,
            file.asRequestBody(mediaType.toMediaTypeOrNull())
        )
    )
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe(object : ErrorObserver<UploadFileData>() {
            override fun handleError(errorCode: Int, errMsg: String?) {
                callback.onFail(errorCode, errMsg)
                callback.onCompleted()
            }

            override fun onNext(t: UploadFileData) {
                callback.onSuccess(t)
                callback.onCompleted()
            }

        })
}

/*
* 字节上传
* */
private fun subscribeUploadBytes(
    param: UploadFileRequestData,
    fileData: ByteArray,
    mediaType: String,
    emitter: SingleEmitter<RespWrapper<UploadFileData>>
) {
    // Same multipart layout as subscribeUploadFile, but the body is built from the in-memory bytes
    // instead of being read from a File.
    ApiClient.apiProvider.getCoreApi().uploadFile(
        param.type?.toRequestBody(),
        param.statisticsType?.toRequestBody(),
        MultipartBody.Part.createFormData(
            "file",
            param.fileName,
            fileData.toRequestBody(mediaType.toMediaTypeOrNull())
        )
    )
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe(UploadFileRespObserver(emitter))
}

/**
 * Callback counterpart of subscribeUploadBytes, used by uploadForUrl when only fileData is set.
 */
private fun uploadBytesWithCallback(
    param: UploadFileRequestData,
    fileData: ByteArray,
    mediaType: String,
    callback: RequestCallback<UploadFileData>
) {
    ApiClient.apiProvider.getCoreApi().uploadFile(
        param.type?.toRequestBody(),
        param.statisticsType?.toRequestBody(),
        MultipartBody.Part.createFormData(
            "file",
            param.fileName,
            fileData.toRequestBody(mediaType.toMediaTypeOrNull())
        )
    )
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe(object : ErrorObserver<UploadFileData>() {
            override fun handleError(errorCode: Int, errMsg: String?) {
                callback.onFail(errorCode, errMsg)
                callback.onCompleted()
            }

            override fun onNext(t: UploadFileData) {
                callback.onSuccess(t)
                callback.onCompleted()
            }

        })
}

/**
 * Uploads and reports only the resulting file value through ICallback. An empty string means
 * missing input or a failed upload. A successful response can still give null when the data or its
 * file is null. Error codes are dropped.
 */
fun uploadForUrl(param: UploadFileRequestData, callback: ICallback<String?>) {
    if (param.file == null && param.fileData == null) {
        callback.onResult("")//参数错误
        return
    }
    // As in uploadFileOrData, the File is used when present and the bytes only when file is null.
    param.file?.let {
        uploadFileWithCallback(param, it, param.mimeType, object :
            RequestCallback<UploadFileData> {
            override fun onFail(errorCode: Int, errMsg: String?) {
                // Failure maps to the same empty string as missing input, so the caller cannot
                // tell the two apart.
                callback.onResult("")//上传失败了
            }

            override fun onSuccess(data: UploadFileData?) {
                callback.onResult(data?.file)
            }

        })
    } ?: run {
        uploadBytesWithCallback(param, param.fileData!!, param.mimeType, object :
            RequestCallback<UploadFileData> {
            override fun onFail(errorCode: Int, errMsg: String?) {
                callback.onResult("")//上传失败了
            }

            override fun onSuccess(data: UploadFileData?) {
                callback.onResult(data?.file)
            }

        })
    }
}
