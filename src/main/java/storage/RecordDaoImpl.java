/*
 * Maps RecordEntity to rows of the records table through three statement adapters built once in
 * the constructor, one each for insert, delete and update; insert and update share bindEntity,
 * while delete binds only the id. Each write runs in its own transaction, and endTransaction rolls
 * it back if the statement throws before setTransactionSuccessful. Reads run one SQL query and
 * turn each cursor row into a RecordEntity with readEntity, looking columns up by name. Null
 * strings, progress and times map to SQL NULL and back.
 */
package storage;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zendalor.core.dao.RecordDao;
import com.zendalor.core.dao.RecordEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * RecordDao implementation for AppDatabase_Impl. Columns are bound in the order of the records
 * table: id, title, type, funcName, groupType, groupName, statisticsType, srcPath, resPath,
 * dataPath, progress, taskId, createTime, updateTime.
 */
public final class RecordDaoImpl implements RecordDao {
    /**
     * The database every statement runs on and whose transactions wrap each write.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<RecordEntity> __insertionAdapterOfRecordEntity;

    private final EntityDeletionOrUpdateAdapter<RecordEntity> __deletionAdapterOfRecordEntity;

    private final EntityDeletionOrUpdateAdapter<RecordEntity> __updateAdapterOfRecordEntity;

    public RecordDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // With INSERT OR REPLACE, an entity whose nonzero id already has a row replaces that row
        // instead of failing; for example, inserting id 5 again overwrites record 5.
        this.__insertionAdapterOfRecordEntity = new EntityInsertionAdapter<RecordEntity>(__db) {
            @Override
            public String createQuery() {
                // id 0 is bound as NULL, so SQLite assigns a new id (autoGenerate).
                return "INSERT OR REPLACE INTO `records` (`id`,`title`,`type`,`funcName`,`groupType`,`groupName`,`statisticsType`,`srcPath`,`resPath`,`dataPath`,`progress`,`taskId`,`createTime`,`updateTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RecordEntity value) {
                bindEntity(stmt, value);
            }
        };
        // Deletion matches on the id alone, so the other fields of the passed entity play no part.
        this.__deletionAdapterOfRecordEntity = new EntityDeletionOrUpdateAdapter<RecordEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `records` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RecordEntity value) {
                stmt.bindLong(1, value.getId());
            }
        };
        // UPDATE OR REPLACE rewrites every column of the row with the entity's id; if a unique
        // constraint conflicts, SQLite deletes the conflicting row instead of aborting.
        this.__updateAdapterOfRecordEntity = new EntityDeletionOrUpdateAdapter<RecordEntity>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `records` SET `id` = ?,`title` = ?,`type` = ?,`funcName` = ?,`groupType` = ?,`groupName` = ?,`statisticsType` = ?,`srcPath` = ?,`resPath` = ?,`dataPath` = ?,`progress` = ?,`taskId` = ?,`createTime` = ?,`updateTime` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RecordEntity value) {
                bindEntity(stmt, value);
                // Parameter 15 is the WHERE id, after the 14 SET values from bindEntity; both hold
                // the same id, so the row keeps its key.
                stmt.bindLong(15, value.getId());
            }
        };
    }

    /**
     * Binds parameters 1 to 14 in column order; each nullable field becomes SQL NULL when null,
     * and progress, though read back as an int, is bound as a long.
     */
    private static void bindEntity(SupportSQLiteStatement stmt, RecordEntity value) {
        stmt.bindLong(1, value.getId());
        bindString(stmt, 2, value.getTitle());
        bindString(stmt, 3, value.getType());
        bindString(stmt, 4, value.getFuncName());
        bindString(stmt, 5, value.getGroupType());
        bindString(stmt, 6, value.getGroupName());
        bindString(stmt, 7, value.getStatisticsType());
        bindString(stmt, 8, value.getSrcPath());
        bindString(stmt, 9, value.getResPath());
        bindString(stmt, 10, value.getDataPath());
        if (value.getProgress() == null) {
            stmt.bindNull(11);
        } else {
            stmt.bindLong(11, value.getProgress());
        }
        bindString(stmt, 12, value.getTaskId());
        if (value.getCreateTime() == null) {
            stmt.bindNull(13);
        } else {
            stmt.bindLong(13, value.getCreateTime());
        }
        if (value.getUpdateTime() == null) {
            stmt.bindNull(14);
        } else {
            stmt.bindLong(14, value.getUpdateTime());
        }
    }

