/* Stand-in for xUtils 3 (org.xutils): DbManager, one app database over android.database.sqlite. Entities are
   mapped by their @Table/@Column annotations; getTable makes an entity's table when it is missing. */
package org.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbManager implements Closeable {

    public static class DaoConfig {
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private boolean allowTransaction = true;
        private DbOpenListener dbOpenListener;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public DaoConfig setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        public DaoConfig setAllowTransaction(boolean allowTransaction) {
            this.allowTransaction = allowTransaction;
            return this;
        }

        public DaoConfig setDbOpenListener(DbOpenListener dbOpenListener) {
            this.dbOpenListener = dbOpenListener;
            return this;
        }

        public DaoConfig setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
            return this;
        }
    }

    public interface DbOpenListener {
        void onDbOpened(DbManager db);
    }

    public interface DbUpgradeListener {
        void onUpgrade(DbManager db, int oldVersion, int newVersion);
    }

    private interface Work {
        void run() throws DbException;
    }

    private final DaoConfig config;
    private final SQLiteDatabase database;
    private final Map<Class<?>, TableEntity<?>> tables = new HashMap<>();

    /** Opens (or creates) the file, then runs the open listener and, for an older version, the upgrade listener. */
    DbManager(Context context, DaoConfig config) {
        this.config = config;
        database = context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
        if (config.dbOpenListener != null) {
            config.dbOpenListener.onDbOpened(this);
        }
        int oldVersion = database.getVersion();
        if (oldVersion != config.dbVersion) {
            // Without an upgrade listener, an older database is kept as it is here. xUtils instead
            // drops all its tables before it sets the new version.
            if (oldVersion != 0 && config.dbUpgradeListener != null) {
                config.dbUpgradeListener.onUpgrade(this, oldVersion, config.dbVersion);
            }
            database.setVersion(config.dbVersion);
        }
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    @SuppressWarnings("unchecked")
    public <T> TableEntity<T> getTable(Class<T> entityType) throws DbException {
        TableEntity<T> table;
        synchronized (tables) {
            table = (TableEntity<T>) tables.get(entityType);
            if (table == null) {
                table = new TableEntity<>(entityType);
                // xUtils's getTable only reads the mapping. This stub also creates the table, so
                // finding a never-saved entity gives an empty list, not xUtils's null for a
                // missing table.
                execNonQuery(table.getCreateSql());
                tables.put(entityType, table);
            }
        }
        return table;
    }

    public <T> Selector<T> selector(Class<T> entityType) throws DbException {
        return new Selector<>(this, getTable(entityType));
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return selector(entityType).findAll();
    }

    /** Inserts the entity (or each one of a List) and binds the new id to it. */
    public void save(final Object entity) throws DbException {
        // xUtils's save does not write the new id back to the entity (saveBindingId does that).
        // This stub always binds it.
        inTransaction(new Work() {
            public void run() throws DbException {
                for (Object item : entity instanceof List ? (List<?>) entity : Collections.singletonList(entity)) {
                    TableEntity<?> table = getTable(item.getClass());
                    table.setId(item, database.insertOrThrow(table.getName(), null, table.toValues(item)));
                }
            }
        });
    }

    /** Inserts an entity with no id yet; one with an id replaces its row. */
    public void saveOrUpdate(final Object entity) throws DbException {
        TableEntity<?> table = getTable(entity.getClass());
        if (table.getId(entity) == 0) {
            save(entity);
        } else {
            try {
                database.replaceOrThrow(table.getName(), null, table.toValues(entity));
            } catch (SQLException e) {
                throw new DbException(e);
            }
        }
    }

    /**
     * A List passed here is not deleted item by item as in xUtils; its own class is mapped
     * instead.
     */
    public void delete(Object entity) throws DbException {
        TableEntity<?> table = getTable(entity.getClass());
        deleteById(entity.getClass(), table.getId(entity));
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        TableEntity<?> table = getTable(entityType);
        delete(entityType, WhereBuilder.b(table.getIdName(), "=", idValue));
    }

    /** Deletes the rows that match; returns how many. */
    public int delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        TableEntity<?> table = getTable(entityType);
        try {
            return database.delete("\"" + table.getName() + "\"", whereBuilder.getSql(), whereBuilder.getArgs());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void execNonQuery(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public Cursor execQuery(String sql) throws DbException {
        try {
            return database.rawQuery(sql, null);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    @Override
    public void close() throws IOException {
        database.close();
    }

    private void inTransaction(Work work) throws DbException {
        boolean own = config.allowTransaction && !database.inTransaction();
        if (own) {
            database.beginTransaction();
        }
        try {
            work.run();
            if (own) {
                database.setTransactionSuccessful();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (own) {
                database.endTransaction();
            }
        }
    }
}
