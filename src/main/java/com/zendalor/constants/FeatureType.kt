/*
 * String identifiers for features, held in the companion of an annotation class. Each constant's
 * value equals its own name.
 */
package com.zendalor.constants

/**
 * As an annotation, it can be applied to parameters or properties that carry one of these strings.
 */
annotation class FeatureType {
    companion object {
        const val IMAGE_COMPRESS = "IMAGE_COMPRESS"

        const val IMAGE_FIX = "IMAGE_FIX"

        const val IMAGE_HUMAN = "IMAGE_HUMAN"

        const val IMAGE_CLEAR = "IMAGE_CLEAR"


        /**
         * 智能抠图
         */
        const val IMAGE_OBJECT = "IMAGE_OBJECT"

        /**
         * 智能去水印
         */
        const val IMAGE_REMOVE = "IMAGE_REMOVE"

        /**
         * 图片水印
         */
        const val IMAGE_WATERMARK = "IMAGE_WATERMARK"


        /**
         * 漫画头像
         */
        const val IMAGE_COMIC = "IMAGE_COMIC"

        /**
         * 证件照
         */
        const val IMAGE_CERT = "IMAGE_CERT"


        //图片转换
        const val IMAGE_FORMAT = "IMAGE_FORMAT"

        /**
         * 尺寸修改
         */
        const val IMAGE_SIZE = "IMAGE_SIZE"

        /**
         * MORE is the only value here without the IMAGE_ prefix.
         */
        const val MORE = "MORE"
    }
}
