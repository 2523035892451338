/*
 * Room DAO for the records table. Inserts and updates replace on key conflict, and reads sort
 * newest createTime first.
 */
package com.zendalor.core.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface RecordDao {
    /**
     * Returns the row id. An entity with a nonzero id that already exists overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun add(data: RecordEntity): Long

    /**
     * Lists at most 200 rows, so older records stay stored but are never returned here.
     */
    @Query("SELECT * FROM records ORDER BY createTime DESC LIMIT 200")
    fun queryAll(): MutableList<RecordEntity>?

    @Query("SELECT * FROM records WHERE id=:id ORDER BY createTime DESC LIMIT 1")
    fun queryById(id: Long): RecordEntity?

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(data: RecordEntity)

    @Delete
    fun delete(data: RecordEntity)

    @Delete
    fun deleteItems(data: List<RecordEntity>)

    /**
     * Deletes every row whose groupName is in the list. An empty list removes nothing.
     */
    @Query("DELETE FROM records WHERE groupName IN (:groupNames)")
    fun deleteByGroupNames(groupNames: List<String>)
}
