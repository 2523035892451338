/*
 * Integer request codes for activity results, one per image-pick flow.
 */
package com.zendalor.constants

interface ActivityCode {

    companion object {
        //选取图片回调
        const val REQ_CODE_IMAGE_PICK = 1

        const val REQ_CODE_IMAGE_PICK_CUSTOM = 2
    }
}
