/*
 * Adds a mask to the image request; it is passed in non-null and stored as a nullable property.
 */
package com.zendalor.core.bean

import com.lib.base.annotation.NotProguard

@NotProguard
class ImageRemoveWatermarkRequestData(
        mask: String,

        type: String?,

        file: String?,

        async: Boolean = true
): ImageFileRequestData(
        type, file, async
) {
    var mask: String? = mask
}
