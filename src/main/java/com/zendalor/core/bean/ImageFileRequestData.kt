/*
 * A base image request with a type, a file and async defaulting to true.
 */
package com.zendalor.core.bean

import com.lib.base.annotation.NotProguard

@NotProguard
open class ImageFileRequestData(
        var type: String?,

        var file: String?,

        var async: Boolean = true
)
