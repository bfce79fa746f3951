/*
 * Implements CacheDao over a Room database holding one SQLite table, graphql_cache, keyed by
 * cache_key with data, timestamp and ttl columns. Each operation is a suspend function: it wraps
 * its SQL in a Callable, hands it to CoroutinesRoom.execute with the caller's Continuation, and
 * returns what that call returns. The writes (put, clearExpired, clearAll) each run inside their
 * own transaction, while the read (getValid) runs without one. Expiry is worked out in SQL from a
 * now value the caller passes in, so timestamp, ttl and now must all use the same clock and unit.
 */
package app.alvilia.alvilia.data;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class CacheDao_Impl implements CacheDao {
    private final RoomDatabase db;
    /**
     * Builds and binds the upsert statement for one CacheEntity; it is created once in the
     * constructor and reused by every put.
     */
    private final EntityInsertionAdapter<CacheEntity> insertionAdapterOfCacheEntity;
    /**
     * Both shared DELETE statements are handed out through acquire and must be given back with
     * release, which the callers below do in a finally block.
     */
    private final SharedSQLiteStatement preparedStmtOfClearAll;
    private final SharedSQLiteStatement preparedStmtOfClearExpired;

    public CacheDao_Impl(final RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapterOfCacheEntity = new EntityInsertionAdapter<CacheEntity>(__db) {
            @Override
            protected String createQuery() {
                // Because of OR REPLACE, putting an entity whose cache_key already exists
                // overwrites that row instead of failing on the primary key, so put also acts as
                // an update that resets timestamp and ttl.
                return "INSERT OR REPLACE INTO `graphql_cache` (`cache_key`,`data`,`timestamp`,`ttl`) VALUES (?,?,?,?)";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement, final CacheEntity entity) {
                // Bind positions 1 to 4 follow the column list in createQuery, so reordering one
                // side without the other writes values into the wrong columns.
                statement.bindString(1, entity.getKey());
                statement.bindString(2, entity.getData());
                statement.bindLong(3, entity.getTimestamp());
                statement.bindLong(4, entity.getTtl());
            }
        };
        this.preparedStmtOfClearExpired = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // A row counts as expired once its age reaches ttl. With now=1000, timestamp=400
                // and ttl=600, the age is 600, which is >= 600, so the row is deleted. This is the
                // exact complement of the filter in getValid.
                return "DELETE FROM graphql_cache WHERE (? - timestamp) >= ttl";
            }
        };
        this.preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM graphql_cache";
            }
        };
    }

    @Override
    public Object put(final CacheEntity cacheEntity, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The insert runs in an explicit transaction. If insert throws,
                // setTransactionSuccessful is skipped and endTransaction rolls the write back.
                CacheDao_Impl.this.db.beginTransaction();
                try {
                    CacheDao_Impl.this.insertionAdapterOfCacheEntity.insert(cacheEntity);
                    CacheDao_Impl.this.db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    CacheDao_Impl.this.db.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object clearExpired(final long now, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The outer finally releases the shared statement whether the delete succeeds or
                // throws, so the same instance can be acquired again later.
                SupportSQLiteStatement _stmt = CacheDao_Impl.this.preparedStmtOfClearExpired.acquire();
                _stmt.bindLong(1, now);
                try {
                    CacheDao_Impl.this.db.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        CacheDao_Impl.this.db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        CacheDao_Impl.this.db.endTransaction();
                    }
                } finally {
                    CacheDao_Impl.this.preparedStmtOfClearExpired.release(_stmt);
                }
            }
        }, continuation);
    }

    @Override
    public Object clearAll(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Follows the same acquire, transaction and release shape as clearExpired, with
                // nothing to bind because every row is deleted.
                SupportSQLiteStatement _stmt = CacheDao_Impl.this.preparedStmtOfClearAll.acquire();
                try {
                    CacheDao_Impl.this.db.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        CacheDao_Impl.this.db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        CacheDao_Impl.this.db.endTransaction();
                    }
                } finally {
                    CacheDao_Impl.this.preparedStmtOfClearAll.release(_stmt);
                }
            }
        }, continuation);
    }

    @Override
    public Object getValid(final String key, final long now, Continuation<? super CacheEntity> continuation) {
        // Rows whose age equals or exceeds ttl are filtered out, so an expired entry that has not
        // been cleared yet reads as a miss. With now=1000, timestamp=400 and ttl=600, the check
        // 600 < 600 fails and null is returned.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("\n    SELECT * FROM graphql_cache\n    WHERE cache_key = ?\n    AND (? - timestamp) < ttl\n", 2);
        _statement.bindString(1, key);
        _statement.bindLong(2, now);
        // The cancellation signal lets a cancelled coroutine abort the running query. The false
        // flag runs this read outside a transaction.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.db, false, _cancellationSignal, new Callable<CacheEntity>() {
            @Override
            public CacheEntity call() throws Exception {
                Cursor _cursor = DBUtil.query(CacheDao_Impl.this.db, _statement, false, null);
                try {
                    int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "cache_key");
                    int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
                    int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    int _cursorIndexOfTtl = CursorUtil.getColumnIndexOrThrow(_cursor, "ttl");
                    CacheEntity _result = null;
                    // cache_key is the primary key, so at most one row can match. When no row
                    // matches, the result is null rather than an exception.
                    if (_cursor.moveToFirst()) {
                        String _tmpKey = _cursor.getString(_cursorIndexOfKey);
                        String _tmpData = _cursor.getString(_cursorIndexOfData);
                        long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        int _tmpTtl = _cursor.getInt(_cursorIndexOfTtl);
                        _result = new CacheEntity(_tmpKey, _tmpData, _tmpTimestamp, _tmpTtl);
                    }
                    return _result;
                } finally {
                    // Closing the cursor and releasing the query in finally returns the
                    // RoomSQLiteQuery even when reading a column throws.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * The DAO needs no type converters; CacheDatabase_Impl reports this empty list for CacheDao.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
