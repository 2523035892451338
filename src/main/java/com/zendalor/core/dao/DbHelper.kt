/*
 * Keeps one process-wide Room database. init builds it, getRecordDao hands out its DAO, and close
 * releases it. Before init or after close, getRecordDao returns null, so callers skip their work.
 */
package com.zendalor.core.dao

import android.content.Context
import androidx.room.Room
import java.io.IOException

class DbHelper {
    var database: AppDatabase? = null

    fun init(context: Context) {
        // Room rejects queries on the main thread unless this is allowed, and the RecordOps
        // helpers call the DAO synchronously.
        database = Room.databaseBuilder(
            context.applicationContext, AppDatabase::class.java, DaoConst.DB_NAME
        ).allowMainThreadQueries().build()
    }

    @Throws(IOException::class)
    fun close() {
        database?.let {
            it.close()
            database = null
        }
    }

    fun getRecordDao(): RecordDao? {
        return database?.recordDao
    }

    companion object {

        val instance: DbHelper
            get() = lazyInstance.value

        private val lazyInstance: Lazy<DbHelper> = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DbHelper()
        }
    }
}
