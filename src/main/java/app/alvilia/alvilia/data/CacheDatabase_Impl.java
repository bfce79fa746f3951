/*
 * Backs CacheDatabase with a Room database whose only table is graphql_cache, and hands out a
 * single shared CacheDao_Impl. createOpenHelper supplies the delegate that the open helper calls
 * while opening the database: it creates the tables on first use, drops them for a destructive
 * migration, checks the on-disk schema against the expected one, and records the opened database.
 * The invalidation tracker watches graphql_cache so Room can tell observers about writes.
 * clearAllTables empties the table off the main thread and then compacts the file. Type
 * converters, auto-migration specs and auto migrations are all reported as empty.
 */
package app.alvilia.alvilia.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CacheDatabase_Impl extends CacheDatabase {
    /**
     * Declared volatile so that a DAO published by one thread in cacheDao is seen fully built by
     * other threads on the unlocked fast path.
     */
    private volatile CacheDao _cacheDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
        // Declares schema version 1. The two strings passed after the delegate are identity hashes
        // that RoomOpenHelper compares with the one stored in room_master_table.
        RoomOpenHelper _openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `graphql_cache` (`cache_key` TEXT NOT NULL, `data` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `ttl` INTEGER NOT NULL, PRIMARY KEY(`cache_key`))");
                // room_master_table keeps the schema's identity hash in row 42, so a later open
                // can check whether the on-disk schema matches this code.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'efd063c1f5df469db202bc32f76df59c')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Runs for a destructive migration: the table and every cached row are lost, and
                // then each registered callback is told through onDestructiveMigration.
                _db.execSQL("DROP TABLE IF EXISTS `graphql_cache`");
                if (CacheDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0; _i < CacheDatabase_Impl.this.mCallbacks.size(); _i++) {
                        ((RoomDatabase.Callback) CacheDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (CacheDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0; _i < CacheDatabase_Impl.this.mCallbacks.size(); _i++) {
                        ((RoomDatabase.Callback) CacheDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                RoomDatabase.Callback callback;
                // mDatabase is set and the invalidation tracker is initialised before the user
                // onOpen callbacks run, so those callbacks see a ready database.
                CacheDatabase_Impl.this.mDatabase = _db;
                CacheDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (CacheDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0; _i < CacheDatabase_Impl.this.mCallbacks.size(); _i++) {
                        callback = (RoomDatabase.Callback) CacheDatabase_Impl.this.mCallbacks.get(_i);
                        callback.onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Before a migration runs, this removes any FTS sync triggers found in the
                // database.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                HashMap<String, TableInfo.Column> _columnsGraphqlCache = new HashMap<>(4);
                // The Column arguments are name, type, not-null and primary-key position, followed
                // by a null default. The primary-key position is 1 only for cache_key and 0 for
                // the other columns.
                _columnsGraphqlCache.put("cache_key", new TableInfo.Column("cache_key", "TEXT", true, 1, null, 1));
                _columnsGraphqlCache.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, 1));
                _columnsGraphqlCache.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
                _columnsGraphqlCache.put("ttl", new TableInfo.Column("ttl", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysGraphqlCache = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesGraphqlCache = new HashSet<>(0);
                TableInfo _infoGraphqlCache = new TableInfo("graphql_cache", _columnsGraphqlCache, _foreignKeysGraphqlCache, _indicesGraphqlCache);
                TableInfo _existingGraphqlCache = TableInfo.read(_db, "graphql_cache");
                // Any difference in columns, types, nullability, key, foreign keys or indices
                // fails validation. The message includes both the expected and the found layout.
                if (!_infoGraphqlCache.equals(_existingGraphqlCache)) {
                    return new RoomOpenHelper.ValidationResult(false, "graphql_cache(app.alvilia.alvilia.data.CacheEntity).\n Expected:\n" + _infoGraphqlCache + "\n Found:\n" + _existingGraphqlCache);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "efd063c1f5df469db202bc32f76df59c", "e84a62138747413781c91be286617600");
        // The helper comes from the configured factory, with RoomOpenHelper as its callback, so
        // the delegate above runs whenever the database is created, upgraded or opened.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openHelper).build();
        SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        // Only graphql_cache is tracked; there are no shadow tables and no views.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "graphql_cache");
    }

    @Override
    public void clearAllTables() {
        // Refuses to run on the main thread, because the delete, the checkpoint and VACUUM all
        // block on disk I/O.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `graphql_cache`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the delete commits, a full WAL checkpoint writes the change into the main
            // file, and VACUUM then shrinks it. VACUUM is skipped when the caller is still inside
            // an outer transaction, since SQLite does not allow VACUUM within a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(CacheDao.class, CacheDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        List<Migration> _autoMigrations = new ArrayList<>();
        return _autoMigrations;
    }

    @Override
    public CacheDao cacheDao() {
        CacheDao cacheDao;
        // Uses double-checked creation: the unlocked read returns the cached DAO, and the re-check
        // under the lock makes two racing threads share one instance.
        if (this._cacheDao != null) {
            return this._cacheDao;
        }
        synchronized (this) {
            if (this._cacheDao == null) {
                this._cacheDao = new CacheDao_Impl(this);
            }
            cacheDao = this._cacheDao;
        }
        return cacheDao;
    }
}
