package com.zendalor.core.bean

import com.lib.base.annotation.NotProguard

/**
 * The uploaded file's URL.
 */
@NotProguard
data class UploadFileData(
    var file: String? = null,
)
