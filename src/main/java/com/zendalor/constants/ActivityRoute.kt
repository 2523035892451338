/*
 * Display names and route paths for the app's screens, kept side by side.
 */
package com.zendalor.constants

interface ActivityRoute {

    companion object {
        // Activity
        const val NAME_MAIN = "主页"
        const val NAME_CAMERA = "相机页面"
        const val NAME_CAMERA_ID_PHOTO = "证件照相机页面"
        const val NAME_FEATURE_DEMO = "功能演示页面"
        const val NAME_IMAGE_COMPRESS = "图片压缩页面"
        const val NAME_IMAGE_CONVERT = "图片转换页面"
        const val NAME_IMAGE_PICK = "图片选择页面"
        const val NAME_SUB_FEATURES = "二级功能页面"

        /**
         * Each PATH_ constant pairs with the NAME_ constant of the same suffix. All paths share
         * the /ar/activity/ prefix, and the ID-photo camera path nests under the camera path.
         */
        const val PATH_MAIN = "/ar/activity/main"
        const val PATH_CAMERA = "/ar/activity/camera"
        const val PATH_CAMERA_ID_PHOTO = "/ar/activity/camera/idphoto"
        const val PATH_FEATURE_DEMO = "/ar/activity/featuredemo"
        const val PATH_IMAGE_COMPRESS = "/ar/activity/imagecompress"
        const val PATH_IMAGE_CONVERT = "/ar/activity/imageconvert"
        const val PATH_IMAGE_PICK = "/ar/activity/imagepick"
        const val PATH_SUB_FEATURES = "/ar/activity/subfeatures"
    }
}