    private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public long add(final RecordEntity data) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns the row id of the inserted row, which for a replaced row is the id it was
            // given.
            long _result = __insertionAdapterOfRecordEntity.insertAndReturnId(data);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final RecordEntity data) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle returns the number of changed rows, which is dropped here; an entity whose id
            // has no row changes nothing and raises no error.
            __updateAdapterOfRecordEntity.handle(data);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final RecordEntity data) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfRecordEntity.handle(data);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteItems(final List<RecordEntity> data) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All deletions share one transaction, so either every row goes or, if one statement
            // throws, none do.
            __deletionAdapterOfRecordEntity.handleMultiple(data);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<RecordEntity> queryAll() {
        // Only the 200 newest records by createTime come back; in descending order SQLite sorts
        // NULL createTime values last.
        final String _sql = "SELECT * FROM records ORDER BY createTime DESC LIMIT 200";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Sized from the row count, then filled with one RecordEntity per row; no rows give an
            // empty list, never null.
            final List<RecordEntity> _result = new ArrayList<RecordEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(readEntity(_cursor));
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query in finally keeps both from leaking
            // when readEntity throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public RecordEntity queryById(final long id) {
        final String _sql = "SELECT * FROM records WHERE id=? ORDER BY createTime DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Returns the first matching row, or null when no record has this id.
            if (_cursor.moveToFirst()) {
                return readEntity(_cursor);
            }
            return null;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteByGroupNames(final List<String> groupNames) {
        __db.assertNotSuspendingTransaction();
        // One placeholder per group name; the names are bound as parameters.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM records WHERE groupName IN (");
        // A null list still gets one placeholder, bound to NULL below, so the SQL reads IN (NULL)
        // and matches no row, since a comparison with NULL is never true; three names give IN
        // (?,?,?).
        final int _inputSize = groupNames == null ? 1 : groupNames.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The statement is compiled and bound before the transaction starts; only its execution
        // runs inside the transaction.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        if (groupNames == null) {
            _stmt.bindNull(1);
        } else {
            int _argIndex = 1;
            for (String _item : groupNames) {
                // A null name is bound as NULL and so matches no row.
                if (_item == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, _item);
                }
                _argIndex++;
            }
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Columns are looked up by name, so the column order of SELECT * does not matter; a missing
     * column makes getColumnIndexOrThrow throw.
     */
    private static RecordEntity readEntity(Cursor _cursor) {
        final RecordEntity _item = new RecordEntity();
        _item.setId(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
        _item.setTitle(readString(_cursor, "title"));
        _item.setType(readString(_cursor, "type"));
        _item.setFuncName(readString(_cursor, "funcName"));
        _item.setGroupType(readString(_cursor, "groupType"));
        _item.setGroupName(readString(_cursor, "groupName"));
        _item.setStatisticsType(readString(_cursor, "statisticsType"));
        _item.setSrcPath(readString(_cursor, "srcPath"));
        _item.setResPath(readString(_cursor, "resPath"));
        _item.setDataPath(readString(_cursor, "dataPath"));
        final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
        // isNull is checked first so that a NULL progress or time stays null instead of becoming a
        // number.
        _item.setProgress(_cursor.isNull(_cursorIndexOfProgress) ? null : _cursor.getInt(_cursorIndexOfProgress));
        _item.setTaskId(readString(_cursor, "taskId"));
        final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
        _item.setCreateTime(_cursor.isNull(_cursorIndexOfCreateTime) ? null : _cursor.getLong(_cursorIndexOfCreateTime));
        final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
        _item.setUpdateTime(_cursor.isNull(_cursorIndexOfUpdateTime) ? null : _cursor.getLong(_cursorIndexOfUpdateTime));
        return _item;
    }

    /**
     * Reads a text column by name and keeps SQL NULL as null.
     */
    private static String readString(Cursor _cursor, String column) {
        final int _index = CursorUtil.getColumnIndexOrThrow(_cursor, column);
        return _cursor.isNull(_index) ? null : _cursor.getString(_index);
    }

    /**
     * Empty, since every column is a long, int or string and no type converter is needed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
