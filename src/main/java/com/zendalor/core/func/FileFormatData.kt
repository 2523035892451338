/*
 * Holds one source-to-target file format pairing: the source extensions and name, the target
 * extension and name, an icon resource id for each side, and a pick type. It implements Parcelable
 * so it can travel through Android parcels. The parcel constructor reads fields in exactly the
 * order writeToParcel writes them. equals, hashCode and toString are overridden so the srcExts
 * array is compared, hashed and printed by content rather than by reference.
 */
package com.zendalor.core.func

import android.os.Parcel
import android.os.Parcelable
import com.lib.base.annotation.NotProguard

/**
 * @Description // 文件格式数据，对应一个file+一个去往file
 */
@NotProguard
data class FileFormatData(
    var srcExts: Array<String>? = null, // 来源文件格式后缀
    var srcFormatName: String? = "", // 来源文件格式名称
    var tarExt: String? = "", // 转换后文件后缀
    var tarFormatName: String? = "", // 转换后文件格式名称
    var srcIconResId: Int = 0, // 图标
    var tarIconResId: Int = 0, // 目标文件图标
    var pickType: String? = null,
) : Parcelable {
    /**
     * Reads must follow writeToParcel's order field by field; swapping any pair on either side
     * shifts every later value into the wrong property.
     */
    constructor(parcel: Parcel) : this(
        parcel.createStringArray(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringArray(srcExts)
        parcel.writeString(srcFormatName)
        parcel.writeString(tarExt)
        parcel.writeString(tarFormatName)
        parcel.writeInt(srcIconResId)
        parcel.writeInt(tarIconResId)
        parcel.writeString(pickType)
    }

    override fun describeContents(): Int {
        return 0
    }

    // 数组按内容比较
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass rather than using an is-check means a subclass instance is never
        // equal to a plain FileFormatData.
        if (javaClass != other?.javaClass) return false

        other as FileFormatData

        val srcExts = this.srcExts
        // Two null arrays count as equal, while one null and one non-null array do not; non-null
        // arrays match only when their elements match in order.
        if (srcExts != null) {
            if (other.srcExts == null) return false
            if (!srcExts.contentEquals(other.srcExts)) return false
        } else if (other.srcExts != null) return false
        if (srcFormatName != other.srcFormatName) return false
        if (tarExt != other.tarExt) return false
        if (tarFormatName != other.tarFormatName) return false
        if (srcIconResId != other.srcIconResId) return false
        if (tarIconResId != other.tarIconResId) return false
        return pickType == other.pickType
    }

    override fun hashCode(): Int {
        // contentHashCode keeps hashCode consistent with the content-based equals; two instances
        // each built with arrayOf("doc") and otherwise equal fields hash alike.
        var result = srcExts?.contentHashCode() ?: 0
        result = 31 * result + (srcFormatName?.hashCode() ?: 0)
        result = 31 * result + (tarExt?.hashCode() ?: 0)
        result = 31 * result + (tarFormatName?.hashCode() ?: 0)
        result = 31 * result + srcIconResId
        result = 31 * result + tarIconResId
        result = 31 * result + (pickType?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "FileFormatData(srcExts=${srcExts?.contentToString()}, srcFormatName=$srcFormatName, tarExt=$tarExt, tarFormatName=$tarFormatName, srcIconResId=$srcIconResId, tarIconResId=$tarIconResId, pickType=$pickType)"
    }

    /**
     * The companion is named CREATOR because the Parcelable mechanism looks up a static field of
     * that name to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<FileFormatData> {
        override fun createFromParcel(parcel: Parcel): FileFormatData {
            return FileFormatData(parcel)
        }

        override fun newArray(size: Int): Array<FileFormatData?> {
            return arrayOfNulls(size)
        }
    }
}
