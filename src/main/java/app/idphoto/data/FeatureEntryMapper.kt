/*
 * Builds a FeatureEntryData from a record's group, function and type fields. An entry counts as
 * enabled only when it is non-null and hasType returns true.
 */
package app.idphoto.data

import com.zendalor.core.bean.FeatureEntryData
import com.zendalor.core.dao.RecordEntity

/**
 * RecordEntity 扩展函数
 * 用于将 RecordEntity 转换为 FeatureEntryData
 */
fun RecordEntity.toFeatureEntryData(): FeatureEntryData {
    val featureEntryData = FeatureEntryData(groupType, groupName, funcName, type, statisticsType);
    return featureEntryData;
}

/**
 * FeatureEntryData 扩展函数
 * 用于判断是否可用
 */
fun FeatureEntryData?.isEnabled(): Boolean {
    return this?.hasType() ?: false;
}
