/*
 * Carries the parameters that open one feature entry: six nullable strings that move between
 * Android components as a Parcelable and convert into a RecordEntity, an InfoMap of parameters or
 * a flat string map. Reading from and writing to a Parcel share one fixed field order, and
 * equality and hashing use all six fields.
 */
package com.zendalor.core.bean

import android.os.Parcel
import android.os.Parcelable
import com.zendalor.core.dao.RecordEntity
import com.zendalor.core.dao.buildFileName
import json.InfoMap

/**
 * 入口参数
 *
 */
data class FeatureEntryData(
        var groupType: String? = "",//分组
        var groupName: String? = "",//分组名字
        var featureName: String? = "",//功能名
        var type: String? = "",//功能类型
        var statisticsType: String? = "",//统计分类
        var tabType: String? = ""//页面展示底部跳转Tab的类型
) : Parcelable {

    /**
     * Reads the six strings in exactly the order writeToParcel writes them, so changing either
     * order would swap field values.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    )
    /**
     * 是否有功能类型
     */
    fun hasType() = !type.isNullOrEmpty()

    /**
     * 转成记录对象
     * @param newTitle 是否新生成标题
     */
    fun toRecordEntity(newTitle: Boolean = false): RecordEntity {
        // Only five fields are copied, and tabType is left out.
        return RecordEntity().also {
                it.funcName = featureName
                it.type = type
                it.groupType = groupType
                it.groupName = groupName
                it.statisticsType = statisticsType
        }.apply {
            // The title keeps RecordEntity's default unless newTitle is true; in that case it is
            // built from featureName.
            if (newTitle) {
                title = featureName.buildFileName()
            }
        }
    }

    /**
     * 转成参数对象
     */
    fun toParams(): InfoMap {
        // Keys match the property names, and values go in without replacing nulls, unlike toMap.
        return InfoMap().apply {
            put("groupType", groupType)

            put("groupName", groupName)

            put("featureName", featureName)

            put("type", type)

            put("statisticsType", statisticsType)

            put("tabType", tabType)
        }
    }

    /**
     * 转成标示map
     */
    fun toMap(): MutableMap<String, String> {
        // Nulls become empty strings so that every key is present, and every key except tabType
        // carries a key_ prefix.
        return HashMap<String, String>().apply {
            this["key_group"] = groupType ?: ""
            this["key_group_name"] = groupName ?: ""
            this["key_feature_name"] = featureName ?: ""
            this["key_type"] = type ?: ""
            this["key_statistics_type"] = statisticsType ?: ""
            this["tabType"] = tabType ?: ""
        }
    }

    /**
     * The field order must stay aligned with the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(groupType)
        parcel.writeString(groupName)
        parcel.writeString(featureName)
        parcel.writeString(type)
        parcel.writeString(statisticsType)
        parcel.writeString(tabType)
    }

    /**
     * Zero because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FeatureEntryData) return false

        if (groupType != other.groupType) return false
        if (groupName != other.groupName) return false
        if (featureName != other.featureName) return false
        if (type != other.type) return false
        if (statisticsType != other.statisticsType) return false
        if (tabType != other.tabType) return false

        return true
    }

    override fun hashCode(): Int {
        // Kotlin's hashCode on a null String yields 0, so a null field adds nothing at its step,
        // and each step multiplies the result by 31 before adding the next field.
        var result = groupType.hashCode()
        result = 31 * result + groupName.hashCode()
        result = 31 * result + featureName.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + statisticsType.hashCode()
        result = 31 * result + tabType.hashCode()
        return result
    }

    override fun toString(): String {
        return "FeatureEntryData(groupType=$groupType, groupName=$groupName, featureName=$featureName, type=$type, statisticsType=$statisticsType, tabType=$tabType)"
    }


    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field Android uses to rebuild
     * instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<FeatureEntryData> {
        override fun createFromParcel(parcel: Parcel): FeatureEntryData {
            return FeatureEntryData(parcel)
        }

        override fun newArray(size: Int): Array<FeatureEntryData?> {
            return arrayOfNulls(size)
        }
    }


}
