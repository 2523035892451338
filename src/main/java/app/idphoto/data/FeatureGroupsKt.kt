/*
 * Builds display groups from a flat feature list: groupByCategory buckets features by category in
 * first-seen order, while groupByStyle puts style 1 features in one group and splits style 2
 * features into runs of consecutive categories.
 */
package app.idphoto.data

import android.text.TextUtils
import com.zendalor.core.bean.FeaturesInfoEntity

/**
 * 按 category 分组，category 为空的归入空字符串分组，分组顺序与 category 首次出现的顺序一致。
 *
 * 这里的分类是平铺型的，只有一级分类
 */
internal fun List<FeaturesInfoEntity>.groupByCategory(
    useRes: Boolean,
): List<FeatureGroupData> {
    // This list keeps the first-seen order, which the HashMap alone would lose: categories A,
    // null, A, B give groups A(2), empty(1), B(1).
    val categories = ArrayList<String>()
    val map = HashMap<String, MutableList<FeaturesInfoEntity>>()
    for (feature in this) {
        val key = if (TextUtils.isEmpty(feature.category)) "" else feature.category
        if (!categories.contains(key)) {
            categories.add(key)
        }

        val list = map[key] ?: ArrayList()
        list.add(feature)
        map[key] = list
    }

    return categories.map { FeatureGroupData(it, useRes = useRes, features = map[it]) }
}

/**
 * style 为 1 的全部放在同一个分组里，style 为 2 的按连续相同的 category 分组，其余的忽略。
 *
 * 这里的分类是两级型的，style 为 1 的平铺，style 为 2 的需要按二级分类分组。
 */
internal fun List<FeaturesInfoEntity>.groupByStyle(
    useRes: Boolean,
): List<FeatureGroupData> {
    val commonFeatures = ArrayList<FeaturesInfoEntity>()
    val extendFeatures = ArrayList<FeaturesInfoEntity>()

    for (feature in this) {
        when (feature.style) {
            1 -> commonFeatures.add(feature)
            2 -> extendFeatures.add(feature)
        }
    }
    val result = ArrayList<FeatureGroupData>()
    if (commonFeatures.isNotEmpty()) {
        // The single style 1 group is named after the first style 1 feature's category.
        result.add(FeatureGroupData(commonFeatures[0].category, 3, useRes, commonFeatures))
    }
    if (extendFeatures.isNotEmpty()) {
        var category = ""
        var group: FeatureGroupData? = null
        // 这里需要做下分组
        for ((index, feature) in extendFeatures.withIndex()) {
            // A new group starts only when a different non-empty category appears, so A, A, B, A
            // yields three groups, and empty-category features join the current group.
            if (!feature.category.isNullOrEmpty() && feature.category != category) {
                if (group != null) {
                    result.add(group)
                }
                category = feature.category
                group = FeatureGroupData(category, 7, useRes)
            }
            group?.features?.add(feature)
            // The loop adds a group only when the next one starts, so the last group is flushed at
            // the final element.
            if (group != null && index == (extendFeatures.size - 1) && !result.contains(group)) {
                result.add(group)
            }
        }

    }
    return result
}
