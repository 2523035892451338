/*
 * One row of the records table, which can also be passed between Android components as a
 * Parcelable. srcPath and resPath hold JSON string lists written by RecordOps, while dataPath
 * holds a plain string. The parcel constructor must read fields in exactly the order writeToParcel
 * writes them. Nullable Int and Long fields go through writeValue and readValue so null survives
 * the round trip.
 */
package com.zendalor.core.dao

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.util2.sizeOrZero
import com.zendalor.constants.RecordProgress

@Entity(tableName = DaoConst.TABLE_NAME_RECORDS)
class RecordEntity : Parcelable {
    /**
     * An id of 0 lets Room generate the key on insert, and RecordOps.add stores the returned id
     * back here.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    var title: String? = null

    var type: String? = null

    var funcName: String? = null

    var groupType: String? = null

    var groupName: String? = null

    var statisticsType: String? = null

    /**
     * Serialized list of source paths as produced by stringListToJson, not a single path.
     */
    var srcPath: String? = null

    var resPath: String? = null

    var dataPath: String? = null

    /**
     * RecordOps sets this to 3 whenever setPathList or setResPath attaches a path.
     */
    var progress: Int? = 0

    var taskId: String? = null

    var createTime: Long? = 0L

    var updateTime: Long? = 0L

    constructor()

    constructor(
        id: Long,
        title: String?,
        type: String?,
        funcName: String?,
        groupType: String?,
        groupName: String?,
        statisticsType: String?,
        srcPath: String?,
        resPath: String?,
        dataPath: String?,
        @RecordProgress progress: Int?,
        taskId: String?,
        createTime: Long?,
        updateTime: Long?,
    ) {
        this.id = id
        this.title = title
        this.type = type
        this.funcName = funcName
        this.groupType = groupType
        this.groupName = groupName
        this.statisticsType = statisticsType
        this.srcPath = srcPath
        this.resPath = resPath
        this.dataPath = dataPath
        this.progress = progress
        this.taskId = taskId
        this.createTime = createTime
        this.updateTime = updateTime
    }

    /**
     * The reads mirror writeToParcel one to one. A value that is not of the expected type becomes
     * null through the safe cast.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readValue(Long::class.java.classLoader) as? Long,
    ) {
    }

    /**
     * Parses resPath on every access. A null or empty resPath gives an empty list and so 0. A list
     * holding two paths gives 2.
     */
    val resCount: Int
        get() {
            return sizeOrZero(jsonToStringList(this.resPath))
        }

    /**
     * This order defines the parcel layout. Any new field must be added at the same position here
     * and in the parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeString(type)
        parcel.writeString(funcName)
        parcel.writeString(groupType)
        parcel.writeString(groupName)
        parcel.writeString(statisticsType)
        parcel.writeString(srcPath)
        parcel.writeString(resPath)
        parcel.writeString(dataPath)
        parcel.writeValue(progress)
        parcel.writeString(taskId)
        parcel.writeValue(createTime)
        parcel.writeValue(updateTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static field that Android's Parcelable
     * machinery looks up.
     */
    companion object CREATOR : Parcelable.Creator<RecordEntity> {
        override fun createFromParcel(parcel: Parcel): RecordEntity {
            return RecordEntity(parcel)
        }

        override fun newArray(size: Int): Array<RecordEntity?> {
            return arrayOfNulls(size)
        }
    }
}
