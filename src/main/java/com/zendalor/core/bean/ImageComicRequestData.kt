/*
 * An image file request that adds a numeric style to the inherited fields.
 */
package com.zendalor.core.bean

import com.lib.base.annotation.NotProguard

@NotProguard
class ImageComicRequestData(
        var style: Long,

        type: String?,

        file: String?,

        async: Boolean = true
):ImageFileRequestData(
        type, file, async
)
