/*
 * Shared string keys for values passed between parts of the app. Writer and reader must use the
 * identical constant.
 */
package com.zendalor.constants

// 统一的key
interface PropertyKey {

    companion object {
        /**
         * The constant is named pick_what, but its value is key_pick_type.
         */
        const val KEY_PICK_WHAT = "key_pick_type"
        const val KEY_FEATURE_NAME = "key_feature_name"
        const val KEY_TYPE = "key_type"


        const val KEY_MAX = "key_max"

        const val KEY_STATISTICS_TYPE = "key_statistics_type"
        const val KEY_MODEL = "key_model"
        const val KEY_UNIT = "key_unit"


        /**
         * From here on, most values are bare camelCase words rather than key_-prefixed. KEY_CMD's
         * value is just cmd.
         */
        const val KEY_CMD = "cmd"//表示调用命令

        //分类Id
        const val KEY_GROUP_TYPE = "key_group"

        //分类名
        const val KEY_GROUP_NAME = "key_group_name"
        const val KEY_CHECK_VIP = "key_check_vip"

        const val TAB_TYPE = "tabType"

        const val IMAGES = "images"

        const val FEATURES = "features"
        const val EXTRAS = "extras"

        //page对应的类型
        const val TYPE = "type"
        const val AUDIO_PATH = "audioPath"

        const val RESULT_ID = "resultId"

        // 图片路径
        const val IMAGE_PATH = "imagePath"

        // 失败的图片列表
        const val FAILED_IMAGES = "failedImages"

        // 图片格式
        const val SRC_EXT = "srcExt"


        const val ACTIVE_TIME = "activeTime"
        const val LAUNCH_COUNT = "launchCount"

        //通用的model数据
        const val FEATURE_NAME = "featureName"
        const val GROUP_NAME = "groupName"
        const val GROUP_TYPE = "groupType"

        //featureData
        const val FEATURE_DATA = "featureData"

        //来源Home的type
        const val FROM_S_TYPE = "fromSType"

        const val PAGE_FROM = "pageFrom"

        //页面tag
        const val PAGE_TAG = "pageTag"

        //页面需要返回的数据
        const val NEED_RESULT = "needResult"

        //模式，比如证件照的颜色模型
        const val MODE = "mode"

        // 中心历史列表的未使用文件
        const val NOT_USED = "notUsed"
        const val USE_RES = "useRes"

        // 中心历史列表的media类型
        const val MEDIA_TYPE = "mediaType"

        // 主页统计使用类型
        const val STATISTICS_TYPE = "statisticsType"

        //在列表中的位置
        const val POSITION = "position"
    }
}
