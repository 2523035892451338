/*
 * Room database over the records table at schema version 1, exposing its DAO.
 */
package com.zendalor.core.dao

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [RecordEntity::class], version = 1)
abstract class AppDatabase : RoomDatabase() {
    abstract val recordDao: RecordDao
}
