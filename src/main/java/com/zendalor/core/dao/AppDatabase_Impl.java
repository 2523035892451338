/*
 * Implements the Room database for a single table, records, including schema creation, validation,
 * invalidation tracking and a lazily built record DAO. createOpenHelper() hands Room a
 * RoomOpenHelper delegate at schema version 1. Room calls createAllTables on a fresh database,
 * onValidateSchema when opening an existing one and dropAllTables on a destructive migration.
 * onOpen keeps the database and starts invalidation tracking. getRecordDao() returns one shared
 * RecordDaoImpl per database instance.
 */
package com.zendalor.core.dao;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import storage.RecordDaoImpl;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so that the unlocked first read in getRecordDao() sees an instance fully built by
     * another thread.
     */
    public volatile RecordDao _recordDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The columns here must match the TableInfo built in onValidateSchema. id is an
                // autoincrement primary key, and every other column is nullable.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `type` TEXT, `funcName` TEXT, `groupType` TEXT, `groupName` TEXT, `statisticsType` TEXT, `srcPath` TEXT, `resPath` TEXT, `dataPath` TEXT, `progress` INTEGER, `taskId` TEXT, `createTime` INTEGER, `updateTime` INTEGER)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the identity hash that RoomOpenHelper compares on later opens; it must
                // equal the first hash passed to the RoomOpenHelper constructor.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '719d07c25ac1adaa8b2827a483d96224')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // After the drop, registered callbacks are told of the destructive migration
                // before the tables are recreated.
                _db.execSQL("DROP TABLE IF EXISTS `records`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Assigned before the invalidation tracker and the callbacks run, so both work on
                // the opened database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Expected shape of records: 14 columns, id as the only primary-key column, no
                // foreign keys and no indices. Any difference from what TableInfo.read finds fails
                // validation.
                final HashMap<String, TableInfo.Column> _columnsRecords = new HashMap<String, TableInfo.Column>(14);
                _columnsRecords.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecords.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecords.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecords.put("funcName", new TableInfo.Column("funcName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecords.put("groupType", new TableInfo.Column("groupType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecords.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecords.put("statisticsType", new TableInfo.Column("statisticsType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecords.put("srcPath", new TableInfo.Column("srcPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecords.put("resPath", new TableInfo.Column("resPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecords.put("dataPath", new TableInfo.Column("dataPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecords.put("progress", new TableInfo.Column("progress", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecords.put("taskId", new TableInfo.Column("taskId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecords.put("createTime", new TableInfo.Column("createTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecords.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRecords = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRecords = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoRecords = new TableInfo("records", _columnsRecords, _foreignKeysRecords, _indicesRecords);
                final TableInfo _existingRecords = TableInfo.read(_db, "records");
                if (!_infoRecords.equals(_existingRecords)) {
                    // RoomOpenHelper turns a false result into an exception on open, with this
                    // expected-versus-found text as the message.
                    return new RoomOpenHelper.ValidationResult(false, "records(com.zendalor.core.dao.RecordEntity).\n"
                            + " Expected:\n" + _infoRecords + "\n"
                            + " Found:\n" + _existingRecords);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "719d07c25ac1adaa8b2827a483d96224", "9b17a6c477e4c8f1deb24822525b9c54");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // There are no shadow tables or views, so the tracker watches only records.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "records");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless the configuration allows main-thread
        // queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `records`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction sits in finally, so a failed delete still ends the transaction,
            // without committing.
            super.endTransaction();
            // The full WAL checkpoint writes the log into the main file first. VACUUM runs only
            // outside a transaction, since SQLite rejects it inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public RecordDao getRecordDao() {
        // Double-checked locking: once the DAO exists the lock is skipped, and the second null
        // check inside the block stops two threads from each building one.
        if (_recordDao != null) {
            return _recordDao;
        } else {
            synchronized(this) {
                if(_recordDao == null) {
                    _recordDao = new RecordDaoImpl(this);
                }
                return _recordDao;
            }
        }
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Maps RecordDao to the converter classes that RecordDaoImpl reports it needs.
        _typeConvertersMap.put(RecordDao.class, RecordDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<Migration> getAutoMigrations(
            @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // No auto-migrations, so a version change must come from manual migrations or a
        // destructive fallback.
        return Arrays.asList();
    }
}
