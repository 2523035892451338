/*
 * Top-level helpers that build, insert, query, rename, repoint and delete RecordEntity rows
 * through the DbHelper singleton. Path lists are stored as JSON strings. add, update and the set
 * helpers return silently for PROTECTED_RECORD_TYPES, while delete and deleteList do not check the
 * type. Each DAO call is skipped when DbHelper has no open database, so nothing persists before
 * DbHelper.init. create, createWithPathList and setPath all funnel into setPathList, which inserts
 * the entity.
 */
package com.zendalor.core.dao

import app.util.DateUtils
import app.util.FileTypes
import app.util.JsonUtils
import app.util2.getOrNull
import com.zendalor.constants.RecordProgress
import com.zendalor.core.bean.FeatureEntryData
import com.lib.base.util.FileUtils

// Records of these types are never written to or changed in the database
@JvmField
val PROTECTED_RECORD_TYPES = arrayOf("IMAGE_WATERMARK", "IMAGE_COMIC", "IMAGE_HUMAN", "IMAGE_OBJECT", "IMAGE_REMOVE")

/**
 * Null or empty input gives an empty string rather than an empty JSON array. jsonToStringList
 * reads either back as an empty list.
 */
fun stringListToJson(list: List<String>?): String {
    if (list.isNullOrEmpty()) {
        return ""
    }
    return JsonUtils.convert2Json(list)
}

fun stringArrayToJson(list: Array<String>?): String {
    if (list.isNullOrEmpty()) {
        return ""
    }
    return JsonUtils.convert2Json(list)
}

/**
 * Null or empty text short-circuits to a new mutable empty list without calling the parser.
 */
fun jsonToStringList(s: String?): List<String> {
    if (s.isNullOrEmpty()) {
        return ArrayList()
    }
    return JsonUtils.convertListFromJson(s, String::class.java)
}

/**
 * Appends the current time, formatted as yyyyMMdd_HHmmss, to the name. A null name yields only the
 * timestamp, and two titles made in the same second are equal.
 */
fun createDefaultTitle(featureName: String?): String {
    return (featureName ?: "") + DateUtils.format(System.currentTimeMillis(), "yyyyMMdd_HHmmss")
}

fun String?.buildFileName(): String = createDefaultTitle(this)

/**
 * Without JvmName, this and the String? extension would both compile to the same static
 * buildFileName(String) method.
 */
@JvmName("buildFileNameOf")
fun buildFileName(featureName: String?): String = createDefaultTitle(featureName)

fun create(
    feature: FeatureEntryData,
    srcPath: String?,
    resPath: String?,
): RecordEntity {
    // A null or empty path becomes no list, so setPathList leaves that field as toRecordEntity set
    // it.
    val srcList = if (srcPath.isNullOrEmpty()) null else listOf(srcPath)
    val resList = if (resPath.isNullOrEmpty()) null else listOf(resPath)
    return createWithPathList(feature, srcList, resList)
}

fun createWithPathList(
    feature: FeatureEntryData,
    srcPathList: List<String>?,
    resPathList: List<String>?,
): RecordEntity {
    val entity = feature.toRecordEntity(newTitle = true)
    // setPathList inserts the entity. The returned entity therefore already carries its new id,
    // unless its type is protected or no database is open.
    setPathList(entity, srcPathList, resPathList)
    return entity
}

fun add(entity: RecordEntity) {
    if (PROTECTED_RECORD_TYPES.contains(entity.type)) {
        return
    }
    val dao = DbHelper.instance.getRecordDao() ?: return
    // Both timestamps come from one clock read, so a new row starts with createTime equal to
    // updateTime.
    entity.createTime = System.currentTimeMillis()
    entity.updateTime = entity.createTime
    // Writing the id back lets later update and delete calls, which match on primary key, find
    // this row.
    entity.id = dao.add(entity)
}

fun query(id: Long): RecordEntity? {
    // Negative ids never reach the database. Otherwise the result is null when no row has that id.
    if (id < 0) {
        return null
    }
    val dao = DbHelper.instance.getRecordDao() ?: return null
    return dao.queryById(id)
}

fun update(entity: RecordEntity) {
    if (PROTECTED_RECORD_TYPES.contains(entity.type)) {
        return
    }
    val dao = DbHelper.instance.getRecordDao() ?: return
    // Only updateTime moves, and createTime keeps its insert value.
    entity.updateTime = System.currentTimeMillis()
    return dao.update(entity)
}

/**
 * Removes only the row, matched by primary key. Files named in its paths are left on disk.
 */
fun delete(entity: RecordEntity) {
    val dao = DbHelper.instance.getRecordDao() ?: return
    dao.delete(entity)
}

fun deleteList(list: List<RecordEntity>) {
    val dao = DbHelper.instance.getRecordDao() ?: return
    dao.deleteItems(list)
}

/**
 * The title is always saved. The first result file is renamed if FileTypes.matches accepts it;
 * otherwise the first source file is tried. Only entry 0 is renamed, and the remaining entries
 * keep their order.
 */
