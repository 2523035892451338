/*
 * Inserts a file into the gallery, passing its MIME type, the app's file authority and the image
 * width and height read from the file.
 */
package com.zendalor.core.storage

import android.net.Uri
import config.AppConfig
import app.util.AppContext
import com.lib.base.util.FileUtils
import com.lib.imageprocessor.ImageMagick

suspend fun MStorage.moveToGalleryStatic(filePath: String): Uri? {
    val imageSize = ImageMagick.getImageSize(filePath)

    return FileUtils.insertToGallery(
        AppContext.context(),
        filePath,
        MStorage.getMimeType(filePath),
        AppConfig.fileAuthority,
        imageSize.first,
        imageSize.second
    )
}
