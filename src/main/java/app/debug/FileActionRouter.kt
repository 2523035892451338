package app.debug

import ad.ActivityLauncher
import androidx.fragment.app.FragmentActivity
import com.zendalor.core.dao.RecordEntity

/**
 * 记录操作委托器
 *
 * ## 功能
 * 根据文件类型跳转到对应的结果页
 *
 * ## 支持的类型
 * - IMAGE_CERT：证件照结果页
 * - IMAGE_CLEAR、IMAGE_REMOVE、IMAGE_FIX：图片结果页
 * - 其他：图片详情页
 */
class FileActionRouter {

    companion object {

        /**
         * 打开记录结果页
         *
         * @param activity Activity 实例
         * @param entity   记录实体
         * @param data2    关联数据
         */
        fun openEntity(activity: FragmentActivity, entity: RecordEntity, data2: String?) {
            // Type strings are matched exactly and case-sensitively. Any type not listed,
            // including a newly added one, falls through to the details page, so a new result page
            // needs its own branch here.
            when (entity.type) {
                // 证件照结果页
                "IMAGE_CERT" -> ActivityLauncher.openIdPhotoResultFromRecord(entity, data2)

                // 图片结果页
                "IMAGE_CLEAR" -> ActivityLauncher.openImageResultFromRecord(entity, data2)
                "IMAGE_REMOVE" -> ActivityLauncher.openImageResultFromRecord(entity, data2)
                "IMAGE_FIX" -> ActivityLauncher.openImageResultFromRecord(entity, data2)

                // 默认：图片详情页
                else -> ActivityLauncher.openImageDetails(entity, data2)
            }
        }

        /**
         * 记录操作分发（当前不做任何处理）
         *
         * @param entity   记录实体
         * @param data2    关联数据
         */
        fun onEntityAction(entity: RecordEntity, data2: String?) {
        }
    }
}