fun rename(dbRecord: RecordEntity?, newName: String) {
    if (dbRecord == null) {
        return
    }
    dbRecord.title = newName
    val resPathList = jsonToStringList(dbRecord.resPath)
    val firstResPath = getOrNull(resPathList, 0)
    if (FileTypes.matches(firstResPath)) {
        val resFilePath = FileUtils.rename(firstResPath, newName)
        // If FileUtils.rename returns null, listOfNotNull drops it. A list of three paths then
        // shrinks to the two untouched ones.
        dbRecord.resPath = stringListToJson(listOfNotNull(resFilePath) + resPathList.drop(1))
        update(dbRecord)
        return
    }
    val srcPathList = jsonToStringList(dbRecord.srcPath)
    val firstSrcPath = getOrNull(srcPathList, 0)
    if (FileTypes.matches(firstSrcPath)) {
        val srcFilePath = FileUtils.rename(firstSrcPath, newName)
        dbRecord.srcPath = stringListToJson(listOfNotNull(srcFilePath) + srcPathList.drop(1))
        update(dbRecord)
        return
    }
    // Neither first path matched, so only the title and updateTime change.
    update(dbRecord)
}

fun setPath(
    entity: RecordEntity,
    srcPath: String?,
    resPath: String?,
) {
    val srcPathList = if (srcPath.isNullOrEmpty()) null else listOf(srcPath)
    val resPathList = if (resPath.isNullOrEmpty()) null else listOf(resPath)
    setPathList(entity, srcPathList, resPathList)
}

fun setPathList(
    entity: RecordEntity,
    srcPathList: List<String>?,
    resPathList: List<String>?,
) {
    if (PROTECTED_RECORD_TYPES.contains(entity.type)) {
        return
    }
    if (!srcPathList.isNullOrEmpty()) {
        entity.srcPath = stringListToJson(srcPathList)
    }
    if (!resPathList.isNullOrEmpty()) {
        entity.resPath = stringListToJson(resPathList)
    }
    // Progress becomes 3 even when both lists were null or empty.
    entity.progress = 3
    // This inserts rather than updates. add resets createTime, and the REPLACE strategy overwrites
    // a row that already has this id.
    add(entity)
}

fun setResPath(dbRecord: RecordEntity?, resPath: String?) {
    if (dbRecord == null) {
        return
    }
    if (PROTECTED_RECORD_TYPES.contains(dbRecord.type)) {
        return
    }
    // A null or empty resPath keeps the stored value, its file and progress, but update still
    // runs. A new path that differs deletes the stored file.
    if (!resPath.isNullOrEmpty()) {
        if (dbRecord.resPath != resPath) {
            FileUtils.delete(dbRecord.resPath)
        }
        dbRecord.resPath = stringListToJson(listOf(resPath))
        dbRecord.progress = 3
    }
    update(dbRecord)
}

fun setSrcPath(
    dbRecord: RecordEntity?,
    srcPath: String?,
    clearOldCacheBySrcPathChange: Boolean = true
) {
    if (dbRecord == null) {
        return
    }
    if (PROTECTED_RECORD_TYPES.contains(dbRecord.type)) {
        return
    }
    if (!srcPath.isNullOrEmpty()) {
        // When clearOldCacheBySrcPathChange is false, the old source file stays on disk while the
        // record points at the new path.
        if (clearOldCacheBySrcPathChange && dbRecord.srcPath != srcPath) {
            FileUtils.delete(dbRecord.srcPath)
        }
        dbRecord.srcPath = stringListToJson(listOf(srcPath))
    }
    // For a null or empty srcPath this only refreshes updateTime.
    update(dbRecord)
}

fun setSrcPathAlsoProgress(
    dbRecord: RecordEntity?,
    srcPath: String?,
    @RecordProgress progress: Int,
    clearOldCacheBySrcPathChange: Boolean = true
) {
    if (dbRecord == null) {
        return
    }
    if (PROTECTED_RECORD_TYPES.contains(dbRecord.type)) {
        return
    }
    if (!srcPath.isNullOrEmpty()) {
        if (clearOldCacheBySrcPathChange && dbRecord.srcPath != srcPath) {
            FileUtils.delete(dbRecord.srcPath)
        }
        dbRecord.srcPath = stringListToJson(listOf(srcPath))
        // Progress changes only together with a non-empty srcPath, so an empty srcPath leaves
        // progress as it was.
        dbRecord.progress = progress
    }
    update(dbRecord)
}

fun setDataPath(dbRecord: RecordEntity?, dataPath: String?) {
    if (dbRecord == null) {
        return
    }
    if (PROTECTED_RECORD_TYPES.contains(dbRecord.type)) {
        return
    }
    if (!dataPath.isNullOrEmpty()) {
        if (dbRecord.dataPath != dataPath) {
            FileUtils.delete(dbRecord.dataPath)
        }
        // Unlike srcPath and resPath, dataPath is stored as the raw string, not wrapped in a JSON
        // list.
        dbRecord.dataPath = dataPath
    }
    update(dbRecord)
}
