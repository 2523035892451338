package com.zendalor.core.bean

import com.lib.base.annotation.NotProguard
import java.io.File

/**
 * An upload to /app/upload/index: the file, or else the bytes, sent under fileName with mimeType,
 * with the feature's type and statistics type as text parts.
 */
@NotProguard
class UploadFileRequestData(
    var type: String?,
    var statisticsType: String?,
    var fileName: String?,
    filePath: String? = null,
    var file: File? = null,
    byteArray: ByteArray? = null,
    mediaType: String = "image/*",
) {
    var fileData: ByteArray? = byteArray

    var mimeType: String = mediaType

    constructor(
        typeAlias: String?,
        statisticsAlias: String?,
        filePath: String?,
        localFile: File?,
        mimeType: String,
    ) : this(typeAlias, statisticsAlias, filePath, filePath, localFile, null, mimeType)
}
