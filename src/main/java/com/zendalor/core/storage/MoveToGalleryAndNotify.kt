/*
 * Moves a file into the gallery and reports whether that worked, scanning the resulting Uri only
 * on success.
 */
package com.zendalor.core.storage

import androidx.fragment.app.FragmentActivity

suspend fun MStorage.moveToGalleryAndNotifyStatic(
    filePath: String,
    activity: FragmentActivity
): Boolean {

    val uri = MStorage.moveToGalleryStatic(filePath)
    val success = uri != null

    uri?.let {
        MStorage.scanMediaFile(activity, it)
    }

    return success
}
